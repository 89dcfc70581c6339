/*
 * Robolectric tests of the logistics menu and the H5 pages it opens. Each test registers a new
 * company, may bind it to an outlet, and writes bills through the bill screen. It then clicks a
 * menu entry, builds the started LogisticsH5Activity from the captured intent, and fetches the
 * page at the URL its WebView loaded to check table rows against those bills. The JS-bridge test
 * pushes messages in through the bridge object's postMessage and reads the replies the activity
 * sends back as script loaded into the WebView. Which entries show depends on the bound network,
 * and the binding test expects the same menu instance to refresh after it returns to the
 * foreground.
 */
package com.norvario.wbj.activity.logisticsSoftware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.activity.setting.LogisticsSysSettingActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;

/**
 * 物流软件菜单：按子权限显示入口；开单要求公司绑定物流系统、帐号绑定网点；各 H5 页带帐号和网点打开，
 * 列出运单或按接货车、网点汇总；页面通过 JS 桥扫码、提示、加载框、选签收图片
 */
@RunWith(RobolectricTestRunner.class)
public class LogisticsManageTest {

    @Test
    public void menuShowsPermittedEntriesAndOpensTheOrderSearchPage() throws Exception {
        User user = LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
        LogisticsManageActivity menu = LogisticsScreens.openMenu(true);
        // A bill is written first so that the order pages have a row to show.
        writeBill(menu, "南京", "配件", "100", "", "");
        // The wait covers entry visibility that is set only after the menu's requests return.
        TestSupport.waitFor(() -> menu.findViewById(R.id.ll_bill).getVisibility() == View.VISIBLE);
        for (int id : new int[]{R.id.img_setting, R.id.ll_order_search, R.id.ll_order_receive, R.id.ll_order_manage,
                R.id.ll_singleCarProfit}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        // 网点产值只给速达专线的公司看
        assertEquals(View.GONE, menu.findViewById(R.id.ll_wdcz).getVisibility());

        menu.findViewById(R.id.ll_order_search).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        LogisticsH5Activity h5 = Robolectric.buildActivity(LogisticsH5Activity.class, intent).setup().get();
        WebView webView = h5.findViewById(R.id.webView);
        // The page URL carries the company, user, mobile and a boss flag as query parameters.
        assertEquals(ActionURL.H5_ORDER_SEARCH + "?companyId=" + user.getCompany_id() + "&userId=" + user.getUser_id()
                + "&mobile=" + user.getMobile() + "&isBoss=true&cityId=1021", shadowOf(webView).getLastLoadedUrl());
        assertEquals("运单查询", LogisticsScreens.text(h5, R.id.tv_title));
        // TestSupport.page fetches the URL outside the WebView. The row must match the bill above:
        // 3 pieces and 100 + 5 = 105.00.
        String page = TestSupport.page(shadowOf(webView).getLastLoadedUrl());
        assertTrue(page, page.contains("<td>上海</td><td>南京</td><td>宏达五金</td><td>陈记建材</td><td>配件</td><td>3</td>"
                + "<td>105.00</td><td>已开单</td>"));
    }

    @Test
    public void receivePageListsTheBills() throws Exception {
        LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
        LogisticsManageActivity menu = LogisticsScreens.openMenu(true);
        writeBill(menu, "杭州", "电子", "80", "", "");
        // openPage waits for nothing, so the bill written just before must already be on the
        // server.
        String page = openPage(menu, R.id.ll_order_receive);
        assertTrue(page, page.contains("<td>杭州</td><td>宏达五金</td><td>陈记建材</td><td>电子</td>"));
    }

    @Test
    public void managePageListsTheBills() throws Exception {
        LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
        LogisticsManageActivity menu = LogisticsScreens.openMenu(true);
        writeBill(menu, "苏州", "工具", "60", "", "");
        String page = openPage(menu, R.id.ll_order_manage);
        assertTrue(page, page.contains("<td>苏州</td><td>宏达五金</td><td>陈记建材</td><td>工具</td>"));
    }

    @Test
    public void singleCarProfitSumsTheBillsOfEachPickupCar() throws Exception {
        LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
        LogisticsManageActivity menu = LogisticsScreens.openMenu(true);
        // The last argument fills the introducer field, which the page totals as the rebate.
        writeBill(menu, "南京", "配件", "100", "沪A12345", "10");
        writeBill(menu, "杭州", "电子", "60", "沪A12345", "");
        writeBill(menu, "苏州", "工具", "40", "沪B67890", "");
        String page = openPage(menu, R.id.ll_singleCarProfit);
        // 合计 105 + 65，回扣 10
        assertTrue(page, page.contains("<td>沪A12345</td><td>2</td><td>170.00</td><td>10.00</td><td>160.00</td>"));
        // A bill with no introducer: 40 + 5 = 45.00, so 0.00 rebate and 45.00 profit.
        assertTrue(page, page.contains("<td>沪B67890</td><td>1</td><td>45.00</td><td>0.00</td><td>45.00</td>"));
    }

    @Test
    public void outletOutputSumsTheBillsOfEachOutlet() throws Exception {
        LogisticsScreens.loginAndBind("速达专线", LogisticsScreens.WEB_SUDA);
        LogisticsManageActivity menu = LogisticsScreens.openMenu(true);
        // For this network the outlet-output entry appears once the menu's data arrive.
        TestSupport.waitFor(() -> menu.findViewById(R.id.ll_wdcz).getVisibility() == View.VISIBLE);
        writeBill(menu, "重庆", "配件", "100", "", "");
        writeBill(menu, "重庆", "电子", "60", "", "");
        String page = openPage(menu, R.id.ll_wdcz);
        // Both bills leave from the outlet that WEB_SUDA places the employee in: 105 + 65 = 170.00
        // over 2 bills.
        assertTrue(page, page.contains("<td>成都</td><td>2</td><td>170.00</td>"));
    }

    /** 从菜单开一张到 endCity 的托运单（件数 3，保价费 5），接货车、回扣可为空 */
    private static void writeBill(LogisticsManageActivity menu, String endCity, String goods, String carryMoney,
                                  String car, String introducer) {
        // Each call opens a new bill screen from the menu, so bills never share form state.
        LogisticsBillActivity bill = LogisticsScreens.openBill(menu);
        LogisticsScreens.fill(bill, endCity, goods, "3", carryMoney);
        // Car and introducer are set even when empty, so blank values are submitted explicitly.
        LogisticsScreens.set(bill, R.id.getGoodsCarName_edt, car);
        LogisticsScreens.set(bill, R.id.finaIntroducer_edt, introducer);
        // Asserting the toast stops the test at a failed submit rather than at a later page check.
        assertEquals("开单成功", LogisticsScreens.submit(bill));
    }

    /** 从菜单点 entryId 打开 H5 页，取回它的 WebView 加载的网页 */
    private static String openPage(LogisticsManageActivity menu, int entryId) throws Exception {
        // The click only records the intent; the H5 activity is built from it below.
        menu.findViewById(entryId).performClick();
        LogisticsH5Activity h5 = Robolectric.buildActivity(LogisticsH5Activity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // The page is fetched separately because the WebView in Robolectric does not render it.
        return TestSupport.page(shadowOf((WebView) h5.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void receivePageScansShowsToastAndLoadingAndUploadsTheSignPicture() throws Exception {
        LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
        LogisticsManageActivity menu = LogisticsScreens.openMenu(true);
        menu.findViewById(R.id.ll_order_receive).performClick();
        LogisticsH5Activity h5 = Robolectric.buildActivity(LogisticsH5Activity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        WebView webView = h5.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        // The receive page is opened with the same style of query string as the other entries.
        assertTrue(page.getLastLoadedUrl().startsWith(ActionURL.H5_ORDER_RECEIVE + "?"));
        // 页面加载完成，注入 JS 桥
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());

        // 页面调用 zxingScan：打开扫码页，扫到的单号交给页面的 functionInJs
        fromPage(page, "{\"handlerName\":\"zxingScan\",\"data\":\"\"}");
        // The zxingScan message starts the scanner for result; the scanned number is then fed back
        // as if scanning succeeded.
        Intent scan = shadowOf(h5).getNextStartedActivityForResult().intent;
        assertEquals(FullScannerActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(h5).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(FullScannerActivity.RESULT_CONTENT, "202612130001"));
        // The activity answers by loading script into the WebView, so the last loaded URL holds
        // its reply.
        JSONObject scanned = toPage(page);
        assertEquals("functionInJs", scanned.getString("handlerName"));
        assertEquals("202612130001", scanned.getString("data"));

        // 页面调用 showLoading、showToast、hideLoading
        fromPage(page, "{\"handlerName\":\"showLoading\"}");
        // The showLoading message is expected to show a dialog, and it is the latest one.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The data field is itself a JSON string with its own data field, hence the double
        // escaping.
        fromPage(page, "{\"handlerName\":\"showToast\",\"data\":\"{\\\"data\\\":\\\"运单已签收\\\"}\"}");
        assertEquals("运单已签收", ShadowToast.getTextOfLatestToast());
        fromPage(page, "{\"handlerName\":\"hideLoading\"}");
        assertFalse(loading.isShowing());

        // 页面调用 selectImage：从相册选签收照片上传，图片地址交给页面的 onImageDisplay
        fromPage(page, "{\"handlerName\":\"selectImage\"}");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
        // Index 1 of the chooser again leads to the picker intent, whose result is fed back below.
        Intent pick = shadowOf(h5).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("sign", ".jpg");
        // These bytes are compared below with what the uploaded file's URL serves.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F'};
        Files.write(photo.toPath(), bytes);
        shadowOf(h5).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The reply naming onImageDisplay is sent only after the upload finishes.
        TestSupport.waitFor(() -> page.getLastLoadedUrl().contains("onImageDisplay"));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The reply's data is a JSON array string, and its first element's path is the uploaded
        // file's URL.
        String path = new JSONArray(toPage(page).getString("data")).getJSONObject(0).getString("path");
        try (InputStream in = new URL(path).openStream()) {
            // The server must serve back exactly the bytes that were picked.
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void firstBindingFromTheMenuLetsTheSameMenuOpenTheBill() throws Exception {
        // With a null webId nothing is bound before the menu opens.
        LogisticsScreens.loginAndBind("鸿运物流", null);
        // The menu is built here instead of through openMenu so that its controller is kept for
        // the pause, stop and restart calls below.
        ActivityController<LogisticsManageActivity> controller = Robolectric.buildActivity(LogisticsManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LogisticsManageActivity.class)).setup();
        LogisticsManageActivity menu = controller.get();
        // Only the print settings are awaited, because no logistics account exists yet.
        TestSupport.waitFor(() -> MyApplication.getInstance().getBillPrint() != null);
        // 设置 → 物流软件设置：选物流软件、填系统ID，提交
        menu.findViewById(R.id.img_setting).performClick();
        // The menu is paused and stopped as it would be when the settings screen covers it.
        controller.pause().stop();
        LogisticsSettingActivity settings = Robolectric.buildActivity(LogisticsSettingActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.ll_logistics_setting).performClick();
        LogisticsSysSettingActivity binding = Robolectric.buildActivity(LogisticsSysSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        binding.findViewById(R.id.logistics_name_tv).performClick();
        TestSupport.waitFor(() -> binding.findViewById(R.id.picker_rel).getVisibility() == View.VISIBLE);
        // The picker's confirm button takes its current selection, so no system is chosen
        // explicitly.
        binding.findViewById(R.id.picker_yes).performClick();
        ((EditText) binding.findViewById(R.id.system_id_et)).setText(LogisticsScreens.WEB_SUDA);
        binding.findViewById(R.id.btn_sumbit).performClick();
        TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        // 返回到同一个菜单：绑定速达专线给的是网点产值，不再有单车利润；开单
        controller.restart().start().resume();
        TestSupport.waitFor(() -> MyApplication.getInstance().getJzUser() != null
                && menu.findViewById(R.id.ll_wdcz).getVisibility() == View.VISIBLE);
        // With this network bound, the single-car profit entry is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.ll_singleCarProfit).getVisibility());
        menu.findViewById(R.id.ll_bill).performClick();
        assertEquals(LogisticsBillActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /** 页面里的 JS 通过桥发来一条消息 */
    private static void fromPage(ShadowWebView page, String json) throws Exception {
        // The bridge object is looked up under the name the activity registered it with.
        Object bridge = page.getJavascriptInterface("WebViewJavascriptBridgeNative");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        // setAccessible lets the reflective call through even when the bridge class is not public.
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, json);
        // Running the main looper executes the work the message posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 本地最近发给页面的消息 */
    private static JSONObject toPage(ShadowWebView page) throws Exception {
        String js = page.getLastLoadedUrl();
        // For a script such as handler('...'), the text between the first '(' and the last ')' is
        // the quoted argument.
        String quoted = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        // Wrapping the argument in brackets lets JSONArray parse the quoted literal and undo its
        // escapes; the resulting string is then parsed as the message object.
        return new JSONObject(new JSONArray("[" + quoted + "]").getString(0));
    }

    @Test
    public void billNeedsABoundSystemAndAnOutlet() throws Exception {
        LogisticsScreens.loginAndBind("鸿运物流", null);
        // false, because there is no logistics account to wait for.
        LogisticsManageActivity unbound = LogisticsScreens.openMenu(false);
        unbound.findViewById(R.id.ll_bill).performClick();
        // Without a binding the entry only shows this toast and starts no screen.
        assertEquals("当前帐号无权限访问", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unbound).getNextStartedActivity());

        // 绑定的网点 ID 在物流系统里没有：帐号没有网点
        MyApplication.removeAll();
        // The binding itself is accepted, since loginAndBind asserts ret 0, even though the outlet
        // ID is not a known one.
        LogisticsScreens.loginAndBind("平安物流", "0000-NOT-A-WEB");
        // An account is still loaded, so the menu waits for it as usual.
        LogisticsManageActivity noOutlet = LogisticsScreens.openMenu(true);
        noOutlet.findViewById(R.id.ll_bill).performClick();
        assertEquals("当前帐号未绑定网点", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noOutlet).getNextStartedActivity());
    }
}
