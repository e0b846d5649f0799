package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO for modifying a salesman; only the status fields are read.
 */
public class ModifyChannelPersonOut extends BaseOut {
}
