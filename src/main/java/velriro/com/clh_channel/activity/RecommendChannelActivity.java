/*
 * Shows the signed-in account's recommended channels in a pull-to-refresh list, fetched 20 rows at
 * a time through the shared RemoteServiceManager. onCreate binds the views and the service and
 * reads the account id from the saved login. onResume then resets paging and requests page 1, so
 * the first load and every return from the add screen both start over. Pull-down repeats that
 * reset, and pull-up asks for the next page while pages remain. callBackListener appends each
 * reply to listInfo and advances pageNumber, so page, pageNumber and listInfo are state shared
 * between the request side and the callback.
 */
package velriro.com.clh_channel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.QueryRecommendChannelListIn;
import com.dorbebex.shopex.app.dto.channel.QueryRecommendChannelListOut;
import com.dorbebex.shopex.app.dto.channel.bean.RecommendChannelInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.adapter.RecommendChannelListAdapter;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Tools;

/**
 * 推荐渠道列表
 */
public class RecommendChannelActivity extends BaseFlingRightActivity {
    public static final String tag = RecommendChannelActivity.class.getSimpleName();

    LoginOut loginOut;
    /**
     * Stays 0 when no saved login exists, and that 0 is then sent as the account id in every
     * request.
     */
    long accountId;
    Gson gson;
    RemoteServiceManager remote;

    private PullToRefreshListView mPullToRefreshListView;
    private TextView tv_recommend_channel_number;
    private Button bt_recommend_channel_add;
    private View recommend_channel_loading_view;

    /** 总页数，第一次返回前为 null */
    private Long page;
    /** 下一次请求的页码 */
    private int pageNumber = 1;
    /**
     * Sent with every request; together with the totalPage the server returns it decides where
     * pull-up stops.
     */
    private int pageSize = 20;
    /**
     * Built from the first non-empty reply and then reused: refreshes clear it in place and later
     * pages are appended, so the adapter built on it stays attached and only needs
     * notifyDataSetChanged.
     */
    private List<RecommendChannelInfo> listInfo;
    RecommendChannelListAdapter channelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("推荐渠道");
        setContentView(R.layout.recommend_channel_list);
        remote = RemoteServiceManager.getInstance();
        // Registration and binding are paired with unRegisterRequestReceiver and unBindService in
        // onDestroy.
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        bindView();
        bindListener();
        initPullRefreshListView();
        // Read once here, so a login saved after this point does not change accountId until the
        // activity is created again.
        loginOut = Tools.GetLoginOut();
        if (loginOut != null) {
            accountId = loginOut.accountId;
        }
    }

    private void bindView() {
        tv_recommend_channel_number = (TextView) findViewById(R.id.tv_recommend_channel_number);
        bt_recommend_channel_add = (Button) findViewById(R.id.bt_recommend_channel_add);
        recommend_channel_loading_view = findViewById(R.id.recommend_channel_loading_view);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_recommend_channel);
    }

    private void bindListener() {
        //跳转到添加渠道界面
        bt_recommend_channel_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is named by class, and the intent is limited to this app's package.
                Intent intent = new Intent(RecommendChannelActivity.this, RecommendChannelAddActivity.class).setPackage("velriro.com.clh_channel");
                startActivity(intent);
            }
        });
    }

    private void initPullRefreshListView() {
        // BOTH lets pull-down reload from page 1 and pull-up fetch the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing in place, rather than dropping the list, keeps the adapter bound to the
                // same object, and notifyDataSetChanged empties the visible rows before the new
                // page 1 arrives.
                pageNumber = 1;
                if (listInfo != null) {
                    listInfo.clear();
                }
                if (channelAdapter != null) {
                    channelAdapter.notifyDataSetChanged();
                }
                queryRecommendChannelList(remote);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is tested for null first because comparing against the unboxed Long would
                // throw before any reply has set it. Example: with totalPage 3, three successful
                // loads leave pageNumber at 4; 4 > 3, so the bottom toast shows and no request is
                // sent.
                if (page == null || pageNumber > page) {
                    Toast.makeText(RecommendChannelActivity.this, "已加载到底部", Toast.LENGTH_SHORT).show();
                    // No request follows on this branch, so FinishRefresh is what closes the
                    // pull-up header.
                    new FinishRefresh().execute();
                } else {
                    queryRecommendChannelList(remote);
                }
            }
        });
    }

    /**
     * Receives the replies for requests this activity sends; only queryRecommendChannelList
     * replies are parsed, while every reply is logged.
     */
    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if ("queryRecommendChannelList".equals(service_name)) {
                // Closes the header of whichever pull started the request, before the reply is
                // parsed.
                mPullToRefreshListView.onRefreshComplete();
                QueryRecommendChannelListOut qo = gson.fromJson(message, QueryRecommendChannelListOut.class);
                if (qo != null) {
                    recommend_channel_loading_view.setVisibility(View.GONE);
                    // Stored for any parsed reply, whatever retStatus says, and read by the next
                    // pull-up.
                    page = qo.totalPage;
                    if ("1".equals(qo.retStatus)) {
                        tv_recommend_channel_number.setText("渠道数：" + (qo.total != null ? qo.total : 0));
                        List<RecommendChannelInfo> list = qo.content;
                        if (list != null && list.size() > 0) {
                            // listInfo is null only until the first non-empty reply; after that,
                            // pages are appended to it.
                            if (listInfo != null) {
                                listInfo.addAll(list);
                                channelAdapter.notifyDataSetChanged();
                            } else {
                                listInfo = list;
                                channelAdapter = new RecommendChannelListAdapter(RecommendChannelActivity.this, listInfo);
                                mPullToRefreshListView.getRefreshableView().setAdapter(channelAdapter);
                            }
                            // Advanced only when rows arrived, so an empty later page leaves
                            // pageNumber unchanged and the next pull-up asks for the same page
                            // again.
                            pageNumber++;
                        } else if (pageNumber == 1) {
                            Toast.makeText(RecommendChannelActivity.this, "暂无推荐渠道", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("0".equals(qo.retStatus)) {
                        // For status 0 the count is reset and the server's message is shown; any
                        // other status only updates page and hides the loading view.
                        tv_recommend_channel_number.setText("渠道数：0");
                        Toast.makeText(RecommendChannelActivity.this, qo.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
            Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // A failure leaves pageNumber and listInfo unchanged, so the next pull retries the
            // same page.
            mPullToRefreshListView.onRefreshComplete();
            recommend_channel_loading_view.setVisibility(View.GONE);
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }
    };

    /**
     * 查询推荐渠道列表
     */
    public void queryRecommendChannelList(RemoteServiceManager remote) {
        // Shown for each request and hidden again by either callback branch.
        recommend_channel_loading_view.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<String, Object>();
        QueryRecommendChannelListIn in = new QueryRecommendChannelListIn();
        in.accountId = String.valueOf(accountId);
        in.pageNumber = pageNumber;
        in.pageSize = pageSize;
        // The map holds this single entry, so the loop sends one request, keyed by the service
        // name that onRequestSuccess matches on.
        map.put("queryRecommendChannelList", in);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(this, key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is logged and not rethrown to the caller.
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }

    /**
     * Sleeps about 300 ms off the UI thread, then calls onRefreshComplete in onPostExecute on the
     * UI thread, so the header closes after a short delay instead of inside the pull callback
     * itself.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            // An interrupted sleep just ends the delay early.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    protected void onResume() {
        // 回到页面时从第一页重新加载，新添加的渠道随之显示
        pageNumber = 1;
        if (listInfo != null) {
            listInfo.clear();
        }
        if (channelAdapter != null) {
            channelAdapter.notifyDataSetChanged();
        }
        // onResume also follows onCreate on first launch, so this call is where the initial page 1
        // request is made.
        queryRecommendChannelList(remote);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration and binding made in onCreate.
        if (remote != null) {
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
        super.onDestroy();
    }
}
