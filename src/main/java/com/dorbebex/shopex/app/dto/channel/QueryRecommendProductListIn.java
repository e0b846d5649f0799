package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO of the "queryRecommendProductList" service: one page of the goods recommended by
 * the account.
 */
public class QueryRecommendProductListIn {
    public String accountId;
    /**
     * Primitive paging ints default to 0 when left unset.
     */
    public int pageNumber;
    public int pageSize;
}
