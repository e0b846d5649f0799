/*
 * Shows a paged list of integral-warning details for the company ids passed in the "companyIds"
 * extra, using the same paging scheme as the warning list screen. onCreate connects to
 * RemoteServiceManager and reads the login account. Only when the ids are present does it send the
 * first request and install the pull-to-refresh handlers; with no ids it finishes without doing
 * either. Replies arrive in callBackListener, which updates page from totalPage, binds the adapter
 * on the first non-empty page and appends later pages to the same list. pageNumber is reset by
 * pull-down, advanced by each non-empty reply and compared with page on pull-up.
 */
package velriro.com.clh_channel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.QueryIntegralWarningInfoIn;
import com.dorbebex.shopex.app.dto.channel.QueryIntegralWarningInfoOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.adapter.WarnCreditsShopAdapter;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Tools;

public class OperateWarnCreditsShopActivity extends BaseFlingRightActivity {
    RemoteServiceManager remote;
    Gson gson;
    private PullToRefreshListView mPullToRefreshListView;
    LoginOut loginOut;
    long accountId;
    private Long page;
    private int pageNumber = 1;
    private int pageSize = 20;
    private View warn_loading_view;
    WarnCreditsShopAdapter wAdapter;
    private List<QueryIntegralWarningInfoOut.IntegralWarningInfo> list;
    /**
     * Read once in onCreate and sent unchanged with every page request.
     */
    private String companyIds;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the warn_credits layout with the list screen, so bindView looks up the same view
        // ids.
        setContentView(R.layout.warn_credits);
        getSupportActionBar().setTitle("积分预警");
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        bindView();
        if (Tools.GetLoginOut() != null){
            loginOut = Tools.GetLoginOut();
            accountId = loginOut.accountId;
        }
        // Any exception here or in the setup below is printed, and the screen stays open.
        try {
            companyIds = getIntent().getStringExtra("companyIds");
            // Null or empty ids end the screen before any request, and the refresh handlers are
            // never installed.
            if (TextUtils.isEmpty(companyIds)) {
                toastShort("暂无预警商家");
                finish();
            } else {
                queryIntegralWarningInfo(remote,companyIds);
                initPullRefreshListView ();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);
        warn_loading_view = findViewById(R.id.warn_loading_view);

    }
    private void initPullRefreshListView () {

        // Pull-down reloads from page 1 and pull-up asks for the next page; no item click handler
        // is set on this screen.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //下拉
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新业务
                pageNumber = 1;
                // Clearing in place keeps the list object that wAdapter shows, so the page-1 reply
                // is appended through the addAll branch rather than creating a new adapter.
                if (list != null) {
                    list.clear();
                }
                if (wAdapter != null) {
                    wAdapter.notifyDataSetChanged();

                }
                queryIntegralWarningInfo(remote,companyIds);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //加载更多
                Log.e(tag, "            pageNumber    = " + pageNumber +
                        "          page    =  " + page);

                // page is null until a successful reply, so pulling up before that is taken as
                // every page loaded; pageNumber above totalPage means every page is loaded.
                if (page == null || pageNumber  > page ) {
                    Toast.makeText(OperateWarnCreditsShopActivity.this, "已加载到底部", Toast.LENGTH_LONG).show();
                    if (wAdapter != null) {
                        wAdapter.notifyDataSetChanged();
                    }
                    // No request is made on this path, so FinishRefresh1 is what ends the pull-up
                    // indicator, 300 ms later.
                    new FinishRefresh1().execute();
                } else {
                    queryIntegralWarningInfo(remote,companyIds);
                }
            }

        });
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Log.v(tag, "End of List!");
            }
        });
    }
    /**
     * Sleeps 300 ms off the main thread, then calls onRefreshComplete in onPostExecute on the main
     * thread; an interrupt just shortens the wait.
     */
    private class FinishRefresh1 extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mPullToRefreshListView.onRefreshComplete();
        }
    }
    /**
     * Used only while list is null, that is, for the first non-empty page; exceptions are printed
     * and not rethrown.
     */
    private void bindAdapter (List<QueryIntegralWarningInfoOut.IntegralWarningInfo> listInfo) {

        try{
            wAdapter = new WarnCreditsShopAdapter(OperateWarnCreditsShopActivity.this, listInfo);
            mPullToRefreshListView.getRefreshableView().setAdapter(wAdapter);
            wAdapter.notifyDataSetChanged();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if ("queryIntegralWarningInfo".equals(service_name)) {
                QueryIntegralWarningInfoOut queryIntegralWarningInfoOut  = gson.fromJson(message,
                        QueryIntegralWarningInfoOut.class);
                // The indicator is ended before the null check, so a reply that parses to null
                // still stops it, while the loading view stays as it was.
                mPullToRefreshListView.onRefreshComplete();
                if (queryIntegralWarningInfoOut != null) {
                    warn_loading_view.setVisibility(View.GONE);
                    // Set for every non-null reply, whatever its retStatus; with totalPage 4 and
                    // pages 1 to 4 loaded, pageNumber reaches 5 and pull-up stops requesting.
                    page = queryIntegralWarningInfoOut.totalPage;
                    if ("1".equals(queryIntegralWarningInfoOut.retStatus)) {
                        // Rows come from integralWarningInfos; an empty or missing array changes
                        // neither list nor pageNumber.
                        List<QueryIntegralWarningInfoOut.IntegralWarningInfo> listData =queryIntegralWarningInfoOut.integralWarningInfos;
                        if (listData!=null && listData.size()>0) {

                            if (list!=null){
                                list.addAll(listData);
                                wAdapter.notifyDataSetChanged();
                                pageNumber = pageNumber+1;
                            } else {
                                list = listData;
                                bindAdapter(list);
                                pageNumber = pageNumber+1;
                            }

                        }

                    } else if ("0".equals(queryIntegralWarningInfoOut.retStatus)) {
                        // Status "0" shows the server's message; other statuses change nothing
                        // except page.
                        Toast.makeText(OperateWarnCreditsShopActivity.this, queryIntegralWarningInfoOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }

            Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {

            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
            // pageNumber is not advanced, so the next pull asks for the same page again.
            mPullToRefreshListView.onRefreshComplete();
            warn_loading_view.setVisibility(View.GONE);
            toastShort("网络异常，请稍后重试");
        }
    };
    /**
     * Unlike the list screen, this request does not show the loading view; it is only hidden when
     * a reply arrives or the request fails.
     */
    private void queryIntegralWarningInfo(RemoteServiceManager remote,String companyIds) {
        // A single-entry map keyed by the service name that onRequestSuccess checks; the request
        // carries the current accountId, companyIds and pageNumber.
        Map<String,Object> map = new HashMap<String, Object>();
        QueryIntegralWarningInfoIn queryIntegralWarningInfoIn = new QueryIntegralWarningInfoIn();
        queryIntegralWarningInfoIn.accountId = String.valueOf(accountId);
        queryIntegralWarningInfoIn.companyIds = companyIds;
        queryIntegralWarningInfoIn.pageNumber = pageNumber;
        queryIntegralWarningInfoIn.pageSize = pageSize;
        map.put("queryIntegralWarningInfo", queryIntegralWarningInfoIn);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                // An UnsupportedEncodingException is only logged and printed.
                remote.requestService(this, key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Undoes the register and bind from onCreate, including when the screen finished early
        // because the ids were missing.
        if (remote != null) {
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
        super.onDestroy();
    }
}
