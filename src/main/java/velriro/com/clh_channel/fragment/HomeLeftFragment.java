/*
 * Builds the left slide-out menu. onCreateView inflates a fresh view each time, reads the
 * logged-in account from Tools and, by roleId, hides the system entry and shows either the user
 * name or the company name with a role label. onAttach requires the host activity to implement
 * OnTitleSelectedListener, and clicks, bound in onActivityCreated, either replace the main content
 * through MainSlidingActivity or start another activity. onStart gets the ImageLoader instance and
 * builds its display options.
 */
package velriro.com.clh_channel.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.QueryMemberCompanyOut;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.activity.DownDataActivity;
import velriro.com.clh_channel.activity.MainSlidingActivity;
import velriro.com.clh_channel.activity.OperateManageActivity;
import velriro.com.clh_channel.activity.RecommendManage;
import velriro.com.clh_channel.activity.SystemManage;
import velriro.com.clh_channel.callback.OnTitleSelectedListener;
import velriro.com.clh_channel.tool.Tools;

public class HomeLeftFragment extends Fragment implements OnClickListener{

	public static final String tag = HomeLeftFragment.class.getSimpleName();
	public static final String PREF_MAIN_LEFT_OPTION = "pref_main_left_option";

	/**
	 * Set in onAttach, which comes before any click, so it is non-null when onClick uses it.
	 */
	private OnTitleSelectedListener mListener = null;
	
	private View mView = null;
	private FragmentManager manager;
	
	/** 左侧菜单各条目 **/
	private View rl_operate_manage,rl_recommend_manage,rl_system_manage,rl_data_down;
	
	private View currentSelectedView = null;
	private ProgressDialog progressDialog = null;
	private ImageView iv_left_shop;
	private TextView tv_left_shopname,tv_username;
	private View rl_shop_name;
	/**
	 * Set only when a login record exists; onClick compares it constant-first, so a null role
	 * takes the else branch there.
	 */
	String role;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(tag, "onCreate");
		super.onCreate(savedInstanceState);
		manager = getFragmentManager();
	} 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Unlike the tab fragments, this inflates a new view on every call, so no old parent needs
		// removing.
		mView = inflater.inflate(R.layout.home_left, null);

		bindViews();

		// Any exception while reading the login or company data is printed, and the view is
		// returned with whatever text was set so far.
		try{
			LoginOut loginOut = Tools.GetLoginOut();
			if (loginOut != null) {
				//处理角色
				QueryMemberCompanyOut queryMemberCompanyOut=Tools.getqueryMemberCompanyOut();
				role=loginOut.roleId;
				Log.e("role        ", "role "+role);
				// Roles "2", "11" and "13" hide the system entry and show the user name; any other
				// role shows the company name.
				if(role.equals("2")||role.equals("11")||role.equals("13")){
					rl_system_manage.setVisibility(View.GONE);
					tv_left_shopname.setText(loginOut.username);
					tv_username.setText("业务员");
				}
				else{
					tv_left_shopname.setText(queryMemberCompanyOut.companyName);
					tv_username.setText("管理员");
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return mView;
	}
	@Override
	public void onStart() {
		//图片加载 
		specitalImageLoader = ImageLoader.getInstance();
		
		// Rebuilt on every onStart, before super.onStart().
		initImageLoaderOptions();		
		super.onStart();
	}
	ImageLoader specitalImageLoader = null;
	DisplayImageOptions options = null;
	/**
	 * ImageLoader初始化
	 */
	private void initImageLoaderOptions(){
		// Resets the view before loading, caches in memory and on disc, scales exactly, and
		// decodes as RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheInMemory()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.displayer(new SimpleBitmapDisplayer())
		.build();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(tag, "onActivityCreated.");
		
		if(!isLoginSuccess())
			updateToSelectedStatus(currentSelectedView, rl_shop_name);
		
		// Runs after onCreateView, so the views bound by bindViews exist when the listeners are
		// attached.
		bindListeners();
	}
	
	private void updateToSelectedStatus(View currentSelectedView2,
			View rl_shop_name2) {
		
	}

	private void bindViews() {
		if(mView != null){
			iv_left_shop = (ImageView) mView.findViewById(R.id.iv_left_shop);
			tv_left_shopname = (TextView) mView.findViewById(R.id.tv_left_shopname);
			tv_username = (TextView) mView.findViewById(R.id.tv_username);
			
			rl_shop_name=mView.findViewById(R.id.rl_shop_name);//对应HomePageFragment
			rl_operate_manage=mView.findViewById(R.id.rl_operate_manage);//维护该门店
			rl_recommend_manage=mView.findViewById(R.id.rl_recommend_manage);//财务推荐管理
			rl_data_down=mView.findViewById(R.id.rl_data_down);//数据初始化
			rl_system_manage=mView.findViewById(R.id.rl_system_manage);//系统管理
			
		}
	}

	/**
	 * 绑定事件监听器
	 */
	private void bindListeners() {
		rl_shop_name.setOnClickListener(this);
		rl_operate_manage.setOnClickListener(this);
		rl_recommend_manage.setOnClickListener(this);
		rl_data_down.setOnClickListener(this);
		rl_system_manage.setOnClickListener(this);
		
	}
	/**
	 * 是否已登录
	 * @return true已登录，false反之
	 */
	private boolean isLoginSuccess() {
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
    		// The host is checked at attach time, so a host without the interface fails with a
    		// message naming the activity and the interface instead of failing later on a click.
    		mListener = (OnTitleSelectedListener) activity;
    	}catch (ClassCastException e) {
    		throw new ClassCastException(activity.toString() + " must implement " 
    	    		+ OnTitleSelectedListener.class.getSimpleName());
    	}
	}
	
	private void switchFragment(Fragment fragment){
		// When the fragment is detached there is no activity, so the call does nothing.
		if(getActivity() == null)
			return;
		
		// Only a MainSlidingActivity host can swap the content; any other host ignores the
		// request.
		if (getActivity() instanceof MainSlidingActivity){
			MainSlidingActivity mActivity = (MainSlidingActivity) getActivity();
			mActivity.switchContent(fragment);
		}
	}
	
	/**
	 * 设置SlidingMenu主页图标、左右箭头的可见性
	 * @param visable 
	 */
	private void changeMenuVisable(int visable){
		if (getActivity() instanceof MainSlidingActivity){
			MainSlidingActivity mActivity = (MainSlidingActivity) getActivity();
			mActivity.changeMenuVisable(visable);
		}
	}
	/**
	 * left
	 * @param k 0:对应HomePageFragment；
	 */
	private void changeMenuSelected(int k){
		if (getActivity() instanceof MainSlidingActivity){
			MainSlidingActivity mActivity = (MainSlidingActivity) getActivity();
			mActivity.changeMenuSelected(k);
		}
	}
	
	/**
	 * 显示圆形进度条
	 */
	private void showProgressDialog(){
		try {
			// Posting to the UI thread lets this be called from a worker thread; the dialog is
			// indeterminate and can be cancelled with back, but not by touching outside it.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					progressDialog = ProgressDialog.show(getActivity(), "", "正在更新通知状态...", true, true);
					progressDialog.setCanceledOnTouchOutside(false);
				}
			});
		}
		catch(Exception e){
			// When the fragment is detached, getActivity() returns null and the exception that
			// follows is caught and printed here.
			e.printStackTrace();
		}
	}
	
	/**
	 * 隐藏圆形进度条
	 */
	private void hideProgressDialog(){
		try{
			if(progressDialog != null){
				// The null check avoids posting when no dialog is showing; the field is cleared
				// after dismissal so a later call does nothing.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressDialog.dismiss();
						progressDialog = null;
					}
				});
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		Log.i(tag, "onResume");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_shop_name:
            //首页门店 left  
			switchFragment(new HomePageFragment());
			mListener.onTitleSelected("2");
			updateToSelectedStatus(currentSelectedView, rl_shop_name);
			changeMenuVisable(View.VISIBLE);
			changeMenuSelected(0);
			break;
		//经营管理
		case R.id.rl_operate_manage:
			Intent ointent = new Intent(getActivity(),OperateManageActivity.class).setPackage("velriro.com.clh_channel");
			getActivity().startActivity(ointent);
			break;
		//推荐管理(根据角色判断)
		case R.id.rl_recommend_manage:
			if ("2".equals(role)||"11".equals(role)||"13".equals(role)) {
				Intent mintent = new Intent(getActivity(),
						RecommendManage.class).setPackage("velriro.com.clh_channel");
				getActivity().startActivity(mintent);
			}
			else{
				Intent mintent = new Intent(getActivity(),
						RecommendManage.class).setPackage("velriro.com.clh_channel");
				getActivity().startActivity(mintent);
			}
			break;
		
		// 数据初始化
		case R.id.rl_data_down:
				// Each menu entry that opens a screen uses an explicit intent limited to this
				// application's package.
				Intent dintent = new Intent(getActivity(),DownDataActivity.class).setPackage("velriro.com.clh_channel");
				getActivity().startActivity(dintent);
		break;
		//系统管理
		case R.id.rl_system_manage:
			Intent sintent = new Intent(getActivity(),SystemManage.class).setPackage("velriro.com.clh_channel");
			getActivity().startActivity(sintent);
			break;

		default:
			break;
		}
	}

}
