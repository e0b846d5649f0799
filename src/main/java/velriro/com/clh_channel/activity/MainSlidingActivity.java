package velriro.com.clh_channel.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.callback.OnTitleSelectedListener;
import velriro.com.clh_channel.fragment.HomeFindFragment;
import velriro.com.clh_channel.fragment.HomeLearnFragment;
import velriro.com.clh_channel.fragment.HomeLeftFragment;
import velriro.com.clh_channel.fragment.HomePageFragment;
import velriro.com.clh_channel.fragment.HomePersonFragment;

/**
 * 登录后的主界面：左侧菜单（HomeLeftFragment，点击ActionBar左上角图标显示或隐藏），
 * 中间内容区，底部首页/发现/学习/我的四个标签
 */
public class MainSlidingActivity extends SherlockFragmentActivity implements OnTitleSelectedListener {

	public static final String tag = MainSlidingActivity.class.getSimpleName();

	private static final String STATE_TAB = "STATE_TAB";

	/** 标签选中与未选中的文字颜色 **/
	private static final int COLOR_TAB_SELECTED = Color.parseColor("#FF6600");
	private static final int COLOR_TAB_NORMAL = Color.parseColor("#666666");

	/** 左侧菜单层（菜单与右侧半透明区域） **/
	private View ll_main_left;
	/** 底部菜单 **/
	private View ll_main_menu;
	/** 底部四个标签：0首页 1发现 2学习 3我的 **/
	private TextView[] tabs;
	/** 当前选中的标签，-1表示没有选中的标签 **/
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_sliding_activity);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		bindView();
		bindListener();

		if (savedInstanceState == null) {
			// 左侧菜单与首页
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new HomeLeftFragment())
					.commit();
			switchContent(new HomePageFragment());
			changeMenuSelected(0);
		} else {
			// 界面重建时内容由FragmentManager恢复，这里只恢复标签的选中状态
			changeMenuSelected(savedInstanceState.getInt(STATE_TAB, 0));
		}
	}

	private void bindView() {
		ll_main_left = findViewById(R.id.ll_main_left);
		ll_main_menu = findViewById(R.id.ll_main_menu);
		tabs = new TextView[] {
				(TextView) findViewById(R.id.tv_main_tab_home),
				(TextView) findViewById(R.id.tv_main_tab_find),
				(TextView) findViewById(R.id.tv_main_tab_learn),
				(TextView) findViewById(R.id.tv_main_tab_person) };
	}

	private void bindListener() {
		// 点击菜单右侧的半透明区域收起菜单
		findViewById(R.id.v_main_left_shade).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		for (int i = 0; i < tabs.length; i++) {
			final int k = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击当前已选中的标签不重新加载
					if (k == currentTab) {
						showContent();
						return;
					}
					switchContent(newTabFragment(k));
					changeMenuSelected(k);
				}
			});
		}
	}

	/**
	 * 底部标签对应的页面
	 * @param k 0首页 1发现 2学习 3我的
	 */
	private Fragment newTabFragment(int k) {
		switch (k) {
		case 1:
			return new HomeFindFragment();
		case 2:
			return new HomeLearnFragment();
		case 3:
			return new HomePersonFragment();
		default:
			return new HomePageFragment();
		}
	}

	/**
	 * 替换内容区的页面，并收起左侧菜单
	 * @param fragment 新页面
	 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment)
				.commit();
		showContent();
	}

	/**
	 * 标记底部选中的标签
	 * @param k 0首页 1发现 2学习 3我的
	 */
	public void changeMenuSelected(int k) {
		currentTab = k;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == k);
			tabs[i].setTextColor(i == k ? COLOR_TAB_SELECTED : COLOR_TAB_NORMAL);
		}
	}

	/**
	 * 显示或隐藏底部菜单
	 * @param visable View.VISIBLE、View.GONE等
	 */
	public void changeMenuVisable(int visable) {
		ll_main_menu.setVisibility(visable);
	}

	/**
	 * 左侧菜单选中条目后收起菜单
	 */
	@Override
	public void onTitleSelected(String title) {
		Log.i(tag, "onTitleSelected " + title);
		showContent();
	}

	/** 显示或隐藏左侧菜单 **/
	private void toggleMenu() {
		ll_main_left.setVisibility(ll_main_left.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/** 收起左侧菜单 **/
	private void showContent() {
		ll_main_left.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			toggleMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// 左侧菜单打开时，返回键先收起菜单
		if (ll_main_left.getVisibility() == View.VISIBLE) {
			showContent();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_TAB, currentTab);
	}
}
