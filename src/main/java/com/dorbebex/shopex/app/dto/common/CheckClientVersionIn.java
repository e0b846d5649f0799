package com.dorbebex.shopex.app.dto.common;

/**
 * Request DTO of the checkClientVersion service.
 */
public class CheckClientVersionIn {
    /**
     * platform is text here but an int in LoginIn.
     */
    public String platform;
    public String source;
}
