package com.dorbebex.shopex.app.dto.channel.bean;

/**
 * One recommended product of a list, with its audit flag ("0" refused, "1" pending, "2" passed).
 */
public class RecommendProductInfo {
    public String id;
    public String image;
    public String name;
    public String contactName;
    public String personName;
    /**
     * Don't reuse the channel flag mapping, since the same digits mean different states here.
     */
    public String displayAuditFlag;
}
