package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO auditing a shop (audit 1 passes, 2 rejects).
 */
public class AuditChannelShopIn {
    public Long accountId;
    public Long id;
    /**
     * Boxed, so an unset audit is null, which means neither pass nor reject.
     */
    public Integer audit;
    public String auditText;
}
