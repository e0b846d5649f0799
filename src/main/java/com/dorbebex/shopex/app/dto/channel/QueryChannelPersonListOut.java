/*
 * Salesman list reply with the same total and totalPage fields as QueryChannelShopListOut, but
 * holding PersonInfo items.
 */
package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;
import com.dorbebex.shopex.app.dto.channel.bean.PersonInfo;

import java.util.List;

/**
 * Response DTO listing the channel's salesmen.
 */
public class QueryChannelPersonListOut extends BaseOut {
    public Long total;
    public Long totalPage;
    public List<PersonInfo> content;
}
