/*
 * Seeds a new company with a fixed set of visits and orders through Server, opens the statistics
 * screens under Robolectric, and compares what they show with numbers worked out from that seed.
 * record stores two visits yesterday from two mobiles and one visit today, plus one order
 * yesterday and one today from a single mobile. Screens load in the background, so each test waits
 * for one value before reading the rest. open and text are small helpers shared by both tests.
 */
package com.norvario.wbj.activity.statistics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jn.chart.charts.BarChart;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * 统计：从客户的访问和订单算出昨天和全部的数字，以及最近 7 天 / 30 天每天的柱子
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void countsComeFromVisitsAndOrders() throws Exception {
        // Each test seeds its own company, so the counts depend only on this seed.
        record();
        StatisticsActivity statistics = open(StatisticsActivity.class);
        // Total visits are 3, that is 2 yesterday plus 1 today. Waiting on this value makes sure
        // loading has finished before the other fields are read.
        TestSupport.waitFor(() -> "3".equals(text(statistics, R.id.tv_total_count)));
        // These are the two visits stored with yesterday's timestamp.
        assertEquals("2", text(statistics, R.id.tv_yesterday_count));
        assertEquals("1", text(statistics, R.id.tv_yesterday_order));
        assertEquals("2", text(statistics, R.id.tv_total_order));
    }

    @Test
    public void chartsShowOneBarPerDay() throws Exception {
        record();
        VisitorStatisticsActivity visitors = open(VisitorStatisticsActivity.class);
        BarChart chart = visitors.findViewById(R.id.barChart);
        // The 7-day view has one entry per day, oldest first: index 6 is today and index 5 is
        // yesterday.
        TestSupport.waitFor(() -> chart.getEntries().size() == 7);
        // The last label is today's date, formatted with the same month/day pattern in the default
        // time zone.
        assertEquals(new SimpleDateFormat("MM月dd日").format(new Date()), chart.getXLabels().get(6));
        // Today has 1 visit and yesterday has 2.
        assertEquals(1f, chart.getEntries().get(6).getVal(), 0);
        assertEquals(2f, chart.getEntries().get(5).getVal(), 0);
        // Switches to the 30-day view.
        visitors.findViewById(R.id.tv_yue).performClick();
        TestSupport.waitFor(() -> chart.getEntries().size() == 30);
        // With 30 entries, yesterday is index 28, because today is 29.
        assertEquals(2f, chart.getEntries().get(28).getVal(), 0);

        OrderStatisticsActivity orders = open(OrderStatisticsActivity.class);
        BarChart orderChart = orders.findViewById(R.id.barChart);
        TestSupport.waitFor(() -> orderChart.getEntries().size() == 7);
        // For orders, today and yesterday have 1 each. Two days ago still gets a bar, with value
        // 0, so days without data are not skipped.
        assertEquals(1f, orderChart.getEntries().get(6).getVal(), 0);
        assertEquals(1f, orderChart.getEntries().get(5).getVal(), 0);
        assertEquals(0f, orderChart.getEntries().get(4).getVal(), 0);
    }

    /** 新公司：客户昨天访问 2 次、今天 1 次，昨天和今天各下 1 单 */
    private static User record() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        // Yesterday at 10:00 local time, as epoch milliseconds in a string, which is the form the
        // time parameter takes here. A fixed hour in the middle of the day keeps the value well
        // inside yesterday.
        String yesterday = String.valueOf(LocalDate.now().minusDays(1).atTime(10, 0).atZone(ZoneId.systemDefault())
                .toInstant().toEpochMilli());
        Server.visit("companyId", user.getCompany_id(), "mobile", "13600000001", "time", yesterday);
        Server.visit("companyId", user.getCompany_id(), "mobile", "13600000002", "time", yesterday);
        // No time parameter is given; the tests expect this visit to count as today's.
        Server.visit("companyId", user.getCompany_id(), "mobile", "13600000001");
        // One order with yesterday's timestamp and one with the current time.
        for (String time : new String[]{yesterday, String.valueOf(System.currentTimeMillis())}) {
            Server.placeOrder("companyId", user.getCompany_id(), "mobile", "13600000001", "sender", "吴十", "lineId", "l1",
                    "startCityName", "广州", "stopCityName", "长沙", "goods", "布料", "time", time);
        }
        return user;
    }

    /**
     * Builds the activity from an explicit intent and runs it through Robolectric's full setup
     * (create, start, resume, visible).
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
