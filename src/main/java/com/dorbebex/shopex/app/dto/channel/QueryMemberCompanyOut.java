package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

import java.io.Serializable;

/**
 * Response DTO carrying the channel company; kept in the Serializable CacheBean.
 */
public class QueryMemberCompanyOut extends BaseOut implements Serializable {
    /**
     * BaseOut is not Serializable, so the cached copy keeps only companyName, not retStatus.
     */
    public String companyName;
}
