package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO setting the salesman's brokerage of a product.
 */
public class SetProductBrokerageIn {
    public String accountId;
    public String id;
    /**
     * Sent as text, so the caller controls its format and decimals.
     */
    public String personBrokerage;
}
