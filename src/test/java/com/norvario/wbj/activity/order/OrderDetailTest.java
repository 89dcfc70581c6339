/*
 * Tests the order detail screen, the evaluation list reached from an accepted order, and the
 * navigation screen opened by tapping the pickup address. Orders are placed and opened through
 * OrderActivityTest's helpers, and each test follows the intent a screen starts, building the next
 * activity from that captured intent. The navigation tests feed fake GPS fixes to the
 * LocationManager shadow and check the district-centre coordinates passed as the string extras lat
 * and lng.
 */
package com.norvario.wbj.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.activity.message.ChatActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * 订单详情（各状态的文字）、已受理订单的线路评价、点接货地址导航到它所在的地方
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    @Test
    public void detailShowsTheOrderAndItsStatus() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        String orderId = OrderActivityTest.placeOrder(user, "张三", "13800000011");
        // Accepting through the endpoint puts the order on the accepted tab without using the
        // list's button.
        TestSupport.post(ActionURL.ACCEPT, "orderId", orderId, "status", "1", "userId", user.getUser_id(), "token", user.getToken());
        OrderActivity orders = OrderActivityTest.open();
        orders.findViewById(R.id.text2).performClick();
        TestSupport.waitFor(() -> OrderActivityTest.list(orders).getCount() == 1);
        OrderActivityTest.row(orders, 0).findViewById(R.id.detail_txt).performClick();
        // The detail activity is built from exactly the intent the list started.
        Intent intent = shadowOf(orders).getNextStartedActivity();

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        assertEquals("已受理", text(detail, R.id.tv_status));
        assertEquals("始发地：广州", text(detail, R.id.tv_startcity));
        assertEquals("手机号：13800000011", text(detail, R.id.tv_sender_phone));
        assertEquals("接货地址：天河路1号", text(detail, R.id.address_txt));
        detail.findViewById(R.id.chat_btn).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("张三", chat.getStringExtra("userName"));
    }

    @Test
    public void evaluationsOfAnAcceptedOrderAreListed() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        String orderId = OrderActivityTest.placeOrder(user, "张三", "13800000012");
        // evaluate is refused before acceptance and again after one evaluation, so exactly one
        // evaluation exists when the list is opened.
        assertEquals("error: 订单受理后才能评价", Server.evaluate(orderId, 4, "很好"));
        TestSupport.post(ActionURL.ACCEPT, "orderId", orderId, "status", "1", "userId", user.getUser_id(), "token", user.getToken());
        Server.evaluate(orderId, 4, "准时送到");
        assertEquals("error: 该订单已评价", Server.evaluate(orderId, 5, "再评一次"));

        OrderActivity orders = OrderActivityTest.open();
        orders.findViewById(R.id.text2).performClick();
        TestSupport.waitFor(() -> OrderActivityTest.list(orders).getCount() == 1);
        // On the accepted tab the action field opens the evaluation list instead of accepting.
        OrderActivityTest.row(orders, 0).findViewById(R.id.hear_txt).performClick();
        Intent intent = shadowOf(orders).getNextStartedActivity();
        assertEquals(EvaluateListActivity.class.getName(), intent.getComponent().getClassName());

        EvaluateListActivity evaluations = Robolectric.buildActivity(EvaluateListActivity.class, intent).setup().get();
        ListView list = evaluations.findViewById(R.id.id_lv);
        TestSupport.waitFor(() -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // A score of 4 is shown with the satisfied label.
        assertEquals("满意", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("准时送到", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void pickupAddressOpensNaviToItsPlaceUntilArrival() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission and an enabled GPS provider are set up before the detail is opened;
        // the first fix at latitude 23.1300 lies one hundredth of a degree north of the expected
        // destination 23.12.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location(23.1300, 113.3600));

        OrderDetailActivity detail = detail("广东省广州市天河区天河路1号");
        detail.findViewById(R.id.address_txt).performClick();
        // The navigation intent may come only after the address has been looked up, so the test
        // peeks until one appears and then consumes it.
        TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(GPSNaviActivity.class.getName(), intent.getComponent().getClassName());
        // 天河区的中心
        assertEquals("23.12", intent.getStringExtra("lat"));
        assertEquals("113.36", intent.getStringExtra("lng"));

        GPSNaviActivity navi = Robolectric.buildActivity(GPSNaviActivity.class, intent).setup().get();
        // 0.01 degree of latitude at the same longitude is about 1.11 km, which the screen shows
        // as 1.1.
        TestSupport.waitFor(() -> text(navi, R.id.tv_length).startsWith("距目的地约 1.1 公里"));
        // A fix at 23.1201 is about 11 m from the destination, close enough for the arrival text.
        shadowOf(lm).simulateLocation(location(23.1201, 113.3600));
        TestSupport.waitFor(() -> "已到达目的地".equals(text(navi, R.id.tv_length)));
    }

    @Test
    public void shortAddressOpensItsDistrictsCentre() throws Exception {
        // 没写市的、市没写“市”的：都是那个区的中心
        String[][] cases = {{"海曙区中山西路12号", "29.87", "121.54"}, {"杭州西湖区文三路90号", "30.26", "120.13"}};
        for (String[] c : cases) {
            OrderDetailActivity detail = detail(c[0]);
            detail.findViewById(R.id.address_txt).performClick();
            TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
            Intent intent = shadowOf(detail).getNextStartedActivity();
            // The address is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], intent.getStringExtra("lat"));
            assertEquals(c[0], c[2], intent.getStringExtra("lng"));
        }
    }

    @Test
    public void addressNamingNoKnownPlaceOpensNothing() throws Exception {
        // 南昌不在数据里；西湖区是杭州的，地址没点到杭州就不算
        OrderDetailActivity detail = detail("江西省南昌市西湖区抚河北路1号");
        detail.findViewById(R.id.address_txt).performClick();
        // The test waits for a log entry under the json tag before checking that nothing was
        // started.
        TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("json").isEmpty());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** 客户下一单（接货地址 address），从订单列表打开它的详情 */
    private static OrderDetailActivity detail(String address) throws Exception {
        // A fresh user on every call keeps the new order alone on the pending tab, so it is row 0.
        OrderActivityTest.placeOrder(TestSupport.loginNewUser("顺达物流"), "张三", "13800000013", address);
        OrderActivity orders = OrderActivityTest.open();
        OrderActivityTest.row(orders, 0).findViewById(R.id.detail_txt).performClick();
        return Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Gives the fix the current time instead of leaving it at zero.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
