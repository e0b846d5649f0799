package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

import java.util.List;

/**
 * Response DTO listing assignable salesmen and the one currently assigned.
 */
public class AssignPersonToChannelShopOut extends BaseOut {
    /**
     * Compare this with equals against each entry's personId to mark the current salesman.
     */
    public String personId;
    /**
     * Null until filled, so check it before iterating.
     */
    public List<AssignPersonInfo> assignPersonInfoList;

    /**
     * One assignable salesman.
     */
    public static class AssignPersonInfo {
        public String personId;
        public String personName;
        public String personPhone;
    }
}
