package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO for clearing a salesman warning; only the status fields are read.
 */
public class IndexScoreWarnMessageByAdminOut extends BaseOut {
}
