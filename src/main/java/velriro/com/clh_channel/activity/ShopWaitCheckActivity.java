/*
 * Lists the shops awaiting review page by page and opens the detail screen for a tapped row. Each
 * visit through onResume, and each pull-down, resets to page 1 and sends a queryChannelShopList
 * request. Pull-up sends the next page only while pageNumber does not exceed the total the server
 * last reported. Replies arrive in callBackListener, which appends them to listInfo, builds the
 * adapter on the first non-empty page and advances pageNumber. The shared RemoteServiceManager is
 * registered and bound in onCreate and released in onDestroy.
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
import com.dorbebex.shopex.app.dto.channel.QueryChannelShopListIn;
import com.dorbebex.shopex.app.dto.channel.QueryChannelShopListOut;
import com.dorbebex.shopex.app.dto.channel.bean.ShopInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.adapter.ShopCheckAdapter;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Tools;

/**
 * 待审核店铺列表
 */
public class ShopWaitCheckActivity extends BaseFlingRightActivity {
    LoginOut loginOut;
    long accountId;
    Gson gson;
    RemoteServiceManager remote;
    private PullToRefreshListView mPullToRefreshListView;

    /**
     * Total page count from the last parsed reply. It is null before any reply, which makes
     * pull-up stop without sending a request.
     */
    private Long page;
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page arrives, so an
     * empty or failed reply leaves it in place for another try.
     */
    private int pageNumber = 1;
    private int pageSize = 20;
    /**
     * Rows shown so far. It is null until the first non-empty page; later pages are appended to it
     * and refreshes clear it.
     */
    private List<ShopInfo> listInfo;//列表
    private View check_loading_view;
    ShopCheckAdapter shopCheckAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_checking);//商家待审核列表界面
        getSupportActionBar().setTitle("待审核店铺");
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        bindView();
        initPullRefreshListView();
        gson = new Gson();
        // This runs before onResume sends the first request, so accountId is already set, or 0
        // when no login is stored.
        loginOut = Tools.GetLoginOut();
        if (loginOut != null) {
            accountId = loginOut.accountId;
        }
    }

    /**
     * 实例化view
     */
    private void bindView() {
        check_loading_view = findViewById(R.id.check_loading_view);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_checking);//对应shop_checking里面的lv_checking
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent dintent = new Intent(ShopWaitCheckActivity.this, ShopCheckDetailsActivity.class).setPackage("velriro.com.clh_channel");
                // The list's header row takes position 0, so tapping the first shop gives position
                // 1 and reads listInfo.get(0). The id is the extra the detail screen reads back as
                // "id".
                dintent.putExtra("id",listInfo.get(position - 1).id);

                startActivity(dintent);

            }
        });
    }

    public CallBackListener callBackListener = new CallBackListener() {
        public void onRequestSuccess(String service_name, String token, String message) {
            QueryChannelShopListOut queryChannelShopListOut = gson.fromJson(message, QueryChannelShopListOut.class);
            // The refresh indicator is closed before the null check, so it stops even when the
            // body cannot be used.
            mPullToRefreshListView.onRefreshComplete();
            // The loading view is hidden only for a reply that parses. page is updated even when
            // the status is not "1".
            if (queryChannelShopListOut != null) {
                check_loading_view.setVisibility(View.GONE);
                page = queryChannelShopListOut.totalPage;
                if("1".equals(queryChannelShopListOut.retStatus)){
                    List<ShopInfo> info = queryChannelShopListOut.content;
                    if(info != null && info.size()>0){
                        // Later pages are appended and the adapter notified, while the first
                        // non-empty page becomes listInfo with a new adapter. Either way
                        // pageNumber advances: after page 1 arrives with its 20 rows it becomes 2.
                        if(listInfo != null){
                            listInfo.addAll(info);
                            shopCheckAdapter.notifyDataSetChanged();
                            pageNumber += 1;

                        }else{
                            listInfo = info;
                            shopCheckAdapter = new ShopCheckAdapter(ShopWaitCheckActivity.this, info);
                            mPullToRefreshListView.getRefreshableView().setAdapter(shopCheckAdapter);
                            pageNumber += 1;
                        }
                    }else {
                        // An empty page shows the no-shops toast and leaves pageNumber unchanged.
                        Toast.makeText(ShopWaitCheckActivity.this, "暂无待审核店铺", Toast.LENGTH_LONG).show();
                    }
                }else if("0".equals(queryChannelShopListOut.retStatus)){
                    Toast.makeText(ShopWaitCheckActivity.this, queryChannelShopListOut.retMsg, Toast.LENGTH_LONG).show();
                }
            }
            Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        // A failure closes the refresh indicator and hides the loading view. The list and
        // pageNumber stay as they were.
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
            mPullToRefreshListView.onRefreshComplete();
            check_loading_view.setVisibility(View.GONE);
            toastShort("网络异常，请稍后重试");
        }
    };

    /**
     * Closes the pull indicator about 300 ms later on the UI thread when pull-up sends no request,
     * because no reply callback would close it in that case.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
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

    private void initPullRefreshListView() {
        // BOTH enables pull-down to reload from the start and pull-up to load the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Clearing first means the reply for page 1 is appended to an empty list,
                        // not after the old rows.
                        pageNumber = 1;
                        if(listInfo != null){
                            listInfo.clear();
                        }
                        if (shopCheckAdapter != null) {
                            shopCheckAdapter.notifyDataSetChanged();
                        }

                        ShopCheckService(remote);


                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        Log.e(tag, "            pageNumber    = " + pageNumber + "          page    =  " + page);
                        // Stops paging once the next page number is past the server total, or
                        // while no total is known. Example: with 3 pages and pageNumber 4, no
                        // request is sent.
                        if(page == null || pageNumber > page){
                            Toast.makeText(ShopWaitCheckActivity.this, "已加载到底部", Toast.LENGTH_LONG).show();
                            if(shopCheckAdapter!=null){
                                shopCheckAdapter.notifyDataSetChanged();
                            }
                            new FinishRefresh().execute();
                        }else{
                            ShopCheckService(remote);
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

    /**
     * 查询待审核店铺列表
     * @param remote 管理启动服务的工具类   网络请求
     */

    public void ShopCheckService(RemoteServiceManager remote) {
        // Shows the loading view until a reply or a failure hides it. The request carries the
        // current pageNumber, the fixed pageSize of 20 and auditFlag "0". Its one-entry map is
        // keyed by service name, like the detail screen's requests.
        check_loading_view.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<String, Object>();
        QueryChannelShopListIn queryChannelShopListIn = new QueryChannelShopListIn();
        queryChannelShopListIn.accountId = accountId;
        queryChannelShopListIn.pageSize = pageSize;
        queryChannelShopListIn.pageNumber = pageNumber;
        queryChannelShopListIn.auditFlag = "0";
        map.put("queryChannelShopList", queryChannelShopListIn);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(this, key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        //回到页面时从第一页重新加载
        pageNumber = 1;
        // Clearing before the request keeps old rows from staying in front of the new page 1 once
        // it is appended.
        if(listInfo != null){
            listInfo.clear();
        }
        if (shopCheckAdapter != null) {
            shopCheckAdapter.notifyDataSetChanged();
        }

        // This is also the first load, since onCreate sends no request. Coming back after an audit
        // fetches the list again.
        ShopCheckService(remote);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver and the bound service that onCreate set up.
        if (remote != null) {
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }

        super.onDestroy();
    }

}
