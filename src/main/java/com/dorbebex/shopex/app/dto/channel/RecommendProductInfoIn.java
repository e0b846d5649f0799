package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for a recommended product's details.
 */
public class RecommendProductInfoIn {
    public String accountId;
    /**
     * The id is text, the same type as RecommendProductInfo.id in the list.
     */
    public String id;
}
