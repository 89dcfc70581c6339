/*
 * Robolectric tests of the forgot-password page, reached from the login page. Each test registers
 * a fresh account, asks for a code, reads it from Server.lastCode, fills and submits the form, and
 * waits for a new toast. One then logs in through the login page with the new password and checks
 * the server refuses the old one. The other resubmits the same code and checks it is refused while
 * the first new password stays valid.
 */
package com.norvario.wbj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.bean.Account;
import com.norvario.wbj.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 忘记密码：凭手机验证码设新密码，新密码能登录，旧密码不再能；用过的验证码被拒绝
 */
@RunWith(RobolectricTestRunner.class)
public class ForGetPassTest {

    @Test
    public void resetWithCodeThenNewPasswordLogsIn() throws Exception {
        Account account = TestSupport.registerNewAccount("安达物流");
        ForGetPassActivity forget = openForget();
        // The visible countdown is taken as the sign that the code request was answered.
        requestCode(forget, account.getMobile());
        // The same password goes into both the password and confirm fields.
        fill(forget, Server.lastCode(account.getMobile()), "new456");
        submit(forget);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Success also finishes the page.
        assertTrue(forget.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        text(login, R.id.phone_edt, account.getMobile());
        text(login, R.id.pass_edt, "new456");
        login.findViewById(R.id.login_txt).performClick();
        // Waits until the login page has started another activity, then checks that it is the main
        // page.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Sent straight to the server, bypassing the UI, so the check is on the stored password
        // itself.
        JsonObject old = TestSupport.post(ActionURL.LOGIN, "mobile", account.getMobile(), "password", account.getPassword());
        assertEquals("密码错误", old.get("message").getAsString());
    }

    @Test
    public void usedCodeRefused() throws Exception {
        Account account = TestSupport.registerNewAccount("安达物流");
        ForGetPassActivity forget = openForget();
        requestCode(forget, account.getMobile());
        String code = Server.lastCode(account.getMobile());
        fill(forget, code, "new456");
        submit(forget);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // 再点一次提交：同一个验证码已用过，密码仍是第一次设的
        fill(forget, code, "other789");
        submit(forget);
        // The refusal is the page's prompt to request a code first, so a used code counts as no
        // code.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        // Login with the first new password still succeeds, so the second submit changed nothing.
        assertEquals(0, TestSupport.post(ActionURL.LOGIN, "mobile", account.getMobile(), "password", "new456")
                .get("ret").getAsInt());
    }

    /** 像用户那样从登录页的"忘记密码？"进入 */
    private static ForGetPassActivity openForget() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.for_get_txt).performClick();
        // The forgot page is built from the intent the login page's click recorded, so any extras
        // arrive as in the app.
        return Robolectric.buildActivity(ForGetPassActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static void requestCode(ForGetPassActivity forget, String phone) {
        text(forget, R.id.phone_edt, phone);
        forget.findViewById(R.id.get_code_txt).performClick();
        TestSupport.waitFor(() -> forget.findViewById(R.id.count_txt).getVisibility() == View.VISIBLE);
    }

    private static void fill(ForGetPassActivity forget, String code, String password) {
        text(forget, R.id.verification_code_edt, code);
        text(forget, R.id.pass_edt, password);
        text(forget, R.id.new_pass_edt, password);
    }

    private static void submit(ForGetPassActivity forget) {
        // The toast count is taken before the click, so the wait ends on a new toast even if its
        // text matches an earlier one.
        int shown = ShadowToast.shownToastCount();
        forget.findViewById(R.id.submit_btn).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
    }

    private static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
