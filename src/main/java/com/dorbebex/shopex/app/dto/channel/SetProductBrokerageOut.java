package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO for setting a brokerage; only the status fields are read.
 */
public class SetProductBrokerageOut extends BaseOut {
}
