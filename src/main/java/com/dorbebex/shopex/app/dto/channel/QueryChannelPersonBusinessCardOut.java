/*
 * Response fields of a salesman's card, all strings, filled from the reply and read as is; the
 * status comes from BaseOut.
 */
package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO carrying a salesman's business card.
 */
public class QueryChannelPersonBusinessCardOut extends BaseOut {
    public String photo;
    public String name;
    public String memberPersonId;
    public String position;
    public String phone;
    public String channelName;
    public String channelAreaName;
}
