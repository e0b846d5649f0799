/*
 * Shows a paged, pull-to-refresh list of warned salesmen fetched through RemoteServiceManager, and
 * opens a salesman's detail screen when a row is tapped. onCreate binds the remote service, wires
 * the views and listeners, then asks for page 1 with showFlag "2". Both request methods put one
 * DTO into a map keyed by the service name and send it with the shared callBackListener, whose
 * onRequestSuccess branches on that name. A list response appends a non-empty page to list, or
 * builds the adapter on the first one, and stores totalPage in page for the pull-up check. A
 * clear-warning response nulls companyId of the entry at pos, so pos should point at the matching
 * row before indexScoreWarnMessageByAdmin is called.
 */
package velriro.com.clh_channel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnByAdminIn;
import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnByAdminOut;
import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnMessageByAdminIn;
import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnMessageByAdminOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.adapter.Salesman_WarnCreditsAdapter;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Tools;

/**
 * 预警业务员列表
 */
public class SalesmanWarnCreditActivity extends BaseFlingRightActivity {
    public static final String tag = SalesmanWarnCreditActivity.class.getSimpleName();

    View mHeadView;
    private PullToRefreshListView mPullToRefreshListView;

    /**
     * Total page count from the last parsed list response; null until one arrives.
     */
    private Long page;
    public RemoteServiceManager remote;
    long accountId;
    Gson gson;
    LoginOut loginOut;

    TextView tv_warn_store;
    TextView tv_warn_shop_number_credits_value;
    private ListView lv;

    /**
     * Next page to request, starting at 1; it is raised only after a successful non-empty page and
     * reset to 1 on pull-down.
     */
    private int pageNumber = 1;
    private int pageSize = 20;//分页显示进来时是20个

    /* 显示正在加载 */
    private View warn_loading_view;
    /**
     * Null until the first non-empty page arrives. It then becomes that response's content list,
     * later pages are appended to it, and the adapter is built over the same object.
     */
    private List<IndexScoreWarnByAdminOut.IndexScoreWarnInfo> list;
    Salesman_WarnCreditsAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("预警业务员");
        setContentView(R.layout.warn_credits);
        // The receiver registration and service binding made here are undone in onDestroy.
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        bindView();
        initPullRefreshListView();  //初始上拉刷新的东西
        bindListener();
        // Without a stored login, accountId keeps its default 0 and requests send "0" as the
        // account ID.
        loginOut = Tools.GetLoginOut();
        if (loginOut != null) {
            accountId = loginOut.accountId;
        }
        //获取预警列表
        indexScoreWarnByAdmin(remote, "2");
    }

    private void bindView() {
        warn_loading_view = findViewById(R.id.warn_loading_view);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);
    }
    private void bindListener() {
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent dIntent = new Intent(SalesmanWarnCreditActivity.this, Salesman_Shop_WarnCreditActivity.class).setPackage("velriro.com.clh_channel");
                // The row position runs one ahead of the list index, so tapping position 1 opens
                // list.get(0).
                dIntent.putExtra("queryMemberPersonId", list.get(position - 1).personId);
                startActivity(dIntent);
            }
        });
    }

    /* 初始上拉刷新的东西 */
    private void initPullRefreshListView() {
        // BOTH enables pull-down to reload from page 1 and pull-up to load the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is cleared but kept, not set to null, so the reload response takes the
                // addAll branch and the existing adapter stays in use.
                pageNumber = 1;
                if (list != null) {
                    list.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                indexScoreWarnByAdmin(remote, "2");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e(tag, "            pageNumber    = " + pageNumber
                        + "          page    =  " + page);

                // pageNumber is the next page to request. With totalPage 3, it becomes 4 after
                // three loaded pages and loading stops. page is set only by a list response, so
                // before one has arrived (or after a failed one) loading stops too.
                if (page == null || pageNumber > page) {
                    Toast.makeText(SalesmanWarnCreditActivity.this, "已加载到底部", Toast.LENGTH_LONG).show();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // The refresh is completed from FinishRefresh.onPostExecute about 300 ms
                    // later, not inside this callback.
                    new FinishRefresh().execute();
                } else {
                    indexScoreWarnByAdmin(remote, "2");
                }
            }

        });
        // Add an end-of-list listener
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                Log.v(tag, "End of List!");
            }
        });
    }

    /* 绑定数据 */
    private void bindAdapter(List<IndexScoreWarnByAdminOut.IndexScoreWarnInfo> listInfo) {
        try {
            // Only the first non-empty page reaches here, since later pages go through addAll. Any
            // exception is printed and swallowed, which leaves adapter as it was.
            adapter = new Salesman_WarnCreditsAdapter(SalesmanWarnCreditActivity.this, listInfo);
            mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //最后一页数据的刷新
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Fixed 300 ms pause before onPostExecute ends the refresh; an interruption just
                // cuts the pause short.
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

    //消除指定业务员预警
    public void indexScoreWarnMessageByAdmin(RemoteServiceManager remote, String memberPersonId, String companyId) {
        // Sends accountId, memberPersonId and companyId to the clear-warning service; the reply is
        // handled in callBackListener under the same key.
        warn_loading_view.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<String, Object>();
        IndexScoreWarnMessageByAdminIn indexScoreWarnMessageByAdminIn = new IndexScoreWarnMessageByAdminIn();
        indexScoreWarnMessageByAdminIn.accountId =String.valueOf(accountId);//String 	账号ID
        indexScoreWarnMessageByAdminIn.memberPersonId=memberPersonId;
        indexScoreWarnMessageByAdminIn.companyId=companyId;
        map.put("indexScoreWarnMessageByAdmin", indexScoreWarnMessageByAdminIn);
        Log.e(tag, "indexScoreWarnMessageByAdmin         " + gson.toJson(indexScoreWarnMessageByAdminIn));

        // The map holds a single entry, so the loop sends one request whose key is the service
        // name the callback matches on.
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it
                    .next();
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(SalesmanWarnCreditActivity.this, key, "1", obj,
                        callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }

    //获取预警业务员列表
    private void indexScoreWarnByAdmin(RemoteServiceManager remote, final String showFlag) {
        // Every caller in this class passes showFlag "2".
        warn_loading_view.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<String, Object>();
        IndexScoreWarnByAdminIn indexScoreWarnByAdminIn = new IndexScoreWarnByAdminIn();
        indexScoreWarnByAdminIn.accountId = String.valueOf(accountId);//String 	账号ID
        indexScoreWarnByAdminIn.showFlag=showFlag;
        // The current pageNumber is sent unchanged. A failed or empty response does not advance
        // it, so the next pull-up asks for the same page again.
        indexScoreWarnByAdminIn.pageNumber=pageNumber;
        indexScoreWarnByAdminIn.pageSize=pageSize;
        map.put("indexScoreWarnByAdmin", indexScoreWarnByAdminIn);
        Log.e(tag, "indexScoreWarnByAdmin         " + gson.toJson(indexScoreWarnByAdminIn));

        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it
                    .next();
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(SalesmanWarnCreditActivity.this, key, "1", obj,
                        callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }

    public int pos;
    public CallBackListener callBackListener = new CallBackListener() {

        @Override
        public void onRequestSuccess(String service_name, String token,
                                        String message) {

            //获取预警业务员列表
            if ("indexScoreWarnByAdmin".equals(service_name)) {
                IndexScoreWarnByAdminOut indexScoreWarnByAdminOut =gson.fromJson(message,IndexScoreWarnByAdminOut.class);
                // The pull-to-refresh indicator is ended whether or not the message parses.
                mPullToRefreshListView.onRefreshComplete();
                if (indexScoreWarnByAdminOut != null) {
                    // The loading view is hidden here only for a parsed response. A failed request
                    // hides it in onRequestFailed.
                    warn_loading_view.setVisibility(View.GONE);
                    // page is updated even when retStatus is not "1", so the pull-up check uses
                    // the latest totalPage the server reported.
                    page = indexScoreWarnByAdminOut.totalPage;
                    if ("1".equals(indexScoreWarnByAdminOut.retStatus)) {
                        List<IndexScoreWarnByAdminOut.IndexScoreWarnInfo> listData = indexScoreWarnByAdminOut.content;
                        if (listData != null && listData.size() > 0) {
                            // Example: the first page of 20 finds list null, adopts the 20 items,
                            // binds the adapter and sets pageNumber to 2. The second page is
                            // appended to make 40 items and sets pageNumber to 3.
                            if (list != null) {  //如果list不为空
                                list.addAll(listData);
                                adapter.notifyDataSetChanged();
                                pageNumber ++;
                            } else {
                                list = listData;
                                bindAdapter(list);
                                pageNumber ++;
                            }
                        } else {
                            // An empty page shows the no-warned-salesman toast and leaves
                            // pageNumber and the list unchanged.
                            Toast.makeText(SalesmanWarnCreditActivity.this,"暂无预警业务员",Toast.LENGTH_LONG).show();
                        }
                    } else if ("0".equals(indexScoreWarnByAdminOut.retStatus)) {
                        Toast.makeText(SalesmanWarnCreditActivity.this,
                                indexScoreWarnByAdminOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
            //消除指定业务员预警
            if ("indexScoreWarnMessageByAdmin".equals(service_name)) {
                IndexScoreWarnMessageByAdminOut indexScoreWarnMessageByAdminOut =gson.fromJson(message,IndexScoreWarnMessageByAdminOut.class);
                mPullToRefreshListView.onRefreshComplete();
                if (indexScoreWarnMessageByAdminOut != null) {
                    warn_loading_view.setVisibility(View.GONE);
                    if ("1".equals(indexScoreWarnMessageByAdminOut.retStatus)) {
                        Toast.makeText(SalesmanWarnCreditActivity.this,
                                indexScoreWarnMessageByAdminOut.retMsg, Toast.LENGTH_LONG).show();
                        // Nulls companyId on the row at pos and redraws the list, so the adapter
                        // shows that row with its warning cleared.
                        list.get(pos).companyId=null;
                        adapter.notifyDataSetChanged();
                    } else if ("0".equals(indexScoreWarnMessageByAdminOut.retStatus)) {
                        Toast.makeText(SalesmanWarnCreditActivity.this,
                                indexScoreWarnMessageByAdminOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
            Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token,
                                    String resultMessage) {
            // The same handling covers failures of both services: the refresh ends, the loading
            // view hides, and a short network-error toast is shown.
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
            mPullToRefreshListView.onRefreshComplete();
            warn_loading_view.setVisibility(View.GONE);
            toastShort("网络异常，请稍后重试");
        }
    };
    @Override
    protected void onDestroy() {
        // remote is set in onCreate, so this releases the receiver and binding made there before
        // the activity goes away.
        if (remote != null) {
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
        super.onDestroy();
    }
}
