package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO updating a salesman's commission ratio.
 */
public class UpdateChannelPersonCommissionIn {
    public String accountId;
    public String id;
    /**
     * A String here, while QueryChannelPersonInfoOut returns the ratio as an Integer.
     */
    public String commissionRatio;
}
