/*
 * Holds a shop's details as read from the reply; unlike ModifyChannelShopIn it has the images only
 * as values, with no matching Id fields.
 */
package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO carrying a shop's details.
 */
public class QueryChannelShopInfoOut extends BaseOut {
    public String companyName;
    public String address;
    /**
     * scopeType and scope are both strings, unlike the Long scopeId of AddChannelShopV2In.
     */
    public String scopeType;
    public String scope;
    public String contactName;
    public String contactPhone;
    public String email;
    public String displayAuditFlag;
    public String personName;
    public String businessLicenseCode;
    public String legalPersonName;
    public String idCard;
    public String businessLicensePhoto;
    public String idCardFront;
    public String idCardBack;
}
