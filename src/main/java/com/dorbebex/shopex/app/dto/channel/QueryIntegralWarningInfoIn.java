package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for one page of warned shops of the given companies.
 */
public class QueryIntegralWarningInfoIn {
    public String accountId;
    /**
     * Same String type as IntegralWarningListInfo.companyIds, so that value can be passed on
     * unchanged.
     */
    public String companyIds;
    public Integer pageNumber;
    public Integer pageSize;
}
