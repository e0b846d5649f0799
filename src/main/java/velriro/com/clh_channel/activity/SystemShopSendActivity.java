/*
 * Lets the user pick one salesman from a list and assign him to the shop whose id arrives in the
 * "ShopInfo_id" extra. On create it binds to the remote service and sends an
 * "assignPersonToChannelShop" request. The reply fills the list, selects the person whose id
 * matches the returned personId, and shows the submit button. Pressing the button sends an
 * "assignPerson" request built from the account id, the shop id and the person at the shared field
 * index. Both replies come back through the one callBackListener, which branches on the service
 * name.
 */
package velriro.com.clh_channel.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.AssignPersonIn;
import com.dorbebex.shopex.app.dto.channel.AssignPersonOut;
import com.dorbebex.shopex.app.dto.channel.AssignPersonToChannelShopIn;
import com.dorbebex.shopex.app.dto.channel.AssignPersonToChannelShopOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.adapter.SystemSendEmployeeAdapter;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Tools;

public class SystemShopSendActivity extends BaseFlingRightActivity {

	private View l_loading_view;
	private ListView lv_employee;
	private Button bt_next;
	String shopInfo_id = null;// 店家id
	SystemSendEmployeeAdapter systemSendEmployeeAdapter;
	/**
	 * Holds the list from the last successful list reply; the adapter is built over this same
	 * list.
	 */
	List<AssignPersonToChannelShopOut.AssignPersonInfo> listdata;
	long accountId;
	/**
	 * Position of the chosen salesman in the adapter. As an int field it starts at 0, so if no row
	 * matches personalId and the user taps nothing, the first person is sent.
	 */
	private int index;

	private Gson gson;

	RemoteServiceManager remote;

	LoginOut loginOut;

	/**
	 * Id of the salesman the shop has now, as returned by the list reply; it stays null until that
	 * reply arrives.
	 */
	String personalId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setTitle("分配业务员");
		setContentView(R.layout.distribution_employees_activity);
		super.onCreate(savedInstanceState);

		// Registration and binding happen before the first request below and are undone in
		// onDestroy.
		remote = RemoteServiceManager.getInstance();
		// 注册请求广播接收器
		remote.registerRequestReceiver(this);
		// 绑定远程服务
		remote.bindService(this);

		gson = new Gson();

		try {
			shopInfo_id = getIntent().getStringExtra("ShopInfo_id");
			// A missing id or the literal "0" means there is no shop to work on. The screen
			// closes, and the return skips binding views and sending the list request.
			if (shopInfo_id == null || shopInfo_id.equals("0")) {
				toastShort("暂无商家详情");
				finish();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		bindView();

		// When no login is stored, accountId keeps its default 0 and is sent as "0" in both
		// requests.
		if (Tools.GetLoginOut() != null) {
			loginOut = Tools.GetLoginOut();
			accountId = loginOut.accountId;
		}

		// 取数据
		assignPersonToChannelShop(remote);
	}

	private void bindView() {

		l_loading_view = findViewById(R.id.l_loading_view);
		lv_employee = (ListView) findViewById(R.id.lv_employee);
		bt_next = (Button) findViewById(R.id.bt_next);
		// The button stays hidden until the list reply arrives.
		bt_next.setVisibility(View.GONE);
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Without a list of salesmen (an error reply or none to pick) there is no one to assign.
				if (systemSendEmployeeAdapter == null || systemSendEmployeeAdapter.isEmpty()) {
					return;
				}
				assignIn(remote);
				// The button stays disabled until the "assignPerson" reply or its failure arrives,
				// which prevents a double submit while a request is in flight.
				bt_next.setEnabled(false);
			}
		});
		// The check mark shown for each row comes from the adapter's states map, which the click
		// handler below rewrites.
		lv_employee.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		lv_employee
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// States are keyed by the position as a string. Every entry is cleared
						// before the tapped one is set, so at most one entry stays true. For
						// example, tapping row 2 after row 0 leaves "0" false and "2" true.
						index = position;
						for (String key : systemSendEmployeeAdapter.states
								.keySet()) {
							systemSendEmployeeAdapter.states
									.put(key, false);
						}
						systemSendEmployeeAdapter.states.put(String
								.valueOf(position), true);

						// 数据集变化后,通知adapter
						systemSendEmployeeAdapter.notifyDataSetChanged();
					}
				});

	}

	// 将选中的业务员分配给店家
	public void assignIn(RemoteServiceManager remote) {
		// The loading view is hidden again in onRequestFailed.
		l_loading_view.setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
		AssignPersonIn assignPersonIn = new AssignPersonIn();
		assignPersonIn.accountId = String.valueOf(accountId);
		assignPersonIn.companyId = shopInfo_id;
		// This needs a non-null adapter; the button handler returns early when there is none.
		assignPersonIn.personId = systemSendEmployeeAdapter.getItem(index).personId;
		Log.e(tag, "queryChannelPersonListIn.accountId  "+assignPersonIn.accountId+"      assignPersonIn.companyId " +assignPersonIn.companyId+
				"     assignPersonIn.personId    "+assignPersonIn.personId);
		map.put("assignPerson", assignPersonIn);
		
		// The map holds a single entry, so the loop sends exactly one request. Its key is the
		// service name that callBackListener later matches.
		Set<Map.Entry<String, Object>> set = map.entrySet();
		for (Iterator<Map.Entry<String, Object>> it = set.iterator(); it
				.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			Object data = entry.getValue();
			try {
				// An UnsupportedEncodingException is only logged here.
				remote.requestService(this, key, "1", data,
						callBackListener);
			} catch (UnsupportedEncodingException e) {
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e.printStackTrace();
			}
		}
	}

	public void assignPersonToChannelShop(RemoteServiceManager remote) {
		l_loading_view.setVisibility(View.VISIBLE);
		// This sends the same single-entry map pattern as assignIn, with the key
		// "assignPersonToChannelShop".
		Map<String, Object> map = getPersonListMap();
		Set<Map.Entry<String, Object>> set = map.entrySet();
		for (Iterator<Map.Entry<String, Object>> it = set.iterator(); it
				.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			Object data = entry.getValue();
			try {
				remote.requestService(this, key,
						"1", data,
						callBackListener);
			} catch (UnsupportedEncodingException e) {
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 构造查询店家业务员列表的请求参数
	 */
	public Map<String, Object> getPersonListMap() {

		Map<String, Object> map = new HashMap<String, Object>();
		AssignPersonToChannelShopIn assignPersonToChannelShopIn = new AssignPersonToChannelShopIn();
		assignPersonToChannelShopIn.accountId = String.valueOf(accountId);
		// The shop id from the intent goes in as the request's id.
		assignPersonToChannelShopIn.id = shopInfo_id;
		
		
		Log.e(tag, "queryChannelPersonListIn.accountId    "+assignPersonToChannelShopIn.accountId);
		map.put("assignPersonToChannelShop", assignPersonToChannelShopIn);

		return map;
	}

	/**
	 * One listener serves both requests. Calls are told apart only by service_name; names other
	 * than the two handled here are just logged.
	 */
	public CallBackListener callBackListener = new CallBackListener() {

		public void onRequestSuccess(String service_name, String token,
				String message) {
			if ("assignPersonToChannelShop".equals(service_name)) {
				// Gson gives null for a null or empty message, and the null check below then skips
				// the whole reply.
				AssignPersonToChannelShopOut out = gson.fromJson(message,
						AssignPersonToChannelShopOut.class);

				if (out != null) {
					// out.personId goes to the adapter, so it can mark the person currently
					// assigned.
					personalId = out.personId;
					l_loading_view.setVisibility(View.GONE);
					// The button is shown even when retStatus is "0" or the list is null. In that
					// case no adapter exists and pressing it does nothing.
					bt_next.setVisibility(View.VISIBLE);
					if ("1".equals(out.retStatus)) {

						listdata = out.assignPersonInfoList;
						if (listdata != null) {
							systemSendEmployeeAdapter = new SystemSendEmployeeAdapter(
									SystemShopSendActivity.this, listdata, personalId);
							lv_employee.setAdapter(systemSendEmployeeAdapter);
							// The salesman the shop has now is the one shown checked, so he is the pick.
							for (int i = 0; i < listdata.size(); i++) {
								if (listdata.get(i).personId != null && listdata.get(i).personId.equals(personalId)) {
									index = i;
								}
							}
						}
					} else if ("0".equals(out.retStatus)) {
						// Only "0" shows the server message; any other status that is not "1"
						// shows nothing.
						Toast.makeText(SystemShopSendActivity.this,
								out.retMsg, Toast.LENGTH_LONG).show();
					}

				}
			}else if("assignPerson".equals(service_name)){
				AssignPersonOut out = gson.fromJson(message,
						AssignPersonOut.class); 
				if (out != null) {
					// The button is re-enabled before the status is checked, so a rejected
					// assignment can be sent again.
					bt_next.setEnabled(true);
					if ("1".equals(out.retStatus)) {
						
						Toast.makeText(SystemShopSendActivity.this,
								out.retMsg, Toast.LENGTH_LONG).show();
						// A successful assignment closes the screen after showing the server
						// message.
						finish();
					} else if ("0".equals(out.retStatus)) {
						Toast.makeText(SystemShopSendActivity.this,
								out.retMsg, Toast.LENGTH_LONG).show();
					}
					
				}
			}
			Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
		}

		public void onRequestFailed(String service_name, String token,
				String resultMessage) {
			Log.e(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
			// A failure of either request hides the loading view and re-enables the button.
			l_loading_view.setVisibility(View.GONE);
			bt_next.setEnabled(true);
			toastShort("网络异常，请稍后重试");

		}
	};

	@Override
	protected void onDestroy() {

		if (remote != null) {

			// This mirrors the binding and registration done in onCreate.
			remote.unBindService(this);
			remote.unRegisterRequestReceiver(this);
		}

		super.onDestroy();
	}

}
