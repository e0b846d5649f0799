package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO carrying the text encoded in the employee card QR code.
 */
public class GenerateEmpInfoQRCodeOut extends BaseOut {
    /**
     * A string to encode, not image bytes; null leaves nothing to draw.
     */
    public String qrCode;
}
