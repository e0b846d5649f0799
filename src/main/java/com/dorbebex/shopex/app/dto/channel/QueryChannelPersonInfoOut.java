/*
 * Holds a salesman's details as read from the reply; its fields mirror those sent by
 * ModifyChannelPersonIn, with a few types differing.
 */
package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO carrying a salesman's details.
 */
public class QueryChannelPersonInfoOut extends BaseOut {
    public String username;
    public String name;
    public String idCard;
    public String mobilePhone;
    public String email;
    public String birthday;
    public String location;
    public String hobby;
    public String urgentContact;
    public String urgentContactPhone;
    public String socialSecurityNumber;
    public String driverLicenseNumber;
    public String shopRatio;
    /**
     * Boxed, so these stay null unless set.
     */
    public Integer gender;
    public Integer state;
    /**
     * Integer here, whereas ModifyChannelPersonIn and UpdateChannelPersonCommissionIn send
     * commissionRatio as a String.
     */
    public Integer commissionRatio;
    public String inchPictureId;
    public String inchPicture;
    public String idCardFrontId;
    public String idCardFront;
    public String idCardBackId;
    public String idCardBack;
}
