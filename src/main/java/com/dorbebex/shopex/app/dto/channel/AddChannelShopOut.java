package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO for adding a shop; only the status fields are read.
 */
public class AddChannelShopOut extends BaseOut {
}
