package com.dorbebex.shopex.app.dto.learning;

/**
 * Request DTO of the queryLearningFieldList service (one page of articles of a category).
 */
public class QueryLearningFieldListIn {
    public Long articleCategoryId;
    /**
     * Primitive ints, so unset paging values are 0 rather than null.
     */
    public int pageNumber;
    public int pageSize;
}
