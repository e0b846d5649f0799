package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

import java.io.Serializable;
import java.util.List;

/**
 * Response DTO with one page of salesmen with point warnings.
 */
public class QueryIntegralWarningListOut extends BaseOut {
    public Long totalPage;
    public List<IntegralWarningListInfo> content;

    /**
     * One salesman with point warnings; passed between screens as a Serializable extra.
     */
    public static class IntegralWarningListInfo implements Serializable {
        /**
         * Fields stay Strings so this class stays Serializable; a field of a non-serializable type
         * would fail when the entry is passed as an extra.
         */
        public String personName;
        public String phone;
        public String warningShopNumber;
        public String companyIds;
        public String storedPointsSum;
        public String shopSendScoreNumber;
        public String shopSendScoreSum;
        /**
         * averageSurplusPoints is text, so parse it first.
         */
        public String averageSurplusPoints;
    }
}
