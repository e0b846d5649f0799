/*
 * Shows a channel account's persons and shops in two panels, each with a pull-to-refresh list, and
 * loads both from a remote service. The rb_2 and rb_3 buttons switch the visible panel and reload
 * it from page one, and onResume reloads both. Each query builds a one-entry map keyed by service
 * name and sends it through RemoteServiceManager with the shared callBackListener. That listener
 * parses the JSON reply with Gson and appends rows to listShopInfo or listPersonInfo, creating the
 * adapter on the first non-empty page and advancing the page counter. The service manager is
 * registered and bound in onCreate and released in onDestroy.
 */
package velriro.com.clh_channel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.DelChannelPersonIn;
import com.dorbebex.shopex.app.dto.channel.DelChannelPersonOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelPersonListIn;
import com.dorbebex.shopex.app.dto.channel.QueryChannelPersonListOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelShopListIn;
import com.dorbebex.shopex.app.dto.channel.QueryChannelShopListOut;
import com.dorbebex.shopex.app.dto.channel.bean.PersonInfo;
import com.dorbebex.shopex.app.dto.channel.bean.ShopInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.adapter.SystemShopAdapter;
import velriro.com.clh_channel.adapter.SystrmEmployeeAdpter;
import velriro.com.clh_channel.callback.RespCallback;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Constant;
import velriro.com.clh_channel.tool.MTools;
import velriro.com.clh_channel.tool.Tools;

/*******************************************************************************
 * <p>类描述：系统管理</p>
 *
 ******************************************************************************/
public class SystemManage extends BaseFlingRightActivity{

    private RadioGroup radioGroup;
	
	/**
	 * Tab buttons: rb_2 shows the person panel, rb_3 the shop panel, and rb_4 opens a warning
	 * dialog (see bindListener).
	 */
	private RadioButton rb_2;
	private RadioButton rb_3;
	private RadioButton rb_4;
	
	/**
	 * Created in onCreate and used by each callBackListener branch to parse the reply body.
	 */
	private Gson gson;
	
	/**
	 * Set in onCreate and passed explicitly into every query; onDestroy releases it only when it
	 * was set.
	 */
	RemoteServiceManager remote;
	
	/**
	 * Must run after setContentView and before bindListener and the init methods, which use these
	 * views. Panel widgets are looked up inside their container views, so each container is bound
	 * before its children.
	 */
	private void bindView(){
	    sys_loading_view = findViewById(R.id.sys_loading_view);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		rb_3 = (RadioButton) findViewById(R.id.rb_3);
		rb_4 = (RadioButton) findViewById(R.id.rb_4);
		
		// setChecked only changes the button state; it does not fire the click listener, so
		// nothing is loaded here.
		rb_2.setChecked(true);
		
		employee = findViewById(R.id.system_management_employees);
		
		employee_iv_add = (ImageView) employee.findViewById(R.id.employee_iv_add);
		employee_tv_number= (TextView) employee.findViewById(R.id.employee_tv_number);
		
		mPullToRefreshListView_system_employee = (PullToRefreshListView) employee.findViewById(R.id.lv_system_employee);
		
		shop = findViewById(R.id.system_management_shop);
		
		shop_iv_add = (ImageView) shop.findViewById(R.id.shop_iv_add);
        shop_tv_number = (TextView) shop.findViewById(R.id.shop_tv_number);
        
        mPullToRefreshListView = (PullToRefreshListView) shop.findViewById(R.id.pullToRefreshListView_shop);
	}
	
	private void bindListener(){
	    rb_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the person rows so the reply starts a fresh list instead of following old
				// rows. The shop rows are cleared too but not requeried, so that list stays empty
				// until rb_3, a shop pull-down or onResume.
				if (listPersonInfo != null) {
                    listPersonInfo.clear();
                }
				if (systrmEmployeeAdpter != null) {
				    systrmEmployeeAdpter.notifyDataSetChanged();
				}
				if (listShopInfo != null) {
				    listShopInfo.clear();
				}
				pageNumber = 1;
				pageNumber_employee = 1;
				shop.setVisibility(View.GONE);
				employee.setVisibility(View.VISIBLE);
				queryChannelPersonList(remote);
			}
		});

        rb_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Same reset for the shop panel. pageNumber must be 1 before queryShopListService,
            	// because getShopListMap reads it when the request is built.
            	if (listShopInfo != null) {
                    listShopInfo.clear();
                }
            	if (systemShopAdapter != null) {
            	    systemShopAdapter.notifyDataSetChanged();
                }
            	pageNumber = 1;
                pageNumber_employee = 1;
            	employee.setVisibility(View.GONE);
            	shop.setVisibility(View.VISIBLE);
            	queryShopListService(remote);
            }
        });

        rb_4.setOnClickListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View v) {
        		// Shows a warning dialog with an empty message; the callback body is empty, so
        		// closing it triggers nothing further here.
        		MTools.showWarnAlertDialog(SystemManage.this, "", new RespCallback() {
					
					@Override
					public void onFinished(Object object) {
					}
				});
        	}
        });
        
        shop_iv_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Explicit intent to the add-shop screen. On return, onResume requeries both lists
                // from page one.
                Intent aintnent = new Intent(SystemManage.this, RecommendShopAddActivity.class).setPackage("velriro.com.clh_channel");
                startActivity(aintnent);
                
            }
        });
        
        employee_iv_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent aintnent = new Intent(SystemManage.this, EmployeeAddActivity.class).setPackage("velriro.com.clh_channel");
                startActivity(aintnent);
            }
        });
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.system_manage);
		setContentView(R.layout.system_management);
		// bindView must come before bindListener and the list setup. remote is assigned after
		// bindListener, which works because the listeners read it only when clicked.
		bindView();
		bindListener();
		remote = RemoteServiceManager.getInstance();
		remote.registerRequestReceiver(this);
		remote.bindService(this);
		gson = new Gson();
		initPullRefreshListView();
		initPullRefreshListView2();
		// accountId stays 0 when no login is stored. onResume runs after onCreate and sends this
		// value in both list queries.
		loginOut = Tools.GetLoginOut();
		if (loginOut != null) {
		    accountId = loginOut.accountId;
        }
	}
	
	
	
	@Override
	protected void onResume() {
	    // Both lists are emptied and both counters end up at 1 before either request goes out, so
	    // each reply is handled as page one.
	    pageNumber = 1;
        if (listPersonInfo != null) {
            listPersonInfo.clear();
        }
        if (systrmEmployeeAdpter != null) {
            systrmEmployeeAdpter.notifyDataSetChanged();
        }
        queryChannelPersonList(remote);
        
        pageNumber_employee = 1;
        if (listShopInfo != null) {
            listShopInfo.clear();
        }
        if (systemShopAdapter != null) {
            systemShopAdapter.notifyDataSetChanged();
        }
        queryShopListService(remote);
        
	    super.onResume();
	}

	private View shop;
	   private TextView shop_tv_number;
	   /**
	    * Null until the first non-empty shop page arrives. After that it is only cleared and
	    * appended to, never reset to null, so bindAdapter runs at most once per activity instance.
	    */
	   private List<ShopInfo> listShopInfo;
	   private ImageView shop_iv_add;
	   private PullToRefreshListView mPullToRefreshListView;
	    /**
	     * Total shop page count from the latest parsed reply; null before any reply.
	     */
	    private Long page;
	    /**
	     * Next shop page to request. It advances only when a reply carries at least one row.
	     */
	    private int pageNumber = 1;
	    /**
	     * Sent with every shop request.
	     */
	    private int pageSize = 20;
	    SystemShopAdapter systemShopAdapter;
	    
	    private void initPullRefreshListView() {
	        
	        // BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the
	        // next page.
	        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

	        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

	            @Override
	            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	                
	                pageNumber=1;
	                if (listShopInfo != null) {
	                    listShopInfo.clear();
                    }
	                if (systemShopAdapter != null) {
	                    systemShopAdapter.notifyDataSetChanged();
                    }
	                queryShopListService(remote);
	            }

	            @Override
	            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	                Log.e(tag, "            pageNumber    = " + pageNumber + "          page    =  " + page);
	                // pageNumber is the next page to request. After the last page has loaded it is
	                // one past totalPage. With totalPage 3, for example, three pages leave
	                // pageNumber at 4, so 4 > 3 stops further requests. Before any page count has
	                // arrived (page still null) there is nothing more to load either.
	                if (page == null || pageNumber > page) {
	                    // At the end nothing is requested. FinishRefresh1 clears the pull
	                    // indicator after a short delay.
	                    Toast.makeText(SystemManage.this, "已加载到底部", Toast.LENGTH_LONG).show();
	                    if (systemShopAdapter != null) {
	                        systemShopAdapter.notifyDataSetChanged();
	                    }
	                    new FinishRefresh1().execute();
	                }else {
	                    // pageNumber already names the next page, because the reply handler
	                    // incremented it.
	                    queryShopListService(remote);
	                }
	            }
	        });

	        // Only logs; reaching the last row does not load anything.
	        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

	            @Override
	            public void onLastItemVisible() {
	                Log.v(tag, "End of List!");
	            }
	        });
	    }
	    
	    
	   private View employee;
	   private TextView employee_tv_number;
	   private Long page_employee;
	   /**
	    * Null until the first non-empty person page arrives; after that it is only cleared and
	    * appended to.
	    */
	   private List<PersonInfo> listPersonInfo;
	   private ImageView employee_iv_add;
	   private PullToRefreshListView mPullToRefreshListView_system_employee;
	   private int pageNumber_employee = 1;
	    
	    private void initPullRefreshListView2() {
	        
	        // DISABLED turns off both pull gestures on this list. The person list reloads through
	        // onResume and rb_2 instead.
	        mPullToRefreshListView_system_employee.setMode(PullToRefreshBase.Mode.DISABLED);

	        mPullToRefreshListView_system_employee.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

	            @Override
	            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	                
	                // Reset-and-reload, mirroring the shop pull-down.
	                pageNumber_employee = 1;
	                if (listPersonInfo != null) {
	                    listPersonInfo.clear();
                    }
	                if (systrmEmployeeAdpter != null) {
	                    systrmEmployeeAdpter.notifyDataSetChanged();
                    }
	                queryChannelPersonList(remote);
	            }

	            @Override
	            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	                Log.e(tag, "            pageNumber    = " + pageNumber + "          page    =  " + page);
	                if (pageNumber_employee > page) {
	                    Toast.makeText(SystemManage.this, "已加载到底部", Toast.LENGTH_LONG).show();
	                    if (systrmEmployeeAdpter != null) {
	                        systrmEmployeeAdpter.notifyDataSetChanged();
	                    }
	                    new FinishRefresh2().execute();
	                }else {
	                    // getPersonListMap sends only accountId, so pageNumber_employee plays no
	                    // part in this request.
	                    queryChannelPersonList(remote);
	                }
	            }
	        });

	        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

	            @Override
	            public void onLastItemVisible() {
	                Log.v(tag, "End of List!");
	            }
	        });
	        
	        mPullToRefreshListView_system_employee.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(SystemManage.this, EmployeeDetailsActivity.class).setPackage("velriro.com.clh_channel");
                    // Positions count a header row ahead of the data rows, hence position - 1 for
                    // the listPersonInfo index.
                    intent.putExtra("PersonInfo_id", listPersonInfo.get(position - 1).id);
                    intent.putExtra("hasShops", listPersonInfo.get(position - 1).hasShops);
                    startActivity(intent);
                }
                
            });
	    }
	    
	SystrmEmployeeAdpter systrmEmployeeAdpter;
    private View sys_loading_view;
	    /**
	     * Builds the shop adapter over listInfo and attaches it to the inner ListView. Any
	     * exception is printed and otherwise ignored.
	     */
	    private void bindAdapter(List<ShopInfo> listInfo){
	        try {
	                systemShopAdapter = new SystemShopAdapter(this ,listInfo);
	                mPullToRefreshListView.getRefreshableView().setAdapter(systemShopAdapter);
	                systemShopAdapter.notifyDataSetChanged();
	            } catch (Exception e) {
	                e.printStackTrace();
	        }
	    }
	    
	    /**
	     * Person counterpart of bindAdapter, with the same exception handling.
	     */
	    private void bindAdapter2(List<PersonInfo> listInfo){
	        try {
	                systrmEmployeeAdpter = new SystrmEmployeeAdpter(this , listInfo);
	                mPullToRefreshListView_system_employee.getRefreshableView().setAdapter(systrmEmployeeAdpter);
	                systrmEmployeeAdpter.notifyDataSetChanged();
	            } catch (Exception e) {
	                e.printStackTrace();
	        }
	    }
	    LoginOut loginOut;
	    /**
	     * Zero unless onCreate found a stored login.
	     */
	    long accountId;

        /**
         * Shared by every request on this screen; each reply is routed by comparing service_name
         * with the keys the request methods put in their maps.
         */
        public CallBackListener callBackListener = new CallBackListener() {

            @Override
            public void onRequestSuccess(String service_name, String token, String m) {
                if ("queryChannelShopList".equals(service_name)) {
                    // Ends the pull indicator before parsing, whatever the reply holds.
                    mPullToRefreshListView.onRefreshComplete();
                    QueryChannelShopListOut qo = gson.fromJson(m, QueryChannelShopListOut.class);
                    List<ShopInfo> list;
                    if (qo != null) {
                    	// Hidden only when parsing produced an object; a null result leaves the
                    	// loading view shown.
                    	sys_loading_view.setVisibility(View.GONE);
                        // Stored before retStatus is checked, so the pull-up check always sees the
                        // latest total.
                        page = qo.totalPage;
                        if ("1".equals(qo.retStatus)) {
                            list = qo.content;
                            // 设置数量显示
                            shop_tv_number.setText("商家数：" + qo.total + " 家");
                            // Example: the first reply has 20 rows and listShopInfo is null, so
                            // the rows become listShopInfo, the adapter is created and pageNumber
                            // goes from 1 to 2. A second reply with 20 rows is appended and
                            // pageNumber becomes 3. An empty content list leaves pageNumber
                            // unchanged.
                            if (list != null && list.size() > 0) {
                                if (listShopInfo != null) {
                                    listShopInfo.addAll(list);
                                    systemShopAdapter.notifyDataSetChanged();
                                    pageNumber++;
                                } else {
                                    listShopInfo = list;
                                    bindAdapter(listShopInfo);
                                    pageNumber++;
                                }
                            }
                            Log.e(tag, "            pageNumber           = " + pageNumber);
                        }else if ("0".equals(qo.retStatus)) {
                            shop_tv_number.setText("商家数：0 家");
                            Toast.makeText(SystemManage.this, qo.retMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                }else if ("queryChannelPersonList".equals(service_name)) {
                    mPullToRefreshListView_system_employee.onRefreshComplete();
                    QueryChannelPersonListOut qeryChannelPersonListOut = gson.fromJson(m,QueryChannelPersonListOut.class);
                    List<PersonInfo> listdata;
                    if (qeryChannelPersonListOut != null) {
                    	sys_loading_view.setVisibility(View.GONE);
                        page_employee = qeryChannelPersonListOut.totalPage;
                        if ("1".equals(qeryChannelPersonListOut.retStatus)) {
                            listdata = qeryChannelPersonListOut.content;
                            if (0 != qeryChannelPersonListOut.total) {
                                employee_tv_number.setText("业务员数：" + qeryChannelPersonListOut.total + " ");
                            } else {
                                employee_tv_number.setText("业务员数：" + "0 ");
                            }
                            if (listdata != null && listdata.size() > 0) {
                                // Same append-or-bind path as the shop branch, advancing
                                // pageNumber_employee instead.
                                if (listPersonInfo != null) {
                                    listPersonInfo.addAll(listdata);
                                    systrmEmployeeAdpter.notifyDataSetChanged();
                                    pageNumber_employee++;
                                } else {
                                    listPersonInfo = listdata;
                                    bindAdapter2(listPersonInfo);
                                    pageNumber_employee++;
                                }
                            }
                        }else if ("0".equals(qeryChannelPersonListOut.retStatus)) {
                            employee_tv_number.setText("业务员数：" + "0 ");
                            Toast.makeText(SystemManage.this, qeryChannelPersonListOut.retMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                }else if ("delChannelPerson".equals(service_name)) {
                    // Reply to a delPerson request.
                    DelChannelPersonOut delOut = gson.fromJson(m, DelChannelPersonOut.class);
                    if (delOut != null) {
                        if ("1".equals(delOut.retStatus)) {
                            Toast.makeText(SystemManage.this, "删除成功", Toast.LENGTH_LONG).show();
                            // This branch does not change listPersonInfo; it only notifies the
                            // adapter.
                            systrmEmployeeAdpter.notifyDataSetChanged();
                        }else if ("0".equals(delOut.retStatus)) {
                            Toast.makeText(SystemManage.this, delOut.retMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Logs the raw reply for every service name, including names no branch matched.
                Log.e(tag, "onRequestSuccess:" + service_name + ":" + m);
            }

            @Override
            public void onRequestFailed(String service_name, String token, String resultMessage) {
                    // Ends the pull on the matching list. For any service, including
                    // delChannelPerson, it hides the loading view and shows a network-error toast.
                    Log.e(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
                    if ("queryChannelShopList".equals(service_name)) {
                        mPullToRefreshListView.onRefreshComplete();
                    } else if ("queryChannelPersonList".equals(service_name)) {
                        mPullToRefreshListView_system_employee.onRefreshComplete();
                    }
                    sys_loading_view.setVisibility(View.GONE);
                    Toast.makeText(SystemManage.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
            }

        };
        
        //结束商家列表的刷新
        private class FinishRefresh1 extends AsyncTask<Void, Void, Void> {

            /**
             * Waits about 300 ms off the main thread. An interrupt just ends the wait early, and
             * onPostExecute still runs.
             */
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
                // onPostExecute runs on the main thread, where the list view may be touched.
                mPullToRefreshListView.onRefreshComplete();
            }
        }
        
        //结束业务员列表的刷新
        private class FinishRefresh2 extends AsyncTask<Void, Void, Void> {

            /**
             * Same delay as FinishRefresh1, used for the person list.
             */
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
                mPullToRefreshListView_system_employee.onRefreshComplete();
            }
        }
        
        /**
         * 删除业务员
         *
         * @param remote
         * @param id
         */
        public void delPerson(RemoteServiceManager remote, Long id) {
            // The account id comes from Constant.AccountId, not from the accountId field set in
            // onCreate. The map key is the name callBackListener matches as delChannelPerson.
            Map<String, Object> map = new HashMap<String, Object>();
            DelChannelPersonIn del = new DelChannelPersonIn();
            del.accountId = Constant.AccountId;
            del.id = id;
            map.put("delChannelPerson", del);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                Object obj = entry.getValue();
                try {
                    // If UnsupportedEncodingException is thrown, the request is only logged and
                    // skipped.
                    remote.requestService(this, key, "1", obj, callBackListener);
                } catch (UnsupportedEncodingException e) {
                    Log.d(tag, "UnsupportedEncodingException:" + key);
                    e.printStackTrace();
                }
            }
        }
	    
        /**
         * 获取商家列表
         * 
         * @param remote
         */
        public void queryShopListService(RemoteServiceManager remote) {
        	// The loading view is hidden when a response body is parsed or the request fails.
        	sys_loading_view.setVisibility(View.VISIBLE);
            // Uses pageNumber as it is now. If the encoding exception is thrown, the loading view
            // shown above stays visible until another reply or failure hides it.
            Map<String, Object> map = getShopListMap();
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

        /**
         * 获取商家列表
         * 
         * @return
         */
        public Map<String, Object> getShopListMap() {
            // Builds the shop request from the current pageNumber, pageSize and accountId;
            // auditFlag is fixed at "1".
            Map<String, Object> map = new HashMap<String, Object>();
            QueryChannelShopListIn queryChannelShopListIn = new QueryChannelShopListIn();
            queryChannelShopListIn.pageNumber = pageNumber;
            queryChannelShopListIn.pageSize = pageSize;
            queryChannelShopListIn.accountId = accountId;
            queryChannelShopListIn.auditFlag = "1";
            map.put("queryChannelShopList", queryChannelShopListIn);
            return map;
        }
        
        /**
         * 获取渠道业务员列表
         * 
         * @param remote
         */
        public void queryChannelPersonList(RemoteServiceManager remote) {
        	// Shown here; callBackListener hides it when a person reply parses or when any request
        	// fails.
        	sys_loading_view.setVisibility(View.VISIBLE);
            Map<String, Object> map = getPersonListMap();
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

        /**
         * 获取渠道业务员列表
         * 
         * @return
         */
        public Map<String, Object> getPersonListMap() {
            // Only accountId is sent, with no page number or size.
            Map<String, Object> map = new HashMap<String, Object>();
            QueryChannelPersonListIn queryChannelPersonListIn = new QueryChannelPersonListIn();
            queryChannelPersonListIn.accountId = accountId;
            Log.e(tag, "queryChannelPersonListIn.accountId    " + queryChannelPersonListIn.accountId);
            map.put("queryChannelPersonList", queryChannelPersonListIn);
            return map;
        }
	    
        /**
         * Releases the receiver registration and service binding made in onCreate before the base
         * class tears down. The null check covers the case where onCreate stopped before remote
         * was set.
         */
        @Override
        protected void onDestroy() {
            if (remote != null) {
                remote.unRegisterRequestReceiver(this);
                remote.unBindService(this);
            }
            super.onDestroy();
        }
        
}
