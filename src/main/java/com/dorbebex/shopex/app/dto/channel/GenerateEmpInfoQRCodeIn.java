package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for the employee card QR code.
 */
public class GenerateEmpInfoQRCodeIn {
    /**
     * accountId is a string here, though it is Long in most account requests.
     */
    public String accountId;
}
