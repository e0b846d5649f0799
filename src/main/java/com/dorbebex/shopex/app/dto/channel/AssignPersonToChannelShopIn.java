package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for the salesmen that can be assigned to a shop.
 */
public class AssignPersonToChannelShopIn {
    /**
     * Both ids are text, so pass them as strings, not Long.
     */
    public String accountId;
    public String id;
}
