package com.dorbebex.shopex.app.dto.channel;

/**
 * Request DTO for one page of shops with low scores.
 */
public class IndexScoreWarnByUserIn {
    public String accountId;
    public String queryMemberPersonId;
    /**
     * The boxed paging fields stay null unless the caller sets them.
     */
    public Integer pageNumber;
    public Integer pageSize;
}
