package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for the channel company of an account.
 */
public class QueryMemberCompanyIn {
    /**
     * accountId is text here, unlike the Long in QueryChannelAgentAreaIn.
     */
    public String accountId;
}
