/*
 * Drives the settings screen and the change-password screen under Robolectric, then checks both
 * what the UI does and what the server that TestSupport.post reaches now holds. Each test first
 * logs in a fresh user, so the app singleton holds that user's account and token. Logout is
 * confirmed through the latest dialog, and the test then polls until an activity start is queued.
 * Password changes go through submit, which blocks until a new toast appears before any assertion
 * reads it.
 */
package com.norvario.wbj.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.activity.LoginActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 退出登录和修改密码：令牌作废、回到登录页；修改密码要核对旧密码
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Test
    public void logoutEndsTheTokenAndReturnsToLogin() throws Exception {
        // The returned user's id and token are used again at the end to show that the server no
        // longer accepts them.
        User user = TestSupport.loginNewUser("平安物流");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        setting.findViewById(R.id.logout_btn).performClick();
        // Logout goes ahead only after the confirm button of the dialog it opens; the latest
        // dialog is taken to be that one.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Logout finishes in the background. peek leaves the queued intent in place, and the
        // assertion below consumes it.
        TestSupport.waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);

        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // The app singleton must drop the signed-in user, not just move to another screen.
        assertNull(MyApplication.getInstance().getUser_2());
        // With the old credentials the server now answers ret 2, where these tests treat 0 as
        // success.
        assertEquals(2, TestSupport.post(ActionURL.INDEXMODULE, "userId", user.getUser_id(), "token", user.getToken())
                .get("ret").getAsInt());
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        User user = TestSupport.loginNewUser("平安物流");
        // The password stored at login; adding "x" to it gives an old password that is certainly
        // wrong.
        String oldPassword = MyApplication.getInstance().getAccount().getPassword();
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyPasswordActivity.class)).setup().get();
        // With the wrong old password only an error toast appears, and the screen stays open for
        // another try.
        submit(modify, oldPassword + "x", "new789");
        assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());

        // The same screen instance is reused for the correct attempt.
        submit(modify, oldPassword, "new789");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
        // The server now accepts the new password with ret 0 and rejects the old one with a
        // message.
        assertEquals(0, TestSupport.post(ActionURL.LOGIN, "mobile", user.getMobile(), "password", "new789")
                .get("ret").getAsInt());
        assertEquals("密码错误", TestSupport.post(ActionURL.LOGIN, "mobile", user.getMobile(), "password", oldPassword)
                .get("message").getAsString());
    }

    /**
     * Fills the old, new and confirmation fields, with the confirmation equal to the new password
     * so that only the old-password check can fail. It then clicks submit and blocks until more
     * toasts have appeared than before the click.
     */
    private static void submit(ModifyPasswordActivity modify, String oldPassword, String newPassword) {
        ((EditText) modify.findViewById(R.id.old_pwd_edt)).setText(oldPassword);
        ((EditText) modify.findViewById(R.id.new_pwd_edt)).setText(newPassword);
        ((EditText) modify.findViewById(R.id.confirm_pwd_edt)).setText(newPassword);
        // The count is taken before the click. Comparing against it, instead of reading the latest
        // toast, keeps a toast left over from the previous submit from passing the wait.
        int shown = ShadowToast.shownToastCount();
        modify.findViewById(R.id.modify_pwd_btn).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
    }
}
