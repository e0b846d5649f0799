package com.dorbebex.shopex.app.dto.account;

/**
 * Request DTO of the "resetPassword" service: resets the password of the account registered with
 * the mobile number, once the phone captcha sent to it is given back.
 */
public class ResetPasswordIn {
    public String mobile;
    /**
     * Kept as text, so leading zeros in the code survive.
     */
    public String captcha;
    public String newPassword;
}
