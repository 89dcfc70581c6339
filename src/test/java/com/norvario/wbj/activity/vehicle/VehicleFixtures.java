/*
 * Static helpers for the vehicle and driver tests. Some call the server through TestSupport.post
 * the way the app does, and others read text off list views. Calls that must succeed pass through
 * ok, which fails the test and shows the whole response when ret is not 0. registerDriver first
 * looks up a vehicle type, then reads the new entry back from myVehicles; requestPosition reads
 * the new order back from monitor. rows and row skip adapter items whose data is null, and rows,
 * row and shownRow all flatten a row view's text with texts.
 */
package com.norvario.wbj.activity.vehicle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.activity.LoginActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * 车辆和司机测试共用：像 app 那样向服务器注册熟车、请求定位、上报位置，读列表行上的文字
 */
public final class VehicleFixtures {

    /**
     * No instances; every member is static.
     */
    private VehicleFixtures() {
    }

    /** 从登录页登录（登录页把用户ID设为推送别名），返回 app 接着打开首页的 Intent */
    public static Intent logIn(String mobile, String password) {
        // Starts the way the launcher would (MAIN action, LAUNCHER category) before the
        // credentials are typed in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((EditText) login.findViewById(R.id.phone_edt)).setText(mobile);
        ((EditText) login.findViewById(R.id.pass_edt)).setText(password);
        login.findViewById(R.id.login_txt).performClick();
        // Login runs in the background. The helper polls until a start is queued, then consumes it
        // so the caller can build the next activity from the returned intent.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** 公司账号 boss 为手机号 mobile 的司机注册熟车（第一个车型，密码 drv123），返回熟车的 driver_vehicle_id */
    public static String registerDriver(User boss, String mobile, String vehicleNumber) throws Exception {
        // Index 0 is the first type in the server's list.
        return registerDriver(boss, mobile, vehicleNumber, 0);
    }

    /** 同上，车型是车型列表的第 typeIndex 个 */
    public static String registerDriver(User boss, String mobile, String vehicleNumber, int typeIndex) throws Exception {
        // An index past the end of the type list throws from the JSON array instead of failing an
        // assertion.
        String typeId = TestSupport.post(ActionURL.TODAYTYPE, "userId", boss.getUser_id(), "token", boss.getToken())
                .getAsJsonArray("result").get(typeIndex).getAsJsonObject().get("motorcycle_type_id").getAsString();
        // The password and name are fixed, so tests can later log in as the driver with "drv123".
        ok(TestSupport.post(ActionURL.REGISTER_VEHICLE, "userId", boss.getUser_id(), "token", boss.getToken(),
                "companyId", boss.getCompany_id(), "mobile", mobile, "password", "drv123", "name", "张师傅",
                "vehicleNumber", vehicleNumber, "motorcycleTypeId", typeId, "length", "9.6"));
        // The id comes from entry 0, so this relies on the list putting the newest vehicle first;
        // a second registration moves the earlier one to index 1.
        return myVehicles(boss).get(0).getAsJsonObject().get("driver_vehicle_id").getAsString();
    }

    public static JsonArray myVehicles(User boss) throws Exception {
        return ok(TestSupport.post(ActionURL.MYVEHICLE_LIST, "userId", boss.getUser_id(), "token", boss.getToken(),
                "companyId", boss.getCompany_id())).getAsJsonArray("result");
    }

    /** 请求定位，返回新的订单车辆（定位中列表的第一个） */
    public static JsonObject requestPosition(User boss, String driverVehicleId, int period) throws Exception {
        // The period is sent as text, for example "10". The new order is then read from the first
        // entry of the locating list (positionStatus 1).
        ok(TestSupport.post(ActionURL.REQUEST_POSITION, "userId", boss.getUser_id(), "token", boss.getToken(),
                "companyId", boss.getCompany_id(), "driverVehicleId", driverVehicleId, "period", String.valueOf(period)));
        return monitor(boss, 1).get(0).getAsJsonObject();
    }

    /** 订单监控：positionStatus 1 定位中，2 未定位 */
    public static JsonArray monitor(User boss, int positionStatus) throws Exception {
        return ok(TestSupport.post(ActionURL.ORDER_MONITOR, "userId", boss.getUser_id(), "token", boss.getToken(),
                "companyId", boss.getCompany_id(), "positionStatus", String.valueOf(positionStatus)))
                .getAsJsonArray("result");
    }

    /**
     * Not wrapped in ok, because callers check rejection messages as well as success.
     */
    public static JsonObject heartBeat(User driver, String orderVehicleId, double lat, double lng, String address) throws Exception {
        return TestSupport.post(ActionURL.HEART_BEAT, "userId", driver.getUser_id(), "token", driver.getToken(),
                "orderVehicleId", orderVehicleId, "latitude", String.valueOf(lat), "longitude", String.valueOf(lng),
                "address", address);
    }

    public static JsonObject ok(JsonObject answer) {
        // The response JSON is the failure message, so a non-zero ret shows the server's reason.
        assertEquals(answer.toString(), 0, answer.get("ret").getAsInt());
        return answer;
    }

    /** 列表每一行（不含头尾）上的全部文字，用一个空格连起来 */
    public static List<String> rows(ListView list) {
        // The count includes every adapter position, including positions whose item is null, which
        // are skipped below.
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                // Asks the adapter for a fresh view with no recycled view passed in, so this reads
                // what the adapter binds, not what is on screen. trim removes the trailing space
                // that texts adds.
                rows.add(texts(adapter.getView(i, null, list)).trim());
            }
        }
        return rows;
    }

    /** 列表第 index 个数据行的视图（监听已绑好，可以点其中的按钮） */
    public static View row(ListView list, int index) {
        ListAdapter adapter = list.getAdapter();
        int seen = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // seen counts only non-null items. The post-increment compares the count from before
            // this row, so index 0 matches the first data row.
            if (adapter.getItem(i) != null && seen++ == index) {
                return adapter.getView(i, null, list);
            }
        }
        // Fails the test instead of returning null when there are fewer data rows than index + 1.
        throw new AssertionError("no row " + index);
    }

    /** 列表上正显示着的、文字里有 text 的那一行（没有时为 null） */
    public static View shownRow(ListView list, String text) {
        // Unlike rows, this walks the child views the ListView has laid out, so it sees changes
        // made in place to rows already showing.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first join of the text of every TextView, each followed by one space, in child order.
     * A TextView is treated as a leaf, and a view that is neither a TextView nor a ViewGroup adds
     * nothing. For example, two TextViews "A" and "B" in one layout give "A B ".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
