package com.dorbebex.shopex.app.dto.account;

/**
 * Request DTO of the login service, with the device details in mobileInfo.
 */
public class LoginIn {
    /**
     * These ints default to 0 when unset, so an unset value cannot be told apart from 0.
     */
    public int loginType;
    public String username;
    public String password;
    public int platform;
    public int mobileType;
    public String pushToken;
    public MobileInfo mobileInfo;

    /**
     * Device and client version details sent with the login.
     */
    public static class MobileInfo {
        public String imei;
        public String imsi;
        public String osName;
        public String osVersion;
        public String appVersion;
    }
}
