package com.dorbebex.shopex.app.dto.account;

import java.io.Serializable;

/**
 * Request DTO of the register service; filled over three screens and passed between them in
 * Intent extras, hence Serializable.
 */
public class RegisterIn implements Serializable {
    /**
     * Boxed ids stay null until chosen, so a partly filled object can go between screens.
     */
    public Long agentAreaId;
    public String username;
    public String password;
    public String email;
    public String mobilePhone;
    public String contactName;
    public String contactPhone;
    public Long companyAreaId;
    public String address;
    public String bankName;
    public String openBankName;
    public String accountName;
    public String bankAccount;
    public String companyName;
    public String businessLicenseCode;
    public String legalPersonName;
    public String idCard;
    /**
     * Fields must stay Serializable types, since the whole object travels in Intent extras.
     */
    public String businessLicensePhotoId;
    public String businessLicensePhoto;
    public String idCardFrontId;
    public String idCardBackId;
    public String idCardFront;
    public String idCardBack;
}
