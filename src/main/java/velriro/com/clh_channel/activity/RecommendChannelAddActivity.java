/*
 * Provides a form where the logged-in account recommends a new channel partner: the user picks
 * province, city and district from lists loaded through the remote queryArea service, fills in
 * company and contact fields, and submits them to the recommendChannel service. Each area view
 * sends its query first and then opens a popup, and the shared callBackListener fills that popup's
 * list when the reply arrives. The three selected ids form a chain, so a level opens only after
 * its parent is chosen, and changing a parent clears the levels below it. Submission is validated
 * first, and the same callback re-enables the button or closes the screen.
 */
package velriro.com.clh_channel.activity;

import android.content.Context;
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
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.RecommendChannelIn;
import com.dorbebex.shopex.app.dto.channel.RecommendChannelOut;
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
import velriro.com.clh_channel.tool.Tools;

//推荐渠道添加界面
public class RecommendChannelAddActivity extends BaseFlingRightActivity {

    /**
     * Province, city and district views work both as display labels and as triggers that open the
     * area popup. Each view's id decides which selected id the popup updates.
     */
    private TextView tv_channel_province, tv_channel_city, tv_channel_area;
    private EditText et_recommend_channel_unit_name, et_recommend_channel_id_card, et_recommend_channel_person_name, et_recommend_channel_person_id_card, et_recommend_channel_contact, et_recommend_channel_contact_way, et_recommend_channel_emails;
    private Button bt_channel_employee_no, bt_channel_employee_yes;
    /**
     * A null id means the level has not been chosen. City and district are reset to null whenever
     * a higher level changes, so a non-null districtIde always belongs to the current city and
     * province.
     */
    private Long provinceIde = null, cityIde = null, areaIde = null;
    /**
     * These popup fields are reassigned on every showPopupWindow call, so they always point at the
     * most recently opened popup. The queryArea reply writes into exactly those views.
     */
    private PopupWindow popupWindow;
    private ListView popListView;
    /**
     * Holds the area list from the latest successful queryArea reply. It is also the backing list
     * of the adapter built from that reply.
     */
    private List<QueryAreaOut.AreaInfo> list;
    /**
     * Replaced only when a queryArea reply carries a non-empty list. Item clicks read the chosen
     * name and id from whichever adapter is current.
     */
    MyAdapter popItemAdapter;
    /**
     * Stays 0 when no login info is available, and is then sent as "0" in the recommendation
     * request.
     */
    long accountId;
    private View popLoadingView;

    RemoteServiceManager remote;
    Gson gson;
    LoginOut loginOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this activity as a request receiver and binds the service before any click can
        // call requestService. onDestroy undoes both steps.
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("添加渠道");
        setContentView(R.layout.recommend_channel_add);

        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        bindView();
        bindListener();

        // Tools.GetLoginOut is called once for the null check and again for the value. If it
        // returns null, loginOut stays null and accountId keeps its default.
        if (Tools.GetLoginOut() != null) {
            loginOut = Tools.GetLoginOut();
            accountId = loginOut.accountId;
        }
    }

    private void bindView() {
        tv_channel_province = (TextView) findViewById(R.id.tv_channel_province);//省
        tv_channel_city = (TextView) findViewById(R.id.tv_channel_city);//市
        tv_channel_area = (TextView) findViewById(R.id.tv_channel_area);//区
        et_recommend_channel_unit_name = (EditText) findViewById(R.id.et_recommend_channel_unit_name);//单位名称
        et_recommend_channel_id_card = (EditText) findViewById(R.id.et_recommend_channel_id_card);//营业执照编号
        et_recommend_channel_person_name = (EditText) findViewById(R.id.et_recommend_channel_person_name);//渠道商姓名
        et_recommend_channel_person_id_card = (EditText) findViewById(R.id.et_recommend_channel_person_id_card);//渠道商身份证号

        et_recommend_channel_contact = (EditText) findViewById(R.id.et_recommend_channel_contact);//联系人姓名
        et_recommend_channel_contact_way = (EditText) findViewById(R.id.et_recommend_channel_contact_way);//联系电话
        et_recommend_channel_emails = (EditText) findViewById(R.id.et_recommend_channel_emails);//邮箱地址
        bt_channel_employee_yes = (Button) findViewById(R.id.bt_channel_employee_yes);//确定
        bt_channel_employee_no = (Button) findViewById(R.id.bt_channel_employee_no);//取消

    }

    //添加监听
    private void bindListener() {
        // Parent id 0 asks for the top-level list, which is the provinces. The request is sent
        // before the popup is created, and the popup stays in its loading state until the reply
        // hides that state.
        tv_channel_province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AreaServices(remote, 0L);
                showPopupWindow(tv_channel_province);
            }
        });
        tv_channel_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A city list needs the chosen province as its parent id. Without one, only a hint
                // is shown and no request is made.
                if (provinceIde != null) {
                    AreaServices(remote, provinceIde);
                    showPopupWindow(tv_channel_city);
                } else {
                    Toast.makeText(RecommendChannelAddActivity.this, "请先选择代理省", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_channel_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Province is checked before city so the hint names the highest missing level. For
                // example, with nothing chosen the user is asked for the province, not the city.
                if (provinceIde != null) {
                    if (cityIde != null) {
                        AreaServices(remote, cityIde);
                        showPopupWindow(tv_channel_area);
                    } else {
                        Toast.makeText(RecommendChannelAddActivity.this, "请先选择代理市", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RecommendChannelAddActivity.this, "请先选择代理省", Toast.LENGTH_SHORT).show();
                }
            }
        });

        bt_channel_employee_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidateSuccessInfo()) {
                    // Disabling the button blocks duplicate submissions while a request is in
                    // flight. It is enabled again when a recommendChannel reply parses to a
                    // non-null object or the request fails.
                    bt_channel_employee_yes.setEnabled(false);
                    recommendChannel(remote);
                }
            }
        });

        // Cancel simply closes the screen; nothing entered in the form is kept.
        bt_channel_employee_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    //推荐渠道
    private void recommendChannel(RemoteServiceManager remote) {
        // The map always holds a single entry, so the loop sends exactly one request named
        // "recommendChannel" with token "1". The reply is routed to callBackListener under that
        // name.
        Map<String, Object> map = new HashMap<String, Object>();
        RecommendChannelIn ri = new RecommendChannelIn();
        ri.accountId = String.valueOf(accountId);
        // String.valueOf on a null Long would give "null". This only runs after validation has
        // confirmed that a district was chosen.
        ri.areaId = String.valueOf(areaIde);
        // String.valueOf on the Editable gives its current text. Empty fields cannot reach this
        // point, because validation rejects them first.
        ri.companyName = String.valueOf(et_recommend_channel_unit_name.getText());
        ri.businessLicenseCode = String.valueOf(et_recommend_channel_id_card.getText());
        ri.legalPersonName = String.valueOf(et_recommend_channel_person_name.getText());
        ri.idCard = String.valueOf(et_recommend_channel_person_id_card.getText());
        ri.contactName = String.valueOf(et_recommend_channel_contact.getText());//联系人
        ri.contactPhone = String.valueOf(et_recommend_channel_contact_way.getText());//联系电话
        ri.email = String.valueOf(et_recommend_channel_emails.getText());//邮箱地址

        Log.e(tag, "RecommendChannelIn.accountId   " + ri.accountId);
        map.put("recommendChannel", ri);

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                // If the encoding exception is thrown, it is only logged. No failure callback is
                // invoked in that case, so the confirm button disabled by the caller stays
                // disabled.
                remote.requestService(this, key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e1) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e1.printStackTrace();
            }
        }
    }

    //查询省市区
    public void AreaServices(RemoteServiceManager remote, Long parentId) {
        // Like recommendChannel, this wraps one request in a single-entry map keyed "queryArea".
        // The parentId picks the level: 0 for provinces, a province id for cities, and a city id
        // for districts.
        Map<String, Object> map = new HashMap<String, Object>();
        QueryAreaIn queryAreaIn = new QueryAreaIn();
        queryAreaIn.parentId = parentId;
        Log.e(tag, "queryAreaIn.parentId   " + queryAreaIn.parentId);
        map.put("queryArea", queryAreaIn);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(this, key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e1) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e1.printStackTrace();
            }
        }
    }

    /*验证输入的资料是否有效*/
    private boolean isValidateSuccessInfo() {
        // The checks run in form order, and the first failing one shows its own toast, so only one
        // message appears per press. flag becomes true only when every check passes.
        boolean flag = false;
        try {
            if (provinceIde != null) {//省
                if (cityIde != null) {//市
                    if (areaIde != null) {//县、区
                        if (!MTools.isEmptyOrNull(et_recommend_channel_unit_name.getText().toString())) {//单位名称
                            if (!MTools.isEmptyOrNull(et_recommend_channel_id_card.getText().toString())) {//营业执照编号
                                if (!MTools.isEmptyOrNull(et_recommend_channel_person_name.getText().toString())) {//渠道商姓名
                                    if (!MTools.isEmptyOrNull(et_recommend_channel_person_id_card.getText().toString())) {//渠道商身份证号码
                                                // The personal ID must be exactly 18 characters
                                                // before MTools.isCard is consulted. For example, a
                                                // 15-character number is rejected here with the
                                                // first "correct ID" message, while an 18-character
                                                // one that isCard rejects gets the second message.
                                                if (et_recommend_channel_person_id_card.getText().length() == 18) {//身份证号码是18位数
                                                if (MTools.isCard(et_recommend_channel_person_id_card.getText().toString())) {
                                                    if (!MTools.isEmptyOrNull(et_recommend_channel_contact.getText().toString())) {//联系人姓名
                                                        if (!MTools.isEmptyOrNull(et_recommend_channel_contact_way.getText().toString())) {//联系电话
                                                            // The phone check only compares lengths:
                                                            // "1380013800" has 10 characters and is rejected,
                                                            // while any 11 characters pass.
                                                            if (et_recommend_channel_contact_way.getText().length() == 11) {//手机号码11位
                                                                flag = true;
                                                            } else {

                                                                Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(this, "请输入正确身份证号码", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(this, "请输入正确身份证号", Toast.LENGTH_SHORT).show();
                                            }
                                    } else {
                                        Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(this, "请输入渠道商姓名", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "请输入营业执照编号", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "请输入单位名称", Toast.LENGTH_SHORT).show();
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
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "请确认信息", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    //显示PopupWindow
    private void showPopupWindow(final TextView textView) {
        try {
            // A fresh popup and view tree are built on every click, and the new list and loading
            // views replace the fields used by the callback. The popup's width matches the tapped
            // view, and its height wraps the list.
            View view = LayoutInflater.from(this).inflate(R.layout.pop_window_list, null);
            popupWindow = new PopupWindow(view, textView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);//宽和高
            popListView = (ListView) view.findViewById(R.id.list_view);
            popLoadingView = view.findViewById(R.id.include_loading);
            // The loading view stays visible until the queryArea reply or failure hides it.
            popLoadingView.setVisibility(View.VISIBLE);
            // 设置背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置外部是否可以点击
            popupWindow.setOutsideTouchable(true);
            //获取焦点
            popupWindow.setFocusable(true);
            //显示位置
            popupWindow.showAsDropDown(textView);
            // The listener is attached to the new list right away, but the list has no adapter
            // until the queryArea reply sets one. Until then, the popup shows only the loading
            // view.
            if (popListView != null) {
                popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        // The chosen name is copied into the tapped view, and its id is then
                        // stored according to which view opened the popup.
                        textView.setText(popItemAdapter.getItem(position).name);

                        switch (textView.getId()) {
                            case R.id.tv_channel_province:
                                // Choosing a province invalidates both lower levels. Their ids are
                                // cleared and their labels go back to the placeholder, so a stale
                                // city or district cannot be submitted.
                                provinceIde = popItemAdapter.getItem(position).id;
                                cityIde = null;
                                areaIde = null;
                                tv_channel_city.setText("请选择...");
                                tv_channel_area.setText("请选择...");
                                break;
                            case R.id.tv_channel_city:
                                // Choosing a city keeps the province but clears the district, for
                                // the same reason.
                                cityIde = popItemAdapter.getItem(position).id;
                                areaIde = null;
                                tv_channel_area.setText("请选择...");
                                break;
                            case R.id.tv_channel_area:
                                areaIde = popItemAdapter.getItem(position).id;
                                AreaServices(remote, areaIde);
                                break;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*popupWindow 的Adapter*/
    class MyAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own reference to the list it was given. A later reply creates a
         * new adapter rather than changing this one.
         */
        private Context context;
        private List<QueryAreaOut.AreaInfo> list;

        MyAdapter(Context context, List<QueryAreaOut.AreaInfo> list) {
            this.context = context;
            this.list = list;
            Inflater = LayoutInflater.from(this.context);
        }

        private LayoutInflater Inflater;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public QueryAreaOut.AreaInfo getItem(int item) {
            return list.get(item);
        }

        @Override
        public long getItemId(int id) {
            // The item id is simply the row position.
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and its holder created only when no old
            // view is passed in. The holder is stored as the view's tag on every call, so a
            // recycled view always carries one.
            if (convertView == null) {
                convertView = Inflater.inflate(R.layout.pop_item, null);
                holder = new ViewHolder();
                holder.text_item = (TextView) convertView.findViewById(R.id.tv1);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text_item.setText(list.get(position).name);
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            private TextView text_item;

        }
    }

    //回调通知
    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            //构造省，市，区对象
            if ("queryArea".equals(service_name)) {
                // If the message does not parse into an object, nothing happens: the popup stays
                // open and keeps showing its loading view.
                QueryAreaOut qo = gson.fromJson(message, QueryAreaOut.class);
                if (qo != null) {
                    if ("1".equals(qo.retStatus)) {
                        list = qo.areaInfos;
                        // An empty or missing list leaves the previous adapter in place but still
                        // hides the loading view. A status other than "1" shows the server message
                        // and closes the popup.
                        if (list != null && list.size() > 0) {
                            popItemAdapter = new MyAdapter(RecommendChannelAddActivity.this, list);
                            popListView.setAdapter(popItemAdapter);
                        }
                        popLoadingView.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(RecommendChannelAddActivity.this, qo.retMsg, Toast.LENGTH_LONG).show();
                        popupWindow.dismiss();
                    }
                }
                Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
            }
            //推荐渠道结果
            if ("recommendChannel".equals(service_name)) {
                // The button is re-enabled only after a parsed reply. A status of "1" shows the
                // server message and closes the screen, "2" is passed to MTools.retStatus, and any
                // other status shows the message so the user can correct the form.
                RecommendChannelOut ro = gson.fromJson(message, RecommendChannelOut.class);
                if (ro != null) {
                    bt_channel_employee_yes.setEnabled(true);
                    if ("1".equals(ro.retStatus)) {
                        Toast.makeText(RecommendChannelAddActivity.this, ro.retMsg, Toast.LENGTH_LONG).show();
                        finish();
                    } else if ("2".equals(ro.retStatus)) {
                        //退出登录
                        MTools.retStatus(gson, ro.retMsg, RecommendChannelAddActivity.this);
                    } else {
                        Toast.makeText(RecommendChannelAddActivity.this, ro.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
            }
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // A failed recommendChannel frees the confirm button for a retry. Any other failed
            // service is treated as an area query and hides the popup's loading view, if a popup
            // has been opened. In every case, a network-error toast is shown.
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
            if ("recommendChannel".equals(service_name)) {
                bt_channel_employee_yes.setEnabled(true);
            } else if (popLoadingView != null) {
                popLoadingView.setVisibility(View.GONE);
            }
            toastShort("网络异常，请稍后重试");
        }
    };

    @Override
    protected void onDestroy() {
        // The service manager is released before super.onDestroy, matching the registration and
        // binding in onCreate.
        if (remote != null) {
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
        super.onDestroy();
    }
}
