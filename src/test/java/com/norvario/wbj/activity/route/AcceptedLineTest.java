/*
 * Checks the accepted-order count on a line row and the list it opens, using LineTest's helpers to
 * create the line and call the server. Three orders are placed, two on the line and one on another
 * line id, and only one of the two is accepted, so both the count and the listed order must come
 * from that single accepted order on this line.
 */
package com.norvario.wbj.activity.route;

import static com.norvario.wbj.activity.route.LineTest.addLine;
import static com.norvario.wbj.activity.route.LineTest.lineList;
import static com.norvario.wbj.activity.route.LineTest.openLines;
import static com.norvario.wbj.activity.route.LineTest.post;
import static com.norvario.wbj.activity.route.LineTest.row;
import static com.norvario.wbj.activity.route.LineTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 线路上已受理的订单：线路行显示已受理数，点开列出该线路已受理的订单（未受理的、别的线路的不列）
 */
@RunWith(RobolectricTestRunner.class)
public class AcceptedLineTest {

    @Test
    public void acceptedOrdersOfTheLineAreListed() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        addLine(user, "80", "200");
        // addLine creates exactly one line, so the first entry of the line list is it.
        String lineId = lineList(user).get(0).getAsJsonObject().get("line_id").getAsString();
        String accepted = order(user, lineId, "张三", "钢材");
        order(user, lineId, "李四", "家具");
        order(user, "another-line", "王五", "布料");
        // A ret of 0 means the server took the call, as the helpers in LineTest assert.
        assertEquals(0, post(user, ActionURL.ACCEPT, "orderId", accepted, "status", "1").get("ret").getAsInt());

        LineListActivity lines = openLines();
        TestSupport.waitFor(() -> lines.mList.size() == 1);
        View row = row(lines.listview, 0);
        assertEquals("已受理(1)", text(row, R.id.tv_accept));
        row.findViewById(R.id.tv_accept).performClick();
        AcceptedLineActivity list = Robolectric.buildActivity(AcceptedLineActivity.class,
                shadowOf(lines).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> list.mList.size() == 1);
        View order = row(list.listview, 0);
        assertEquals("发货人：张三", text(order, R.id.tv_sender));
        assertEquals("货物：钢材", text(order, R.id.goods_txt));
    }

    /** 客户在小程序上在线路下单，返回订单ID */
    private static String order(User user, String lineId, String sender, String goods) {
        // Returns whatever the server answers, with no check on the id.
        return Server.placeOrder("companyId", user.getCompany_id(), "mobile", "13600000001", "sender", sender,
                "lineId", lineId, "startCityName", "北京市", "stopCityName", "广州市", "goods", goods);
    }
}
