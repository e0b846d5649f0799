package com.dorbebex.shopex.app.dto.channel.bean;

/**
 * One recommended channel of a list, with its audit flag ("0" pending, "1" passed, "2" refused).
 */
public class RecommendChannelInfo {
    public String companyName;
    public String contactName;
    public String personName;
    /**
     * The same digits mean other states in RecommendProductInfo, so don't share one mapping.
     */
    public String displayAuditFlag;
}
