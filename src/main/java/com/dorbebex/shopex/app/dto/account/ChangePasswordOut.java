package com.dorbebex.shopex.app.dto.account;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO of the changePassword service; only the status fields are read.
 */
public class ChangePasswordOut extends BaseOut {
}
