package com.dorbebex.shopex.app.dto.account;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO of the login service; kept as JSON in the "MyLoginOut" preferences.
 */
public class LoginOut extends BaseOut {
    /**
     * Boxed Long, so it may be null; check it before unboxing.
     */
    public Long accountId;
    public String personId;
    public String username;
    public String roleId;
    public String auditFlag;
}
