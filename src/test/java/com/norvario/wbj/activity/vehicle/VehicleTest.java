/*
 * End-to-end tests of a company's regular vehicles. Each test builds real screens under
 * Robolectric against the server reached through TestSupport, and mixes UI clicks with direct
 * server calls from VehicleFixtures to set up state and to check results. A typical test logs in a
 * new company user and registers a driver whose mobile is the boss's mobile with a different
 * three-digit prefix. Many tests then request positioning to create an order. Screens load in the
 * background, so each step waits with TestSupport.waitFor for a row count, a toast or a started
 * activity before it asserts. Where a test has logged in as the driver, it logs in again with the
 * company account before opening company screens. The private helpers at the end handle clicking,
 * typing, the mobile check, a tab's list and choosing a vehicle type.
 */
package com.norvario.wbj.activity.vehicle;

import static com.norvario.wbj.activity.vehicle.VehicleFixtures.heartBeat;
import static com.norvario.wbj.activity.vehicle.VehicleFixtures.logIn;
import static com.norvario.wbj.activity.vehicle.VehicleFixtures.monitor;
import static com.norvario.wbj.activity.vehicle.VehicleFixtures.myVehicles;
import static com.norvario.wbj.activity.vehicle.VehicleFixtures.registerDriver;
import static com.norvario.wbj.activity.vehicle.VehicleFixtures.requestPosition;
import static com.norvario.wbj.activity.vehicle.VehicleFixtures.row;
import static com.norvario.wbj.activity.vehicle.VehicleFixtures.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.activity.MainActivity;
import com.norvario.wbj.activity.driver.PositionHistoryActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Account;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.PeriodListDialog;
import com.norvario.wbj.utils.CompanyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * 公司的熟车：查司机手机号后注册或添加熟车、熟车列表、按周期请求定位、订单监控与结束订单、
 * 地图和列表上的位置记录、车辆的历史订单
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

    @Test
    public void unknownMobileRegistersTheDriverAndTheVehicleIsListed() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        // Taken from the new boss's mobile with prefix 137 instead of its own, so it differs from
        // the boss's number.
        String mobile = "137" + boss.getMobile().substring(3);
        Intent next = check(mobile);
        // No vehicleInfo extra means the mobile is unknown, so the next screen opens in register
        // mode.
        assertNull(next.getSerializableExtra("vehicleInfo"));

        AddVehicleActivity add = Robolectric.buildActivity(AddVehicleActivity.class, next).setup().get();
        assertEquals("注册熟车", text(add, R.id.title_tv));
        assertEquals(mobile, text(add, R.id.edt_mobile));
        fill(add, R.id.edt_password, "drv123");
        fill(add, R.id.edt_name, "李师傅");
        fill(add, R.id.edt_no, "粤B12345");
        fill(add, R.id.edt_length, "6.8");
        // With no type chosen, the click only shows a local toast and sends nothing, so there is
        // nothing to wait for.
        click(add, R.id.register_btn);
        assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
        pickType(add, R.id.edt_type, 0);
        // Now the request goes to the server, so this waits for the toast that follows.
        clickAndWait(add, R.id.register_btn);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(add).getNextStartedActivity();
        // After registering, the app opens the vehicle home on tab 2, the regular-vehicle list.
        assertEquals(2, home.getIntExtra(VehicleHomeActivity.currentItem, 0));

        ListView list = list(Robolectric.buildActivity(VehicleHomeActivity.class, home).setup().get(), 2);
        TestSupport.waitFor(() -> rows(list).size() == 1);
        String row = rows(list).get(0);
        // The whole row text is the failure message, so a mismatch shows what the row held.
        assertTrue(row, row.contains("粤B12345") && row.contains("李师傅") && row.contains("电话:" + mobile)
                && row.contains("6.8米"));
        // 司机可以用注册时的密码登录
        assertEquals(0, TestSupport.post(ActionURL.LOGIN, "mobile", mobile, "password", "drv123").get("ret").getAsInt());
    }

    @Test
    public void knownDriverIsAddedByAnotherCompanyOnce() throws Exception {
        User first = TestSupport.loginNewUser("顺达物流");
        String mobile = "137" + first.getMobile().substring(3);
        // Registered directly on the server by the first company.
        registerDriver(first, mobile, "粤C55555");
        User second = TestSupport.loginNewUser("远通物流");

        Intent next = check(mobile);
        // For a known mobile the check passes vehicleInfo, so the screen opens in add mode with
        // the fields filled in and the password hidden.
        assertNotNull(next.getSerializableExtra("vehicleInfo"));
        AddVehicleActivity add = Robolectric.buildActivity(AddVehicleActivity.class, next).setup().get();
        assertEquals("添加熟车", text(add, R.id.title_tv));
        assertEquals("粤C55555", text(add, R.id.edt_no));
        assertEquals(View.GONE, add.findViewById(R.id.password_rel).getVisibility());
        clickAndWait(add, R.id.register_btn);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("粤C55555", myVehicles(second).get(0).getAsJsonObject().get("vehicle_number").getAsString());

        // Submitting the same vehicle again is refused, and neither company's list grows.
        clickAndWait(add, R.id.register_btn);
        assertEquals("该车辆已在熟车列表中", ShadowToast.getTextOfLatestToast());
        assertEquals(1, myVehicles(second).size());
        assertEquals(1, myVehicles(first).size());
    }

    @Test
    public void vehicleListFilteredByType() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        // Vehicle types 0 and 1, so that filtering by type can separate the two vehicles.
        registerDriver(boss, "137" + boss.getMobile().substring(3), "粤A00001", 0);
        registerDriver(boss, "135" + boss.getMobile().substring(3), "粤A00002", 1);
        VehicleHomeActivity home = home(2);
        ListView list = list(home, 2);
        TestSupport.waitFor(() -> rows(list).size() == 2);

        // The filter uses the same type dialog as registration. Choosing type 1 leaves only the
        // second vehicle.
        pickType(home, R.id.lay_filter_continer, 1);
        TestSupport.waitFor(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).contains("粤A00002"));
    }

    @Test
    public void badMobileIsCaughtBeforeAsking() throws Exception {
        TestSupport.loginNewUser("顺达物流");
        CheckVehicleActivity check = Robolectric.buildActivity(CheckVehicleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckVehicleActivity.class)).setup().get();
        // An empty mobile and then a too-short one are both rejected on the device, and no screen
        // is started.
        click(check, R.id.btn_next);
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        fill(check, R.id.edt_mobile, "12345");
        click(check, R.id.btn_next);
        assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void positionRequestedForAPeriodReachesTheDriver() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        String mobile = "137" + boss.getMobile().substring(3);
        registerDriver(boss, mobile, "粤D66666");
        VehicleHomeActivity home = home(2);
        ListView list = list(home, 2);
        TestSupport.waitFor(() -> rows(list).size() == 1);

        // The request-position icon on the row opens the period dialog.
        row(list, 0).findViewById(R.id.img_request_position).performClick();
        ListView periods = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_period_lv);
        periods.performItemClick(null, 3, 3); // 第三项：30分钟（第 0 行是列表头）
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestSupport.waitFor(() -> "请求定位成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful request the vehicle home is started again.
        assertEquals(VehicleHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        JsonObject order = monitor(boss, 1).get(0).getAsJsonObject();
        assertEquals(30, order.get("period").getAsInt());
        assertEquals("粤D66666", order.get("vehicle_number").getAsString());
        // The driver logs in with the password that registerDriver set.
        User driver = TestSupport.login(new Account(mobile, "drv123"));
        // The driver's first position message names the company and the chosen period.
        String message = TestSupport.post(ActionURL.POSITION_MESSAGE, "userId", driver.getUser_id(), "token", driver.getToken())
                .getAsJsonArray("result").get(0).getAsJsonObject().get("content").getAsString();
        assertTrue(message, message.contains("顺达物流") && message.contains("30分钟"));

        // 已在定位中的车不能再请求一次
        assertEquals("该车辆正在定位中", TestSupport.post(ActionURL.REQUEST_POSITION, "userId", boss.getUser_id(),
                "token", boss.getToken(), "driverVehicleId", order.get("driver_vehicle_id").getAsString(),
                "period", "10").get("message").getAsString());
    }

    @Test
    public void driverSwitchingMonitoringOffStopsLocatingUntilContinued() throws Exception {
        Account account = TestSupport.registerNewAccount("顺达物流");
        User boss = TestSupport.login(account);
        String mobile = "137" + boss.getMobile().substring(3);
        String dvId = registerDriver(boss, mobile, "粤E77777");
        // A 20-minute order is created first, so the later continuation can be checked against
        // this id and period.
        String orderId = requestPosition(boss, dvId, 20).get("order_vehicle_id").getAsString();
        User driver = TestSupport.login(new Account(mobile, "drv123"));
        // Passing 1 turns the driver's monitoring off here; -1 turns it back on later.
        toggle(driver, dvId, 1);
        // Logs in again as the company after acting as the driver.
        boss = TestSupport.login(account);

        ListView vehicles = list(home(2), 2);
        TestSupport.waitFor(() -> rows(vehicles).size() == 1);
        // The app refuses on the device with a toast and opens no period dialog; the server
        // refuses the same request on its own.
        row(vehicles, 0).findViewById(R.id.img_request_position).performClick();
        assertEquals("该司机设置不允许监控,请打电话联系司机", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof PeriodListDialog);
        assertEquals("该司机设置不允许监控", TestSupport.post(ActionURL.REQUEST_POSITION, "userId", boss.getUser_id(),
                "token", boss.getToken(), "driverVehicleId", dvId, "period", "10").get("message").getAsString());
        // The order from before the switch is no longer in the locating list.
        assertEquals(0, monitor(boss, 1).size());

        // 司机重新打开监控后，公司在"未监控"页让这个订单继续定位
        toggle(driver, dvId, -1);
        // Tab 1 lists orders that are not being located. The stopped order appears there with its
        // continue icon showing.
        VehicleHomeActivity home = home(1);
        ListView orders = list(home, 1);
        TestSupport.waitFor(() -> rows(orders).size() == 1);
        View row = row(orders, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_jxdw).getVisibility());
        row.findViewById(R.id.img_jxdw).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestSupport.waitFor(() -> "请求定位成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = monitor(boss, 1).get(0).getAsJsonObject();
        // Continuing reuses the same order and keeps its original 20-minute period; no new order
        // is created.
        assertEquals(orderId, order.get("order_vehicle_id").getAsString());
        assertEquals(20, order.get("period").getAsInt());
    }

    @Test
    public void driversSwitchPushedToTheCompanyRefreshesTheVehicleList() throws Exception {
        Account account = TestSupport.registerNewAccount("顺达物流");
        User boss = TestSupport.login(account);
        String mobile = "137" + boss.getMobile().substring(3);
        String dvId = registerDriver(boss, mobile, "粤E12121");
        User driver = TestSupport.login(new Account(mobile, "drv123"));

        // Goes through the real login screen so the push alias is set, then builds the home screen
        // from the intent that login starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                logIn(account.getMobile(), account.getPassword())).setup().get();
        // The entry with this id is added only after home loads, so the test waits until it
        // exists.
        TestSupport.waitFor(() -> main.findViewById(50007) != null);
        main.findViewById(50007).performClick(); // 车辆管理
        VehicleHomeActivity home = Robolectric.buildActivity(VehicleHomeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2); // 点"熟车"页
        ListView list = list(home, 2);
        TestSupport.waitFor(() -> rows(list).size() == 1);
        // Before the switch, the row shows the icon for monitoring being allowed.
        assertEquals(R.drawable.icon_sc_kqdwxz, iconOf(row(list, 0), R.id.img_request_position));

        // Only the driver's server call changes anything here. The toast and the icon swap must
        // come from the company app reacting to the push.
        toggle(driver, dvId, 1);
        TestSupport.waitFor(() -> "司机张师傅已关闭监控".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> iconOf(row(list, 0), R.id.img_request_position) == R.drawable.icon_sc_kqdw);
    }

    @Test
    public void finishedOrderLeavesMonitoringAndTakesNoMorePositions() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        String mobile = "137" + boss.getMobile().substring(3);
        JsonObject order = requestPosition(boss, registerDriver(boss, mobile, "粤F88888"), 10);
        String orderId = order.get("order_vehicle_id").getAsString();
        MyApplication.getInstance().setCompany(CompanyUtil.parseCompany(TestSupport.post(ActionURL.COMPANYDETAIL,
                "companyId", boss.getCompany_id(), "userId", boss.getUser_id(), "token", boss.getToken()).toString()));

        // Tab 0 lists orders that are being located.
        ListView list = list(home(0), 0);
        TestSupport.waitFor(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).contains("订单编号：" + order.get("order_number").getAsString()));
        // The end-order icon opens a confirm dialog, and the order ends only after confirm.
        row(list, 0).findViewById(R.id.img_jsdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestSupport.waitFor(() -> "订单已结束".equals(ShadowToast.getTextOfLatestToast()));

        // The finished order leaves status 1 and appears under status 2, where its status field is
        // -1.
        assertEquals(0, monitor(boss, 1).size());
        JsonObject finished = monitor(boss, 2).get(0).getAsJsonObject();
        assertEquals(-1, finished.get("status").getAsInt());
        User driver = TestSupport.login(new Account(mobile, "drv123"));
        // The server refuses a heartbeat for a finished order, and finishing it again reports that
        // it has already ended.
        assertEquals("该订单未在定位中", heartBeat(driver, orderId, 23.1, 113.3, "广州").get("message").getAsString());
        assertEquals("订单已结束", TestSupport.post(ActionURL.FINISH_ORDER_MONITOR, "token", boss.getToken(),
                "orderVehicleId", orderId, "driverVehicleId", order.get("driver_vehicle_id").getAsString())
                .get("message").getAsString());
    }

    @Test
    public void positionHistoryShownOnTheMapAndInTheList() throws Exception {
        Account account = TestSupport.registerNewAccount("顺达物流");
        User boss = TestSupport.login(account);
        String mobile = "137" + boss.getMobile().substring(3);
        String orderId = requestPosition(boss, registerDriver(boss, mobile, "粤G99999"), 10)
                .get("order_vehicle_id").getAsString();
        User driver = TestSupport.login(new Account(mobile, "drv123"));
        // The first report has an empty address; the second, after a short pause, has one.
        VehicleFixtures.ok(heartBeat(driver, orderId, 23.10, 113.30, ""));
        Thread.sleep(5);
        VehicleFixtures.ok(heartBeat(driver, orderId, 22.55, 114.05, "深圳市福田区"));
        // Logs in as the company again before opening the history screen.
        TestSupport.login(account);

        PositionHistoryActivity history = Robolectric.buildActivity(PositionHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PositionHistoryActivity.class)
                        .putExtra(PositionHistoryActivity.ID, orderId)).setup().get();
        ViewPager pager = history.findViewById(R.id.pager);
        // Page 0 is the map. The test waits until the pager has given that fragment its view.
        Fragment map = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        TestSupport.waitFor(() -> map.getView() != null);
        AMap aMap = ((MapView) map.getView().findViewById(R.id.map)).getMap();
        // The first report gets the start marker and the last gets the current-position marker.
        // The camera centres on the last report (longitude 114.05), and one polyline joins the
        // points.
        TestSupport.waitFor(() -> aMap.getMapScreenMarkers().size() == 2);
        List<Marker> markers = aMap.getMapScreenMarkers();
        assertEquals("起点", markers.get(0).getTitle());
        assertEquals(23.10, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals("当前位置", markers.get(1).getTitle());
        assertEquals(114.05, aMap.getCameraTarget().longitude, 1e-9);
        assertEquals(1, aMap.getPolylines().size());

        Fragment detail = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        TestSupport.waitFor(() -> detail.getView() != null);
        ListView list = detail.getView().findViewById(R.id.id_lv);
        // The list shows the newest report first, so row 0 is the second report with its address.
        TestSupport.waitFor(() -> rows(list).size() == 2);
        assertTrue(rows(list).get(0).endsWith("深圳市福田区"));
        // 没有地址的位置，地图上和列表里一样只显示时间
        assertEquals(rows(list).get(1), markers.get(0).getSnippet().trim());
    }

    @Test
    public void vehicleHistoryListsOnlyThatDriversOrders() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        String dvA = registerDriver(boss, "137" + boss.getMobile().substring(3), "粤H10001");
        String orderA = requestPosition(boss, dvA, 10).get("order_number").getAsString();
        String dvB = registerDriver(boss, "135" + boss.getMobile().substring(3), "粤H10002");
        requestPosition(boss, dvB, 10);
        // Driver A is at index 1 because the list puts the later registration, B, first.
        String driverA = myVehicles(boss).get(1).getAsJsonObject().get("user_id").getAsString();

        // The history screen is limited to the driver id passed in this extra.
        VehicleHistoryOrderActivity history = Robolectric.buildActivity(VehicleHistoryOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VehicleHistoryOrderActivity.class)
                        .putExtra("driverUserId", driverA)).setup().get();
        ListView list = history.findViewById(R.id.id_lv);
        TestSupport.waitFor(() -> rows(list).size() == 1);
        // Only driver A's order appears, although driver B also has one.
        assertTrue(rows(list).get(0).contains("订单编号：" + orderA));
        assertTrue(rows(list).get(0).contains("粤H10001"));
    }

    @Test
    public void orderFinishedFromTheVehicleHistoryReloadsThatHistory() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        requestPosition(boss, registerDriver(boss, "137" + boss.getMobile().substring(3), "粤H20001"), 10);
        String driverId = myVehicles(boss).get(0).getAsJsonObject().get("user_id").getAsString();
        MyApplication.getInstance().setCompany(CompanyUtil.parseCompany(TestSupport.post(ActionURL.COMPANYDETAIL,
                "companyId", boss.getCompany_id(), "userId", boss.getUser_id(), "token", boss.getToken()).toString()));
        VehicleHistoryOrderActivity history = Robolectric.buildActivity(VehicleHistoryOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VehicleHistoryOrderActivity.class)
                        .putExtra("driverUserId", driverId)).setup().get();
        ListView list = history.findViewById(R.id.id_lv);
        TestSupport.waitFor(() -> rows(list).size() == 1);
        // Ends the order from the history row, with the same confirm dialog as on the monitoring
        // tab.
        row(list, 0).findViewById(R.id.img_jsdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestSupport.waitFor(() -> "订单已结束".equals(ShadowToast.getTextOfLatestToast()));

        // 历史订单页换成同一个司机的新一页，订单显示为已结束（只剩电话和聊天）
        assertTrue(history.isFinishing());
        // The page finishes itself and starts a new copy with the same driver extra instead of
        // refreshing in place.
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(driverId, next.getStringExtra("driverUserId"));
        ListView reloaded = Robolectric.buildActivity(VehicleHistoryOrderActivity.class, next).setup().get()
                .findViewById(R.id.id_lv);
        TestSupport.waitFor(() -> rows(reloaded).size() == 1);
        assertEquals(View.GONE, row(reloaded, 0).findViewById(R.id.img_go_msg).getVisibility());
    }

    @Test
    public void rowOfAFinishedOrderReusedForAnOpenOneGetsTheOrderIconsBack() throws Exception {
        Account account = TestSupport.registerNewAccount("顺达物流");
        User boss = TestSupport.login(account);
        String mobile = "137" + boss.getMobile().substring(3);
        String dvId = registerDriver(boss, mobile, "粤H30001");
        // Switching monitoring off and back on leaves this first order no longer locating. The
        // second request creates a new order, which is then ended, so tab 1 shows two rows.
        requestPosition(boss, dvId, 10);
        toggle(TestSupport.login(new Account(mobile, "drv123")), dvId, 1);
        toggle(TestSupport.login(new Account(mobile, "drv123")), dvId, -1);
        JsonObject finished = requestPosition(boss, dvId, 10);
        VehicleFixtures.ok(TestSupport.post(ActionURL.FINISH_ORDER_MONITOR, "token", boss.getToken(),
                "orderVehicleId", finished.get("order_vehicle_id").getAsString(), "driverVehicleId", dvId));
        TestSupport.login(account);
        ListView list = list(home(1), 1);
        TestSupport.waitFor(() -> rows(list).size() == 2);

        // 滚动时列表把已结束订单（第一行）那一行的视图交给未结束的订单（第二行）
        View row = list.getAdapter().getView(1, row(list, 0), list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_go_msg).getVisibility());
        assertEquals(R.drawable.icon_sc_jxdw, iconOf(row, R.id.img_jxdw));
        assertEquals(R.drawable.icon_sc_jsdd, iconOf(row, R.id.img_jsdd));
    }

    /**
     * Compares icons by the resource id the drawable was created from, which Robolectric's shadow
     * records.
     */
    private static int iconOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Posts the driver's monitoring switch with the driver's own token. In these tests 1 turns
     * monitoring off and -1 turns it back on.
     */
    private static void toggle(User driver, String driverVehicleId, int current) throws Exception {
        VehicleFixtures.ok(TestSupport.post(ActionURL.TOGGLE_MONITOR, "token", driver.getToken(),
                "driverId", driver.getUser_id(), "driverVehicleId", driverVehicleId,
                "monitorSwitch", String.valueOf(current)));
    }

    /** 查手机号，等到打开注册/添加熟车页 */
    private static Intent check(String mobile) {
        CheckVehicleActivity check = Robolectric.buildActivity(CheckVehicleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckVehicleActivity.class)).setup().get();
        fill(check, R.id.edt_mobile, mobile);
        click(check, R.id.btn_next);
        // The mobile lookup runs in the background.
        TestSupport.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        Intent next = shadowOf(check).getNextStartedActivity();
        // Known and unknown mobiles both lead to AddVehicleActivity; only the vehicleInfo extra
        // tells the two cases apart.
        assertEquals(AddVehicleActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The tab to show first is passed in the currentItem extra.
     */
    private static VehicleHomeActivity home(int tab) {
        return Robolectric.buildActivity(VehicleHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VehicleHomeActivity.class)
                        .putExtra(VehicleHomeActivity.currentItem, tab)).setup().get();
    }

    /** 我的车辆页第 tab 页的列表 */
    static ListView list(VehicleHomeActivity home, int tab) {
        ViewPager pager = home.findViewById(R.id.pager);
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        // The list is looked up only after the pager has given the fragment its view.
        TestSupport.waitFor(() -> fragment.getView() != null);
        return fragment.getView().findViewById(R.id.id_lv);
    }

    /** 点 viewId 打开车型框，等车型列表（后台加载）到了以后选第 index 个 */
    private static void pickType(Activity activity, int viewId, int index) {
        // The whole open-check-choose sequence is retried. If not enough types have loaded yet,
        // the dialog is dismissed and waitFor's next call opens it again.
        TestSupport.waitFor(() -> {
            click(activity, viewId);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView types = dialog.findViewById(R.id.dialog_cartype_lv);
            // Counts the wrapped adapter, so the header row is left out. For example, index 1
            // needs at least 2 loaded types.
            if (((HeaderViewListAdapter) types.getAdapter()).getWrappedAdapter().getCount() <= index) {
                dialog.dismiss();
                return false;
            }
            types.performItemClick(null, index + 1, index + 1); // 第 0 行是列表头
            return true;
        });
    }

    private static void clickAndWait(Activity activity, int id) {
        // The count is taken before the click, so only a toast caused by this click ends the wait.
        int shown = ShadowToast.shownToastCount();
        click(activity, id);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
