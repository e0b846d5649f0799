package com.dorbebex.shopex.app.dto.common;

/**
 * Request DTO of the sendPhoneCaptcha service.
 */
public class SendPhoneCaptchaIn {
    public String phoneNumber;
    /**
     * Primitive int, so it is 0 unless set.
     */
    public int time;
}
