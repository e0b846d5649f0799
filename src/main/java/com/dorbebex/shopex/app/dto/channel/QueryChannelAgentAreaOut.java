package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

import java.util.List;

/**
 * Response DTO listing the areas the channel agent covers.
 */
public class QueryChannelAgentAreaOut extends BaseOut {
    /**
     * The list stays null until filled, so check it before iterating or indexing.
     */
    public List<AgentAreaInfo> agentAreaInfos;

    /**
     * One agent area.
     */
    public static class AgentAreaInfo {
        public Long id;
        public String fullName;
    }
}
