/*
 * Plain holder of a shop's changed details; unlike AddChannelShopV2In it carries an id and no
 * area, scope, address or password fields.
 */
package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO modifying a shop.
 */
public class ModifyChannelShopIn {
    public Long accountId;
    /**
     * Boxed Long, so it stays null when unset.
     */
    public Long id;
    public String companyName;
    public String contactName;
    public String contactPhone;
    public String email;
    public String businessLicenseCode;
    public String legalPersonName;
    public String idCard;
    public String businessLicensePhotoId;
    public String businessLicensePhoto;
    public String idCardFrontId;
    public String idCardFront;
    public String idCardBackId;
    public String idCardBack;
}
