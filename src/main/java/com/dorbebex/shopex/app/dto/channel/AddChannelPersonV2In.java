/*
 * Plain holder of a new salesman's details, set field by field by the caller; it has no logic or
 * checks of its own.
 */
package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for adding a salesman to the channel.
 */
public class AddChannelPersonV2In {
    public Long accountId;
    public String username;
    public String name;
    public String mobilePhone;
    public String urgentContact;
    public String urgentContactPhone;
    public String email;
    /**
     * Integer rather than int, so state and gender stay null when not set instead of defaulting to
     * 0.
     */
    public Integer state;
    public String inchPictureId;
    public String inchPicture;
    public String password;
    public Integer gender;
    public String idCard;
    public String birthday;
    public String location;
    public String hobby;
    public String socialSecurityNumber;
    public String driverLicenseNumber;
    public String idCardFrontId;
    public String idCardFront;
    public String idCardBackId;
    public String idCardBack;
    public Long areaId;
}
