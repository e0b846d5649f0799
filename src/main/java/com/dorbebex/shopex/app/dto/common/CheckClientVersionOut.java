package com.dorbebex.shopex.app.dto.common;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO of the checkClientVersion service: the latest version name, whether it is forced and where to download it.
 */
public class CheckClientVersionOut extends BaseOut {
    public String verCode;
    /**
     * forceUpdate is a string flag, so compare its text rather than parsing a boolean.
     */
    public String forceUpdate;
    public String downloadUrl;
}
