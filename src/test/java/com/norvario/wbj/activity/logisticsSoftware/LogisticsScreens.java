/*
 * Shared steps for the logistics tests, driving the screens as a user would and waiting on
 * application state until it is ready. loginAndBind comes first: it registers the company, may
 * bind it through the server, and starts MainActivity so MyApplication holds the data that
 * openMenu and openBill wait on. openBill returns a bill screen on which fill and submit then
 * work, and chooseEndCity keeps retrying until the city list has loaded.
 */
package com.norvario.wbj.activity.logisticsSoftware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.activity.MainActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 物流软件测试共用的几步：像用户那样绑定物流系统、打开首页、物流软件菜单和开单页，填单、提交
 */
final class LogisticsScreens {

    /** 华东线网点网络（reference.json），员工在上海网点 */
    static final String WEB_EAST = "5D3A9C1E-7B24-4F68-A0C3-2E8B6F417D95";
    /** 速达专线网点网络（reference.json，菜单里是网点产值），员工在成都网点 */
    static final String WEB_SUDA = "EB7894C0-54F5-4646-921B-E4AB6D50100D";
    /** 可绑定的物流系统（reference.json） */
    private static final String SYSTEM_ID = "c83a1f679206411aa33baabd8d516897";

    private LogisticsScreens() {
    }

    /** 注册登录新公司；webId 不为 null 时在物流设置里绑定物流系统；再像登录后那样打开首页取公司资料 */
    static User loginAndBind(String companyName, String webId) throws Exception {
        User user = TestSupport.loginNewUser(companyName);
        if (webId != null) {
            // The binding is made directly on the server with the fixed system ID, and ret 0 means
            // it was accepted.
            assertEquals(0, TestSupport.post(ActionURL.ADDSYSCOMPANY, "companyId", user.getCompany_id(),
                    "userId", user.getUser_id(), "token", user.getToken(), "systemId", SYSTEM_ID,
                    "webId", webId, "isUnion", "-1").get("ret").getAsInt());
        }
        // Starting MainActivity loads the company data that the wait below checks for.
        Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MyApplication app = MyApplication.getInstance();
        // The logistics-system company is awaited only when a binding was made.
        TestSupport.waitFor(() -> app.getCompany() != null && !"".equals(app.getQrcode())
                && (webId == null || app.getLogisticsSystemCompany() != null));
        return user;
    }

    /** 物流软件菜单，等打印设置（和有物流系统帐号时的帐号）取回 */
    static LogisticsManageActivity openMenu(boolean expectJzUser) {
        LogisticsManageActivity menu = Robolectric.buildActivity(LogisticsManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LogisticsManageActivity.class)).setup().get();
        MyApplication app = MyApplication.getInstance();
        // The account appears only when one exists, so callers without a binding pass false, or
        // the wait would never end.
        TestSupport.waitFor(() -> app.getBillPrint() != null && (!expectJzUser || app.getJzUser() != null));
        return menu;
    }

    /** 从菜单点“运单开单”，打开开单页，等付款方式、取货方式和到达站取回 */
    static LogisticsBillActivity openBill(LogisticsManageActivity menu) {
        menu.findViewById(R.id.ll_bill).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Checks that the entry led to the bill screen rather than being refused.
        assertEquals(LogisticsBillActivity.class.getName(), intent.getComponent().getClassName());
        LogisticsBillActivity bill = Robolectric.buildActivity(LogisticsBillActivity.class, intent).setup().get();
        // These defaults appear only after the lookups return, which marks the screen as ready.
        TestSupport.waitFor(() -> "现付".equals(text(bill, R.id.payModel_edt)) && "自提".equals(text(bill, R.id.receiveType_edt)));
        return bill;
    }

    /** 在到达站对话框里选 cityName（列表取回之前对话框是空的，就关上重开） */
    static void chooseEndCity(android.app.Activity bill, String cityName) {
        // Each attempt reopens the dialog, because the list is empty until the cities have loaded.
        TestSupport.waitFor(() -> {
            bill.findViewById(R.id.endCity_rel).performClick();
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.city_lv);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // Items that are not cities are skipped.
                if (item instanceof com.norvario.wbj.bean.JZCity
                        && cityName.equals(((com.norvario.wbj.bean.JZCity) item).getCityName())) {
                    list.performItemClick(null, i, 0);
                    return true;
                }
            }
            // The dialog is closed so the next attempt opens a fresh one showing the loaded list.
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
    }

    /** 填一张上海到 endCity 的托运单：发货人、收货人、货名、件数、运费、保险费 */
    static void fill(android.app.Activity bill, String endCity, String goods, String qty, String carryMoney) {
        chooseEndCity(bill, endCity);
        set(bill, R.id.senderName_edt, "宏达五金");
        set(bill, R.id.senderPhone_edt, "13800001111");
        set(bill, R.id.gotterName_edt, "陈记建材");
        set(bill, R.id.gotterPhone_edt, "13900002222");
        set(bill, R.id.gotterAddr_edt, "江宁区天元路8号");
        set(bill, R.id.goodsName_edt, goods);
        set(bill, R.id.billQty_edt, qty);
        set(bill, R.id.carryMoney_edt, carryMoney);
        set(bill, R.id.safeIncome_edt, "5");
    }

    /** 点“完成”，等下一条提示，返回它 */
    static String submit(android.app.Activity bill) {
        // Counting toasts before the click catches a new toast even when its text repeats the last
        // one.
        int shown = ShadowToast.shownToastCount();
        bill.findViewById(R.id.complete_tv).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        String toast = ShadowToast.getTextOfLatestToast();
        if ("开单成功".equals(toast)) {
            // 开单后表单清空，付款方式、取货方式重新取回（界面上的文字不变）：等它们回来
            long until = System.currentTimeMillis() + 300;
            TestSupport.waitFor(() -> System.currentTimeMillis() > until);
        }
        return toast;
    }

    /**
     * The cast to TextView also covers EditText fields, so every id passed in must name a TextView
     * or a subclass.
     */
    static void set(android.app.Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
