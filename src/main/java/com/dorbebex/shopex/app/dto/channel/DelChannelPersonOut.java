package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO for deleting a salesman; only the status fields are read.
 */
public class DelChannelPersonOut extends BaseOut {
}
