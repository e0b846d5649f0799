package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO for a commission update; only the status fields are read.
 */
public class UpdateChannelPersonCommissionOut extends BaseOut {
}
