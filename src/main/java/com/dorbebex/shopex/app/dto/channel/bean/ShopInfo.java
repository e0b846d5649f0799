package com.dorbebex.shopex.app.dto.channel.bean;

/**
 * One shop of a channel shop list.
 */
public class ShopInfo {
    /**
     * A Long id, the type QueryChannelShopInfoIn takes; createDate is plain text.
     */
    public Long id;
    public String shopName;
    public String contactName;
    public String contactPhone;
    public String createDate;
    public String checkStatus;
}
