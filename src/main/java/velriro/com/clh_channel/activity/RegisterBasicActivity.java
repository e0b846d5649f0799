/*
 * Collects a new channel account's login, contact, address, bank and agency-area details, checks
 * them, and passes them on to the qualification screen. Tapping any of the three area labels opens
 * a dropdown list and sends one remote area query. The shared callback fills whichever dropdown is
 * currently showing. Choosing a row stores that row's id in provinceId, cityId or areaId. The city
 * label needs a province to be chosen first, and the area label needs a city. When every check in
 * isValidateLoginInfo passes, the next button copies the fields into the RegisterIn that came with
 * the launching Intent.
 */
package velriro.com.clh_channel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.RegisterIn;
import com.dorbebex.shopex.app.dto.common.QueryAreaIn;
import com.dorbebex.shopex.app.dto.common.QueryAreaOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.MTools;

/**
 * Registration step after the area screen. It collects account, contact, address and bank
 * details and a province, city and area chosen in cascade. It writes them into the RegisterIn
 * received from the previous screen and forwards that object as the "basic" extra.
 */
public class RegisterBasicActivity extends BaseFlingRightActivity {

    /**
     * Used as the log tag for every Log call in this activity.
     */
    public static final String tag = RegisterBasicActivity.class.getSimpleName();
    /**
     * Loading indicator inside the current dropdown; the query callback hides it once a successful
     * response arrives.
     */
    private View popLoadingView;
    /**
     * Replaced each time showPopupWindow runs, so both callbacks act only on the most recently
     * opened dropdown.
     */
    private PopupWindow popupWindow;
	private ListView popListView;
	
	/**
	 * Parses each area query response into a QueryAreaOut inside the callback.
	 */
	private Gson gson;
	private EditText et_basic_name;
    private EditText et_basic_password;
    private EditText et_basic_confirm_password;
    private EditText et_basic_email;
    private EditText et_basic_phone;
    private EditText et_basic_contact;
    private EditText et_basic_contact_phone;
    private EditText et_details_address;
    private EditText et_basic_bank;
    private EditText et_basic_bank_user;
    private EditText et_basic_bank_open_users_name;
    private EditText et_basic_bank_card;
    
    private TextView tv_agent_city;
	private TextView tv_agent_province;
	private TextView tv_agent_origion;
	private Button bt_next;
	RemoteServiceManager remote;
	/**
	 * Comes from the launching Intent and is filled in place by the next button, then forwarded,
	 * so earlier steps' values stay in it.
	 */
	RegisterIn ri;
	/**
	 * The most recent successful area list; it is replaced on every response whose status is "1".
	 */
	private List<QueryAreaOut.AreaInfo> list;
	/**
	 * Null means not chosen yet. Opening the province list resets all three ids to null, and
	 * choosing a city resets areaId, so a stale child never survives a new parent.
	 */
	Long provinceId = null;
	Long cityId = null;
	Long areaId = null;
	/**
	 * Rebuilt for each non-empty response; item clicks read the chosen AreaInfo from it.
	 */
	MyAdapter popItemAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.register_basic_information_activity);
		
		// The manager is registered and bound here, before any query can run, because every area
		// lookup goes through basicAreaServices with this instance.
		remote = RemoteServiceManager.getInstance();
		remote.registerRequestReceiver(this);
		remote.bindService(this);
		gson = new Gson();
        // The extra key is "areaId", but its value must be a RegisterIn. The next button writes
        // into it without a null check.
        ri = (RegisterIn) getIntent().getSerializableExtra("areaId");
        bindView();
        bindListener();
	}
	
	
	/**
	 * Looks up every input and the three area labels. It must run before bindListener, because the
	 * listeners close over these fields.
	 */
	private void bindView() {
		
		et_basic_name = (EditText) findViewById(R.id.et_basic_name);
		et_basic_password = (EditText) findViewById(R.id.et_basic_password);
		et_basic_confirm_password = (EditText) findViewById(R.id.et_basic_confirm_password);
		et_basic_email = (EditText) findViewById(R.id.et_basic_email);
		et_basic_contact = (EditText) findViewById(R.id.et_basic_contact);
		et_basic_phone = (EditText) findViewById(R.id.et_basic_phone);
		et_basic_bank = (EditText) findViewById(R.id.et_basic_bank);
		et_details_address = (EditText) findViewById(R.id.et_details_address);
		et_basic_contact_phone = (EditText) findViewById(R.id.et_basic_contact_phone);
		et_basic_bank_user = (EditText) findViewById(R.id.et_basic_bank_user);
		et_basic_bank_open_users_name = (EditText) findViewById(R.id.et_basic_bank_open_users_name);
		et_basic_bank_card = (EditText) findViewById(R.id.et_basic_bank_card);
		
		tv_agent_province = (TextView) findViewById(R.id.tv_agent_province);
		tv_agent_city = (TextView) findViewById(R.id.tv_agent_city);
		tv_agent_origion = (TextView) findViewById(R.id.tv_agent_origion);
		bt_next = (Button) findViewById(R.id.bt_next);
	}
	
	/**
	 * 给控件绑定事件
	 */
	private void bindListener() {
		
		//选择代理省
		tv_agent_province.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the dropdown before the query is sent, so the callback finds this popup's
				// list and loading views. Parent id 0 asks for the top-level provinces.
				showPopupWindow(tv_agent_province);
				basicAreaServices(remote, 0l);
				// Re-choosing a province clears the city and area as well, and restores all three
				// labels to the placeholder. The user must then walk the cascade again.
				provinceId = null;
				cityId = null;
				areaId = null;
				tv_agent_province.setText("选择代理区域");
				tv_agent_city.setText("选择代理区域");
				tv_agent_origion.setText("选择代理区域");
			}
		});
		tv_agent_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The city list is queried with the chosen province as parent. Without a province,
				// only a toast is shown and no request is sent.
				if (provinceId != null) {
					basicAreaServices(remote, provinceId);
					showPopupWindow(tv_agent_city);
				} else {
					Toast.makeText(RegisterBasicActivity.this, "请先选择代理省", Toast.LENGTH_SHORT).show();
				}
			}
		});
        tv_agent_origion.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The area list needs both a province and a city. Each missing level gives its own
        		// toast, with the province checked first.
        		if (provinceId != null) {
        			if (cityId != null) {
        			    basicAreaServices(remote, cityId);
                        showPopupWindow(tv_agent_origion);
                    } else {
                        Toast.makeText(RegisterBasicActivity.this, "请先选择代理市", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterBasicActivity.this, "请先选择代理省", Toast.LENGTH_SHORT).show();
                }
        	}
        });
		
		bt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Nothing is copied or forwarded unless every check passes. A failed check has
					// already shown its own toast.
					if (isValidateLoginInfo()) {
						ri.username = et_basic_name.getText().toString();
						// The confirm field is read here. Validation has already made sure it
						// equals the password field.
						ri.password = et_basic_confirm_password.getText().toString();
						ri.email = et_basic_email.getText().toString();
						ri.mobilePhone = et_basic_phone.getText().toString();
						ri.contactName = et_basic_contact.getText().toString();
						ri.contactPhone = et_basic_contact_phone.getText().toString();
						// Only the finest area id is sent. The province and city ids are used only
						// to drive the cascade and to pass validation.
						ri.companyAreaId = areaId;
						ri.address = et_details_address.getText().toString();
						ri.bankName = et_basic_bank.getText().toString();
						ri.openBankName = et_basic_bank_user.getText().toString();
						ri.accountName = et_basic_bank_open_users_name.getText().toString();
						ri.bankAccount = et_basic_bank_card.getText().toString();
						// setPackage keeps the explicit Intent inside this app's package.
						Intent i = new Intent(RegisterBasicActivity.this, RegisterQualificationActivity.class)
								.setPackage("velriro.com.clh_channel");
						i.putExtra("basic", ri);
						startActivity(i);
					}
			}

		});
	}

    
    /**
     * Sends one area query whose QueryAreaIn.parentId is the given id, with 0 for the top level.
     * The result arrives through callBackListener and not as a return value.
     */
    public void basicAreaServices(RemoteServiceManager remote, Long parentId) {
		Map<String, Object> map = new HashMap<>();
		QueryAreaIn queryAreaIn = new QueryAreaIn();
		queryAreaIn.parentId = parentId;
		Log.e(tag ,"queryAreaIn.parentId   " + queryAreaIn.parentId);
		map.put("queryArea", queryAreaIn);
		// The map holds only the "queryArea" entry, so this loop makes exactly one requestService
		// call, using the map key as the service name.
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			Object obj = entry.getValue();
			try {
				// If the encoding exception is thrown, it is only logged. The dropdown stays open
				// with its loading view showing.
				remote.requestService(RegisterBasicActivity.this, key, "1", obj, callBackListener);
			} catch (UnsupportedEncodingException e1) {
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e1.printStackTrace();
			}
		}
	}
    
    /**
     * Shared by every area query. It writes into popListView, popLoadingView and popupWindow, so
     * it always updates the dropdown opened last.
     */
    public CallBackListener callBackListener = new CallBackListener() {
		@Override
		public void onRequestSuccess(String service_name, String token, String message) {
			// The raw message is parsed as a QueryAreaOut. A null result only reaches the final
			// log line, and the dropdown stays as it is.
			QueryAreaOut qo = gson.fromJson(message, QueryAreaOut.class);
			if (qo != null) {
				if ("1".equals(qo.retStatus)) {
					list = qo.areaInfos;
					// An empty or null list sets no adapter, but the loading view is still hidden
					// below, which leaves an empty dropdown.
					if (list != null && list.size() > 0) {
						popItemAdapter = new MyAdapter(RegisterBasicActivity.this, list);
						popListView.setAdapter(popItemAdapter);
					}
					popLoadingView.setVisibility(View.GONE);
					
				} else if (!"1".equals(qo.retStatus)) {
					// Any status other than "1" shows the server's retMsg and closes the dropdown.
					Toast.makeText(RegisterBasicActivity.this, qo.retMsg, Toast.LENGTH_LONG).show();
					popupWindow.dismiss();
				}
			}
			Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
		}

		@Override
		public void onRequestFailed(String service_name, String token, String resultMessage) {
			// On a transport failure the dropdown is closed and a generic network toast is shown.
			// Ids chosen earlier are kept.
			Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
			popupWindow.dismiss();
			Toast.makeText(RegisterBasicActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * 显示popupWindow
	 * 
	 * @param textView
	 */
	private void showPopupWindow(final TextView textView) {
		try {
			View view = LayoutInflater.from(RegisterBasicActivity.this).inflate(R.layout.pop_window_list, null);
			// The dropdown is as wide as the label it hangs under, and only as tall as its
			// content.
			popupWindow = new PopupWindow(view, textView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popListView = (ListView) view.findViewById(R.id.list_view);
			popLoadingView = view.findViewById(R.id.include_loading);
			popLoadingView.setVisibility(View.VISIBLE);
			
			// The background drawable, together with outside touch and focus, lets a tap outside
			// the popup or the back key close it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.showAsDropDown(textView);
			
			// The click handler reads popItemAdapter at click time, so it uses the list from the
			// latest successful response.
			if (popListView != null) {
				popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						// The label shows the chosen name, and the label's view id decides which
						// of the three ids receives the row's id.
						textView.setText(popItemAdapter.getItem(position).name);
						switch (textView.getId()) {
							case R.id.tv_agent_province:
								provinceId = popItemAdapter.getItem(position).id;
								break;
							case R.id.tv_agent_city:
								cityId = popItemAdapter.getItem(position).id;
								// An area of the city chosen before is not kept with a new city.
								areaId = null;
								tv_agent_origion.setText("选择代理区域");
								break;
							case R.id.tv_agent_origion:
								areaId = popItemAdapter.getItem(position).id;
								break;
						}
					}
				});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure, showing that failure's
	 * toast. It returns true only when every check passes. Example: name "abcd", password "abc12"
	 * (5 characters) gives the password-length toast and returns false.
	 */
	private boolean isValidateLoginInfo() {
		boolean flag = false;
        try {
            // The username only has to be non-empty and at least 4 characters long. A 3-character
            // name is rejected here.
            if (!MTools.isEmptyOrNull(et_basic_name.getText().toString())) {
                if (et_basic_name.getText().toString().length() < 4) {
                    Toast.makeText(this, "用户名长度为4-20之间", Toast.LENGTH_SHORT).show();
                } else {
                    if (!MTools.isEmptyOrNull(et_basic_password.getText().toString())) {
                        // The password must be 6 to 10 characters long, both ends included. For
                        // example, 6 and 10 pass, while 5 and 11 fail.
                        if (et_basic_password.getText().toString().length() > 10 ||
                                et_basic_password.getText().toString().length() < 6) {
                            Toast.makeText(this, "密码长度为6-10之间", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!MTools.isEmptyOrNull(et_basic_confirm_password.getText().toString())) {
                                if (et_basic_password.getText().toString().equals(et_basic_confirm_password.getText().toString())) {
                                    if (!MTools.isEmptyOrNull(et_basic_email.getText().toString())) {
                                        if (!MTools.isEmptyOrNull(et_basic_phone.getText().toString())) {
                                            // The phone number must also pass MTools.isMobile. An
                                            // empty value and a rejected value both show the same
                                            // fill-in toast.
                                            if (MTools.isMobile(et_basic_phone.getText().toString())) {
                                                if (!MTools.isEmptyOrNull(et_basic_contact.getText().toString())) {
                                                    // The contact name must be 2 to 4 characters long,
                                                    // both ends included.
                                                    if (et_basic_contact.getText().toString().length() < 2 ||
                                                            et_basic_contact.getText().toString().length() > 4) {
                                                        Toast.makeText(this, "联系人长度为2-4位中文", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        if (!MTools.isEmptyOrNull(et_basic_contact_phone.getText().toString())) {
                                                            // The three area ids are checked from top to bottom,
                                                            // so the toast names the highest level that is still
                                                            // missing.
                                                            if (provinceId != null) {
                                                                if (cityId != null) {
                                                                    if (areaId != null) {
                                                                        if (!MTools.isEmptyOrNull(et_details_address.getText().toString())) {
                                                                            // Bank name and the field sent as openBankName each
                                                                            // need at least 4 characters, and both failures show
                                                                            // the same toast. The account holder's name needs at
                                                                            // least 2 characters.
                                                                            if (et_basic_bank.getText().toString().length() >= 4) {
                                                                                if (et_basic_bank_user.getText().toString().length() >= 4) {
                                                                                    if (et_basic_bank_open_users_name.getText().toString().length() >= 2) {
                                                                                        // The card number only needs at least 15 characters,
                                                                                        // so 15 passes and 14 fails. The contact phone is
                                                                                        // only checked for being non-empty.
                                                                                        if (et_basic_bank_card.getText().toString().length() >= 15) {
                                                                                            flag = true;
                                                                                        } else {
                                                                                            Toast.makeText(this, "银行卡长度为15-19位数字", Toast.LENGTH_SHORT).show();
                                                                                        }
                                                                                    } else {
                                                                                        Toast.makeText(this, "开户人姓名长度为2-20位中文", Toast.LENGTH_SHORT).show();
                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(this, "银行名称长度为4-20位中文", Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            } else {
                                                                                Toast.makeText(this, "银行名称长度为4-20位中文", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        } else {
                                                                            Toast.makeText(this, "请填写企业详细地址", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    } else {
                                                                        Toast.makeText(this, "请选择代理区", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } else {
                                                                    Toast.makeText(this, "请选择代理市", Toast.LENGTH_SHORT).show();
                                                                }
                                                            } else {
                                                                Toast.makeText(this, "请选择代理省", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(this, "请填写联系电话", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                } else {
                                                    Toast.makeText(this, "请填写联系人", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(this, "请填写电子邮箱", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "请填写确认登录密码", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, "请填写用户名", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any exception during the checks is logged and answered with a generic toast, and the
            // method then returns false.
            e.printStackTrace();
            Toast.makeText(this, "请确认信息", Toast.LENGTH_SHORT).show();
        }
        // Stays false unless the innermost branch, reached only after every check passes, set it
        // to true.
        return flag;
    }
	
	/**
	 * Lists area names for the dropdown. getItem returns the typed AreaInfo, so click handlers can
	 * read its id and name.
	 */
	class MyAdapter extends BaseAdapter {

		private Context context;
		private List<QueryAreaOut.AreaInfo> list;
		private LayoutInflater Inflater;

		MyAdapter(Context context, List<QueryAreaOut.AreaInfo> list) {
			this.context = context;
			this.list = list;
			Inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public QueryAreaOut.AreaInfo getItem(int item) {
			return list.get(item);
		}

		/**
		 * The row id is just the position; callers use getItem for the area's real id.
		 */
		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// New rows are inflated once and get a holder. Recycled rows reuse the holder stored
			// in their tag, which avoids a new findViewById call.
			if (convertView == null) {
				convertView = Inflater.inflate(R.layout.pop_item, null);
				holder = new ViewHolder();
				holder.text_item = (TextView) convertView.findViewById(R.id.tv1);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text_item.setText(list.get(position).name);
			// The tag is set again on every call. This is needed the first time, so that a later
			// recycled row can find its holder.
			convertView.setTag(holder);
			return convertView;
		}

		class ViewHolder {
			private TextView text_item;
		}

	}

}
