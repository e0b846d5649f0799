package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO assigning a salesman to a shop.
 */
public class AssignPersonIn {
    /**
     * Ids are strings here, unlike the Long ids of other channel requests.
     */
    public String accountId;
    public String companyId;
    public String personId;
}
