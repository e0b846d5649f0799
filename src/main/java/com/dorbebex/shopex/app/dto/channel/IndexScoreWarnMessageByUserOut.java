package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO for a shop reminder; only the status fields are read.
 */
public class IndexScoreWarnMessageByUserOut extends BaseOut {
}
