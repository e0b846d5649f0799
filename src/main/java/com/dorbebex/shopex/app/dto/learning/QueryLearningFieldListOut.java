package com.dorbebex.shopex.app.dto.learning;

import java.util.List;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO of the queryLearningFieldList service: one page of articles and the page count.
 */
public class QueryLearningFieldListOut extends BaseOut {
    /**
     * The page count is boxed, so check it for null.
     */
    public Long totalPage;
    public List<LearningFieldList> content;

    /**
     * One learning article, opened in the browser by its url.
     */
    public static class LearningFieldList {
        public String title;
        /**
         * url is handed to the browser as is; nothing here checks it.
         */
        public String url;
    }
}
