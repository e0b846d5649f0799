package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for the areas the channel agent covers.
 */
public class QueryChannelAgentAreaIn {
    /**
     * Boxed Long; it stays null unless the account id is set.
     */
    public Long accountId;
}
