package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;
import com.dorbebex.shopex.app.dto.channel.bean.RecommendProductInfo;

import java.util.List;

/**
 * Response DTO of the "queryRecommendProductList" service: one page of recommended goods with the
 * total count and page count, paged like QueryChannelShopListOut.
 */
public class QueryRecommendProductListOut extends BaseOut {
    /**
     * The displayAuditFlag codes of these entries differ from those of RecommendChannelInfo, so
     * read them as product codes.
     */
    public List<RecommendProductInfo> content;
    public Long total;
    public Long totalPage;
}
