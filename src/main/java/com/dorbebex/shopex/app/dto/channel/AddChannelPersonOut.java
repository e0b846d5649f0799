package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO for adding a salesman; only the status fields are read.
 */
public class AddChannelPersonOut extends BaseOut {
}
