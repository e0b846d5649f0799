package com.dorbebex.shopex.app.dto;

/**
 * Base of every response DTO: retStatus "1" is success, "0" failure with retMsg.
 */
public class BaseOut {
    /**
     * Holds "1" or "0" as text, so compare with equals; it is null until set.
     */
    public String retStatus;
    public String retMsg;
}
