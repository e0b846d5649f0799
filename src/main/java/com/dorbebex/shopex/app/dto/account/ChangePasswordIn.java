package com.dorbebex.shopex.app.dto.account;

/**
 * Request DTO of the changePassword service.
 */
public class ChangePasswordIn {
    /**
     * Boxed, so an unset id stays null rather than 0.
     */
    public Long accountId;
    public String oldPassword;
    public String newPassword;
}
