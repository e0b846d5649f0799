package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO for assigning a salesman; only the status fields are read.
 */
public class AssignPersonOut extends BaseOut {
}
