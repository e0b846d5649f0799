package com.dorbebex.shopex.app.dto.account;

/**
 * Request DTO of the queryAccountInfo service.
 */
public class QueryAccountInfoIn {
    /**
     * Boxed; an unset id stays null instead of defaulting to 0.
     */
    public Long accountId;
}
