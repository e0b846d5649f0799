package com.dorbebex.shopex.app.dto.common;

/**
 * Request DTO of the queryArea service; parentId 0 asks for the provinces.
 */
public class QueryAreaIn {
    /**
     * Boxed, so null differs from 0, which the class comment says asks for the provinces.
     */
    public Long parentId;
}
