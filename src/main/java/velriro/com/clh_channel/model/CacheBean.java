/*
 * Holds values shared across screens: the company query result and the login result, each kept in
 * a plain field with a getter and setter, plus the Context passed in at construction.
 */
package velriro.com.clh_channel.model;

import android.content.Context;

import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.QueryMemberCompanyOut;

import java.io.Serializable;

/**
 * 常用属性
 */
public class CacheBean implements Serializable {

    QueryMemberCompanyOut queryMemberCompanyOut;
    private Context context=null;

    public CacheBean(Context c)
    {
        this.context=c;
    }


    public QueryMemberCompanyOut getQueryMemberCompanyOut() {
        return queryMemberCompanyOut;
    }

    public void setQueryMemberCompanyOut(QueryMemberCompanyOut queryMemberCompanyOut) {
        this.queryMemberCompanyOut = queryMemberCompanyOut;
    }

    /**
     * Returns null until setLoginOut has been called.
     */
    public LoginOut getLoginOut() {
        return loginOut;
    }

    public void setLoginOut(LoginOut loginOut) {
        this.loginOut = loginOut;
    }

    private LoginOut loginOut;

}
