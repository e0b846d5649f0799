package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO carrying one channel message.
 */
public class QueryChannelMessageInfoOut extends BaseOut {
    public String title;
    public String content;
    /**
     * sendDate is text as received; no date type or format is applied.
     */
    public String sendDate;
}
