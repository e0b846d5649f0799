/*
 * Map screen for recommended shops that shows the device's position on a Baidu map and fetches the
 * channel's shop list. onCreate registers with the shared RemoteServiceManager, wires the ll1 row
 * to open RecommendShopAddActivity, sets up the map and a LocationClient, and sends one
 * queryChannelShopList request whose reply callBackListener keeps in listShopInfo. The location
 * client hands each fix to MyLocationListenner, which moves the my-location marker and centres the
 * map on the first one. The lifecycle overrides forward pause, resume and destroy to the MapView
 * and stop the location client.
 */
package velriro.com.clh_channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.channel.QueryChannelShopListIn;
import com.dorbebex.shopex.app.dto.channel.QueryChannelShopListOut;
import com.dorbebex.shopex.app.dto.channel.bean.ShopInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.component.CallBackListener;
import velriro.com.clh_channel.component.RemoteServiceManager;
import velriro.com.clh_channel.tool.Constant;

public class RecommendBusnissMapActivity extends BaseFlingRightActivity {

    /**
     * Assigned in initBaiduMap; onDestroy sets it back to null, which the location listener checks
     * before touching the map.
     */
    MapView mMapView;
    BaiduMap mBaiduMap;
    private LinearLayout ll1;
    Button requestLocButton;
    RemoteServiceManager remote;
    Gson gson;
    /**
     * Stays null until a reply with retStatus "1" carries at least one shop.
     */
    private List<ShopInfo> listShopInfo;
    RadioGroup.OnCheckedChangeListener radioButtonListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("推荐商家");
        setContentView(R.layout.recommend_bussnis_map);
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        bindView();
        bindListener();
        initBaiduMap();
        // Sent after the map is set up; the reply goes to callBackListener, which already exists
        // because field initializers run before onCreate.
        ShopList(remote);
    }

    private void bindView() {
        ll1 = (LinearLayout) findViewById(R.id.ll1);
    }

    private void bindListener() {
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentadd = new Intent(RecommendBusnissMapActivity.this, RecommendShopAddActivity.class).setPackage("velriro.com.clh_channel");
                startActivity(intentadd);
            }
        });
    }

    private void initBaiduMap() {
        requestLocButton = (Button) findViewById(R.id.btn_requestLoc);
        // initBaiduMap is called from onCreate; mMapView, mBaiduMap and mLocClient stay null until
        // it runs, and the null checks in the lifecycle methods and the listener allow for that.
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // Reads mBaiduMap when clicked; that field is set further down this method, and clicks
        // only arrive after onCreate returns, so it is assigned by then.
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // From NORMAL the listener applies FOLLOWING and then NORMAL again, so
                // mCurrentMode ends as NORMAL and each later click takes this same branch.
                switch (mCurrentMode) {
                    case NORMAL:
                        mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
                        mBaiduMap
                                .setMyLocationConfigeration(new MyLocationConfiguration(
                                        mCurrentMode, true, mCurrentMarker));
                        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
                        mBaiduMap
                                .setMyLocationConfigeration(new MyLocationConfiguration(
                                        mCurrentMode, true, mCurrentMarker));
                            break;
                    default:
                        break;
                }
            }
        };
        requestLocButton.setOnClickListener(btnClickListener);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(14));

        mLocClient = new LocationClient(this);
        // myListener is a field initialised at construction, so it already exists when registered
        // here.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // bd09ll gives Baidu latitude and longitude, the coordinates the map's location layer
        // takes, and the 5000 ms scan span asks for a new fix about every five seconds.
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
        mLocClient.setLocOption(option);
        // From here fixes reach myListener on the span set above until onDestroy stops the client.
        mLocClient.start();
    }

    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;

    /**
     * Asks for the shops of Constant.AccountId with pageSize and pageNumber of 0; the one-entry
     * map yields a single requestService call with token "1".
     */
    public void ShopList(RemoteServiceManager remote) {
        Map<String, Object> map = new HashMap<String, Object>();
        QueryChannelShopListIn queryChannelShopListIn = new QueryChannelShopListIn();
        queryChannelShopListIn.accountId = Constant.AccountId;
        queryChannelShopListIn.pageSize = 0;
        queryChannelShopListIn.pageNumber = 0;
        map.put("queryChannelShopList", queryChannelShopListIn);
        Set<Map.Entry<String, Object>> entries = map.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(this, key, "1",obj, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }

    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            // Parses the reply into QueryChannelShopListOut; status "0" shows retMsg as a long
            // toast, and a null result or any other status is only logged.
            QueryChannelShopListOut queryChannelShopListOut = gson.fromJson(message, QueryChannelShopListOut.class);
            if (null != queryChannelShopListOut) {
                if ("1".equals(queryChannelShopListOut.retStatus)) {
                    List<ShopInfo> list = queryChannelShopListOut.content;
                    // A non-empty list is kept in listShopInfo; the shops carry no position, so
                    // none is drawn on the map.
                    if (null != list && list.size() > 0) {
                        listShopInfo = list;
                    }
                } else if ("0".equals(queryChannelShopListOut.retStatus)) {
                    Toast.makeText(RecommendBusnissMapActivity.this, queryChannelShopListOut.retMsg, Toast.LENGTH_LONG).show();
                }
            }
            Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }
    };

    @Override
    public void onPause() {
        // The MapView is handed the activity's pause before the superclass call, and onResume
        // below does the same for resume, so the map follows the activity's state.
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Location updates stop before the map they feed is destroyed; an exception from any step
        // is only printed.
        try {
            if (mLocClient != null) {
                mLocClient.stop();
            }
            if (mBaiduMap != null) {
                mBaiduMap.setMyLocationEnabled(false);
            }
            if (mMapView != null) {
                mMapView.onDestroy();
                // Clearing the field makes onReceiveLocation return early for any fix delivered
                // after this point.
                mMapView = null;
            }
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Receives each fix from mLocClient and pushes it into the location layer of mBaiduMap.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes without a city are dropped; the address data requested in initBaiduMap is what
            // supplies the city.
            if (location == null || null == location.getCity()) {
                return;
            }
            if (mMapView == null) {
                return;
            }
            try {
                if (!TextUtils.isEmpty(location.getStreet())
                        && !"error".contains(location.getStreet())) {
                }
                // The fix's radius becomes the accuracy value and its latitude and longitude the
                // marker position.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);

                // isFirstLoc starts true and both flags are cleared here, so only the first
                // accepted fix, or one after isRequest is set, animates the map to that point;
                // later fixes move only the marker.
                if (isRequest || isFirstLoc) {
                    isRequest = false;
                    isFirstLoc = false;
                    LatLng ll = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                    mBaiduMap.animateMapStatus(u);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    boolean isFirstLoc = true;// 是否首次定位
    boolean isRequest = false;
}
