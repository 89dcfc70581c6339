/*
 * Robolectric tests drive the settings screens through real clicks: each test logs in a fresh user
 * via TestSupport, builds a screen with the open helper, then checks the activity started, the
 * latest toast or the text shown. Feedback, about-us and update results arrive after server calls,
 * so those tests poll with TestSupport.waitFor instead of asserting at once. Toast counts are read
 * before a click because toast history is shared state across the whole test. The update test
 * publishes a version on Server and withdraws it in finally, so it is removed even when an
 * assertion fails.
 */
package com.norvario.wbj.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 设置菜单（内部用户和权限管理只给老板）、账号管理、意见反馈、关于我们、检查更新
 */
@RunWith(RobolectricTestRunner.class)
public class SettingMenuTest {

    @Test
    public void bossMenuOpensEachScreenAndEmployeeSeesNoUserManagement() throws Exception {
        User boss = TestSupport.loginNewUser("平安物流");
        SettingActivity setting = open(SettingActivity.class);
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i], so
        // reordering one without the other breaks the loop.
        int[] rows = {R.id.rl_account_manage, R.id.rl_inside_user, R.id.rl_permission_manage, R.id.rl_feedback, R.id.rl_aboutus};
        Class<?>[] screens = {AccountManageActivity.class, InternalUserActivity.class, PermissionManagerActivity.class,
                FeedbackActivity.class, AboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(View.VISIBLE, setting.findViewById(rows[i]).getVisibility());
            setting.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            assertEquals(screens[i].getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        }
        AccountManageActivity account = open(AccountManageActivity.class);
        account.findViewById(R.id.modify_mobile_layout).performClick();
        assertEquals(ModifyMobileActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        account.findViewById(R.id.modify_pwd_layout).performClick();
        assertEquals(ModifyPasswordActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

        // Logging in as an employee added under the boss switches the session; a new settings
        // screen is built so row visibility is computed for that user.
        TestSupport.login(InternalUserTest.addInternalUser(boss, "员工", "张三"));
        SettingActivity employeeSetting = open(SettingActivity.class);
        assertEquals(View.GONE, employeeSetting.findViewById(R.id.rl_inside_user).getVisibility());
        assertEquals(View.GONE, employeeSetting.findViewById(R.id.rl_permission_manage).getVisibility());
    }

    @Test
    public void feedbackNeedsAdviceAndPhoneThenIsSent() throws Exception {
        TestSupport.loginNewUser("平安物流");
        FeedbackActivity feedback = open(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.mobile_edt)).setText("13800000000");
        // Only the phone is filled and the advice is empty, so this click must stop at validation
        // with the advice toast.
        feedback.findViewById(R.id.btn_advise).performClick();
        assertEquals("请填写建议", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.advice_edt)).setText("希望托运单能批量打印");
        // The count taken here lets the wait detect a toast newer than the validation one.
        int shown = ShadowToast.shownToastCount();
        feedback.findViewById(R.id.btn_advise).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsShowsTheServersTextWithLineBreaks() throws Exception {
        TestSupport.loginNewUser("平安物流");
        AboutUsActivity about = open(AboutUsActivity.class);
        TextView title = about.findViewById(R.id.tv_title);
        // The title showing the server text is the signal that the response has been applied,
        // after which the content is read.
        TestSupport.waitFor(() -> "我的镖局".equals(title.getText().toString()));
        String content = ((TextView) about.findViewById(R.id.tv_content)).getText().toString();
        // Only the text after the first line break is compared, e.g. "A\n客服电话：…" leaves the second
        // line; with no break indexOf gives -1, so the whole text is compared.
        assertEquals("客服电话：400-000-0000", content.substring(content.indexOf('\n') + 1));
    }

    @Test
    public void checkUpdateDownloadsThePublishedVersionToInstall() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wbj-9.6.apk");
        Files.write(apk.toPath(), "新版本的安装包".getBytes(StandardCharsets.UTF_8));
        String versionId = Server.publishVersion(9.6, "新版本 9.6", false, apk);
        try {
            TestSupport.loginNewUser("平安物流");
            // 像手机上那样 SD 卡可用
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            SettingActivity setting = open(SettingActivity.class);
            int shown = ShadowToast.shownToastCount();
            setting.findViewById(R.id.rl_check_version).performClick();
            // Waiting on either an install intent or a new toast ends the wait on an error toast
            // as well, in which case the checks below fail.
            TestSupport.waitFor(() -> shadowOf(setting).peekNextStartedActivityForResult() != null
                    || ShadowToast.shownToastCount() > shown);
            Intent install = shadowOf(setting).getNextStartedActivityForResult().intent;
            // The APK MIME type marks the intent as a package install request.
            assertEquals("application/vnd.android.package-archive", install.getType());
            // Matching bytes show the file the intent points to is the complete published package.
            assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
            // 下载完，不可取消的升级提示框关掉
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Server.withdrawVersion(versionId);
        }
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() runs the screen through create, start and resume, so views and click listeners
        // are ready on return.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }
}
