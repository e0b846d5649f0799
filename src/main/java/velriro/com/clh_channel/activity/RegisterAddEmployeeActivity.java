/*
 * Shows a read-only summary of the employee account passed in by the launching screen, with one
 * button that closes it. onCreate reads the extras, binds the three text views and the button, and
 * then fills them from data.
 */
package velriro.com.clh_channel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.account.QueryAccountInfoOut;

import velriro.com.clh_channel.MyApplication;
import velriro.com.clh_channel.R;
import velriro.com.clh_channel.tool.MTools;

/**
 * 员工注册信息：已注册但尚未加入渠道的员工（roleId 13，auditFlag 2）登录后核对自己的账号资料。
 * NameLoginActivity 传入 "role"（int 13）和 "data"（queryAccountInfo 的返回 QueryAccountInfoOut）。
 */
public class RegisterAddEmployeeActivity extends BaseFlingRightActivity {
	public static final String tag = RegisterAddEmployeeActivity.class.getSimpleName();

	private TextView tv_add_employee_username;// 用户名
	private TextView tv_add_employee_mobile;// 手机号码
	private TextView tv_add_employee_email;// 邮箱地址
	private Button bt_add_employee_back_login;// 返回登录

	private int role;
	private QueryAccountInfoOut data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this activity to the application-wide setActivities collection, as the agreement
		// screen also does.
		MyApplication.setActivities.add(this);
		getSupportActionBar().setTitle("员工注册信息");
		setContentView(R.layout.register_add_employee_show);
		// Defaults to 0 when the extra is absent.
		role = getIntent().getIntExtra("role", 0);
		// Null when no data extra was passed; showData handles that case.
		data = (QueryAccountInfoOut) getIntent().getSerializableExtra("data");
		bindView();
		bindListener();
		showData();
	}

	private void bindView() {
		tv_add_employee_username = (TextView) findViewById(R.id.tv_add_employee_username);
		tv_add_employee_mobile = (TextView) findViewById(R.id.tv_add_employee_mobile);
		tv_add_employee_email = (TextView) findViewById(R.id.tv_add_employee_email);
		bt_add_employee_back_login = (Button) findViewById(R.id.bt_add_employee_back_login);
	}

	private void bindListener() {
		// 登录界面仍在下面，关闭本界面即回到登录
		bt_add_employee_back_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showData() {
		// Without data only a toast appears, and the three fields keep their layout text.
		if (data == null) {
			toastShort("暂无员工信息");
			return;
		}
		// Each field falls back to 暂无 when its value is null or empty, as judged by
		// MTools.isEmptyOrNull.
		tv_add_employee_username.setText(MTools.isEmptyOrNull(data.username) ? "暂无" : data.username);
		tv_add_employee_mobile.setText(MTools.isEmptyOrNull(data.mobileNum) ? "暂无" : data.mobileNum);
		tv_add_employee_email.setText(MTools.isEmptyOrNull(data.email) ? "暂无" : data.email);
	}
}
