package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO deleting a salesman.
 */
public class DelChannelPersonIn {
    /**
     * Both ids are Long here, unlike the string ids of AssignPersonIn.
     */
    public Long accountId;
    public Long id;
}
