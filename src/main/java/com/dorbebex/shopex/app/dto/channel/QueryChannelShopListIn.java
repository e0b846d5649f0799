package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for one page of the channel's shops (auditFlag "0" waiting, "1" passed).
 */
public class QueryChannelShopListIn {
    public Long accountId;
    public Integer pageNumber;
    public Integer pageSize;
    /**
     * Sent as text, so use the strings "0" or "1", not numbers.
     */
    public String auditFlag;
}
