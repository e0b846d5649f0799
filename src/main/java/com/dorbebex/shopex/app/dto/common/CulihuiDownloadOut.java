package com.dorbebex.shopex.app.dto.common;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO of the culihuiDownload service: image URLs of the three client downloads.
 */
public class CulihuiDownloadOut extends BaseOut {
    /**
     * These are URLs held as plain strings; nothing here checks their form.
     */
    public String channelUrl;
    public String shopUrl;
    public String portalUrl;
}
