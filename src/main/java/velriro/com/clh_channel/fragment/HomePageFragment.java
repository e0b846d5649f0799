/*
 * Builds the home screen: a header naming who is logged in and six tiles that each open another
 * screen. onCreateView inflates the layout once and keeps it in rootView. It reads the cached
 * login result, then calls bindView and bindListener in that order, because the listeners attach
 * to views that bindView looks up. The login result's roleId picks between two modes. For roles
 * "2", "11" and "13" the header shows the user name as a salesman and tiles 2 and 3 open salesman
 * screens; for other roles it shows the company name as administrator and those tiles open review
 * and warning screens.
 */
package velriro.com.clh_channel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.QueryMemberCompanyOut;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.activity.DistributionShop;
import velriro.com.clh_channel.activity.Early_WarningManage;
import velriro.com.clh_channel.activity.MainSlidingActivity;
import velriro.com.clh_channel.activity.MessageActivity;
import velriro.com.clh_channel.activity.RecommendManage;
import velriro.com.clh_channel.activity.RecommendShopAddActivity;
import velriro.com.clh_channel.activity.Salesman_Shop_WarnCreditActivity;
import velriro.com.clh_channel.activity.ShopWaitCheckActivity;
import velriro.com.clh_channel.tool.Tools;

public class HomePageFragment extends SherlockFragment {

	/**
	 * Holds the simple class name, "HomePageFragment".
	 */
	public static final String tag = HomePageFragment.class.getSimpleName();

	/**
	 * Bundle key under which onSaveInstanceState stores the pager's current page.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";

	private ImageView iv_shop;
	private TextView tv_shopname;
	private TextView tv_username;
	private LinearLayout ll_homepage1;
	private LinearLayout ll_homepage2;
	private LinearLayout ll_homepage3;
	private LinearLayout ll_homepage4;
	private LinearLayout ll_homepage5;
	private LinearLayout ll_homepage6;
	private TextView tv_homepage2;
	private TextView tv_homepage3;
	
	private ImageView iv_homepage1;
	private ImageView iv_homepage2;
	private ImageView iv_homepage3;
	private ImageView iv_homepage4;
	private ImageView iv_homepage5;
	private ImageView iv_homepage6;
	
	private TextView tv_homepage1;
	private TextView tv_homepage4;
	private TextView tv_homepage5;
	private TextView tv_homepage6;
	
	private LayoutInflater layoutInflater;
	private int pagerPosition = 0;
	/**
	 * Read only by onSaveInstanceState, which saves nothing while this is null.
	 */
	private ViewPager pager;
	private String first = null;
	MainSlidingActivity mainactivity;
	LoginOut loginOut;
	/**
	 * Role id copied from the login result; the listeners on tiles 2 and 3 read it on each click
	 * to choose which screen to open.
	 */
	String role;
	/**
	 * Inflated on the first onCreateView and reused afterwards, so the same view tree and its text
	 * come back when the fragment is shown again.
	 */
	private View rootView = null;

	DisplayImageOptions options;
	DisplayImageOptions options1 = null;

	private HomePageBroadcastReceiver receiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Sets the activity title each time the fragment is created, since the host activity's
		// title is shared by every fragment it shows.
		getSherlockActivity().setTitle("首页");
		layoutInflater = LayoutInflater.from(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates only on the first call; later calls go on with the existing tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_homepage, null);

		}

		// A reused rootView can still be attached to the container it was returned to earlier. It
		// must be detached here, because a view that already has a parent cannot be added to
		// another one.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		mainactivity = (MainSlidingActivity) this.getActivity();
		// Read before bindView, which uses it to label the second tile.
		loginOut = Tools.GetLoginOut();
		bindView();
		// Must follow bindView, since it sets listeners on the layouts that bindView found.
		bindListener();

		// Any exception, for example from a missing company result, is printed and the header
		// keeps the layout's text; the view is still returned.
		try {
			if (loginOut != null) {
				role = loginOut.roleId;
				Log.e("role        ", "role " + role);
				// Example: roleId "11" shows the user name with the salesman label, while roleId
				// "5" falls to the else branch and shows the company name with the administrator
				// label.
				if (role.equals("2") || role.equals("11") || role.equals("13")) {
					tv_shopname.setText(loginOut.username);
					tv_username.setText("业务员");
				} else {
					QueryMemberCompanyOut queryMemberCompanyOut = Tools
							.getqueryMemberCompanyOut();
					tv_shopname.setText(queryMemberCompanyOut.companyName);
					tv_username.setText("管理员");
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
		// With no inflated layout no views are looked up.
		if (rootView != null) {
			iv_shop = (ImageView) rootView.findViewById(R.id.iv_shop);
			tv_shopname = (TextView) rootView.findViewById(R.id.tv_shopname);
			tv_username = (TextView) rootView.findViewById(R.id.tv_username);
			ll_homepage1 = (LinearLayout) rootView
					.findViewById(R.id.ll_homepage1);
			ll_homepage2 = (LinearLayout) rootView
					.findViewById(R.id.ll_homepage2);
			ll_homepage3 = (LinearLayout) rootView
					.findViewById(R.id.ll_homepage3);
			ll_homepage4 = (LinearLayout) rootView
					.findViewById(R.id.ll_homepage4);
			ll_homepage5 = (LinearLayout) rootView
					.findViewById(R.id.ll_homepage5);
			ll_homepage6 = (LinearLayout) rootView
					.findViewById(R.id.ll_homepage6);
			tv_homepage2 = (TextView) rootView.findViewById(R.id.tv_homepage2);
			tv_homepage3 = (TextView) rootView.findViewById(R.id.tv_homepage3);
			// Labels the second tile to match the screen its listener opens for the same role:
			// developed shops for roles "2", "11" and "13", shops awaiting review otherwise.
			// Without a login result the layout's own text stays.
			if (loginOut != null) {
				role = loginOut.roleId;
				if (role.equals("2") || role.equals("11") || role.equals("13")) {
					tv_homepage2.setText("已发展店铺");
				} else {
					tv_homepage2.setText("待审核店铺");
				}
			}

		}
	}

	/**
	 * 绑定监听器
	 */
	private void bindListener() {
		// Tiles 1, 4 and 5 open the same screen for every role; only tiles 2 and 3 branch on role.
		ll_homepage1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mintent=new Intent(getActivity(),RecommendShopAddActivity.class);
				HomePageFragment.this.getActivity().startActivity(mintent);
				
				
			}
			
		});
		ll_homepage2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Roles "2", "11" and "13" open DistributionShop; any other role opens
				// ShopWaitCheckActivity, matching the label bindView gave this tile.
				if (role.equals("2") || role.equals("11") || role.equals("13")) {
					Intent mintent=new Intent(getActivity(),DistributionShop.class);

					HomePageFragment.this.getActivity().startActivity(mintent);
				} else {
					Intent sintent=new Intent(getActivity(),ShopWaitCheckActivity.class);
					HomePageFragment.this.getActivity().startActivity(sintent);
				}
				
				
			}
			
		});
		ll_homepage3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same role check sends salesman roles to Salesman_Shop_WarnCreditActivity and
				// all other roles to Early_WarningManage.
				if (role.equals("2") || role.equals("11") || role.equals("13")) {
					Intent wintent=new Intent(getActivity(),Salesman_Shop_WarnCreditActivity.class);
					HomePageFragment.this.getActivity().startActivity(wintent);
				}else {
				Intent wintent=new Intent(getActivity(),Early_WarningManage.class);
				HomePageFragment.this.getActivity().startActivity(wintent);
				
				}
				
				
			}
			
		});
		ll_homepage4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent rintent=new Intent(getActivity(),RecommendManage.class);
				HomePageFragment.this.getActivity().startActivity(rintent);
				
				
			}
			
		});
		ll_homepage5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ointent=new Intent(getActivity(),MessageActivity.class);
				HomePageFragment.this.getActivity().startActivity(ointent);
				
				
			}
			
		});
		ll_homepage6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
			}
			
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu items, MenuInflater inflater) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing is saved unless a pager is set.
		if (pager != null)
			outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private final class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {

		}

	}

	/**
	 * Returns without action unless the fragment is attached to a MainSlidingActivity, then lets
	 * that activity's switchContent replace the shown fragment.
	 */
	private void switchFragment(Fragment fragment) {
		if (getSherlockActivity() == null || !(getSherlockActivity() instanceof MainSlidingActivity))
			return;

		MainSlidingActivity mActivity = (MainSlidingActivity) getSherlockActivity();
		mActivity.switchContent(fragment);
	}

	private void startReceiver() {
	}

	private void stopReceiver() {
	}

	private void login() {

	}


	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * 广播接收器
	 */
	public class HomePageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}


}
