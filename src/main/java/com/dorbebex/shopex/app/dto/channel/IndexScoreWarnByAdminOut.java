package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

import java.util.List;

/**
 * Response DTO with one page of salesmen with score warnings.
 */
public class IndexScoreWarnByAdminOut extends BaseOut {
    /**
     * Number of pages, not of items; it is boxed, so check for null.
     */
    public Long totalPage;
    public List<IndexScoreWarnInfo> content;

    /**
     * One warned salesman.
     */
    public static class IndexScoreWarnInfo {
        public String personId;
        public String name;
        public String phone;
        /**
         * warns is text, so parse it before comparing it as a number.
         */
        public String warns;
        public String companyId;
    }
}
