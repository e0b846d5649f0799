package com.dorbebex.shopex.app.dto.common;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO of the addFeedback service; only the status fields are read.
 */
public class AddFeedbackOut extends BaseOut {
}
