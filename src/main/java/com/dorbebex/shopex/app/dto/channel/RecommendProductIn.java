/*
 * Request fields for a recommended product, all strings, so price is sent as text with no number
 * check here.
 */
package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO recommending a product.
 */
public class RecommendProductIn {
    public String accountId;
    public String name;
    public String sn;
    public String price;
    public String introduction;
    public String companyName;
    public String businessLicenseCode;
    public String contactName;
    public String contactPhone;
    public String image;
    public String imageId;
}
