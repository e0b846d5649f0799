package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for a shop's details.
 */
public class QueryChannelShopInfoIn {
    public Long accountId;
    /**
     * Boxed Longs, so an unset id stays null, not 0.
     */
    public Long id;
}
