/*
 * Checks the home screen under Robolectric against the test server. Each test first logs in a
 * newly created company, then opens MainActivity the way the login screen does and waits until the
 * tile grid has been filled. It then checks the shown company name, that each of the twelve tiles
 * starts the expected activity, that a published version makes the badge on the settings tile
 * visible, and that the DartCarListActivity tile loads a page listing the company's vehicles.
 * Tiles are found by the view id 50000 + sort with tile(), which looks on the left page first and
 * then on the right page.
 */
package com.norvario.wbj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.TextView;

import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.activity.dartCar.DartCarListActivity;
import com.norvario.wbj.activity.vehicle.VehicleFixtures;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.server.Server;
import com.norvario.wbj.view.badge.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/**
 * 首页：公司名、按用户权限排出的模块格子（每格打开它那部分的页面）、新版本红点、镖车列表网页
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** 格子 50000 + sort 打开的页面（com.norvario.wbj.activity 下），sort 1..12 */
    private static final String[] PARTS = {"myescort.MyescortActivity", "route.RouteActivity", "order.OrderActivity",
            "message.MessageActivity", "member.MemberManageActivity", "statistics.StatisticsActivity",
            "vehicle.VehicleHomeActivity", "logisticsSoftware.LogisticsManageActivity", "marketing.MarketingMainActivity",
            "dartCar.DartCarListActivity", "setting.SettingActivity", "MiniProActivity"};

    @Test
    public void showsCompanyAndOpensEachPermittedPart() throws Exception {
        // A new company per test means the role has a fixed, full set of tiles and no data left
        // over from other tests.
        TestSupport.loginNewUser("鸿运物流");
        MainActivity main = openHome();
        TextView name = main.findViewById(R.id.userName_tv);
        // The company name is filled in after the user data arrives, so the test waits for it
        // instead of reading it at once.
        TestSupport.waitFor(() -> "鸿运物流".equals(name.getText().toString()));

        // 新公司的老板角色有全部 12 个模块：左页 6 个，右页 6 个
        assertEquals(6, ((GridLayout) main.mainView.findViewById(R.id.grid_layout)).getChildCount());
        // Six tiles on each page give twelve in total, which matches PARTS.length, so the loop
        // below reaches every entry.
        assertEquals(6, ((GridLayout) main.mainViewRight.findViewById(R.id.grid_layout_right)).getChildCount());
        // sort counts from 1 like the view ids while PARTS counts from 0: sort 1 is id 50001 and
        // is checked against PARTS[0], "myescort.MyescortActivity".
        for (int sort = 1; sort <= PARTS.length; sort++) {
            tile(main, sort).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // intent from its own click.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals("com.norvario.wbj.activity." + PARTS[sort - 1], started.getComponent().getClassName());
        }
    }

    @Test
    public void newVersionShowsDotOnSettingsTile() throws Exception {
        // The version is published before login so the home screen finds it when it loads; the
        // empty temporary file is uploaded as its package.
        String versionId = Server.publishVersion(9.5, "新版本 9.5：运单打印更快", false, File.createTempFile("wbj-9.5", ".apk"));
        // The finally block withdraws the version even when an assertion fails, so later tests
        // don't see it.
        try {
            TestSupport.loginNewUser("鸿运物流");
            MainActivity main = openHome();
            // The toast carrying the version text shows that the version check has finished and
            // the badge can be inspected.
            TestSupport.waitFor(() -> "新版本 9.5：运单打印更快".equals(ShadowToast.getTextOfLatestToast()));
            // Sort 11 maps to PARTS[10], setting.SettingActivity. The tile's parent frame holds
            // the badge as its second child.
            ViewGroup frame = (ViewGroup) tile(main, 11).getParent();
            View dot = frame.getChildAt(1);
            assertTrue(dot instanceof BadgeView);
            assertEquals(View.VISIBLE, dot.getVisibility());
        } finally {
            Server.withdrawVersion(versionId);
        }
    }

    @Test
    public void dartCarTileLoadsThePageOfTheCompanysCars() throws Exception {
        User boss = TestSupport.loginNewUser("鸿运物流");
        // The driver's number is "135" followed by the boss's number without its first three
        // digits, so each new boss also gets a new driver number.
        VehicleFixtures.registerDriver(boss, "135" + boss.getMobile().substring(3), "沪A·D1234");
        MainActivity main = openHome();
        tile(main, 10).performClick();
        // The activity is built from the intent the tile click produced, so it receives the same
        // extras the app would pass.
        DartCarListActivity cars = Robolectric.buildActivity(DartCarListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The loaded URL carries the boss's token, which the last assertion replaces.
        String url = shadowOf((WebView) cars.findViewById(R.id.webView)).getLastLoadedUrl();
        String page = TestSupport.page(url);
        // The page itself is the failure message, so a mismatch shows what was actually served.
        assertTrue(page, page.contains("<td>沪A·D1234</td><td>张师傅</td>"));
        // 令牌不对的不给看
        assertThrows(IOException.class, () -> TestSupport.page(url.replace(boss.getToken(), "0")));
    }

    /** 像登录页那样打开首页，等格子排好 */
    private static MainActivity openHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() runs create, start and resume, so the data requests have been sent by the time
        // it returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Only the left grid is waited for, so callers assume both grids are ready once the left
        // one has children.
        TestSupport.waitFor(() -> ((GridLayout) main.mainView.findViewById(R.id.grid_layout)).getChildCount() > 0);
        return main;
    }

    private static View tile(MainActivity main, int sort) {
        View tile = main.mainView.findViewById(50000 + sort);
        // If neither page has the id, the result is null.
        return tile != null ? tile : main.mainViewRight.findViewById(50000 + sort);
    }
}
