/*
 * Robolectric tests of the login page against the server from TestSupport. logIn fills the fields,
 * clicks, waits for a new toast and reports which activity was started. Tests cover company and
 * driver destinations and the phone remembered on the next launch. They also cover switching
 * company after two back presses, server refusals shown as toasts, input checks that block the
 * request, and pages laid out under a 72-pixel status-bar inset.
 */
package com.norvario.wbj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Insets;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.activity.driver.DriverMainActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Account;
import com.norvario.wbj.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 登录：公司账号进首页，司机进司机首页，账号记住到下次启动；服务器拒绝的和页面上拦下的输入；页面让出状态栏
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** 状态栏高度（像素） */
    private static final int STATUS_BAR = 72;

    @Test
    public void companyUserReachesHomeAndIsRemembered() throws Exception {
        Account account = TestSupport.registerNewAccount("远航物流");
        LoginActivity login = launch();
        assertEquals(MainActivity.class.getName(), logIn(login, account.getMobile(), account.getPassword()));
        // getUser_2 holds the logged-in user; its mobile must equal the account used.
        assertEquals(account.getMobile(), MyApplication.getInstance().getUser_2().getMobile());

        LoginActivity next = launch();
        // A second launch must prefill the phone field with the last logged-in mobile.
        assertEquals(account.getMobile(), ((EditText) next.findViewById(R.id.phone_edt)).getText().toString());
    }

    @Test
    public void nextUserSeesOwnCompanyAfterThePreviousLeftWithBack() throws Exception {
        Account first = TestSupport.registerNewAccount("远航物流");
        Account second = TestSupport.registerNewAccount("鸿运物流");
        // home waits for the company name on the main page, so the first user's data has loaded
        // before leaving.
        MainActivity home = home(first, "远航物流");
        // 连按两次返回键退出
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Two presses are sent; the page must be finishing after the second.
        assertTrue(home.isFinishing());
        // The second user's main page must show the second company, not the one left from the
        // first user.
        home(second, "鸿运物流");
    }

    @Test
    public void driverReachesDriverHome() throws Exception {
        User boss = TestSupport.loginNewUser("远航物流");
        // The boss's number with a 138 prefix: 13900004567 becomes 13800004567, distinct from the
        // boss's own mobile.
        String driverPhone = "138" + boss.getMobile().substring(3);
        // The first vehicle type in the TODAYTYPE answer supplies the type id that driver
        // registration requires.
        String typeId = TestSupport.post(ActionURL.TODAYTYPE, "userId", boss.getUser_id(), "token", boss.getToken())
                .getAsJsonArray("result").get(0).getAsJsonObject().get("motorcycle_type_id").getAsString();
        JsonObject registered = TestSupport.post(ActionURL.REGISTER_VEHICLE, "userId", boss.getUser_id(),
                "token", boss.getToken(), "companyId", boss.getCompany_id(), "mobile", driverPhone,
                "password", "drv123", "name", "张师傅", "vehicleNumber", "粤A12345",
                "motorcycleTypeId", typeId, "length", "9.6");
        // The answer is the assertion message, so a refusal reports the server's reason.
        assertEquals(registered.toString(), 0, registered.get("ret").getAsInt());

        MyApplication.removeAll();
        assertEquals(DriverMainActivity.class.getName(), logIn(launch(), driverPhone, "drv123"));
        // The stored user's type marks a driver account.
        assertEquals("driver", MyApplication.getInstance().getUser_2().getType());
    }

    @Test
    public void wrongPasswordOrUnknownPhoneRefusedWithServerMessage() throws Exception {
        Account account = TestSupport.registerNewAccount("远航物流");
        LoginActivity login = launch();
        // A password with one extra character must be refused, and no page opened.
        assertNull(logIn(login, account.getMobile(), account.getPassword() + "x"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A 136 prefix gives a number that no helper here registers, since they use 139 and 138.
        assertNull(logIn(login, "136" + account.getMobile().substring(3), account.getPassword()));
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        // After both refusals no user is stored.
        assertNull(MyApplication.getInstance().getUser_2());
    }

    @Test
    public void emptyOrMalformedPhoneCaughtOnTheScreen() {
        LoginActivity login = launch();
        fill(login, "", "abc123");
        login.findViewById(R.id.login_txt).performClick();
        // These checks run within the click itself, so the toast is read without waiting.
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        fill(login, "1234567890", "abc123");
        login.findViewById(R.id.login_txt).performClick();
        assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
        // 没有发出请求：没有显示"请稍后..."的等待框
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginAndHomeAreLaidOutBelowTheStatusBar() throws Exception {
        Account account = TestSupport.registerNewAccount("远航物流");
        LoginActivity login = launch();
        // The login page's content must start exactly at the 72-pixel inset.
        assertEquals(STATUS_BAR, contentTop(login));
        fill(login, account.getMobile(), account.getPassword());
        login.findViewById(R.id.login_txt).performClick();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The main page is built from the intent the login page started.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(STATUS_BAR, contentTop(home));
    }

    /** 像手机那样给页面状态栏的 inset，排好版，返回页面内容（根布局的第一个子视图）在窗口里的顶边 */
    private static int contentTop(Activity page) {
        View decor = page.getWindow().getDecorView();
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, STATUS_BAR, 0, 0)).build());
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        // android.R.id.content holds the activity's layout; its first child is the page root, and
        // that root's first child is the one measured.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        int[] location = new int[2];
        root.getChildAt(0).getLocationInWindow(location);
        // Window y coordinate of that view's top edge.
        return location[1];
    }

    /** 像桌面图标那样启动登录页 */
    private static LoginActivity launch() {
        // MAIN with LAUNCHER is the intent a home screen sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** 从登录页登录，打开登录页启动的首页，等它显示公司名 companyName */
    private static MainActivity home(Account account, String companyName) {
        LoginActivity login = launch();
        assertEquals(MainActivity.class.getName(), logIn(login, account.getMobile(), account.getPassword()));
        // getNextStartedActivity takes the intent off the queue, unlike the peek in logIn.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        TextView name = home.findViewById(R.id.userName_tv);
        // The name is filled in only after the server answers, hence the wait.
        TestSupport.waitFor(() -> companyName.equals(name.getText().toString()));
        return home;
    }

    /** 填写并点登录，等到服务器的应答；返回打开的页面类名（被拒绝时为 null） */
    private static String logIn(LoginActivity login, String phone, String password) {
        fill(login, phone, password);
        int shown = ShadowToast.shownToastCount();
        login.findViewById(R.id.login_txt).performClick();
        // Every attempt, accepted or refused, must show a toast; without one the wait fails after
        // about 30 seconds.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        // peek leaves the intent queued, so a later call on the same page would still see this
        // earlier start.
        Intent started = shadowOf(login).peekNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    private static void fill(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.phone_edt)).setText(phone);
        ((EditText) login.findViewById(R.id.pass_edt)).setText(password);
    }
}
