/*
 * Shows a paged, pull-to-refresh list of warning entries for the logged-in account and lets a
 * reminder be sent for one company. Each page request goes to RemoteServiceManager with the
 * service name as its key. Replies come back through callBackListener, which tells them apart by
 * that same name. Shared state ties the steps together: pageNumber is the next page to fetch, page
 * is the total page count last reported, and list is the one list instance the adapter shows.
 * onCreate must register and bind the remote service and look up the views before the first
 * request is sent.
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
import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnByUserIn;
import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnByUserOut;
import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnMessageByUserIn;
import com.dorbebex.shopex.app.dto.channel.IndexScoreWarnMessageByUserOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.adapter.Salesman_Shop_WarnCreditsAdapter;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Tools;

public class Salesman_Shop_WarnCreditActivity extends BaseFlingRightActivity {
    public static final String tag = Salesman_Shop_WarnCreditActivity.class
            .getSimpleName();

    LoginOut loginOut;
    public RemoteServiceManager remote;
    Gson gson;
    long accountId;

    /**
     * Stays null until the first non-empty successful page arrives. After that it is the same
     * instance handed to the adapter, so addAll plus notifyDataSetChanged is enough to show
     * appended rows.
     */
    private List<IndexScoreWarnByUserOut.IndexScoreWarnInfo> list;// 预警联盟商家
    Salesman_Shop_WarnCreditsAdapter adapter;// 预警联盟商家

    private PullToRefreshListView mPullToRefreshListView;// 预警联盟商家

    IndexScoreWarnByUserOut indexScoreWarnByUserOut;

    /**
     * Next page to request, starting at 1. It is advanced only in the callback, after a successful
     * non-empty page, and is reset to 1 by pull-down.
     */
    private int pageNumber = 1;
    private int pageSize = 20;
    private String queryMemberPersonId = null;
    /**
     * Total page count from the latest parsed page response; null until the first one arrives.
     */
    private Long page;
    private View warn_loading_view;

    /**
     * The reminder success handler marks list.get(pos), so this must hold the index of the entry
     * the reminder was sent for before that response arrives.
     */
    public int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("预警联盟商家");
        setContentView(R.layout.warn_credits);
        // The receiver is registered and the service bound here; onDestroy undoes both in the same
        // pairing.
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();

        bindView();

        initPullRefreshListView();

        // An empty or absent extra leaves queryMemberPersonId null, and the page request then
        // omits that field.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("queryMemberPersonId"))) {
            queryMemberPersonId = getIntent().getStringExtra(
                    "queryMemberPersonId");

        }
        // Without a login, accountId keeps its default 0, and requests carry "0" as the account.
        loginOut = Tools.GetLoginOut();
        if (loginOut != null) {
            accountId = loginOut.accountId;
        }
        // Fetches page 1 as soon as the screen is built.
        indexScoreWarnByUser(remote);
    }

    private void bindView() {
        warn_loading_view = findViewById(R.id.warn_loading_view);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);
    }

    private void initPullRefreshListView() {
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // 设置PullRefreshListView下拉刷新监听器
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Clears the list in place rather than nulling it, so the adapter stays
                        // bound and the reply appends page 1 to an empty list.
                        pageNumber = 1;
                        if (list != null) {
                            list.clear();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        indexScoreWarnByUser(remote);

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        Log.e(tag, "            pageNumber    = "
                                + pageNumber + "          page    =  "
                                + page);
                        // 判断如果当前页码数大于总页数，那么显示已加载到底部，否则就继续加载
                        if (page == null || pageNumber > page) {
                            Toast.makeText(Salesman_Shop_WarnCreditActivity.this,
                                    "已加载到底部", Toast.LENGTH_LONG).show();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // Ends the pull-up indicator through a task that sleeps 300 ms in the
                            // background, instead of calling onRefreshComplete directly in the
                            // listener.
                            new FinishRefresh().execute(); // 停止刷新操作

                        } else {
                            indexScoreWarnByUser(remote);
                        }
                    }
                });

        mPullToRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        Log.v(tag, "End of List!");
                    }
                });

    }

    // 绑定数据
    private void bindAdapter(List<IndexScoreWarnByUserOut.IndexScoreWarnInfo> listInfo) {
        try {
            // The adapter receives listInfo itself, so later appends to list appear after a
            // notify, without building a new adapter.
            adapter = new Salesman_Shop_WarnCreditsAdapter(Salesman_Shop_WarnCreditActivity.this,
                    listInfo, queryMemberPersonId);
            mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the reminder request for one company on behalf of accountId. Its reply is handled by
     * the indexScoreWarnMessageByUser branch of callBackListener, which uses pos.
     */
    public void indexScoreWarnMessageByUser(RemoteServiceManager remote,
                                            String company_id) {

        warn_loading_view.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<String, Object>();
        // 预警商家提醒
        IndexScoreWarnMessageByUserIn indexScoreWarnMessageByUserIn = new IndexScoreWarnMessageByUserIn();
        indexScoreWarnMessageByUserIn.accountId = String.valueOf(accountId);
        indexScoreWarnMessageByUserIn.companyId = company_id;
        map.put("indexScoreWarnMessageByUser", indexScoreWarnMessageByUserIn);
        Log.e(tag, "indexScoreWarnMessageByUser         " + gson.toJson(indexScoreWarnMessageByUserIn));

        // The map holds a single entry, so one request is sent. Its key is the service name that
        // comes back as service_name in the callback.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(this, key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e1) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e1.printStackTrace();
            }
        }
    }

    private void indexScoreWarnByUser(RemoteServiceManager remote) {
        warn_loading_view.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<String, Object>();
        // 预警联盟商家
        IndexScoreWarnByUserIn indexScoreWarnByUserIn = new IndexScoreWarnByUserIn();
        indexScoreWarnByUserIn.accountId = String.valueOf(accountId);
        if (!TextUtils.isEmpty(queryMemberPersonId)) {
            indexScoreWarnByUserIn.queryMemberPersonId = queryMemberPersonId;
        }

        // pageNumber is not advanced here. Two pull-ups made before a reply therefore both ask for
        // the same page.
        indexScoreWarnByUserIn.pageNumber = pageNumber;
        indexScoreWarnByUserIn.pageSize = pageSize;
        map.put("indexScoreWarnByUser", indexScoreWarnByUserIn);
        Log.e(tag, "indexScoreWarnByUser         " + gson.toJson(indexScoreWarnByUserIn));

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(this, key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e1) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only unbinds if onCreate got far enough to obtain the manager.
        if (remote != null) {
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
        super.onDestroy();
    }

    //停止刷新
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interruption just ends the wait early; onPostExecute still runs.
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so the list view can be touched here.
            mPullToRefreshListView.onRefreshComplete();
        }

    }

    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token,
                                     String message) {
            if ("indexScoreWarnByUser".equals(service_name)) {
                indexScoreWarnByUserOut = gson.fromJson(message,
                        IndexScoreWarnByUserOut.class);
                // Stops the refresh indicator before any checks, so it ends even when parsing
                // yields null.
                mPullToRefreshListView.onRefreshComplete();
                if (indexScoreWarnByUserOut != null) {
                    warn_loading_view.setVisibility(View.GONE);
                    // The total page count is taken from every parsed reply, whatever its
                    // retStatus.
                    page = indexScoreWarnByUserOut.totalPage;
                    if ("1".equals(indexScoreWarnByUserOut.retStatus)) {// 成功
                        List<IndexScoreWarnByUserOut.IndexScoreWarnInfo> listData = indexScoreWarnByUserOut.content;
                        // A successful but empty page only shows a toast and leaves pageNumber
                        // unchanged, so the next pull-up asks for the same page again.
                        if (listData != null && listData.size() > 0) {
                            // Later pages and reloads after pull-down append to the existing list.
                            // The first page creates the list and binds the adapter.
                            if (list != null) {// 如果list不为空就追加数据
                                list.addAll(listData);
                                adapter.notifyDataSetChanged();
                                // Example: page 2 arrives with 20 rows, so list grows by 20 and
                                // pageNumber becomes 3.
                                pageNumber++;
                            } else { // 如果list为空
                                list = listData;
                                bindAdapter(list);
                                pageNumber++;
                            }
                        } else {
                            Toast.makeText(Salesman_Shop_WarnCreditActivity.this,
                                    "暂无预警商家", Toast.LENGTH_LONG).show();

                        }
                    } else if ("0".equals(indexScoreWarnByUserOut.retStatus)) {// 失败
                        Toast.makeText(Salesman_Shop_WarnCreditActivity.this,
                                indexScoreWarnByUserOut.retMsg, Toast.LENGTH_LONG)
                                .show();

                    }

                }
            }
            if ("indexScoreWarnMessageByUser".equals(service_name)) {
                // Reminder replies carry no page data, so list and pageNumber are left as they
                // are.
                IndexScoreWarnMessageByUserOut indexScoreWarnMessageByUserOut = gson
                        .fromJson(message, IndexScoreWarnMessageByUserOut.class);
                mPullToRefreshListView.onRefreshComplete();
                if (indexScoreWarnMessageByUserOut != null) {
                    warn_loading_view.setVisibility(View.GONE);

                    // On success the entry at pos gets isRemind "0", and the adapter is refreshed
                    // so its row redraws.
                    if ("1".equals(indexScoreWarnMessageByUserOut.retStatus)) {
                        Toast.makeText(Salesman_Shop_WarnCreditActivity.this,
                                indexScoreWarnMessageByUserOut.retMsg,
                                Toast.LENGTH_LONG).show();
                        // 提醒成功后将该条数据标记为已提醒
                        list.get(pos).isRemind = "0";
                        adapter.notifyDataSetChanged();

                    } else if ("0".equals(indexScoreWarnMessageByUserOut.retStatus)) {
                        Toast.makeText(Salesman_Shop_WarnCreditActivity.this,
                                indexScoreWarnMessageByUserOut.retMsg,
                                Toast.LENGTH_LONG).show();
                    }

                }
            }

            // Every successful reply is logged with its raw message, whichever branch handled it.
            Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token,
                                    String resultMessage) {
            // On failure pageNumber is unchanged, so the next pull-up or pull-down retries the
            // same request. The indicator and loading view are cleared so the screen does not stay
            // busy.
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
            mPullToRefreshListView.onRefreshComplete();
            warn_loading_view.setVisibility(View.GONE);
            toastShort("网络异常，请稍后重试");
        }
    };
}
