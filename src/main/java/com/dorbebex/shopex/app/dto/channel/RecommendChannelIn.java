/*
 * Request fields for a recommended channel, all strings, including areaId, which
 * AddChannelShopV2In sends as a Long.
 */
package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO recommending a channel.
 */
public class RecommendChannelIn {
    public String accountId;
    public String areaId;
    public String companyName;
    public String businessLicenseCode;
    public String legalPersonName;
    public String idCard;
    public String contactName;
    public String contactPhone;
    public String email;
}
