/*
 * Checks the driver side against the test server. In most tests a new company registers a driver's
 * vehicle through VehicleFixtures and asks for its position; the test then logs in as that driver
 * and opens driver screens under Robolectric. The device position comes from the shadow
 * LocationManager through setLocation, which runs before the driver activity is built in the tests
 * that expect reports. Reports are read back with tracks() through POSITIONHISTORY, while
 * assertNoReportsFor advances the main looper and scans logged messages for the HEART_BEAT action.
 * homeList takes the two lists out of the home fragment's ViewPager: tab 0 shows orders being
 * tracked and tab 1 the partner companies.
 */
package com.norvario.wbj.activity.driver;

import static com.norvario.wbj.activity.vehicle.VehicleFixtures.logIn;
import static com.norvario.wbj.activity.vehicle.VehicleFixtures.monitor;
import static com.norvario.wbj.activity.vehicle.VehicleFixtures.myVehicles;
import static com.norvario.wbj.activity.vehicle.VehicleFixtures.ok;
import static com.norvario.wbj.activity.vehicle.VehicleFixtures.registerDriver;
import static com.norvario.wbj.activity.vehicle.VehicleFixtures.requestPosition;
import static com.norvario.wbj.activity.vehicle.VehicleFixtures.row;
import static com.norvario.wbj.activity.vehicle.VehicleFixtures.rows;
import static com.norvario.wbj.activity.vehicle.VehicleFixtures.shownRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.activity.LoginActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Account;
import com.norvario.wbj.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * 司机一侧：定位中的订单按周期上报位置、位置消息、合作物流与监控开关、在一家公司的历史订单、修改车辆信息、退出登录
 */
@RunWith(RobolectricTestRunner.class)
public class DriverTest {

    @Test
    public void monitoredOrderIsListedAndTheDriversPositionReported() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        // The driver's number reuses the new boss's digits after "137", so it is new whenever the
        // boss is.
        String mobile = "137" + boss.getMobile().substring(3);
        // The last argument of requestPosition is the report period in minutes; the message test
        // shows 60 as "每60分钟上报一次".
        JsonObject order = requestPosition(boss, registerDriver(boss, mobile, "粤K12345"), 10);
        String orderId = order.get("order_vehicle_id").getAsString();
        // The driver logs in with the password used for every driver in these tests.
        User driver = TestSupport.login(new Account(mobile, "drv123"));
        setLocation(23.129, 113.264);

        DriverMainActivity main = Robolectric.buildActivity(DriverMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMainActivity.class)).setup().get();
        // A single stored point proves that the opened home screen sent a report, and that the
        // report carries the position set just before.
        TestSupport.waitFor(() -> tracks(driver, orderId).size() == 1);
        JsonObject track = tracks(driver, orderId).get(0).getAsJsonObject();
        // A tolerance of 1e-9 allows for double rounding on the way through the server while still
        // matching the set position exactly.
        assertEquals(23.129, track.get("latitude").getAsDouble(), 1e-9);
        assertEquals(113.264, track.get("longitude").getAsDouble(), 1e-9);

        ListView tracking = homeList(main, 0);
        TestSupport.waitFor(() -> rows(tracking).size() == 1);
        String row = rows(tracking).get(0);
        // The row text is the failure message, so a wrong company or order number is visible.
        assertTrue(row, row.contains("顺达物流") && row.contains("订单编号：" + order.get("order_number").getAsString()));
        assertTrue(row, row.contains("电话：" + boss.getMobile()));
    }

    @Test
    public void requestPushedToTheDriversHomeStartsReports() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        String mobile = "137" + boss.getMobile().substring(3);
        String dvId = registerDriver(boss, mobile, "粤K11111");
        setLocation(23.129, 113.264);
        // logIn returns an intent for an already logged-in driver, so the home screen opens before
        // the company asks for a position.
        DriverMainActivity main = Robolectric.buildActivity(DriverMainActivity.class, logIn(mobile, "drv123")).setup().get();
        ListView tracking = homeList(main, 0);

        // The request is made after the screen is open, so the app can only learn of it by a push,
        // which shows up as a toast naming the company.
        String orderId = requestPosition(boss, dvId, 10).get("order_vehicle_id").getAsString();
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("顺达物流请求您的位置"));
        TestSupport.waitFor(() -> rows(tracking).size() == 1);
        assertTrue(rows(tracking).get(0).contains("顺达物流"));
        // The company can see the driver's first point, so a report followed the push.
        TestSupport.waitFor(() -> tracks(boss, orderId).size() == 1);
    }

    @Test
    public void finishedOrderPushedToTheDriverStopsItsReports() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        String mobile = "137" + boss.getMobile().substring(3);
        String orderId = requestPosition(boss, registerDriver(boss, mobile, "粤K12121"), 10)
                .get("order_vehicle_id").getAsString();
        setLocation(23.129, 113.264);
        DriverMainActivity main = Robolectric.buildActivity(DriverMainActivity.class, logIn(mobile, "drv123")).setup().get();
        ListView tracking = homeList(main, 0);
        // Both conditions are waited for together, so reporting is known to be running before the
        // order is finished.
        TestSupport.waitFor(() -> rows(tracking).size() == 1 && tracks(boss, orderId).size() == 1);

        // ok() checks that the call succeeded. The company ends monitoring for this one order.
        ok(TestSupport.post(ActionURL.FINISH_ORDER_MONITOR, "token", boss.getToken(), "orderVehicleId", orderId));
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("顺达物流已结束订单"));
        // The finished order leaves the tracking list only after the push has arrived.
        TestSupport.waitFor(() -> rows(tracking).isEmpty());
        // 过了一个周期，app 不再发位置上报
        assertNoReportsFor(Duration.ofMinutes(11));
    }

    @Test
    public void orderContinuedAfterTheSwitchWasTurnedOffAndOnStopsReportingWhenEnded() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        // The same setup is used, but here the order outlives the switch being turned off and on.
        String mobile = "137" + boss.getMobile().substring(3);
        String dvId = registerDriver(boss, mobile, "粤K13131");
        setLocation(23.129, 113.264);
        DriverMainActivity main = Robolectric.buildActivity(DriverMainActivity.class, logIn(mobile, "drv123")).setup().get();
        ListView tracking = homeList(main, 0);
        String orderId = requestPosition(boss, dvId, 10).get("order_vehicle_id").getAsString();
        TestSupport.waitFor(() -> rows(tracking).size() == 1);

        // Tab 1 lists the partner companies, and each row has its own monitor switch.
        ListView companies = homeList(main, 1);
        TestSupport.waitFor(() -> shownRow(companies, "顺达物流") != null);
        // Two clicks turn monitoring off and then back on, and each waits for its confirming
        // toast.
        shownRow(companies, "顺达物流").findViewById(R.id.monitor_switch).performClick();
        TestSupport.waitFor(() -> "已关闭监控".equals(ShadowToast.getTextOfLatestToast()));
        shownRow(companies, "顺达物流").findViewById(R.id.monitor_switch).performClick();
        TestSupport.waitFor(() -> "已开启监控".equals(ShadowToast.getTextOfLatestToast()));
        // 公司继续定位这个订单，之后结束它
        ok(TestSupport.post(ActionURL.REQUEST_POSITION, "userId", boss.getUser_id(), "token", boss.getToken(),
                "companyId", boss.getCompany_id(), "driverVehicleId", dvId, "orderVehicleId", orderId, "period", "10"));
        // A second request for the same orderVehicleId continues the existing order rather than
        // creating a new one.
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("顺达物流请求您的位置"));
        ok(TestSupport.post(ActionURL.FINISH_ORDER_MONITOR, "token", boss.getToken(), "orderVehicleId", orderId));
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("顺达物流已结束订单"));
        // Twenty-one minutes covers two 10-minute periods plus one minute, so a timer left over
        // from either the first or the second request would have fired.
        assertNoReportsFor(Duration.ofMinutes(21));
    }

    @Test
    public void positionMessageIsShownAndDeleted() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        String mobile = "137" + boss.getMobile().substring(3);
        // No location is set because this test only reads the message list and never checks a
        // report.
        requestPosition(boss, registerDriver(boss, mobile, "粤K22222"), 60);
        User driver = TestSupport.login(new Account(mobile, "drv123"));

        PositionMessageActivity messages = Robolectric.buildActivity(PositionMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PositionMessageActivity.class)).setup().get();
        ListView list = messages.findViewById(R.id.id_lv);
        TestSupport.waitFor(() -> rows(list).size() == 1);
        // A period of 60 shows up in the message text as every 60 minutes.
        assertTrue(rows(list).get(0), rows(list).get(0).contains("每60分钟上报一次"));

        // item_right deletes the row's message.
        row(list, 0).findViewById(R.id.item_right).performClick();
        TestSupport.waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> rows(list).isEmpty());
        // Once the list is empty, the empty-state view is shown.
        assertEquals(View.VISIBLE, messages.findViewById(R.id.view_load_null).getVisibility());
        // The server also returns no messages, so the delete reached it and was not only local.
        assertEquals(0, TestSupport.post(ActionURL.POSITION_MESSAGE, "userId", driver.getUser_id(), "token", driver.getToken())
                .getAsJsonArray("result").size());
    }

    @Test
    public void switchingOneCompanyOffLeavesTheOtherAndHistoryIsPerCompany() throws Exception {
        User first = TestSupport.loginNewUser("顺达物流");
        String mobile = "137" + first.getMobile().substring(3);
        JsonObject firstOrder = requestPosition(first, registerDriver(first, mobile, "粤K33333"), 10);
        User second = TestSupport.loginNewUser("远通物流");
        // The second company finds the same driver's vehicle by mobile and adds it, so one driver
        // now works for two companies.
        JsonObject vehicle = ok(TestSupport.post(ActionURL.CHECK_VEHICLE, "userId", second.getUser_id(),
                "token", second.getToken(), "mobile", mobile)).getAsJsonArray("result").get(0).getAsJsonObject();
        ok(TestSupport.post(ActionURL.ADD_VEHICLE, "token", second.getToken(), "companyId", second.getCompany_id(),
                "driverId", vehicle.get("driver_id").getAsString(), "vehicleId", vehicle.get("vehicle_id").getAsString()));
        // The second company requests positions every 20 minutes on its own driver_vehicle_id.
        requestPosition(second, myVehicles(second).get(0).getAsJsonObject().get("driver_vehicle_id").getAsString(), 20);
        TestSupport.login(new Account(mobile, "drv123"));

        DriverMainActivity main = Robolectric.buildActivity(DriverMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMainActivity.class)).setup().get();
        ListView companies = homeList(main, 1);
        TestSupport.waitFor(() -> rows(companies).size() == 2);
        // The second company is listed first and the first company second, so positions can't be
        // used to find a row; shownRow is used below.
        assertTrue(rows(companies).get(0).startsWith("远通物流"));
        assertTrue(rows(companies).get(1).startsWith("顺达物流"));
        // 点屏幕上的那一行的开关
        TestSupport.waitFor(() -> shownRow(companies, "顺达物流") != null);
        // shownRow returns the visible row that contains the text, so the click lands on a real
        // list item.
        View firstRow = shownRow(companies, "顺达物流");
        firstRow.findViewById(R.id.monitor_switch).performClick();
        TestSupport.waitFor(() -> "已关闭监控".equals(ShadowToast.getTextOfLatestToast()));

        // Turning the switch off stores -1 for the first company's vehicle.
        assertEquals(-1, myVehicles(first).get(0).getAsJsonObject().get("monitor_switch").getAsInt());
        // Its order leaves monitor(first, 1) and appears in monitor(first, 2).
        assertEquals(0, monitor(first, 1).size());
        assertEquals(firstOrder.get("order_vehicle_id").getAsString(),
                monitor(first, 2).get(0).getAsJsonObject().get("order_vehicle_id").getAsString());
        // The second company's switch stays at 1 and its order stays in monitor(second, 1).
        assertEquals(1, myVehicles(second).get(0).getAsJsonObject().get("monitor_switch").getAsInt());
        assertEquals(1, monitor(second, 1).size());

        // The history button on the first company's row opens the history screen with that
        // company's id as an extra.
        firstRow.findViewById(R.id.img_lsdd).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(first.getCompany_id(), next.getStringExtra("companyId"));
        DriverHistoryOrderActivity history = Robolectric.buildActivity(DriverHistoryOrderActivity.class, next).setup().get();
        ListView orders = history.findViewById(R.id.id_lv);
        // History lists only the first company's order, not the order of the second.
        TestSupport.waitFor(() -> rows(orders).size() == 1);
        assertTrue(rows(orders).get(0).contains("订单编号：" + firstOrder.get("order_number").getAsString()));
    }

    @Test
    public void driverEditsTheVehicleAndTheCompanySeesIt() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        String mobile = "137" + boss.getMobile().substring(3);
        registerDriver(boss, mobile, "粤K44444");
        TestSupport.login(new Account(mobile, "drv123"));

        VehicleInfoActivity info = Robolectric.buildActivity(VehicleInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VehicleInfoActivity.class)).setup().get();
        EditText number = info.findViewById(R.id.edt_no);
        // Vehicle data loads asynchronously, so the test waits for the plate number before it
        // checks the other fields.
        TestSupport.waitFor(() -> "粤K44444".equals(number.getText().toString()));
        assertEquals(mobile, ((EditText) info.findViewById(R.id.edt_mobile)).getText().toString());
        // Fields can't be edited until the button switches the screen to edit mode.
        assertTrue(!number.isEnabled());
        TextView button = info.findViewById(R.id.edit_switch);
        button.performClick();
        assertEquals("保存", button.getText().toString());
        number.setText("粤K45678");
        ((EditText) info.findViewById(R.id.edt_name)).setText("");
        // An empty name is refused on the screen with a toast, and the button stays in save mode.
        button.performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.edt_name)).setText("赵师傅");
        ((EditText) info.findViewById(R.id.edt_length)).setText("12.5");
        // With a name and a length of 12.5, the save goes to the server.
        button.performClick();
        TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful save the button label goes back to "编辑".
        assertEquals("编辑", button.getText().toString());

        // The company's vehicle list shows the driver's edits, so both sides share one record.
        JsonObject listed = myVehicles(boss).get(0).getAsJsonObject();
        assertEquals("粤K45678", listed.get("vehicle_number").getAsString());
        assertEquals("赵师傅", listed.get("name").getAsString());
        assertEquals(12.5, listed.get("length").getAsDouble(), 1e-9);
    }

    @Test
    public void driverLogsOutFromMyTab() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        String mobile = "137" + boss.getMobile().substring(3);
        registerDriver(boss, mobile, "粤K55555");
        User driver = TestSupport.login(new Account(mobile, "drv123"));

        DriverMainActivity main = Robolectric.buildActivity(DriverMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMainActivity.class)).setup().get();
        main.findViewById(R.id.main_linear_my).performClick();
        // Idling the main looper lets the tab switch finish before the exit button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_exit_user).performClick();
        // Logging out asks for confirmation in a dialog, and its confirm button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The stored user is cleared.
        assertNull(MyApplication.getInstance().getUser_2());
        // The old token is refused afterwards, and the server answers with ret 2.
        assertEquals(2, TestSupport.post(ActionURL.MYVEHICLEINFO, "userId", driver.getUser_id(), "token", driver.getToken())
                .get("ret").getAsInt());
    }

    @Test
    public void rowReusedForAnotherCompanyLeavesTheSwitchOfTheFirst() throws Exception {
        User first = TestSupport.loginNewUser("顺达物流");
        String mobile = "137" + first.getMobile().substring(3);
        String firstDv = registerDriver(first, mobile, "粤K66666");
        User second = TestSupport.loginNewUser("远通物流");
        JsonObject vehicle = ok(TestSupport.post(ActionURL.CHECK_VEHICLE, "userId", second.getUser_id(),
                "token", second.getToken(), "mobile", mobile)).getAsJsonArray("result").get(0).getAsJsonObject();
        ok(TestSupport.post(ActionURL.ADD_VEHICLE, "token", second.getToken(), "companyId", second.getCompany_id(),
                "driverId", vehicle.get("driver_id").getAsString(), "vehicleId", vehicle.get("vehicle_id").getAsString()));
        User driver = TestSupport.login(new Account(mobile, "drv123"));
        // This toggle, sent with monitorSwitch "1", leaves the first company's switch off, which
        // is stored as -1 as the last assertion confirms.
        ok(TestSupport.post(ActionURL.TOGGLE_MONITOR, "token", driver.getToken(), "driverId", driver.getUser_id(),
                "driverVehicleId", firstDv, "monitorSwitch", "1"));

        DriverMainActivity main = Robolectric.buildActivity(DriverMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMainActivity.class)).setup().get();
        ListView companies = homeList(main, 1);
        TestSupport.waitFor(() -> rows(companies).size() == 2);
        // 滚动时列表把顺达物流（监控关着，第二行）那一行的视图交给远通物流（监控开着，第一行）
        int shown = ShadowToast.shownToastCount();
        // Passing row 1's view as convertView for position 0 copies how ListView recycles a row
        // for another company while scrolling.
        companies.getAdapter().getView(0, row(companies, 1), companies);
        long deadline = System.currentTimeMillis() + 2000; // 发了开关请求就等到它的应答，没发就等 2 秒
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown || System.currentTimeMillis() > deadline);

        // Rebinding must not send a switch request, so no "已开启监控" toast may appear and the first
        // company's value stays -1.
        assertFalse(ShadowToast.showedToast("已开启监控"));
        assertEquals(-1, myVehicles(first).get(0).getAsJsonObject().get("monitor_switch").getAsInt());
    }

    /** 设备的最新位置（定位服务的替身从这里取） */
    private static void setLocation(double lat, double lng) {
        // Both location permissions are granted so that the app may read the last known location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The current time makes the fix recent.
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled and given this location as its last known position.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** 主线程走过 time，其间 app 没发位置上报 */
    private static void assertNoReportsFor(Duration time) {
        // Clearing the log first means only messages written during the idle period are checked.
        ShadowLog.clear();
        // idleFor moves the main looper's clock forward and runs every task scheduled within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The check depends on the app logging request URLs; any message containing HEART_BEAT
            // counts as a report.
            assertFalse(item.msg, item.msg.contains(ActionURL.HEART_BEAT));
        }
    }

    private static JsonArray tracks(User user, String orderVehicleId) {
        try {
            return TestSupport.post(ActionURL.POSITIONHISTORY, "userId", user.getUser_id(), "token", user.getToken(),
                    "orderVehicleId", orderVehicleId).getAsJsonArray("result");
        } catch (java.io.IOException e) {
            // The IOException becomes an unchecked AssertionError so that tracks() can be called
            // inside waitFor conditions.
            throw new AssertionError(e);
        }
    }

    /** 司机首页"定位"的第 tab 页（0 定位中，1 合作物流）的列表 */
    private static ListView homeList(DriverMainActivity main, int tab) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_new_frame);
        // The home fragment's view exists only after the fragment is attached, so the test waits
        // for it.
        TestSupport.waitFor(() -> home.getView() != null);
        ViewPager pager = home.getView().findViewById(R.id.pager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        // The page's view is created only when the pager sets it up, so the test waits for it
        // before looking up the list.
        TestSupport.waitFor(() -> page.getView() != null);
        return page.getView().findViewById(R.id.id_lv);
    }
}
