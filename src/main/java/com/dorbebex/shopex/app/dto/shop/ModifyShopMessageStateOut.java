package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseOut;

/**
 * Response DTO of the modifyMessageState service; only the status fields are read.
 */
public class ModifyShopMessageStateOut extends BaseOut {
}
