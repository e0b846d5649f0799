package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;
import com.dorbebex.shopex.app.dto.channel.bean.RecommendChannelInfo;

import java.util.List;

/**
 * Response DTO of the "queryRecommendChannelList" service: one page of recommended channels with
 * the total count and page count, paged like QueryChannelShopListOut.
 */
public class QueryRecommendChannelListOut extends BaseOut {
    /**
     * Null until filled; use totalPage rather than the content size to know whether more pages
     * exist.
     */
    public List<RecommendChannelInfo> content;
    public Long total;
    public Long totalPage;
}
