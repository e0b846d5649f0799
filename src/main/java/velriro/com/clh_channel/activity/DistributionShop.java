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
 * 已发展店铺：业务员发展的商家列表（首页第二项，业务员角色）
 */
public class DistributionShop extends BaseFlingRightActivity {
    public static final String tag = DistributionShop.class.getSimpleName();

    LoginOut loginOut;
    long accountId;
    Gson gson;
    RemoteServiceManager remote;

    private PullToRefreshListView mPullToRefreshListView;
    private TextView tv_distribution_shop_number;
    private View distribution_loading_view;

    /** 总页数，第一次返回前为 null */
    private Long page;
    /** 下一次请求的页码 */
    private int pageNumber = 1;
    private int pageSize = 20;
    private List<ShopInfo> listInfo;
    ShopCheckAdapter shopAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("已发展店铺");
        setContentView(R.layout.distribution_shop_list);
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        bindView();
        initPullRefreshListView();
        loginOut = Tools.GetLoginOut();
        if (loginOut != null) {
            accountId = loginOut.accountId;
        }
    }

    private void bindView() {
        tv_distribution_shop_number = (TextView) findViewById(R.id.tv_distribution_shop_number);
        distribution_loading_view = findViewById(R.id.distribution_loading_view);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_distribution_shop);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 下拉列表的头部占第 0 行
                Intent intent = new Intent(DistributionShop.this, RecommendShopDetailsActivity.class).setPackage("velriro.com.clh_channel");
                intent.putExtra("ShopInfo_id", listInfo.get(position - 1).id);
                startActivity(intent);
            }
        });
    }

    private void initPullRefreshListView() {
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNumber = 1;
                if (listInfo != null) {
                    listInfo.clear();
                }
                if (shopAdapter != null) {
                    shopAdapter.notifyDataSetChanged();
                }
                queryShopListService(remote);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (page == null || pageNumber > page) {
                    Toast.makeText(DistributionShop.this, "已加载到底部", Toast.LENGTH_SHORT).show();
                    new FinishRefresh().execute();
                } else {
                    queryShopListService(remote);
                }
            }
        });
    }

    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if ("queryChannelShopList".equals(service_name)) {
                mPullToRefreshListView.onRefreshComplete();
                QueryChannelShopListOut qo = gson.fromJson(message, QueryChannelShopListOut.class);
                if (qo != null) {
                    distribution_loading_view.setVisibility(View.GONE);
                    page = qo.totalPage;
                    if ("1".equals(qo.retStatus)) {
                        tv_distribution_shop_number.setText("店铺数：" + (qo.total != null ? qo.total : 0) + " 家");
                        List<ShopInfo> list = qo.content;
                        if (list != null && list.size() > 0) {
                            if (listInfo != null) {
                                listInfo.addAll(list);
                                shopAdapter.notifyDataSetChanged();
                            } else {
                                listInfo = list;
                                shopAdapter = new ShopCheckAdapter(DistributionShop.this, listInfo);
                                mPullToRefreshListView.getRefreshableView().setAdapter(shopAdapter);
                            }
                            pageNumber++;
                        } else if (pageNumber == 1) {
                            Toast.makeText(DistributionShop.this, "暂无已发展店铺", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("0".equals(qo.retStatus)) {
                        tv_distribution_shop_number.setText("店铺数：0 家");
                        Toast.makeText(DistributionShop.this, qo.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
            Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            mPullToRefreshListView.onRefreshComplete();
            distribution_loading_view.setVisibility(View.GONE);
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }
    };

    /**
     * 查询业务员发展的店铺（不限审核状态）
     */
    public void queryShopListService(RemoteServiceManager remote) {
        distribution_loading_view.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<String, Object>();
        QueryChannelShopListIn queryChannelShopListIn = new QueryChannelShopListIn();
        queryChannelShopListIn.accountId = accountId;
        queryChannelShopListIn.pageNumber = pageNumber;
        queryChannelShopListIn.pageSize = pageSize;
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

    @Override
    protected void onResume() {
        // 回到页面时从第一页重新加载
        pageNumber = 1;
        if (listInfo != null) {
            listInfo.clear();
        }
        if (shopAdapter != null) {
            shopAdapter.notifyDataSetChanged();
        }
        queryShopListService(remote);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (remote != null) {
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
        super.onDestroy();
    }
}
