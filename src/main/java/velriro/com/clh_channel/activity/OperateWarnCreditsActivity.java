/*
 * Shows a paged list of integral-warning entries for the logged-in account and opens a detail
 * screen for a tapped entry. onCreate connects to RemoteServiceManager, binds the views and
 * pull-to-refresh handlers, then requests page 1. Each reply reaches callBackListener, which
 * stores totalPage into page and either binds an adapter to the first non-empty page or appends
 * later pages to the same list. pageNumber is the shared cursor: pull-down resets it to 1, each
 * non-empty reply advances it, and pull-up compares it with page.
 */
package velriro.com.clh_channel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.QueryIntegralWarningListIn;
import com.dorbebex.shopex.app.dto.channel.QueryIntegralWarningListOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.adapter.WarnCreditsManagementAdapter;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Tools;

public class OperateWarnCreditsActivity extends BaseFlingRightActivity {
    public static final String tag = OperateWarnCreditsActivity.class.getSimpleName();
    RemoteServiceManager remote;
    Gson gson;
    QueryIntegralWarningListOut queryIntegralWarningListOut;
    private PullToRefreshListView mPullToRefreshListView;
    LoginOut loginOut;
    /**
     * Stays 0 when no login record exists, and is then sent as the string "0".
     */
    long accountId;
    /**
     * Overwritten by every non-null reply, including ones whose retStatus is not "1".
     */
    private Long page;
    /**
     * Advanced only after a non-empty page is stored, so an empty or failed reply leaves it on the
     * same page.
     */
    private int pageNumber = 1;
    private int pageSize = 20;
    private View warn_loading_view;
    WarnCreditsManagementAdapter wAdapter;
    /**
     * Created from the first non-empty page; refreshes and later pages change this same list
     * instead of replacing it.
     */
    private List<QueryIntegralWarningListOut.IntegralWarningListInfo> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warn_credits);
        getSupportActionBar().setTitle("积分预警");
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        bindView();
        bindListener();
        initPullRefreshListView ();
        if (Tools.GetLoginOut() != null){
            loginOut = Tools.GetLoginOut();
            accountId = loginOut.accountId;
        }
        // Must follow bindView, because the request makes warn_loading_view visible.
        queryIntegralWarningList(remote);
    }

    private void bindView() {
        warn_loading_view = findViewById(R.id.warn_loading_view);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);

    }

    private void bindListener() {
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent eIntent = new Intent(OperateWarnCreditsActivity.this,OperateWarnCreditsDetailsActivity.class)
                        .setPackage("velriro.com.clh_channel");
                // Position is reduced by one before indexing list, so the row at position 1 shows
                // entry 0; OperateWarnCreditsDetailsActivity reads the entry back with
                // getSerializableExtra("bean").
                eIntent.putExtra("bean", list.get(position-1));
                Log.e(tag, " list.get(position).companyIds" +list.get(position-1).personName);
                startActivity(eIntent);
            }
        });
    }

    private void initPullRefreshListView () {

        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //下拉
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新业务
                pageNumber = 1;
                // Clearing in place keeps the list that wAdapter shows, so the page-1 reply takes
                // the addAll branch instead of building a new adapter.
                if (list != null) {
                    list.clear();
                }
                if (wAdapter != null) {
                    wAdapter.notifyDataSetChanged();

                }
                queryIntegralWarningList(remote);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //加载更多
                Log.e(tag, "            pageNumber    = " + pageNumber +
                        "          page    =  " + page);

                // page stays null until the first successful response, so pulling up before then
                // is taken as everything loaded; pageNumber is the next page to fetch, so 3 > 2
                // total pages means everything is loaded.
                if (page == null || pageNumber  > page ) {
                    Toast.makeText(OperateWarnCreditsActivity.this,"已加载到底部",Toast.LENGTH_LONG).show();
                    if (wAdapter != null) {
                        wAdapter.notifyDataSetChanged();
                    }
                    // No request is sent on this path, so FinishRefresh1 is what ends the pull-up
                    // indicator.
                    new FinishRefresh1().execute();
                } else {
                    queryIntegralWarningList(remote);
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
     * Used only while list is null, that is, for the first non-empty page; exceptions are printed,
     * not rethrown.
     */
    private void bindAdapter (List<QueryIntegralWarningListOut.IntegralWarningListInfo> listInfo){
        try {
            wAdapter = new WarnCreditsManagementAdapter(OperateWarnCreditsActivity.this, listInfo);
            mPullToRefreshListView.getRefreshableView().setAdapter(wAdapter);
            wAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if ("queryIntegralWarningList".equals(service_name)) {
                queryIntegralWarningListOut  = gson.fromJson(message,
                        QueryIntegralWarningListOut.class);
                // Ended before the null check, so a reply that parses to null still stops the
                // indicator, though the loading view stays.
                mPullToRefreshListView.onRefreshComplete();
                if (queryIntegralWarningListOut != null) {
                    warn_loading_view.setVisibility(View.GONE);
                    // With totalPage 1, the first non-empty page moves pageNumber to 2, so the
                    // first pull-up already sees 2 > 1 and sends nothing.
                    page = queryIntegralWarningListOut.totalPage;
                    if ("1".equals(queryIntegralWarningListOut.retStatus)) {
                        List<QueryIntegralWarningListOut.IntegralWarningListInfo> listData =queryIntegralWarningListOut.content;
                        // An empty or missing content list changes neither list nor pageNumber, so
                        // a refresh that returns no rows leaves the screen empty.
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
                    } else if ("0".equals(queryIntegralWarningListOut.retStatus)) {
                        Toast.makeText(OperateWarnCreditsActivity.this, queryIntegralWarningListOut.retMsg, Toast.LENGTH_LONG).show();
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
    private void queryIntegralWarningList(RemoteServiceManager remote) {
        // A single-entry map keyed by the service name that onRequestSuccess checks; the request
        // carries the current accountId and pageNumber.
        Map<String,Object> map = new HashMap<String, Object>();
        QueryIntegralWarningListIn queryIntegralWarningListIn = new QueryIntegralWarningListIn();
        queryIntegralWarningListIn.accountId = String.valueOf(accountId);
        queryIntegralWarningListIn.pageNumber = pageNumber;
        queryIntegralWarningListIn.pageSize = pageSize;
        map.put("queryIntegralWarningList", queryIntegralWarningListIn);
        // The loading view is hidden by a non-null success reply or by a failed request.
        warn_loading_view.setVisibility(View.VISIBLE);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                // An UnsupportedEncodingException is only logged, and nothing in this method hides
                // the loading view again.
                remote.requestService(this, key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Undoes the register and bind done in onCreate.
        if (remote != null) {
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
        super.onDestroy();
    }
}
