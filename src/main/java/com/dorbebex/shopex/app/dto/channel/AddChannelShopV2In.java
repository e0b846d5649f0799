/*
 * Plain holder of a new shop's details with public fields and no checks, so any field the caller
 * skips stays null.
 */
package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for adding a recommended shop.
 */
public class AddChannelShopV2In {
    public Long accountId;
    /**
     * Both ids are boxed Long and can be null, whereas pointsRatio and isMaster travel as strings,
     * not as numbers or flags.
     */
    public Long areaId;
    public String scopeType;
    public Long scopeId;
    public String pointsRatio;
    public String address;
    public String username;
    public String email;
    public String mobilePhone;
    public String contactName;
    public String contactPhone;
    public String companyName;
    public String enterpriseType;
    public String isMaster;
    public String password;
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
