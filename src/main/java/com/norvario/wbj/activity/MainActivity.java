/*
 * Home screen for company users: a two-page pager whose grids are filled with module icons sent by
 * the server, each icon's view id derived from the module's sort number so that onClick can open
 * the matching screen. onCreate inflates both pages, then initView asks for the module list, which
 * GetModuleHandler lays out. loadUserInfo runs in initView and again on every onResume; it shows
 * the cached company or fetches it. A broadcast receiver, registered in onCreate and unregistered
 * in onDestroy, turns push messages with retCode 3 into a toast and a call to the static
 * vehicle-refresh callback.
 */
package com.norvario.wbj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.NetUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.Manifest;
import com.norvario.wbj.R;
import com.norvario.wbj.activity.dartCar.DartCarListActivity;
import com.norvario.wbj.activity.driver.DriverMainActivity;
import com.norvario.wbj.activity.logisticsSoftware.LogisticsManageActivity;
import com.norvario.wbj.activity.marketing.MarketingMainActivity;
import com.norvario.wbj.activity.member.MemberManageActivity;
import com.norvario.wbj.activity.message.MessageActivity;
import com.norvario.wbj.activity.myescort.MyescortActivity;
import com.norvario.wbj.activity.order.OrderActivity;
import com.norvario.wbj.activity.route.RouteActivity;
import com.norvario.wbj.activity.setting.SettingActivity;
import com.norvario.wbj.activity.statistics.StatisticsActivity;
import com.norvario.wbj.activity.vehicle.VehicleHomeActivity;
import com.norvario.wbj.adapter.ViewPagerAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.LogisticsSystemCompany;
import com.norvario.wbj.bean.ModulePermission;
import com.norvario.wbj.bean.ToggleMonitorPushMessage;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.bean.Version;
import com.norvario.wbj.response.ResponseModuleList;
import com.norvario.wbj.utils.CompanyUtil;
import com.norvario.wbj.utils.DemoHelper;
import com.norvario.wbj.utils.ExampleUtil;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.DownloadUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.view.RoundedImageView;
import com.norvario.wbj.view.badge.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set true in onResume and false in onPause. It is public static, so it can be read without a
     * reference to this activity.
     */
    public static boolean isForeground = false;
    /**
     * The receiver's filter matches only this action, and registration requires the sender to hold
     * the JPUSH_MESSAGE permission, so a broadcast needs both to reach onReceive.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.norvario.wbj.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    /**
     * The receiver reads only this key, and its value must be a JSON object string.
     */
    public static final String KEY_EXTRAS = "extras";
    /**
     * Created hidden by GetModuleHandler when a module with sort 4 arrives. It is shown by the
     * red-dot callback in initView and hidden again when that icon is tapped. It stays null until
     * the module list loads, which is why every use checks for null.
     */
    public static BadgeView msgBadge;
    /**
     * Assigned in addRedDot only when the server reports a version newer than the installed one,
     * and bound to the sort-11 icon.
     */
    public static BadgeView versionBadge;

    /**
     * Static holder called by MessageReceiver on a retCode 3 push. Nothing in this class clears
     * it, so it stays set until the setter is called again.
     */
    private static OnRefreshVehicleCallBack onRefreshVehicleCallBack;

    View mainView;
    View mainViewRight;
    private ViewPagerAdapter adapter;
    private ViewPager mViewPager;
    private List<View> viewList;
    private ArrayList<View> dots;

    // 当前的位置
    private int oldPosition = 0;
    /**
     * Mirrors the selected pager index and is written only in onPageSelected.
     */
    private int currentItem;

    private MessageReceiver mMessageReceiver;

    private MyApplication app;
    private User user;

    private TextView userName_tv;
    @ViewInject(R.id.user_img)
    private RoundedImageView iv_user;
    private GridLayout gridLayout;
    private GridLayout gridLayoutRight;
    /**
     * Base for module icon ids, where id = 50000 + sort; for example, sort 3 gives 50003, which
     * onClick maps to OrderActivity. Changing this value means changing every case label in
     * onClick.
     */
    private final int IMG_START_ID = 50000;

    /**
     * Replaces any previously registered callback; passing null disables the refresh on retCode 3
     * pushes.
     */
    public static void setOnRefreshVehicleCallBack(OnRefreshVehicleCallBack onRefreshVehicleCallBack) {
        MainActivity.onRefreshVehicleCallBack = onRefreshVehicleCallBack;
    }

    public interface OnRefreshVehicleCallBack {
        void onRefreshCallBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);
        // Binds the @ViewInject field iv_user. It must run after setContentView so the view can be
        // found, and before initView, whose loadUserInfo call loads the logo into it.
        ViewUtils.inject(this);
        setIndexImmersiveBar();

        // Push SDK setup runs before the receiver is registered, so pushes forwarded by the app's
        // broadcast can reach it.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(getApplicationContext());
        ExampleUtil.getAppKey(getApplicationContext());

        // One indicator per page, in the same order as viewList: index 0 is the left page and
        // index 1 the right page.
        dots = new ArrayList<View>();
        dots.add(findViewById(R.id.dot_1));
        dots.add(findViewById(R.id.dot_2));

        LayoutInflater inflater = this.getLayoutInflater();
        // Both pages are inflated without a parent so the pager can hold them. They must exist
        // before initView, which looks up the grid layouts inside them.
        mainView = inflater.inflate(R.layout.activity_main, null);
        mainViewRight = inflater.inflate(R.layout.activity_main_right, null);

        // initView must run here, after inflation and before the pages are added; otherwise its
        // grid lookups on mainView and mainViewRight would fail.
        initView();
        registerMessageReceiver();
        adapter = new ViewPagerAdapter();
        // Pages go into the list the adapter returns. The order fixes page 0 as the first six
        // modules and page 1 as the rest.
        viewList = adapter.getViewList();
        viewList.add(mainView);
        viewList.add(mainViewRight);
        mViewPager = (ViewPager) findViewById(R.id.vp);
        mViewPager.setAdapter(adapter);
        // Initial indicator state matches page 0, which the pager shows first.
        dots.get(0).setBackgroundResource(R.drawable.icon_index_focus);
        dots.get(1).setBackgroundResource(R.drawable.icon_index_focus2);
        // 监听事件
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // The previously selected dot is dimmed before the new one is highlighted; for
                // example, swiping from page 0 to page 1 dims dot 0 and lights dot 1. oldPosition
                // then remembers 1 for the next swipe back.
                dots.get(oldPosition).setBackgroundResource(R.drawable.icon_index_focus2);

                dots.get(position).setBackgroundResource(R.drawable.icon_index_focus);

                oldPosition = position;
                currentItem = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Asks the server for an image of the given type only when the cached qrcode equals the empty
     * string. If the result is "[]", null is cached; otherwise the first entry's image_src is
     * prefixed with ActionURL.URL and cached. loadUserInfo calls it with type "3".
     */
    private void judgeHasImg(String type) {
        String qrcode = MyApplication.getInstance().getQrcode();
        if ("".equals(qrcode)) {
            User user = MyApplication.getInstance().getUser_2();
            if (null != user) {
                HashMap<String, Object> paramMap = new HashMap<String, Object>();
                paramMap.put("userId", user.getUser_id());
                paramMap.put("companyId", user.getCompany_id());
                paramMap.put("token", user.getToken());
                paramMap.put("imageType", type);
                HttpUtil.post(mContext, ActionURL.DETAILIMG, paramMap, new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) throws Exception {
                        JSONObject jsonObject = new JSONObject(content);
                        String result = jsonObject.optString("result");
                        // The raw result text is compared with "[]" to detect an empty array
                        // before indexing into it.
                        if ("[]".equals(result)) {
                            MyApplication.getInstance().setQrcode(null);
                        } else {
                            // Only element 0 of the result array is used; any further images are
                            // ignored.
                            String url = new JSONObject(content).optJSONArray("result").getJSONObject(0).getString("image_src");
                            String qrUrl = ActionURL.URL + url;
                            MyApplication.getInstance().setQrcode(qrUrl);
                        }
                    }
                });
            }
        }
    }

    // 退出环信操作
    public void clearUser() {
        // The local user and the "users" preference are cleared before the chat logout starts, and
        // the logout callbacks do nothing, so local state is gone whatever the logout outcome.
        app.setUser(null);
        app.getPreferencesConfig().setString("users", "");
        EMClient.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * Finds the name view and both grids, hooks the message red-dot callback, loads the header
     * info, then routes drivers away or builds the module request parameters.
     */
    private void initView() {
        userName_tv = (TextView) findViewById(R.id.userName_tv);
        gridLayout = (GridLayout) mainView.findViewById(R.id.grid_layout);
        gridLayoutRight = (GridLayout) mainViewRight.findViewById(R.id.grid_layout_right);

        // The callback may fire before the module list has produced the sort-4 icon, so the badge
        // is only updated when it already exists.
        DemoHelper.setDisplayRedDotCallBack(new DemoHelper.DisplayRedDotCallBack() {

            @Override
            public void onCallBack() {
                if (msgBadge != null) {
                    msgBadge.setBadgeNumber(-1);
                }
            }
        });

        // 鉴权信息
        loadUserInfo();

        // Reads the user again after loadUserInfo so the branch below sees the latest login state.
        user = MyApplication.getInstance().getUser_2();

        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        if (user != null) {
            // A driver is sent to DriverMainActivity, and the module request below still goes out,
            // with an empty parameter map.
            if (user.getType().equals("driver")) {
                // 司机
                Intent intent = new Intent(mContext, DriverMainActivity.class);
                startActivity(intent);
            } else {
                String userId = user.getUser_id();
                String companyId = user.getCompany_id();
                String token = user.getToken();
                requestMap.put("userId", userId);
                requestMap.put("companyId", companyId);
                requestMap.put("token", token);
            }
        }
        // Sent for every case, including no user. The response is handled by GetModuleHandler,
        // which fills both grids.
        HttpUtil.post(mContext, ActionURL.INDEXMODULE, requestMap, new GetModuleHandler());
    }

    /**
     * Asks the server for the latest version and marks imgView with a badge when it is newer than
     * the installed versionName. A forced update starts a download; otherwise the version text is
     * shown as a toast. The badge is added in both cases.
     */
    private void addRedDot(final ImageView imgView) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        HttpUtil.post(mContext, ActionURL.CHECKVERSION, map, new HttpResponseHandler() {

            @Override
            public void onSuccess(String content) throws Exception {
                JSONObject object = new JSONObject(content);
                int ret = object.optInt("ret");
                // Only ret 0 is acted on; any other code leaves the icon without a badge.
                switch (ret) {
                    case 0:
                        Gson gson = new Gson();
                        List<Version> versions = gson.fromJson(object.optString("result"), new TypeToken<List<Version>>() {
                        }.getType());
                        if (versions != null && versions.size() > 0) {
                            Version version = versions.get(0);
                            PackageManager pm = mContext.getPackageManager();// 获得PackageManager对象
                            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
                            // Both versions are compared as doubles; for example, a server version
                            // of 1.3 against an installed "1.2" is newer and triggers the update
                            // path, while an equal value does nothing.
                            if (version.getVersion() > Double.parseDouble(pi.versionName)) {
                                if (version.is_force()) {
                                    DownloadUtil.downloadAPK(mContext, version.getContent(), version.getUrl());
                                } else {
                                    BaseActivity.showInfoToast(version.getContent());
                                }
                                versionBadge = new BadgeView(mContext);
                                versionBadge.bindTarget(imgView);
                                versionBadge.setBadgeNumber(-1).setBadgeTextSize(4, true).setBadgeGravity(Gravity.TOP | Gravity.END).setGravityOffset(4, 4, true);
                            }
                        }
                        break;
                }
            }

        });
    }

    /**
     * Icon ids follow IMG_START_ID + sort, so each case here corresponds to one module sort from 1
     * to 12.
     */
    @Override
    public void onClick(View v) {

        // Uses the field that loadUserInfo refreshes on each onResume. Tapping any icon without a
        // user opens the login screen instead.
        if (user == null) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }

        Intent intent;
        switch (v.getId()) {
            case 50001:
                intent = new Intent(mContext, MyescortActivity.class);
                startActivity(intent);
                break;
            case 50002:
                intent = new Intent(mContext, RouteActivity.class);
                startActivity(intent);
                break;
            case 50003:
                intent = new Intent(mContext, OrderActivity.class);
                startActivity(intent);
                break;
            case 50004:
                intent = new Intent(mContext, MessageActivity.class);
                startActivity(intent);
                // Opening messages hides the message badge until the red-dot callback shows it
                // again.
                if (msgBadge != null) {
                    msgBadge.hide(false);
                }
                break;
            case 50005:
                intent = new Intent(mContext, MemberManageActivity.class);
                startActivity(intent);
                break;
            case 50006:
                intent = new Intent(mContext, StatisticsActivity.class);
                startActivity(intent);
                break;
            case 50007:
                intent = new Intent(mContext, VehicleHomeActivity.class);
                startActivity(intent);
                break;

            case 50008:
                intent = new Intent(mContext, LogisticsManageActivity.class);
                startActivity(intent);
                break;

            case 50009:
                intent = new Intent(mContext, MarketingMainActivity.class);
                startActivity(intent);
                break;
            case 50010:
                intent = new Intent(mContext, DartCarListActivity.class);
                startActivity(intent);
                break;
            case 50011:
                intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
                break;
            case 50012:
                intent = new Intent(mContext, MiniProActivity.class);
                startActivity(intent);
                break;

            // Ids without a case, such as a sort above 12, do nothing on tap.
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // The flag is raised before super.onResume, so it is already true while the rest of resume
        // runs.
        isForeground = true;
        super.onResume();
        // Reloaded on each resume so a company or login change made on another screen shows in the
        // header.
        loadUserInfo();

    }

    /**
     * Fills the header from the cached Company when there is one. Without it, this method requests
     * the company detail (shown by GetDetailHandler), the type-3 image, and the logistics system
     * company if that is not cached. Without a user, only the app name is shown.
     */
    private void loadUserInfo() {
        app = MyApplication.getInstance();
        user = app.getUser_2();
        if (user != null) {
            // 显示鉴权信息
            final Company company = MyApplication.getInstance().getCompany();
            if (company != null) {
                String cName = company.getName();
                String logoURL = company.getLogo();
                if (!TextUtils.isEmpty(logoURL)) {
                    String imgURL = ActionURL.URL + logoURL;
                    // The logo is loaded only when a path exists; if loading fails, Picasso shows
                    // the default user icon.
                    Picasso.with(this).load(imgURL).error(R.drawable.icon_index_user).fit().centerCrop().into(iv_user);
                }
                // An empty company name falls back to the app name, so the header is never blank.
                if (!TextUtils.isEmpty(cName)) {
                    userName_tv.setText(cName);
                } else {
                    userName_tv.setText(getResources().getString(R.string.app_name));
                }

            } else {
                String companyId = user.getCompany_id();
                String userId = user.getUser_id();
                String token = user.getToken();
                HashMap<String, Object> paramMap = new HashMap<>();
                paramMap.put("companyId", companyId);
                paramMap.put("userId", userId);
                paramMap.put("token", token);
                // Once this response is cached through setCompany, later calls take the cached
                // branch above and skip these requests.
                HttpUtil.post(mContext, ActionURL.COMPANYDETAIL, paramMap, new GetDetailHandler());
                judgeHasImg("3");
                LogisticsSystemCompany system = MyApplication.getInstance().getLogisticsSystemCompany();
                // The system company is fetched only once; after it is cached, this request is
                // skipped on later resumes.
                if (system == null) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("companyId", user.getCompany_id());
                    map.put("userId", user.getUser_id());
                    map.put("token", user.getToken());
                    HttpUtil.post(mContext, ActionURL.GETSYSCOMPANY, map, new HttpResponseHandler() {

                        @Override
                        public void onSuccess(String content) throws Exception {
                            YYResponseData responseData = YYResponseData.parseJsonString(content);
                            switch (responseData.getRet()) {
                                case 0:
                                    LogisticsSystemCompany logisticsSystemCompany = responseData.parseData("result",
                                            new TypeToken<LogisticsSystemCompany>() {
                                            });
                                    // A ret of 0 with an unparsable result leaves the cache empty,
                                    // so the request is repeated on the next call that reaches
                                    // this branch.
                                    if (logisticsSystemCompany != null) {
                                        MyApplication.getInstance().setLogisticsSystemCompany(logisticsSystemCompany);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }

            }

        } else {
            // With no logged-in user, the header shows only the app name and the logo is left as
            // it is.
            userName_tv.setText(getResources().getString(R.string.app_name));
        }
    }

    @Override
    protected void onPause() {
        // The flag is cleared before super.onPause.
        isForeground = false;
        super.onPause();
    }

    /*
     * 退出应用软件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key event is passed to the inherited exit method, whose return value decides
        // whether the event counts as handled.
        return exit(keyCode, event);
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 places this receiver early in the delivery order for ordered broadcasts of
        // this action.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // The permission argument limits delivery to senders holding JPUSH_MESSAGE; there is no
        // handler, so onReceive runs on the main thread.
        registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the receiver lives exactly as long as this
        // activity instance.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Inner class, so it can reach the static callback and the activity. It acts only on pushes
     * whose decoded payload has retCode 3.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {

                String extras = intent.getStringExtra(KEY_EXTRAS);
                try {
                    JSONObject json = new JSONObject(extras);
                    Iterator<String> it = json.keys();
                    // The values of all keys in the extras are concatenated and the result is
                    // parsed as JSON. For example, extras
                    // {"data":"{\"retCode\":3,\"message\":\"x\"}"} yield
                    // {"retCode":3,"message":"x"}. With several keys, the joined text is parsed as
                    // one string, and a JSONException goes to the catch.
                    StringBuilder sb = new StringBuilder();
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append(json.optString(myKey));
                    }
                    if (!ExampleUtil.isEmpty(sb.toString())) {
                        JSONObject messageObject = new JSONObject(sb.toString());
                        int retCode = messageObject.optInt("retCode");
                        // Only retCode 3 shows a toast and triggers the vehicle refresh; every
                        // other code is ignored.
                        switch (retCode) {
                            case 3:
                                ToggleMonitorPushMessage toggleMonitorPushMessage = JsonUtil.fromJson(sb.toString(),
                                        ToggleMonitorPushMessage.class);
                                BaseActivity.showInfoToast(toggleMonitorPushMessage.getMessage());
                                // The callback is optional, so the toast still appears when no
                                // screen has registered for refreshes.
                                if (onRefreshVehicleCallBack != null) {
                                    onRefreshVehicleCallBack.onRefreshCallBack();
                                }
                                break;
                            default:
                                break;

                        }
                    }

                } catch (JSONException e) {
                    // Malformed payloads are only logged, so a bad push never reaches the toast or
                    // the callback.
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * 获取公司信息
     */
    private class GetDetailHandler extends HttpResponseHandler {

        /**
         * On ret 0, parses the company, caches it in the application so later loadUserInfo calls
         * take the cached branch, then shows its logo and name. Unlike loadUserInfo, it builds the
         * logo URL without checking for an empty path.
         */
        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject jsonObject = new JSONObject(content);
            int ret = jsonObject.optInt("ret");
            switch (ret) {
                case 0:
                    Company company = CompanyUtil.parseCompany(content);
                    MyApplication.getInstance().setCompany(company);
                    // 显示鉴权信息
                    String cName = company.getName();
                    String logoURL = company.getLogo();
                    String imgURL = ActionURL.URL + logoURL;
                    Picasso.with(mContext).load(imgURL).error(R.drawable.icon_index_user).fit().centerCrop().into(iv_user);
                    if (!TextUtils.isEmpty(cName)) {
                        userName_tv.setText(cName);
                    } else {
                        userName_tv.setText(getResources().getString(R.string.app_name));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lays out one square icon per module: the first six go on the left page and the rest on the
     * right page, two per row. For example, with 8 modules, items 0 to 5 fill rows 0 to 2 on the
     * left, and items 6 and 7 take row 0, columns 0 and 1, on the right. An empty list or a
     * non-zero ret leaves both grids empty.
     */
    private class GetModuleHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            ResponseModuleList response = JsonUtil.fromJson(content, ResponseModuleList.class);
            switch (response.getRet()) {
                case 0:
                    List<ModulePermission> list = response.getResult();
                    if (list != null && list.size() > 0) {
                        // Only the left grid is checked for null; the right grid is used without a
                        // check once the left page is full.
                        if (gridLayout != null) {
                            int tenWidth = mContext.getResources().getDimensionPixelSize(R.dimen.ten);
                            int i = 0;
                            GridLayout.Spec rowSpec;
                            GridLayout.Spec colSpec;
                            // 前6个模块放在左页，其余放在右页
                            boolean isLeft = true;
                            for (ModulePermission modulePermission : list) {

                                // i counts positions within the current page, so i / 2 is the row
                                // and i % 2 the column; for example, i = 3 gives row 1, column 1.
                                int row = i / 2;
                                int col = i % 2;
                                rowSpec = GridLayout.spec(row);
                                colSpec = GridLayout.spec(col);
                                GridLayout.LayoutParams img_lp = new GridLayout.LayoutParams(rowSpec, colSpec);
                                int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                                // Each icon is 35% of the screen width on both sides; for example,
                                // a 1080-pixel-wide screen gives 378 by 378 pixels, with the ten
                                // dimension as the horizontal margin and half of it as the
                                // vertical margin.
                                img_lp.width = (int) (screenWidth * 0.35);
                                img_lp.height = (int) (screenWidth * 0.35);
                                img_lp.setMargins(tenWidth, tenWidth / 2, tenWidth, tenWidth / 2);

                                ImageView imgView = new ImageView(mContext);

                                // The id ties the icon to its onClick case; two modules with the
                                // same sort would get the same id.
                                imgView.setId(IMG_START_ID + modulePermission.getSort());
                                imgView.setOnClickListener(MainActivity.this);
                                // Sort 10 takes icon_index_menu11 and sort 11 takes
                                // icon_index_menu10; any sort outside 1 to 12 gets no image, but
                                // its view is still added and clickable.
                                switch (modulePermission.getSort()) {
                                    case 1:
                                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_index_menu1);
                                        imgView.setImageDrawable(drawable);

                                        break;
                                    case 2:
                                        drawable = mContext.getResources().getDrawable(R.drawable.icon_index_menu2);
                                        imgView.setImageDrawable(drawable);
                                        break;
                                    case 3:
                                        drawable = mContext.getResources().getDrawable(R.drawable.icon_index_menu3);
                                        imgView.setImageDrawable(drawable);
                                        break;
                                    case 4:
                                        drawable = mContext.getResources().getDrawable(R.drawable.icon_index_menu4);
                                        imgView.setImageDrawable(drawable);

                                        break;
                                    case 5:
                                        drawable = mContext.getResources().getDrawable(R.drawable.icon_index_menu5);
                                        imgView.setImageDrawable(drawable);

                                        break;
                                    case 6:
                                        drawable = mContext.getResources().getDrawable(R.drawable.icon_index_menu6);
                                        imgView.setImageDrawable(drawable);

                                        break;
                                    case 7:
                                        drawable = mContext.getResources().getDrawable(R.drawable.icon_index_menu7);
                                        imgView.setImageDrawable(drawable);

                                        break;
                                    case 8:
                                        drawable = mContext.getResources().getDrawable(R.drawable.icon_index_menu8);
                                        imgView.setImageDrawable(drawable);

                                        break;
                                    case 9:
                                        drawable = mContext.getResources().getDrawable(R.drawable.icon_index_menu9);
                                        imgView.setImageDrawable(drawable);
                                        break;

                                    case 10:
                                        drawable = mContext.getResources().getDrawable(R.drawable.icon_index_menu11);
                                        imgView.setImageDrawable(drawable);

                                        break;
                                    case 11:
                                        drawable = mContext.getResources().getDrawable(R.drawable.icon_index_menu10);
                                        imgView.setImageDrawable(drawable);

                                        break;
                                    case 12:
                                        drawable = mContext.getResources().getDrawable(R.drawable.icon_index_menu12);
                                        imgView.setImageDrawable(drawable);

                                        break;

                                    default:
                                        break;
                                }
                                if (isLeft) {
                                    gridLayout.addView(imgView, img_lp);
                                } else {
                                    gridLayoutRight.addView(imgView, img_lp);
                                }

                                // The sort-4 icon is the message module; its badge starts hidden
                                // and is later revealed by the red-dot callback set in initView.
                                if (modulePermission.getSort() == 4) {
                                    msgBadge = new BadgeView(mContext);
                                    msgBadge.bindTarget(imgView).setBadgeNumber(-1).setBadgeTextSize(4, true).setBadgeGravity(Gravity.TOP | Gravity.END)
                                            .setGravityOffset(4, 4, true).hide(false);
                                }
                                // The version check starts only when a sort-11 module is present,
                                // and its badge is attached to that icon.
                                if (modulePermission.getSort() == 11) {
                                    addRedDot(imgView);
                                }
                                i++;
                                // After six icons, layout switches to the right page for good and
                                // i restarts at 0, so the right page begins at row 0. There is no
                                // third page, so every module after the sixth goes to the right
                                // grid.
                                if (i == 6) {
                                    i = 0;
                                    isLeft = false;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reacts to chat connection loss. Error 207 is left without action, error 206 logs out locally
     * after a toast, and any other error logs in again when the network is up.
     */
    private class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int error) {
            // The work is posted to the UI thread because it shows toasts and writes the user
            // field that onClick reads.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (error == 207) {
                        // 帐号已被移除
                    } else if (error == 206) {
                        // 帐号在其他设备登录
                        BaseActivity.showInfoToast("该帐号在异地登录，请检查密码是否泄漏");
                        // After the warning toast, local login data is cleared so the next tap on
                        // a module goes to the login screen.
                        clearUser();

                    } else {
                        // No reconnect is tried without a network, and nothing is retried later
                        // from here.
                        if (NetUtils.hasNetwork(MainActivity.this)) {
                            user = MyApplication.getInstance().getUser_2();
                            if (user != null) {
                                // Logs in with the stored chat account; on success, conversations
                                // are reloaded, and on failure the error message is shown as a
                                // toast.
                                EMClient.getInstance().login(user.getHx_account(), "YOUR_HX_PASSWORD", new EMCallBack() {

                                    @Override
                                    public void onSuccess() {
                                        BaseActivity.showSuccessToast("环信登录成功");
                                        EMClient.getInstance().chatManager().loadAllConversations();
                                    }

                                    @Override
                                    public void onProgress(int progress, String status) {
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        BaseActivity.showErrorToast("环信登录失败" + msg);
                                    }
                                });
                            }
                        }

                    }

                }
            });
        }
    }
}
