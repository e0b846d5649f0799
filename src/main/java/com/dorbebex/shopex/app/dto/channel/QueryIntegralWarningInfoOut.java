package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

import java.util.List;

/**
 * Response DTO with one page of warned shops.
 */
public class QueryIntegralWarningInfoOut extends BaseOut {
    public Long totalPage;
    /**
     * Named integralWarningInfos, not content as in the other paged responses.
     */
    public List<IntegralWarningInfo> integralWarningInfos;

    /**
     * One warned shop with its point sums.
     */
    public static class IntegralWarningInfo {
        public String companyName;
        public String contactName;
        public String contactPhone;
        /**
         * The point sums are text, so parse them before doing arithmetic.
         */
        public String storedPointsSum;
        public String remainingPointsSum;
    }
}
