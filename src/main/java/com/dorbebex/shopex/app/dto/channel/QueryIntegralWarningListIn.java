package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for one page of salesmen with point warnings.
 */
public class QueryIntegralWarningListIn {
    public String accountId;
    /**
     * Boxed paging fields stay null unless set.
     */
    public Integer pageNumber;
    public Integer pageSize;
}
