package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for one channel message.
 */
public class QueryChannelMessageInfoIn {
    public String accountId;
    /**
     * The message id is text here, though ChannelMessage holds it as a Long.
     */
    public String id;
}
