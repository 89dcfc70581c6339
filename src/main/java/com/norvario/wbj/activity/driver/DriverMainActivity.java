/*
 * Hosts the driver's main screen: three tab fragments share one frame, and a location timer runs
 * for each active order vehicle and reports the driver's position. onCreate initialises push,
 * registers a receiver for position broadcasts, loads the user, builds the views, fetches the
 * driver's active order vehicles and starts a timer for each one. Timers live in locationMap,
 * keyed by order vehicle id. A retCode 1 push creates or replaces a timer, and a retCode 2 push
 * stops one. Closing monitoring for a company stops its order's timer, and logout stops them all.
 * Each location fix is posted as a heartbeat with the user's id and token.
 */
package com.norvario.wbj.activity.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.Manifest;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.CooperateCompanyAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.FinishOrderPushMessage;
import com.norvario.wbj.bean.LocationTimer;
import com.norvario.wbj.bean.OrderVehicle;
import com.norvario.wbj.bean.RequestPositionPushMsg;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.bean.Version;
import com.norvario.wbj.utils.DemoHelper;
import com.norvario.wbj.utils.ExampleUtil;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.DownloadUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.widget.BadgeView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverMainActivity extends BaseActivity implements View.OnClickListener {
    // for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
    /**
     * Action the receiver filters on; MessageReceiver parses only intents that carry this action.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.norvario.wbj.REQUEST_POSITION_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    /**
     * Extra whose JSON payload onReceive parses; KEY_TITLE and KEY_MESSAGE are not read in this
     * class.
     */
    public static final String KEY_EXTRAS = "extras";

    // 定义FragmentManager对象管理器
    private FragmentManager fragmentManager;
    // 消息的控件
    private LinearLayout main_linear_msg;
    // 我的控件
    private LinearLayout main_linear_user;

    /**
     * Container that setTabSelection adds each tab fragment into.
     */
    private FrameLayout main_new_frame;

    private LinearLayout main_linear_home;

    // 消息的tab图片
    private ImageView main_imageview_msg;
    // 我的page上的imageview
    private ImageView main_imageview_user;
    // 定位的tab图片
    private ImageView main_imageview_home;

    // 消息的tab文字
    private TextView main_txtview_msg;
    // 我的page上的TextView
    private TextView main_txtview_user;
    // 定位的tab文字
    private TextView main_txtview_home;
    // 消息Fragment
    private MessageFragment messageFragment;
    // 我的Fragment
    private MyFragment myFragment;

    private HomeFragment homeFragment;

    /**
     * Selected and normal tab text colours; both stay 0 until initView loads them from resources.
     */
    private int main_txtColor_sel = 0;

    private int main_txtColor_nol = 0;

    /**
     * Title text that onClick rewrites to match the chosen tab.
     */
    private TextView titleTv;

    /**
     * Title-bar button that opens PositionMessageActivity.
     */
    private ImageButton msgImg;

    /**
     * Read once in onCreate. initData reads its id and token, so it must be non-null there, while
     * sendHeartBeat skips posting when it is null.
     */
    private User user;

    /**
     * Maps company id to the order vehicle fetched in initData, so a later order for the same
     * company replaces the earlier one. Used only to find which timer to stop when monitoring for
     * that company is closed.
     */
    private Map<String,OrderVehicle> companyOrderMap = new HashMap<String, OrderVehicle>();
    /**
     * Maps order vehicle id to its running timer. createTimer replaces an entry and deleteTimer
     * removes one, while clearAllTimer stops every timer but keeps the entries.
     */
    private Map<String,LocationTimer> locationMap = new HashMap<String, LocationTimer>();
    /**
     * Static, so it outlives this activity. Invoked on every push with retCode 1 or 2, before the
     * timer change.
     */
    private static OnOrderVehicleRefreshListener onOrderVehicleRefreshListener;
    public interface OnOrderVehicleRefreshListener{
        void onDataRefresh();
    }

    /**
     * Static badge assigned both by addRedDot and by the DemoHelper callback, so it refers to
     * whichever badge was created last.
     */
    private static BadgeView msgBadge;
    /**
     * The order matters: user must be loaded before initView, because initView calls initData,
     * which reads the user's id and token.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_driver);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(getApplicationContext());
        // The returned key is discarded.
        ExampleUtil.getAppKey(getApplicationContext());
        registerMessageReceiver();
        user = MyApplication.getInstance().getUser_2();
        initView();
        setOnClickEvent();
        setImmersiveBar();
    }

    /**
     * 初始化view
     */
    private void initView() {
        main_new_frame = (FrameLayout) findViewById(R.id.main_new_frame);
        main_linear_home = (LinearLayout) findViewById(R.id.main_linear_home);
        main_linear_msg = (LinearLayout) findViewById(R.id.main_linear_msg);
        main_linear_user = (LinearLayout) findViewById(R.id.main_linear_my);
        main_imageview_home = (ImageView) findViewById(R.id.main_imageview_home);
        main_imageview_msg = (ImageView) findViewById(R.id.main_imageview_msg);
        main_imageview_user = (ImageView) findViewById(R.id.main_imageview_my);
        main_txtview_home = (TextView) findViewById(R.id.main_txtview_home);
        main_txtview_msg = (TextView) findViewById(R.id.main_txtview_msg);
        main_txtview_user = (TextView) findViewById(R.id.main_txtview_my);
        // Starts an asynchronous version check that may put a badge on the "my" tab icon.
        addRedDot(main_imageview_user);
        // fragmentManager and both colours must be set before setTabSelection(0), because
        // clearSelection and the transaction use them.
        fragmentManager = getSupportFragmentManager();
        main_txtColor_nol = this.getBaseContext().getResources().getColor(R.color.system_text);
        main_txtColor_sel = this.getBaseContext().getResources().getColor(R.color.system);
        titleTv = (TextView) findViewById(R.id.id_tv_title);
        // Shows the home tab first; the title text is left as the layout defines it until a tab is
        // clicked.
        setTabSelection(0);
        msgImg = (ImageButton) findViewById(R.id.btn_title_msg);
        msgImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, PositionMessageActivity.class));
            }
        });

        initData();
        // When DemoHelper fires this callback, a badge with blank text is placed on the message
        // tab icon.
        DemoHelper.setDisplayRedDotCallBack(new DemoHelper.DisplayRedDotCallBack() {
            @Override
            public void onCallBack() {
                msgBadge = new BadgeView(mContext, main_imageview_msg);
                msgBadge.setText(" ");
                msgBadge.setTextSize(getResources().getDimension(
                        R.dimen.lls_text_size));
                msgBadge.show();
            }
        });
    }
    /**
     * Stops every timer without removing its entry, so a later createTimer or deleteTimer for the
     * same id calls stopTimer on it again.
     */
    private void clearAllTimer() {
        if(locationMap != null) {
            for(String orderId : locationMap.keySet()) {
                locationMap.get(orderId).stopTimer();
                Log.e("TAG", "删除定时器订单" + orderId);
            }
        }
    }

    /**
     * Posts an empty request to CHECKVERSION. On ret 0 it takes the first Version in "result",
     * compares it with the installed versionName parsed as a double, and on any difference either
     * starts a forced download or toasts the content, then badges imgView.
     */
    private void addRedDot(final ImageView imgView){
        HashMap<String, Object> map=new HashMap<String,Object>();
        HttpUtil.post(mContext, ActionURL.CHECKVERSION, map, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                JSONObject object=new JSONObject(content);
                int ret=object.optInt("ret");
                switch (ret) {
                    case 0:
                        Gson gson=new Gson();
                        List<Version> versions=gson.fromJson(object.optString("result"), new TypeToken<List<Version>>(){}.getType());
                        if(versions!=null && versions.size()>0){
                            Version version=versions.get(0);
                            PackageManager pm = mContext.getPackageManager();
                            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
                            // The != comparison flags any difference, older or newer. For example,
                            // server 1.2 against installed "1.1" gives a badge. A versionName that
                            // is not a plain number makes parseDouble throw out of onSuccess.
                            if(version.getVersion()!=Double.parseDouble(pi.versionName)){
                                if(version.is_force()){
                                    DownloadUtil.downloadAPK(mContext,version.getContent(),version.getUrl());
                                }else{
                                    showInfoToast(version.getContent());
                                }
                                msgBadge = new BadgeView(mContext, imgView);
                                msgBadge.setText(" ");
                                msgBadge.setTextSize(getResources().getDimension(
                                        R.dimen.lls_text_size));
                                msgBadge.show();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Posts the user id, token and positionStatus 1 to ORDERVEHICLE. On ret 0, each returned order
     * vehicle is indexed by company and gets a timer with its own period.
     */
    private void initData(){
        HashMap<String,Object> requestMap = new HashMap<String, Object>();
        requestMap.put("userId", user.getUser_id());
        requestMap.put("token", user.getToken());
        requestMap.put("positionStatus", 1);
        HttpUtil.post(mContext, ActionURL.ORDERVEHICLE,requestMap,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) throws Exception {
                        YYResponseData responseData=YYResponseData.parseJsonString(content);
                        if(responseData.getRet()==0){
                            List<OrderVehicle> orderVehicleInfos=responseData.parseData("result", new TypeToken<List<OrderVehicle>>(){});
                            for(OrderVehicle orderVehicle : orderVehicleInfos) {
                                companyOrderMap.put(orderVehicle.getCompany_id(), orderVehicle);
                                // Duplicate order vehicle ids are harmless, because createTimer
                                // stops the previous timer for that id.
                                createTimer(mContext, orderVehicle.getOrder_vehicle_id(), orderVehicle.getPeriod());
                            }
                        }
                    }
                });

        // Registered on the adapter's static listener slot. An unknown company id is ignored, and
        // a known one stops and removes the timer of the order stored for that company.
        CooperateCompanyAdapter.setOnCloseMonitorListener(new CooperateCompanyAdapter.OnCloseMonitorListener() {
            @Override
            public void onCloseMonitorSuccess(String companyId) {
                if(companyOrderMap.get(companyId) != null) {
                    deleteTimer(companyOrderMap.get(companyId).getOrder_vehicle_id());
                }
            }
        });
    }

    /**
     * Stops any existing timer for this id first, so only one timer runs per order vehicle. For
     * example, a retCode 1 push for an order already fetched at startup replaces the startup timer
     * rather than adding a second one.
     */
    private void createTimer(Context context, String orderVehicleId, int period) {
        Log.e("TAG", "创建定时器订单" + orderVehicleId);
        if(locationMap.get(orderVehicleId) != null) {
            locationMap.get(orderVehicleId).stopTimer();
        }
        // The timer is built with the activity's mContext, not the context argument.
        LocationTimer locationTimer = new LocationTimer(mContext, orderVehicleId, period);
        locationTimer.setOnLocationCallBack(new LocationTimer.OnLocationCallBack() {
            @Override
            public void onLocationSuccess(String orderVehicleId, AMapLocation amapLocation) {
                // Every location fix from this timer turns into one heartbeat post for its order
                // vehicle.
                sendHeartBeat(orderVehicleId, amapLocation);
            }
        });
        locationMap.put(orderVehicleId, locationTimer);
    }

    /**
     * Does nothing for ids without a timer, so repeated end pushes for the same order are
     * harmless.
     */
    private void deleteTimer(String orderVehicleId) {
        if(locationMap.get(orderVehicleId) != null) {
            locationMap.get(orderVehicleId).stopTimer();
            Log.e("TAG", "删除定时器订单" + orderVehicleId);
            locationMap.remove(orderVehicleId);
        }
    }

    /**
     * Latitude and longitude are sent as decimal strings together with the fix's address. A result
     * other than ret 0 is ignored, and no retry happens.
     */
    private void sendHeartBeat(String orderVehicleId, final AMapLocation amapLocation) {
        String lat = String.valueOf(amapLocation.getLatitude());
        String lng = String.valueOf(amapLocation.getLongitude());

        if(user != null) {
            HashMap<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("orderVehicleId", orderVehicleId);
            requestMap.put("address", amapLocation.getAddress());
            requestMap.put("latitude", lat);
            requestMap.put("longitude", lng);
            requestMap.put("userId", user.getUser_id());
            requestMap.put("token", user.getToken());

            HttpUtil.post(mContext, ActionURL.HEART_BEAT, requestMap, new HttpResponseHandler() {
                @Override
                public void onSuccess(String content) throws Exception {
                    YYResponseData responseData = YYResponseData.parseJsonString(content);
                    if (responseData.getRet() == 0) {
                        Log.e("TAG", "POST DATA SUCCESS----------------------");
                    }
                }
            });
        }
    }

    //for receive customer msg from jpush server
    public class MessageReceiver extends BroadcastReceiver {
        /**
         * Concatenates every value of the extras JSON in key order and parses the result as one
         * JSON object. For example, extras {"k":"{\"retCode\":2,...}"} yields the inner object. If
         * there are two keys, the joined text fails to parse and lands in the catch below.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String extras = intent.getStringExtra(KEY_EXTRAS);
                try {
                    JSONObject json = new JSONObject(extras);
                    Iterator<String> it = json.keys();
                    StringBuilder sb = new StringBuilder();
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append(json.optString(myKey));
                    }
                    if(!ExampleUtil.isEmpty(sb.toString())){
                        JSONObject object = new JSONObject(sb.toString());
                        // A missing retCode reads as 0, which matches no case, so the message is
                        // dropped.
                        int retCode = object.optInt("retCode");
                        switch (retCode) {
                            // 起始定位推送消息
                            case 1:
                                // Start-positioning push: toast its message, let the registered
                                // screen refresh, then start a timer with the pushed id and
                                // period.
                                RequestPositionPushMsg requestPositionPushMsg = JsonUtil.fromJson(sb.toString(), RequestPositionPushMsg.class);
                                showInfoToast(requestPositionPushMsg.getMessage());
                                // 提醒定位消息
                                if(onOrderVehicleRefreshListener !=null){
                                    onOrderVehicleRefreshListener.onDataRefresh();
                                }
                                createTimer(mContext, requestPositionPushMsg.getOrderVehicleId(), requestPositionPushMsg.getPeriod());

                                break;
                            // 业务结束定位推送消息
                            case 2:
                                // End-of-business push: toast, refresh, then stop and remove that
                                // order vehicle's timer.
                                FinishOrderPushMessage finishOrderPushMessage = JsonUtil.fromJson(sb.toString(), FinishOrderPushMessage.class);
                                showInfoToast(finishOrderPushMessage.getMessage());
                                // 提醒定位消息
                                if(onOrderVehicleRefreshListener !=null){
                                    onOrderVehicleRefreshListener.onDataRefresh();
                                }
                                deleteTimer(finishOrderPushMessage.getOrderVehicleId());
                                break;

                        }
                    }
                } catch (JSONException e) {
                    // Malformed payloads are only printed; no timer changes.
                    e.printStackTrace();
                }
            }
        }
    }

    //register receiver
    public void registerMessageReceiver() {
        // Registered at high priority. Only senders holding the JPUSH_MESSAGE permission can reach
        // it, and onDestroy must unregister it.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    @Override
    protected void onDestroy() {
        // Only the receiver is released here; timers in locationMap are stopped only by
        // deleteTimer, a retCode 2 push or logout.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * 清空图片 和文字
     *
     * @param index
     */
    private void clearSelection(int index) {
        // Resets all three tabs to normal, then highlights the given index. An index outside 0–2
        // leaves every tab normal.
        main_imageview_home.setImageResource(R.drawable.position_normal);
        main_txtview_home.setTextColor(main_txtColor_nol);
        main_imageview_msg.setImageResource(R.drawable.communication_normal);
        main_txtview_msg.setTextColor(main_txtColor_nol);
        main_imageview_user.setImageResource(R.drawable.user_normal);
        main_txtview_user.setTextColor(main_txtColor_nol);
        if (index == 0) {
            main_imageview_home.setImageResource(R.drawable.position_press);
            main_txtview_home.setTextColor(main_txtColor_sel);
        }
        if (index == 1) {
            main_imageview_msg.setImageResource(R.drawable.communication_press);
            main_txtview_msg.setTextColor(main_txtColor_sel);
        }
        if (index == 2) {
            main_imageview_user.setImageResource(R.drawable.user_press);
            main_txtview_user.setTextColor(main_txtColor_sel);
        }
    }

    // 将Fragment隐藏
    private void hideFragments(FragmentTransaction transaction) {
        // Hides every fragment created so far, so only the one shown or added below is visible
        // after commit.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
    }

    /**
     * 添加button的点击事件
     */
    private void setOnClickEvent() {
        main_linear_home.setOnClickListener(this);
        main_linear_msg.setOnClickListener(this);
        main_linear_user.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps each tab layout to its title and index; other ids are ignored.
        switch (v.getId()) {
            case R.id.main_linear_home:
                titleTv.setText("定位");
                setTabSelection(0);
                break;
            case R.id.main_linear_msg:
                titleTv.setText("消息");
                setTabSelection(1);
                break;
            case R.id.main_linear_my:
                titleTv.setText("我的");
                setTabSelection(2);
                break;

            default:
                break;
        }
    }

    /**
     * Fragments are created lazily on first selection and then reused through hide and show, so
     * each one keeps its state across tab switches.
     */
    public void setTabSelection(int index) {
        clearSelection(index);
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.main_new_frame, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                break;
            case 1:
                if (messageFragment == null) {
                    messageFragment = new MessageFragment();
                    transaction.add(R.id.main_new_frame, messageFragment);
                } else {
                    transaction.show(messageFragment);
                }
                break;
            case 2:
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    transaction.add(R.id.main_new_frame, myFragment);
                } else {
                    transaction.show(myFragment);
                }
                // Re-registered every time tab 2 is selected, after the fragment exists; a
                // successful logout stops all timers.
                myFragment.setOnLogoutCallBack(new MyFragment.OnLogoutCallBack() {
                    @Override
                    public void onLogoutSuccess() {
                        clearAllTimer();
                    }
                });
                break;
        }
        // All hide, add and show steps apply together in one commit.
        transaction.commit();
    }

    /**
     * Static slot: a new listener replaces the previous one, and passing null disables the refresh
     * calls.
     */
    public static void setOnOrderVehicleRefreshListener(OnOrderVehicleRefreshListener listener){
        onOrderVehicleRefreshListener = listener;
    }
}
