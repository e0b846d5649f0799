/*
 * Builds the personal-centre screen: a header naming the logged-in user, rows that open the
 * settings, message, about, download and employee-card screens, and a logout button. onCreateView
 * inflates the layout once, detaches it from any old parent, looks up the views and sets the
 * listeners, then fills the header by role. Roles "2", "11" and "13" show the user name as
 * salesman, hide the channel-data row and show the employee-card row; other roles show the company
 * name as administrator. Logout clears the in-memory session and cached results and removes the
 * stored login, company and account entries before opening the initial screen and finishing the
 * activity.
 */
package velriro.com.clh_channel.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.QueryMemberCompanyOut;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.R;
import velriro.com.clh_channel.activity.AboutUsActivity;
import velriro.com.clh_channel.activity.AccountSettingActivity;
import velriro.com.clh_channel.activity.DataSettingActivity;
import velriro.com.clh_channel.activity.DownAppsActivity;
import velriro.com.clh_channel.activity.EmployeeCardActivity;
import velriro.com.clh_channel.activity.MessageActivity;
import velriro.com.clh_channel.activity.TheInitialActivity;
import velriro.com.clh_channel.tool.MSharePrefsTools;
import velriro.com.clh_channel.tool.Tools;

public class HomePersonFragment extends SherlockFragment{
	
	/**
	 * Inflated once and reused on later onCreateView calls.
	 */
	private View rootView = null;
	
	 private ImageView iv_icon; //头像
     private TextView tv_name; //姓名
     private TextView tv_position;//职位
     private View ll_channnel; //频道数据设置
     private View ll_account;//账号设置
     private View ll_function;//功能设置
     private View ll_message;//消息主页
     private View ll_aboutus; //关于我们
     private View ll_down;
     private View ll_cards; //员工名片
     private Button bt_out; //退出登录
     /**
      * Role id taken from the login result when the view is built.
      */
     String role;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Sets the shared activity title each time this fragment is created.
		getSherlockActivity().setTitle("个人中心");
		
	}
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container,
			Bundle savedInstanceState){
    
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_personal_center, null);

		}
		// A reused view may still sit in its old container and must be detached before it is
		// returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}	
		// bindListener uses the fields that bindView sets, so bindView must run first; both run
		// before the header is filled.
		bindView();
		bindListener();
		// Any exception, for example from a missing company result for an administrator role, is
		// printed and the header keeps the layout's text.
		try {
			if (Tools.GetLoginOut() != null) {
				LoginOut loginOut = Tools.GetLoginOut();
				// Fetched for every role, though only the administrator branch reads it.
				QueryMemberCompanyOut queryMemberCompanyOut=Tools.getqueryMemberCompanyOut();
				role=loginOut.roleId;
				Log.e("role        ", "role "+role);
				// Example: roleId "13" hides the channel-data row and shows the employee-card row,
				// while roleId "1" leaves both rows as the layout declares them.
				if (role.equals("2")||role.equals("11")||role.equals("13")) {
					
					   ll_channnel.setVisibility(View.GONE);
					tv_name.setText(loginOut.username);
					tv_position.setText("业务员");
					 ll_cards.setVisibility(View.VISIBLE);
	
				} else {
					tv_name.setText(queryMemberCompanyOut.companyName);
					tv_position.setText("管理员");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;
	}
	
	
	/**
	 * 实例化布局中的控件
	 */
	private void bindView() {
		if (rootView != null) {
			iv_icon=(ImageView) rootView.findViewById(R.id.iv_icon);
			tv_name=(TextView) rootView.findViewById(R.id.tv_name);
			tv_position=(TextView) rootView.findViewById(R.id.tv_position);

			ll_channnel=rootView.findViewById(R.id.ll_channnel);
			ll_account=rootView.findViewById(R.id.ll_account);
			ll_function=rootView.findViewById(R.id.ll_function);
			ll_message=rootView.findViewById(R.id.ll_message);
			ll_aboutus=rootView.findViewById(R.id.ll_aboutus);
			ll_down=rootView.findViewById(R.id.ll_down);
			ll_cards=rootView.findViewById(R.id.ll_cards);
			bt_out=(Button) rootView.findViewById(R.id.bt_out);
			

		}
	}

	/**
	 * 绑定监听器
	 */
	private void bindListener() {
		ll_channnel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The intent is limited to this app's own package.
				Intent intent = new Intent(getActivity(),
						DataSettingActivity.class).setPackage("velriro.com.clh_channel");
				HomePersonFragment.this.startActivity(intent);
				
				
			}
		});
		ll_account.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AccountSettingActivity.class);
				HomePersonFragment.this.startActivity(intent);
				
				
			}
		});
		ll_function.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		ll_message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MessageActivity.class);
				HomePersonFragment.this.startActivity(intent);
				
				
			}
		});
		ll_aboutus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AboutUsActivity.class);
				HomePersonFragment.this.startActivity(intent);
				
				
			}
		});
		ll_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						DownAppsActivity.class);
				HomePersonFragment.this.startActivity(intent);
				
				
			}
		});
		ll_cards.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						EmployeeCardActivity.class);
				HomePersonFragment.this.startActivity(intent);
				
				
			}
		});
		bt_out.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//注销
				logout();
				Intent intent = new Intent(getActivity(),
						TheInitialActivity.class);
				HomePersonFragment.this.startActivity(intent);
				HomePersonFragment.this.getActivity().finish();
				
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void logout() {
		// The session is cleared in memory first; the store call then writes an empty string
		// under the now empty key.
		MyApplication.session="";// 清空session变量
		MSharePrefsTools.storePrefs(MyApplication.session, "",
				getActivity());
		
		// Clears the login and company results kept in the application's cache bean.
		MyApplication.getInstance().getCacheBean().setLoginOut(null);
		MyApplication.getInstance().getCacheBean().setQueryMemberCompanyOut(null);
		// 注销
		SharedPreferences sp_myloginout = this.getActivity().getSharedPreferences(
				"MyLoginOut", Context.MODE_PRIVATE);
		SharedPreferences.Editor sp_myloginout_et = sp_myloginout.edit();
		// Putting null for a key is the same as removing it in SharedPreferences, so the saved
		// login result is deleted; commit writes it synchronously.
		sp_myloginout_et.putString("LoginOut", null);
		sp_myloginout_et.commit();
		
		SharedPreferences sp_myquerymembercompanyout = this.getActivity().getSharedPreferences(
				"MyqueryMemberCompanyOut", Context.MODE_PRIVATE);
		SharedPreferences.Editor sp_myquerymembercompanyout_et = sp_myquerymembercompanyout.edit();
		// Deletes the saved company result from its own preferences file in the same way.
		sp_myquerymembercompanyout_et.putString("queryMemberCompanyOut", null);
		sp_myquerymembercompanyout_et.commit();
		
		SharedPreferences sf_account = this.getActivity().getSharedPreferences(
				"Account", Context.MODE_PRIVATE);
		
		
		SharedPreferences.Editor sf_account_et = sf_account.edit();
		
		// Removes the saved account name and password, so neither remains stored after logout.
		sf_account_et.putString("Account", null);
		sf_account_et.putString("Password", null);
		sf_account_et.commit();
		
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
