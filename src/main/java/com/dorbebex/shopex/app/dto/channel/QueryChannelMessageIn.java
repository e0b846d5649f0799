package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for one page of channel messages.
 */
public class QueryChannelMessageIn {
    public String accountId;
    /**
     * Boxed paging fields; both stay null unless set.
     */
    public Integer pageNumber;
    public Integer pageSize;
}
