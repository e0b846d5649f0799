package com.dorbebex.shopex.app.dto.account;

/**
 * Request DTO of the registerPerson service (employee registration).
 */
public class RegisterPersonIn {
    public String username;
    public String password;
    public String email;
    /**
     * Phone numbers are strings, so leading zeros and a plus sign survive.
     */
    public String mobilePhone;
    public String phoneCaptcha;
}
