package com.dorbebex.shopex.app.dto.common;

import java.util.List;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO of the queryScope service: the business categories under the requested one.
 */
public class QueryScopeOut extends BaseOut {
    public List<ScopeInfo> scopeInfos;

    /**
     * One business category.
     */
    public static class ScopeInfo {
        /**
         * Same Long type as QueryScopeIn.scopeId, so it can be sent back to fetch the next level.
         */
        public Long scopeId;
        public String scopeName;
    }
}
