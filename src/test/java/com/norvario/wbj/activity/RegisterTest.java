/*
 * Drives the register flow from the login screen's register link against the test server. A
 * verification code is requested for a random phone number and read back from the server with
 * Server.lastCode. The form is then filled and submitted, and each submit waits for a new toast.
 * Tests check a successful registration followed by login, a wrong code, a second registration of
 * the same phone, and mismatched passwords, which are caught before any request is sent.
 */
package com.norvario.wbj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/**
 * 注册公司账号：手机验证码注册，新账号随后能登录；验证码、重复注册和两次密码的规则
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own 11-digit number, for
     * example nextInt 42 gives "13700000042".
     */
    private final String phone = String.format("137%08d", new Random().nextInt(100_000_000));

    @Test
    public void registerWithPhoneCodeThenLogIn() {
        RegisterActivity register = openRegister();
        requestCode(register);
        // Server.lastCode returns the code the server issued for this phone, so the submitted code
        // is the correct one.
        fill(register, "顺达物流", Server.lastCode(phone), "abc123", "abc123");
        submit(register);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The screen closes itself after a successful registration.
        assertTrue(register.isFinishing());

        // The new account logs in through the real login screen, which proves that the stored
        // password works.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        text(login, R.id.phone_edt, phone);
        text(login, R.id.pass_edt, "abc123");
        login.findViewById(R.id.login_txt).performClick();
        // The next activity starts only after the login response, so the test peeks without
        // removing the intent until one is there.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codeMustMatchAndPhoneRegistersOnce() {
        RegisterActivity register = openRegister();
        requestCode(register);
        String code = Server.lastCode(phone);
        // Adding one modulo 1,000,000 and padding to six digits always yields a different
        // six-digit code; for example "999999" becomes "000000".
        fill(register, "顺达物流", String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000), "abc123", "abc123");
        submit(register);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the screen open, so the same form can be retried.
        assertFalse(register.isFinishing());

        // Only the code field changes; the company name and both passwords stay from the first
        // attempt.
        text(register, R.id.verification_code_edt, code);
        submit(register);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        RegisterActivity again = openRegister();
        text(again, R.id.phone_edt, phone);
        // The toast count is taken before the click, so the wait below notices only a toast caused
        // by this request.
        int shown = ShadowToast.shownToastCount();
        again.findViewById(R.id.get_code_txt).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        // A phone that is already registered is refused when a code is requested, before any form
        // is submitted.
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordsMustMatchOnTheScreen() {
        RegisterActivity register = openRegister();
        text(register, R.id.phone_edt, phone);
        // No code was requested, so any six digits will do; the passwords differ in their last
        // character.
        fill(register, "顺达物流", "123456", "abc123", "abc124");
        // The click goes to the button directly instead of through submit(), because the check
        // happens on the screen and the toast is already there.
        register.findViewById(R.id.submit_btn).performClick();
        assertEquals("两次输入密码不一样", ShadowToast.getTextOfLatestToast());
        // 没有发出请求：没有显示"注册中..."的等待框
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** 像用户那样从登录页的"注册账号"进入注册页 */
    private static RegisterActivity openRegister() {
        // The server has to be running before the login screen is built, since every test enters
        // through it.
        TestSupport.startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_txt).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The register screen is built from the intent the link click produced.
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    private void requestCode(RegisterActivity register) {
        text(register, R.id.phone_edt, phone);
        register.findViewById(R.id.get_code_txt).performClick();
        // The countdown becomes visible once the code request succeeds, which marks that a code
        // exists for Server.lastCode.
        TestSupport.waitFor(() -> register.findViewById(R.id.count_txt).getVisibility() == View.VISIBLE);
    }

    private static void fill(RegisterActivity register, String company, String code, String password, String again) {
        text(register, R.id.company_name_edt, company);
        text(register, R.id.verification_code_edt, code);
        text(register, R.id.pass_edt, password);
        text(register, R.id.new_pass_edt, again);
    }

    private static void submit(RegisterActivity register) {
        // The count is taken before the click, so only a toast shown after it ends the wait.
        int shown = ShadowToast.shownToastCount();
        register.findViewById(R.id.submit_btn).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
    }

    private static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
