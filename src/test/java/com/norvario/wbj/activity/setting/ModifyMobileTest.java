/*
 * Changes the logged-in user's mobile on the modify-mobile screen: a code is requested for the new
 * number, then the old number, the password and that code confirm the change. Server.lastCode
 * reads the code issued for a number, so the test can type it in. The first test checks that the
 * app's user and the server both move to the new number. The second checks that a number already
 * registered gets no code, and that a wrong password or a wrong code leaves the account unchanged.
 */
package com.norvario.wbj.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Account;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/**
 * 修改手机号：验证码发给新手机号，凭旧手机号、密码和验证码换号，之后用新手机号登录
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyMobileTest {

    @Test
    public void changeMobileWithCodeThenLogInWithNewMobile() throws Exception {
        String oldMobile = TestSupport.loginNewUser("顺达物流").getMobile();
        String password = MyApplication.getInstance().getAccount().getPassword();
        String newMobile = freeMobile();
        ModifyMobileActivity modify = open();
        // The new number must be in its field both when asking for the code and when confirming,
        // so click sets it each time.
        click(modify, R.id.get_code_btn, newMobile);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, modify.findViewById(R.id.count_btn).getVisibility());

        // The code is the one issued to the new number, together with the current mobile and the
        // password saved at login.
        fill(modify, oldMobile, password, Server.lastCode(newMobile));
        click(modify, R.id.confirm_btn, newMobile);
        assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(modify.isFinishing());
        // Success updates the app's user to the new mobile; the server then accepts the new number
        // and no longer knows the old one.
        assertEquals(newMobile, MyApplication.getInstance().getUser_2().getMobile());
        assertEquals(0, TestSupport.post(ActionURL.LOGIN, "mobile", newMobile, "password", password).get("ret").getAsInt());
        assertEquals("该手机号未注册", TestSupport.post(ActionURL.LOGIN, "mobile", oldMobile, "password", password)
                .get("message").getAsString());
    }

    @Test
    public void refusesTakenNumberWrongPasswordAndWrongCode() throws Exception {
        Account other = TestSupport.registerNewAccount("远方物流");
        User user = TestSupport.loginNewUser("顺达物流");
        String password = MyApplication.getInstance().getAccount().getPassword();
        ModifyMobileActivity modify = open();
        // 已注册的号码不发验证码，也不开始倒计时
        click(modify, R.id.get_code_btn, other.getMobile());
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, modify.findViewById(R.id.count_btn).getVisibility());

        String newMobile = freeMobile();
        click(modify, R.id.get_code_btn, newMobile);
        String code = Server.lastCode(newMobile);
        // Adding a character makes the password wrong while the code stays valid, so only the
        // password check fails.
        fill(modify, user.getMobile(), password + "x", code);
        click(modify, R.id.confirm_btn, newMobile);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        // The code plus one, modulo a million and padded to six digits, always differs from the
        // real code: "999999" becomes "000000" and "000123" becomes "000124".
        fill(modify, user.getMobile(), password, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        click(modify, R.id.confirm_btn, newMobile);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        // After both refusals the screen stays open and the original number still logs in with the
        // password.
        assertEquals(0, TestSupport.post(ActionURL.LOGIN, "mobile", user.getMobile(), "password", password).get("ret").getAsInt());
    }

    private static ModifyMobileActivity open() {
        return Robolectric.buildActivity(ModifyMobileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyMobileActivity.class)).setup().get();
    }

    private static void fill(ModifyMobileActivity modify, String oldMobile, String password, String code) {
        ((EditText) modify.findViewById(R.id.old_mobile_edt)).setText(oldMobile);
        ((EditText) modify.findViewById(R.id.pwd_edt)).setText(password);
        ((EditText) modify.findViewById(R.id.code_edt)).setText(code);
    }

    /** 填新手机号，点按钮，等提示出现 */
    private static void click(ModifyMobileActivity modify, int button, String newMobile) {
        ((EditText) modify.findViewById(R.id.new_mobile_edt)).setText(newMobile);
        // The toast count is taken before the click, so the wait ends on the reply to this button.
        int shown = ShadowToast.shownToastCount();
        modify.findViewById(button).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
    }

    /** 还没注册的手机号（注册用的是 139 号段） */
    private static String freeMobile() {
        // nextInt gives 0 to 99999999 and %08d pads it, so 7 becomes "13700000007": always 11
        // digits starting with 137.
        return String.format("137%08d", new Random().nextInt(100_000_000));
    }
}
