package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

import java.util.List;

/**
 * Response DTO with one page of shops with low scores.
 */
public class IndexScoreWarnByUserOut extends BaseOut {
    public Long totalPage;
    public List<IndexScoreWarnInfo> content;

    /**
     * One warned shop.
     */
    public static class IndexScoreWarnInfo {
        public String id;
        public String companyName;
        public String legalPersonName;
        public String mobilePhone;
        /**
         * totalPoints is text, so parse it before sorting or comparing.
         */
        public String totalPoints;
        /**
         * isRemind is a string flag, not a boolean.
         */
        public String isRemind;
    }
}
