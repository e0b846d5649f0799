package com.dorbebex.shopex.app.dto.shop;

/**
 * Request DTO of the modifyMessageState service.
 */
public class ModifyShopMessageStateIn {
    public String accountId;
    /**
     * messageId is a String, while ChannelMessage.id is a Long, so convert it.
     */
    public String messageId;
}
