package com.dorbebex.shopex.app.dto.common;

/**
 * Request DTO of the culihuiDownload service.
 */
public class CulihuiDownloadIn {
    /**
     * accountId travels as a string here.
     */
    public String accountId;
}
