package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for the channel's salesmen.
 */
public class QueryChannelPersonListIn {
    /**
     * There are no paging fields, though the response reports total and totalPage.
     */
    public Long accountId;
}
