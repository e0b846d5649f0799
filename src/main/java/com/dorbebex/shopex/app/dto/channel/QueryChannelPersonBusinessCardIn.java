package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for a salesman's business card.
 */
public class QueryChannelPersonBusinessCardIn {
    public String accountId;
    /**
     * Both account ids are plain strings here.
     */
    public String queryAccountId;
}
