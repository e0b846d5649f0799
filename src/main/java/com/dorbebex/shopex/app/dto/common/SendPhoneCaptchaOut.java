package com.dorbebex.shopex.app.dto.common;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO of the sendPhoneCaptcha service; the captcha itself goes to the phone by SMS.
 */
public class SendPhoneCaptchaOut extends BaseOut {
}
