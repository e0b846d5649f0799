package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO of the "queryRecommendChannelList" service: one page of the channels recommended by
 * the account.
 */
public class QueryRecommendChannelListIn {
    public String accountId;
    /**
     * Primitive ints, so unset paging values are 0, not null.
     */
    public int pageNumber;
    public int pageSize;
}
