package com.dorbebex.shopex.app.dto.account;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO of the register service; only the status fields are read.
 */
public class RegisterOut extends BaseOut {
}
