package com.dorbebex.shopex.app.dto.account;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO of the "resetPassword" service; only retStatus and retMsg.
 */
public class ResetPasswordOut extends BaseOut {
}
