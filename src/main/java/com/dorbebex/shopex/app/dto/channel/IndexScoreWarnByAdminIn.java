package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for one page of salesmen with score warnings.
 */
public class IndexScoreWarnByAdminIn {
    public String accountId;
    public String showFlag;
    /**
     * Boxed, so pageNumber and pageSize are null unless set.
     */
    public Integer pageNumber;
    public Integer pageSize;
}
