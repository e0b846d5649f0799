/*
 * Lets a registering agent pick a province, then a city, then an area, and passes the chosen area
 * id on to the next registration screen. Tapping the province or city label opens a drop-down
 * popup and sends an area query for the children of 0 or of the chosen province, and the shared
 * callback loads each successful reply into the popup's list. Choosing a city sends one more query
 * whose reply also fills the area grid, and tapping a grid cell sets the area id. The three ids
 * are shared state: opening the province list clears all three, picking a city clears the area,
 * and Next proceeds only once all three are set.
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
import android.widget.GridView;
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
import velriro.com.clh_channel.adapter.AreaGridViewAdapter;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;

public class RegisterAreaActivity extends BaseFlingRightActivity {
    public static final String tag = RegisterAreaActivity.class.getSimpleName();

    private Button bt_next;
    private TextView tv_employee_apply, tv_agent_province, tv_agent_city;
    private PopupWindow popupWindow;
    private ListView popListView;
    private View popLoadingView;
    private GridView gv;

    MyAdapter popItemAdapter;
    AreaGridViewAdapter gvAdapter;
    private List<QueryAreaOut.AreaInfo> list;
    RemoteServiceManager remote;
    private Gson gson;


    /**
     * Ids chosen so far, where null means not chosen yet. isValidateLoginInfo tests them from
     * province down to area, and the reply callback compares cityId with the reply token to tell
     * the area reply apart from list replies.
     */
    Long provinceId = null, cityId = null, areaId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.register);
        setContentView(R.layout.register_select_place);

        gson = new Gson();
        remote = RemoteServiceManager.getInstance();
        // Registration for replies and the service binding are undone as a pair in onDestroy.
        remote.registerRequestReceiver(this);
        remote.bindService(this);

        bindView();
        bindListener();

        tv_employee_apply = (TextView) findViewById(R.id.tv_employee_apply);
        tv_employee_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens RegisterEmployeeActivity directly, without any area choice.
                Intent intent = new Intent(RegisterAreaActivity.this, RegisterEmployeeActivity.class).setPackage("velriro.com.clh_channel");
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void bindView() {
        bt_next = (Button) findViewById(R.id.bt_next);
        tv_agent_province = (TextView) findViewById(R.id.tv_agent_province);
        tv_agent_city = (TextView) findViewById(R.id.tv_agent_city);
        gv = (GridView) findViewById(R.id.gv);
    }

    private void bindListener() {
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When any level is missing, isValidateLoginInfo has already shown a toast naming
                // the first missing one, so nothing else happens here.
                if (isValidateLoginInfo()) {
                    RegisterIn registerIn = new RegisterIn();
                    // Only the area id travels on, wrapped in a RegisterIn under the extra key
                    // "areaId"; the province and city serve only to narrow the choice.
                    registerIn.agentAreaId = areaId;

                    Intent intent = new Intent(RegisterAreaActivity.this, RegisterBasicActivity.class).setPackage("velriro.com.clh_channel");
                    intent.putExtra("areaId", registerIn);
                    startActivity(intent);
                }
            }
        });

        tv_agent_province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow((TextView) view);
                // Parent id 0 requests the top-level list. All three ids are cleared and the grid
                // is hidden, so an earlier city and area cannot survive a new province choice.
                AreaServices(remote, 0L);
                provinceId = null;
                cityId = null;
                areaId = null;
                gv.setVisibility(View.GONE);
                tv_agent_city.setText("选择代理区域");


            }
        });

        tv_agent_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A city list needs the province id as its parent; without one, no query is sent
                // and no popup opens.
                if (provinceId != null) {
                    AreaServices(remote, provinceId);
                    showPopupWindow((TextView) view);
                } else {
                    Toast.makeText(RegisterAreaActivity.this, "请先选择代理省", Toast.LENGTH_SHORT).show();
                }

            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen area id is read by grid position from the grid's own adapter.
                areaId = ((QueryAreaOut.AreaInfo) gvAdapter.getItem(position)).id;
            }

        });
    }


    /**
     * Sends one "queryArea" request for the children of parentId; the reply arrives in
     * callBackListener with parentId as its token.
     */
    public void AreaServices(RemoteServiceManager remote, Long parentId) {
        Map<String, Object> map = new HashMap<String, Object>();

        QueryAreaIn queryAreaIn = new QueryAreaIn();
        queryAreaIn.parentId = parentId;
        Log.e(tag, "queryAreaIn.parentId   " + queryAreaIn.parentId);
        map.put("queryArea", queryAreaIn);

        // The single-entry map is walked so its key becomes the service name. The token is the
        // parent id as text, for example "0" for provinces or "12" for a province with id 12. An
        // encoding failure is only logged.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(this, key, String.valueOf(parentId), obj, callBackListener);
            } catch (UnsupportedEncodingException e1) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e1.printStackTrace();
            }
        }

    }

    //请求回调接口
    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            // Every reply, whatever its service or token, goes through this one parser and first
            // refreshes the popup list.
            QueryAreaOut qo = gson.fromJson(message, QueryAreaOut.class);
            if (qo != null) {
                if ("1".equals(qo.retStatus)) {

                    list = qo.areaInfos;
                    // An empty or missing list keeps the previous popup adapter, but the loading
                    // view is still hidden. For example, with province 12 and city 34 chosen, a
                    // reply with token "34" resets the popup list and fills the grid, while a
                    // reply with token "12" from reopening the city list only updates the popup.
                    if (list != null && list.size() > 0) {
                        popItemAdapter = new MyAdapter(RegisterAreaActivity.this, list);
                        popListView.setAdapter(popItemAdapter);
                    }
                    popLoadingView.setVisibility(View.GONE);


                    // the reply to the chosen city's query (token: the city id) fills the area grid
                    if (cityId != null && String.valueOf(cityId).equals(token)) {

                        list = qo.areaInfos;
                        if (list != null && list.size() > 0) {
                            gvAdapter = new AreaGridViewAdapter(RegisterAreaActivity.this, list);
                            gv.setAdapter(gvAdapter);
                            gv.setVisibility(View.VISIBLE);
                        }
                    }


                } else if (!"1".equals(qo.retStatus)) {
                    Toast.makeText(RegisterAreaActivity.this, qo.retMsg, Toast.LENGTH_LONG).show();
                    popupWindow.dismiss();
                }
            }
            Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
            // A failed request also closes the popup, so the user can tap the label again to
            // resend the query.
            popupWindow.dismiss();
            Toast.makeText(RegisterAreaActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Checks run from the widest level to the narrowest, so the toast names the first level still
     * missing. Any exception returns false with a general toast.
     */
    private boolean isValidateLoginInfo() {
        try {

            if (provinceId != null) {
                if (cityId != null) {
                    if (areaId != null) {
                        return true;
                    } else {
                        Toast.makeText(this, "请选择代理区", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    Toast.makeText(this, "请选择代理市", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(this, "请选择代理省", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "请确认代理信息", Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * Each call builds a fresh popup and replaces popupWindow, popListView and popLoadingView, so
     * the callback always writes into the most recently opened popup. Its loading view stays
     * visible until a successful reply hides it.
     */
    private void showPopupWindow(final TextView textView) {

        try {
            View popView = LayoutInflater.from(this).inflate(R.layout.pop_window_list, null);
            // The popup is as wide as the tapped label, and its height wraps the list.
            popupWindow = new PopupWindow(popView, textView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popListView = (ListView) popView.findViewById(R.id.list_view);
            popLoadingView = popView.findViewById(R.id.include_loading);
            popLoadingView.setVisibility(View.VISIBLE);

            // The background drawable, together with the outside-touchable and focusable settings,
            // lets a tap outside the popup or the back key dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            popupWindow.showAsDropDown(textView);
            if (popListView != null) {
                popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        // The textView that opened the popup decides which id is set, so one
                        // listener serves both levels. popItemAdapter is read at tap time and
                        // holds the list from the latest successful non-empty reply.
                        textView.setText(popItemAdapter.getItem(position).name);

                        switch (textView.getId()) {
                            case R.id.tv_agent_province:
                                provinceId = popItemAdapter.getItem(position).id;
                                break;
                            case R.id.tv_agent_city:
                                cityId = popItemAdapter.getItem(position).id;
                                areaId = null;
                                // Picking a city fires the area query; its reply, answering
                                // cityId, also fills and shows the grid.
                                AreaServices(remote, cityId);
                                break;
                            default:
                                break;
                        }

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registration and service binding made in onCreate before the
        // activity itself is destroyed.
        remote.unRegisterRequestReceiver(this);
        remote.unBindService(this);
        super.onDestroy();
    }


    /**
     * Shows the names from one reply's AreaInfo list in the popup. getItem returns the typed
     * AreaInfo, so callers read id and name without a cast.
     */
    class MyAdapter extends BaseAdapter {

        private Context context;
        private List<QueryAreaOut.AreaInfo> list;
        private LayoutInflater Inflater;

        MyAdapter(Context context, List<QueryAreaOut.AreaInfo> list) {
            this.context = context;
            this.list = list;
            this.Inflater = LayoutInflater.from(this.context);
        }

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
            // The row position doubles as the item id; real area ids come from getItem.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled. The ViewHolder kept as the view's tag
            // saves a findViewById each time a row is reused.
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


}
