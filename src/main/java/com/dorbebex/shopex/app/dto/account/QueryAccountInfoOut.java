package com.dorbebex.shopex.app.dto.account;

import java.io.Serializable;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO of the queryAccountInfo service; passed on in an Intent extra, hence Serializable.
 */
public class QueryAccountInfoOut extends BaseOut implements Serializable {
    /**
     * BaseOut is not Serializable, so serializing this keeps only the three fields below and drops
     * retStatus and retMsg.
     */
    public String username;
    public String mobileNum;
    public String email;
}
