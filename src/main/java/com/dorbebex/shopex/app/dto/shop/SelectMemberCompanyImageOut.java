/*
 * Response data object that adds public String fields for an audit view, content text, five image
 * URLs and jifen to what BaseOut carries.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseOut;

public class SelectMemberCompanyImageOut extends BaseOut {
    public String auditView;
    public String content;
    public String oneImageUrl;
    public String twoImageUrl;
    public String threeImageUrl;
    public String fourImageUrl;
    public String fiveImageUrl;
    public String jifen;
}
