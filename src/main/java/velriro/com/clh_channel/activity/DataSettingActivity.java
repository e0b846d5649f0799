package velriro.com.clh_channel.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.QueryMemberCompanyIn;
import com.dorbebex.shopex.app.dto.channel.QueryMemberCompanyOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Constant;
import velriro.com.clh_channel.tool.MTools;
import velriro.com.clh_channel.tool.Tools;

/**
 * 渠道数据：只读显示本渠道商的资料（个人中心进入）
 */
public class DataSettingActivity extends BaseFlingRightActivity {
	public static final String tag = DataSettingActivity.class.getSimpleName();

	private TextView tv_channel_data_company;// 渠道商名称
	private TextView tv_channel_data_account;// 登录账号
	private View channel_data_loading_view;

	RemoteServiceManager remote;
	Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("渠道数据");
		setContentView(R.layout.channel_data_show);
		remote = RemoteServiceManager.getInstance();
		remote.registerRequestReceiver(this);
		remote.bindService(this);
		gson = new Gson();
		bindView();

		LoginOut loginOut = Tools.GetLoginOut();
		if (loginOut != null) {
			tv_channel_data_account.setText(loginOut.username);
		}
		// 登录时已缓存渠道商资料；没有缓存时再向服务器查询
		QueryMemberCompanyOut queryMemberCompanyOut = Tools.getqueryMemberCompanyOut();
		if (queryMemberCompanyOut != null) {
			showCompany(queryMemberCompanyOut);
		} else {
			queryMemberCompany(remote);
		}
	}

	private void bindView() {
		tv_channel_data_company = (TextView) findViewById(R.id.tv_channel_data_company);
		tv_channel_data_account = (TextView) findViewById(R.id.tv_channel_data_account);
		channel_data_loading_view = findViewById(R.id.channel_data_loading_view);
	}

	private void showCompany(QueryMemberCompanyOut qo) {
		tv_channel_data_company.setText(MTools.isEmptyOrNull(qo.companyName) ? "暂无" : qo.companyName);
	}

	// 查询渠道商
	public void queryMemberCompany(RemoteServiceManager remote) {
		channel_data_loading_view.setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
		QueryMemberCompanyIn queryMemberCompanyIn = new QueryMemberCompanyIn();
		queryMemberCompanyIn.accountId = String.valueOf(Constant.AccountId);
		map.put("queryMemberCompany", queryMemberCompanyIn);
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

	public CallBackListener callBackListener = new CallBackListener() {
		@Override
		public void onRequestSuccess(String service_name, String token, String message) {
			if ("queryMemberCompany".equals(service_name)) {
				channel_data_loading_view.setVisibility(View.GONE);
				QueryMemberCompanyOut qo = gson.fromJson(message, QueryMemberCompanyOut.class);
				if (qo != null) {
					if ("1".equals(qo.retStatus)) {
						showCompany(qo);
					} else if ("0".equals(qo.retStatus)) {
						Toast.makeText(DataSettingActivity.this, qo.retMsg, Toast.LENGTH_LONG).show();
					}
				}
			}
			Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
		}

		@Override
		public void onRequestFailed(String service_name, String token, String resultMessage) {
			channel_data_loading_view.setVisibility(View.GONE);
			Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
		}
	};

	@Override
	protected void onDestroy() {
		if (remote != null) {
			remote.unRegisterRequestReceiver(this);
			remote.unBindService(this);
		}
		super.onDestroy();
	}
}
