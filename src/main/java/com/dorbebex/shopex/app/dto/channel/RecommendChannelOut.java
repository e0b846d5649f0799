package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO for recommending a channel; only the status fields are read.
 */
public class RecommendChannelOut extends BaseOut {
}
