package com.dorbebex.shopex.app.dto.common;

/**
 * Request DTO of the queryScope service; scopeId 0 asks for the first-level categories.
 */
public class QueryScopeIn {
    /**
     * Boxed, so null is distinct from the 0 that asks for the first-level categories.
     */
    public Long scopeId;
}
