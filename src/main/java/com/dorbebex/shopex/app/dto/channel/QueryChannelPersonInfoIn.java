package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for a salesman's details.
 */
public class QueryChannelPersonInfoIn {
    public Long accountId;
    /**
     * Boxed Longs; both stay null until set.
     */
    public Long id;
}
