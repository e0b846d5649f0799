package com.dorbebex.shopex.app.dto.common;

/**
 * Request DTO of the addFeedback service.
 */
public class AddFeedbackIn {
    public String title;
    public String content;
    public String source;
    public String sourceType;
    /**
     * userId is text, unlike the Long accountId of the account requests.
     */
    public String userId;
    public String username;
}
