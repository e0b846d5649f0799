package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO for a shop audit; only the status fields are read.
 */
public class AuditChannelShopOut extends BaseOut {
}
