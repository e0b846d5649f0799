package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO clearing the warning of a salesman.
 */
public class IndexScoreWarnMessageByAdminIn {
    /**
     * All three ids are strings; no numeric conversion happens here.
     */
    public String accountId;
    public String memberPersonId;
    public String companyId;
}
