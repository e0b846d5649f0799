package com.dorbebex.shopex.app.dto.common;

import java.util.List;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO of the queryArea service: the child areas of the requested parent.
 */
public class QueryAreaOut extends BaseOut {
    public List<AreaInfo> areaInfos;

    /**
     * One area; companyId is set when a channel company already holds it.
     */
    public static class AreaInfo {
        public Long id;
        public String name;
        /**
         * Compare companyId as text; it stays null when no company is set.
         */
        public String companyId;
        /**
         * population is text too, so parse it before any arithmetic.
         */
        public String population;
    }
}
