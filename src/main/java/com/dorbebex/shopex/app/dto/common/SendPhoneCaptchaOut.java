package com.dorbebex.shopex.app.dto.common;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO of the sendPhoneCaptcha service, carrying the captcha sent.
 */
public class SendPhoneCaptchaOut extends BaseOut {
    public String captcha;
}
