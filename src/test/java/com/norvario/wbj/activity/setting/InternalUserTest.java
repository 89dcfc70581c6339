/*
 * Covers the boss's management of internal users through the add/edit page and the user list
 * pager, and checks each step against the server through the LOGIN, role-list and user endpoints.
 * The helpers login, roleId and addInternalUser are static and package-visible, and PermissionTest
 * and LogisticsBindingTest reuse them to set up a boss and staff. Users are added either through
 * the screen (fill, then pickRole, then submit) or straight through INTERNAL_USER_LOGON. The list
 * helper picks a pager page by role type, and names reads the users shown on it. Server refusals
 * are checked through the message field of the reply.
 */
package com.norvario.wbj.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.adapter.ViewPagerAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.bean.Account;
import com.norvario.wbj.bean.InternalUserInfo;
import com.norvario.wbj.bean.RoleInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.CompanyUtil;

import org.belletia.view.swipemenulistview.SwipeMenuLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 内部用户：老板添加（带角色，新用户以该角色登录）、按角色类型列出、编辑、删除
 */
@RunWith(RobolectricTestRunner.class)
public class InternalUserTest {

    /**
     * The added user appears only on the director page, and logging in as them returns the chosen
     * role's id with role_type 2.
     */
    @Test
    public void bossAddsUserWithRoleWhoLogsInWithIt() throws Exception {
        User boss = login();
        InternalUserLogonActivity logon = openLogon(new Intent(RuntimeEnvironment.getApplication(), InternalUserLogonActivity.class));
        String mobile = freeMobile();
        fill(logon, "李四", mobile, "pw1234");
        pickRole(logon, "主管");
        assertEquals("添加成功", submit(logon));
        assertTrue(logon.isFinishing());

        // 主管在第二页
        ListView directors = list(openUsers(), 1);
        // A new company has no other directors, so the page must hold exactly this one name once
        // it has loaded.
        TestSupport.waitFor(() -> names(directors).equals(Arrays.asList("李四")));
        JsonObject user = TestSupport.post(ActionURL.LOGIN, "mobile", mobile, "password", "pw1234").getAsJsonObject("result");
        assertEquals(roleId(boss, "主管"), user.get("role_id").getAsString());
        assertEquals(2, user.get("role_type").getAsInt());
    }

    /**
     * Opens an employee from the list, renames them and moves them to director without typing a
     * password, then deletes them with the swipe menu.
     */
    @Test
    public void editKeepsPasswordWhenEmptyAndDeleteRemovesTheUser() throws Exception {
        User boss = login();
        Account employee = addInternalUser(boss, "员工", "王五");
        InternalUserActivity users = openUsers();
        ListView employees = list(users, 0);
        TestSupport.waitFor(() -> names(employees).equals(Arrays.asList("王五")));
        // Clicking a row starts the edit page; the started intent is taken from the list screen
        // and used as is, so the edit page gets whatever the list put in it.
        employees.performItemClick(null, 1, 0);

        InternalUserLogonActivity edit = openLogon(shadowOf(users).getNextStartedActivity());
        EditText name = edit.findViewById(R.id.logon_name_ed);
        // The edit page fills its fields after it is set up, so the test waits for the stored name
        // before reading the phone and role.
        TestSupport.waitFor(() -> "王五".equals(name.getText().toString()));
        assertEquals(employee.getMobile(), ((TextView) edit.findViewById(R.id.logon_phone_ed)).getText().toString());
        assertEquals("员工", ((TextView) edit.findViewById(R.id.logon_user_select_tv)).getText().toString());
        name.setText("王小五");
        pickRole(edit, "主管");
        assertEquals("修改成功", submit(edit));
        // Logging in with the original password still works after an edit with an empty password
        // field, and the role type is now 2, matching the new role.
        JsonObject changed = TestSupport.post(ActionURL.LOGIN, "mobile", employee.getMobile(), "password", employee.getPassword());
        assertEquals(2, changed.getAsJsonObject("result").get("role_type").getAsInt());

        // 回到列表时重新加载：王小五已在主管页
        InternalUserActivity reloaded = openUsers();
        ListView directors = list(reloaded, 1);
        // The reloaded pager must show the renamed user on the director page and nothing on the
        // employee page.
        TestSupport.waitFor(() -> names(directors).equals(Arrays.asList("王小五")) && names(list(reloaded, 0)).isEmpty());
        // The loop keeps the last child that is a swipe row, so the list must have laid out more
        // than one child first.
        TestSupport.waitFor(() -> directors.getChildCount() > 1);
        SwipeMenuLayout row = null;
        for (int i = 0; i < directors.getChildCount(); i++) {
            if (directors.getChildAt(i) instanceof SwipeMenuLayout) {
                row = (SwipeMenuLayout) directors.getChildAt(i);
            }
        }
        // Opening the menu shows the row's second child, whose first view is clicked; the list
        // then empties and LOGIN reports the number as unregistered, so the account is gone on the
        // server.
        row.openMenu();
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        TestSupport.waitFor(() -> names(directors).isEmpty());
        assertEquals("该手机号未注册", TestSupport.post(ActionURL.LOGIN, "mobile", employee.getMobile(),
                "password", employee.getPassword()).get("message").getAsString());
    }

    /**
     * Checks the refusals: no role chosen on the page, a mobile already used, a role of another
     * company, a caller who is not the boss, deleting oneself, and reading a user of another
     * company.
     */
    @Test
    public void onlyTheBossManagesUsersOfItsOwnCompany() throws Exception {
        User other = TestSupport.loginNewUser("远方物流");
        User boss = login();
        InternalUserLogonActivity logon = openLogon(new Intent(RuntimeEnvironment.getApplication(), InternalUserLogonActivity.class));
        fill(logon, "赵六", freeMobile(), "pw1234");
        // No role was picked, so the page answers with the incomplete-information toast.
        logon.findViewById(R.id.logon_btn).performClick();
        assertEquals("请填写完整的信息", ShadowToast.getTextOfLatestToast());

        Account employee = addInternalUser(boss, "员工", "钱七");
        // The same mobile cannot be added twice, and a role id taken from the other company is
        // unknown to this one.
        assertEquals("该手机号已注册", add(boss, employee.getMobile(), roleId(boss, "员工")));
        assertEquals("角色不存在", add(boss, freeMobile(), roleId(other, "员工")));
        User employeeUser = TestSupport.login(employee);
        // The employee's own session is used here, so the call reaches the boss-only check.
        assertEquals("只有老板可以管理内部用户", add(employeeUser, freeMobile(), roleId(boss, "员工")));
        assertEquals("不能删除自己的帐号", TestSupport.post(ActionURL.DELETE_USER, "userId", boss.getUser_id(),
                "token", boss.getToken(), "tUserId", boss.getUser_id()).get("message").getAsString());
        assertEquals("用户不存在", TestSupport.post(ActionURL.GET_INTERNAL_USER_INFO, "userId", boss.getUser_id(),
                "token", boss.getToken(), "tUserId", other.getUser_id()).get("message").getAsString());
    }

    /** 老板通过接口添加一个内部用户（像添加页那样），返回其账号 */
    static Account addInternalUser(User boss, String roleName, String name) throws Exception {
        // Posts the same fields as the add page, with an empty webId, and hands back the new
        // mobile with the fixed password for later logins.
        String mobile = freeMobile();
        JsonObject answer = TestSupport.post(ActionURL.INTERNAL_USER_LOGON, "userId", boss.getUser_id(), "token", boss.getToken(),
                "companyId", boss.getCompany_id(), "mobile", mobile, "password", "pw1234", "name", name,
                "roleId", roleId(boss, roleName), "webId", "");
        // The whole reply is the failure message, so a refused add shows the server's reason; ret
        // 0 is success.
        assertEquals(answer.toString(), 0, answer.get("ret").getAsInt());
        return new Account(mobile, "pw1234");
    }

    /** 公司里名为 roleName 的角色 */
    static String roleId(User user, String roleName) throws Exception {
        // Walks the company's role list in server order and returns the id of the first role whose
        // name matches; an unknown name fails the test through AssertionError.
        for (JsonElement role : TestSupport.post(ActionURL.GET_ROLE_LIST, "userId", user.getUser_id(), "token", user.getToken(),
                "companyId", user.getCompany_id()).getAsJsonArray("result")) {
            if (roleName.equals(role.getAsJsonObject().get("name").getAsString())) {
                return role.getAsJsonObject().get("role_id").getAsString();
            }
        }
        throw new AssertionError("no role " + roleName);
    }

    /** 注册并登录新公司的老板，像首页那样保存公司 */
    static User login() throws Exception {
        // The company detail reply is passed to CompanyUtil.parseCompany as a string.
        User boss = TestSupport.loginNewUser("平安物流");
        CompanyUtil.parseCompany(TestSupport.post(ActionURL.COMPANYDETAIL, "userId", boss.getUser_id(),
                "token", boss.getToken()).toString());
        return boss;
    }

    /**
     * Unlike addInternalUser, this sends no webId and returns only the message, so refusals can be
     * compared directly.
     */
    private static String add(User user, String mobile, String roleId) throws Exception {
        return TestSupport.post(ActionURL.INTERNAL_USER_LOGON, "userId", user.getUser_id(), "token", user.getToken(),
                "companyId", user.getCompany_id(), "mobile", mobile, "password", "pw1234", "name", "孙八",
                "roleId", roleId).get("message").getAsString();
    }

    private static InternalUserActivity openUsers() {
        return Robolectric.buildActivity(InternalUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InternalUserActivity.class)).setup().get();
    }

    private static InternalUserLogonActivity openLogon(Intent intent) {
        return Robolectric.buildActivity(InternalUserLogonActivity.class, intent).setup().get();
    }

    /** 第 page 页（0 员工，1 主管，2 老板）的列表 */
    private static ListView list(InternalUserActivity users, int page) {
        // The pager's adapter keeps one view per page, and each page has its own yy_listview.
        ViewPagerAdapter pages = (ViewPagerAdapter) ((ViewPager) users.findViewById(R.id.viewPager)).getAdapter();
        return pages.getViewList().get(page).findViewById(R.id.yy_listview);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Only InternalUserInfo entries are collected, in adapter order, so other adapter items
        // never show up as names; an empty page gives an empty list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof InternalUserInfo) {
                names.add(((InternalUserInfo) list.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    private static void fill(InternalUserLogonActivity logon, String name, String mobile, String password) {
        ((EditText) logon.findViewById(R.id.logon_name_ed)).setText(name);
        ((EditText) logon.findViewById(R.id.logon_phone_ed)).setText(mobile);
        ((EditText) logon.findViewById(R.id.logon_password_ed)).setText(password);
    }

    /** 在角色对话框里选 roleName（角色列表加载好之前对话框是空的，关掉再开） */
    private static void pickRole(InternalUserLogonActivity logon, String roleName) {
        // Each attempt opens the dialog and clicks the first matching RoleInfo; when the role is
        // not there yet, the dialog is dismissed so the next attempt opens a fresh one.
        TestSupport.waitFor(() -> {
            logon.findViewById(R.id.logon_user_select_tv).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView roles = dialog.findViewById(R.id.dialog_role_lv);
            for (int i = 0; i < roles.getAdapter().getCount(); i++) {
                Object role = roles.getAdapter().getItem(i);
                if (role instanceof RoleInfo && roleName.equals(((RoleInfo) role).getName())) {
                    roles.performItemClick(null, i, 0);
                    return true;
                }
            }
            dialog.dismiss();
            return false;
        });
        // A click on a role has to put its name in the select field, otherwise the submit that
        // follows would go out without a role.
        assertEquals(roleName, ((TextView) logon.findViewById(R.id.logon_user_select_tv)).getText().toString());
    }

    private static String submit(InternalUserLogonActivity logon) {
        // Counting the toasts before the click makes the wait end only on the reply to this
        // submit.
        int shown = ShadowToast.shownToastCount();
        logon.findViewById(R.id.logon_btn).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String freeMobile() {
        // nextInt gives 0 to 99999999 and %08d pads it, so 42 becomes "13600000042": always 11
        // digits starting with 136.
        return String.format("136%08d", new Random().nextInt(100_000_000));
    }
}
