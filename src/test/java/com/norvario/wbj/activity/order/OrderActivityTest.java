/*
 * Exercises the order list screen under Robolectric against the in-process server: each test logs
 * in a fresh user, places orders through Server.placeOrder as a customer would, opens
 * OrderActivity and drives its rows and tabs. The static helpers at the bottom are shared with
 * OrderDetailTest: placeOrder returns the new order's id, open builds the activity and waits for
 * its first load, and row and text read a row built by the list's adapter. The assertions show
 * that text2 switches to the accepted tab and text3 to the cancelled one.
 */
package com.norvario.wbj.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.activity.message.ChatActivity;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 订单列表：客户在小程序下的单出现在“已预约”，受理后移到“已受理”；已取消的不能受理；从订单聊天
 */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    @Test
    public void acceptedOrderMovesToAcceptedTab() throws Exception {
        // A new user per test keeps the pending tab down to the orders placed here, so the only
        // order is row 0.
        User user = TestSupport.loginNewUser("顺达物流");
        placeOrder(user, "张三", "13800000001");
        OrderActivity orders = open();
        View row = row(orders, 0);
        assertEquals("发货人：张三", text(row, R.id.tv_sender));
        assertEquals("货物：家具", text(row, R.id.goods_txt));
        assertEquals("受理", text(row, R.id.hear_txt));

        // Accepting starts a new OrderActivity, as checked below, so the rest of the test opens a
        // fresh one.
        row.findViewById(R.id.hear_txt).performClick();
        TestSupport.waitFor(() -> "已受理".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(OrderActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());

        OrderActivity again = open();
        // With its only order accepted, the default pending tab is empty and shows the empty view.
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_load_null).getVisibility());
        again.findViewById(R.id.text2).performClick();
        TestSupport.waitFor(() -> list(again).getCount() == 1);
        // On the accepted tab the same action field offers evaluation instead of acceptance.
        assertEquals("评价", text(row(again, 0), R.id.hear_txt));
    }

    @Test
    public void cancelledOrderIsRefusedAndListedUnderCancelled() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        String orderId = placeOrder(user, "李四", "13800000002");
        OrderActivity orders = open();
        // The row is built while the order is still pending, so its button still offers acceptance
        // after the server-side cancel below.
        View row = row(orders, 0);
        // cancelOrder returns the id on success and an error string otherwise, as the last
        // assertion of this test shows.
        assertEquals(orderId, Server.cancelOrder(orderId));

        row.findViewById(R.id.hear_txt).performClick();
        TestSupport.waitFor(() -> "订单已取消，不能受理".equals(ShadowToast.getTextOfLatestToast()));
        // A refused acceptance starts no activity, unlike the successful case.
        assertEquals(null, shadowOf(orders).getNextStartedActivity());

        orders.findViewById(R.id.text3).performClick();
        TestSupport.waitFor(() -> list(orders).getCount() == 1);
        assertEquals("已取消", text(row(orders, 0), R.id.hear_txt));
        assertEquals(View.GONE, row(orders, 0).findViewById(R.id.detail_txt).getVisibility());
        // 受理后客户不能再取消
        String other = placeOrder(user, "王五", "13800000003");
        // The cancelled order has left the pending tab, so the new order is row 0 of a freshly
        // opened list.
        row(open(), 0).findViewById(R.id.hear_txt).performClick();
        TestSupport.waitFor(() -> "已受理".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("error: 订单已受理，不能取消", Server.cancelOrder(other));
    }

    @Test
    public void answerForALeftTabIsDropped() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        // One order cancelled and one accepted through the ACCEPT endpoint, so each non-pending
        // tab holds exactly one order.
        Server.cancelOrder(placeOrder(user, "李四", "13800000005"));
        String accepted = placeOrder(user, "王五", "13800000006");
        TestSupport.post(ActionURL.ACCEPT, "orderId", accepted, "status", "1", "userId", user.getUser_id(), "token", user.getToken());
        OrderActivity orders = open();
        orders.findViewById(R.id.text2).performClick();
        // Switching tabs back to back leaves the accepted tab's answer outstanding after the
        // cancelled tab is chosen.
        orders.findViewById(R.id.text3).performClick();
        TestSupport.waitFor(() -> list(orders).getCount() == 1);
        // Running the main looper one more second lets any late answer arrive; the list must still
        // hold only the cancelled order.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, list(orders).getCount());
        assertEquals("发货人：李四", text(row(orders, 0), R.id.tv_sender));

        // 别的公司的用户不能受理这家公司的订单
        User other = TestSupport.loginNewUser("别家物流");
        // The accept endpoint answers a user of another company as if the order did not exist.
        assertEquals("订单不存在", TestSupport.post(ActionURL.ACCEPT, "orderId", accepted, "status", "1",
                "userId", other.getUser_id(), "token", other.getToken()).get("message").getAsString());
    }

    @Test
    public void expiredLoginShowsTheFailure() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        // Logging out on the server invalidates the user's token, so the list's first load is
        // answered with the login-expired failure.
        TestSupport.post(ActionURL.LOGOUT, "userId", user.getUser_id(), "token", user.getToken());
        // open() waits for rows or the empty view, so this test builds the activity itself and
        // waits for the failure view instead.
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)).setup().get();
        TestSupport.waitFor(() -> orders.findViewById(R.id.view_load_fail).getVisibility() == View.VISIBLE);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callAndChatWithTheSender() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        placeOrder(user, "赵六", "13800000004");
        OrderActivity orders = open();
        row(orders, 0).findViewById(R.id.phone_txt).performClick();
        // The phone field opens a confirmation dialog; the call intent is started after its
        // confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent call = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000004", call.getDataString());

        row(orders, 0).findViewById(R.id.order_message_txt).performClick();
        Intent chat = shadowOf(orders).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("赵六", chat.getStringExtra("userName"));
        assertTrue(chat.getStringExtra("userId").startsWith("wbjc"));
    }

    /** 客户在小程序上的下单，返回订单ID */
    static String placeOrder(User user, String sender, String mobile) {
        // Uses a fixed pickup address, which OrderDetailTest expects on the detail screen.
        return placeOrder(user, sender, mobile, "天河路1号");
    }

    /** 客户在小程序上的下单（接货地址 address），返回订单ID */
    static String placeOrder(User user, String sender, String mobile, String address) {
        String orderId = Server.placeOrder("companyId", user.getCompany_id(), "mobile", mobile, "sender", sender,
                "lineId", "line-" + user.getCompany_id(), "startCityName", "广州", "stopCityName", "长沙",
                "goods", "家具", "volume", "2方", "weight", "300kg", "quantity", "5", "address", address);
        // Order ids are 32 characters; passing the id as the message puts a returned error string
        // into the failure report.
        assertTrue(orderId, orderId.length() == 32);
        return orderId;
    }

    static OrderActivity open() {
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)).setup().get();
        // Waits until the first load has ended either with rows or with the empty view, so callers
        // can read row 0 or check emptiness straight away.
        TestSupport.waitFor(() -> list(orders).getCount() > 0
                || orders.findViewById(R.id.view_load_null).getVisibility() == View.VISIBLE);
        return orders;
    }

    static ListView list(OrderActivity orders) {
        return orders.findViewById(R.id.id_lv);
    }

    static View row(OrderActivity orders, int position) {
        ListView list = list(orders);
        // Passing null as the convert view makes the adapter build a new row for that position,
        // detached from the list but bound to its current data.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
