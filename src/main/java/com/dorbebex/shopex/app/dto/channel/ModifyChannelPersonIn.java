/*
 * Plain holder of the details sent when a salesman is modified, with no logic of its own.
 */
package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO modifying a salesman.
 */
public class ModifyChannelPersonIn {
    public Long accountId;
    public Long id;
    public String name;
    public String idCard;
    public Integer gender;
    public String email;
    public String birthday;
    public String location;
    public String hobby;
    public String socialSecurityNumber;
    /**
     * commissionRatio is a String here, while QueryChannelPersonInfoOut reads it back as an
     * Integer.
     */
    public String commissionRatio;
    public String driverLicenseNumber;
    public Integer state;
    public String inchPictureId;
    public String inchPicture;
    public String idCardFrontId;
    public String idCardFront;
    public String idCardBackId;
    public String idCardBack;
    public Long areaId;
}
