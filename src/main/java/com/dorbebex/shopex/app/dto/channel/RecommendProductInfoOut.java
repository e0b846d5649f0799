/*
 * Holds a recommended product's details as read back, all strings; it repeats RecommendProductIn's
 * fields except accountId and imageId, and adds auditFlag, the two brokerages and role.
 */
package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO carrying a recommended product's details.
 */
public class RecommendProductInfoOut extends BaseOut {
    public String name;
    public String sn;
    public String price;
    public String introduction;
    public String image;
    public String companyName;
    public String businessLicenseCode;
    public String contactName;
    public String contactPhone;
    public String auditFlag;
    public String channelBrokerage;
    public String personBrokerage;
    public String role;
}
