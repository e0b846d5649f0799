package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;
import com.dorbebex.shopex.app.dto.channel.bean.ShopInfo;

import java.util.List;

/**
 * Response DTO with one page of the channel's shops.
 */
public class QueryChannelShopListOut extends BaseOut {
    public Long total;
    public Long totalPage;
    /**
     * Null until filled; this is one page only, so use totalPage to fetch more.
     */
    public List<ShopInfo> content;
}
