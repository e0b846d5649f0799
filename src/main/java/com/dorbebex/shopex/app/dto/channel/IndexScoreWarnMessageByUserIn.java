package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO sending a reminder to a warned shop.
 */
public class IndexScoreWarnMessageByUserIn {
    /**
     * Ids travel as strings, unlike the Long ids of the shop requests.
     */
    public String accountId;
    public String companyId;
}
