/*
 * Edits role permissions on the permission screens and checks the effect on the home grid of a
 * user with that role, plus the server's stored grants and refusals. openRole goes through the
 * role list to a role's module screen, row scrolls a module or sub-permission into view, and save
 * clicks the title button and returns the toast. homeOf logs in as an account before opening the
 * home screen, so the session changes with it, and the boss must log in again before editing. Home
 * tiles are found by view id 50000 + sort on either pager page.
 */
package com.norvario.wbj.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.activity.MainActivity;
import com.norvario.wbj.adapter.ViewPagerAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.app.PermissionCode;
import com.norvario.wbj.bean.Account;
import com.norvario.wbj.bean.PermissionRoleInfo;
import com.norvario.wbj.bean.RoleModule;
import com.norvario.wbj.bean.SubPermission;
import com.norvario.wbj.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 角色权限：关掉、打开一个角色的模块，该角色用户的首页格子随之变化；子权限；老板的设置不能关
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /** 订单管理模块在首页的格子 sort */
    private static final int ORDER_SORT = 3;

    /**
     * Switching the order module off for employees removes its tile from an employee's home, and
     * switching it on again brings it back.
     */
    @Test
    public void switchingAModuleOffAndOnChangesTheGridOfTheRolesUsers() throws Exception {
        User boss = InternalUserTest.login();
        Account bossAccount = MyApplication.getInstance().getAccount();
        Account employee = InternalUserTest.addInternalUser(boss, "员工", "张三");
        // Before any change, the employee's home has the order tile.
        assertNotNull(tile(homeOf(employee), ORDER_SORT));

        // homeOf left the employee logged in, so the boss logs in again before opening the
        // permission screens.
        TestSupport.login(bossAccount);
        PermissionForRoleActivity role = openRole("员工");
        // The toggle flips the module's state, and saving sends the change.
        row(role, "订单管理").findViewById(R.id.item_permission_singleton_role_info_tb).performClick();
        assertEquals("保存成功", save(role));
        MainActivity home = homeOf(employee);
        assertNull(tile(home, ORDER_SORT));
        // With the order tile gone, the tile with the next sort is still on the grid, so only that
        // module was removed.
        assertNotNull(tile(home, ORDER_SORT + 1));

        TestSupport.login(bossAccount);
        role = openRole("员工");
        // The same toggle on a freshly opened screen switches the module back on.
        row(role, "订单管理").findViewById(R.id.item_permission_singleton_role_info_tb).performClick();
        assertEquals("保存成功", save(role));
        assertNotNull(tile(homeOf(employee), ORDER_SORT));
    }

    @Test
    public void subPermissionSwitchedOffIsNoLongerGranted() throws Exception {
        User boss = InternalUserTest.login();
        PermissionForRoleActivity role = openRole("员工");
        // Clicking the logistics software row itself, not its toggle, starts the sub-permission
        // screen, which is built from that intent.
        row(role, "物流软件").performClick();
        SubPermissionForRoleActivity sub = Robolectric.buildActivity(SubPermissionForRoleActivity.class,
                shadowOf(role).getNextStartedActivity()).setup().get();
        row(sub, "运单签收").findViewById(R.id.item_permission_singleton_role_info_tb).performClick();
        assertEquals("保存成功", save(sub));

        List<String> granted = new ArrayList<>();
        for (JsonElement item : TestSupport.post(ActionURL.GET_SUBPERMISSION_SINGLETON_ROLE_INFO, "userId", boss.getUser_id(),
                "token", boss.getToken(), "permissionId", PermissionCode.LogisticsPermissionId,
                "roleId", InternalUserTest.roleId(boss, "员工"), "status", "1").getAsJsonArray("result")) {
            granted.add(item.getAsJsonObject().get("code").getAsString());
        }
        // With waybill signing off, the employee role's granted sub-permissions (status 1) are
        // exactly these two codes, in this order.
        assertEquals(Arrays.asList(PermissionCode.BillSearchCode, PermissionCode.BillCode), granted);
    }

    /**
     * The boss's settings toggle is disabled on screen, and the server refuses to turn it off,
     * refuses mismatched lists and refuses another company's permissions.
     */
    @Test
    public void bossKeepsSettingsAndChangesStayInTheCompany() throws Exception {
        User other = TestSupport.loginNewUser("远方物流");
        User boss = InternalUserTest.login();
        PermissionForRoleActivity role = openRole("老板");
        assertFalse(row(role, "设置").findViewById(R.id.item_permission_singleton_role_info_tb).isEnabled());
        // 列表把“设置”那行复用给别的模块时（ListView 的 convertView），那个模块仍可开关
        ListView list = role.findViewById(R.id.role_lv);
        // The "settings" row's view is passed as convertView for the order row, and the toggle
        // must be enabled again for it.
        View recycled = list.getAdapter().getView(position(list, "设置"), null, list);
        recycled = list.getAdapter().getView(position(list, "订单管理"), recycled, list);
        assertTrue(recycled.findViewById(R.id.item_permission_singleton_role_info_tb).isEnabled());
        role.findViewById(R.id.title_sure_tv).performClick();
        // Nothing was toggled, so saving is refused with "no change".
        assertEquals("当前权限没有改变", ShadowToast.getTextOfLatestToast());

        String settings = null;
        String orders = null;
        // The boss role's modules are matched by their sort values, keeping the role_permission_id
        // of each of the two modules used below.
        for (JsonElement item : TestSupport.post(ActionURL.GET_PERMISSION_SINGLETON_ROLE_INFO, "userId", boss.getUser_id(),
                "token", boss.getToken(), "roleId", InternalUserTest.roleId(boss, "老板")).getAsJsonArray("result")) {
            JsonObject module = item.getAsJsonObject();
            if (module.get("sort").getAsInt() == 11) {
                settings = module.get("role_permission_id").getAsString();
            } else if (module.get("sort").getAsInt() == ORDER_SORT) {
                orders = module.get("role_permission_id").getAsString();
            }
        }
        // 一起提交的有一个不合法就都不保存
        assertEquals("老板的设置权限不能关闭", update("rolePermissionId", orders + "," + settings, "permissionStatus", "0,0"));
        // One id with two statuses is refused because the counts differ.
        assertEquals("权限与状态个数不一致", update("rolePermissionId", orders, "permissionStatus", "0,1"));
        // The other company's session cannot change this company's role permission.
        assertEquals("权限不存在", update("userId", other.getUser_id(), "token", other.getToken(),
                "rolePermissionId", orders, "permissionStatus", "0"));
        // The boss's home still shows the order tile after all the refused updates.
        assertNotNull(tile(homeOf(MyApplication.getInstance().getAccount()), ORDER_SORT));
    }

    private static String update(String... params) throws Exception {
        // Parameters go straight to TestSupport.post as name/value pairs, and only the reply's
        // message is returned.
        return TestSupport.post(ActionURL.UPDATA_PERMISSION_ROLE_INFO, params).get("message").getAsString();
    }

    /** 权限管理页点角色 roleName，打开它的权限页，等模块列好 */
    private static PermissionForRoleActivity openRole(String roleName) {
        PermissionManagerActivity manager = Robolectric.buildActivity(PermissionManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PermissionManagerActivity.class)).setup().get();
        ListView roles = manager.findViewById(R.id.roleList_lv);
        // The role list counts only as loaded when it holds more items than its footers.
        TestSupport.waitFor(() -> roles.getAdapter().getCount() > roles.getFooterViewsCount());
        // Each role with a matching name is clicked, and the activity started last is then opened
        // as the role's permission screen.
        for (int i = 0; i < roles.getAdapter().getCount(); i++) {
            Object role = roles.getAdapter().getItem(i);
            if (role instanceof PermissionRoleInfo && roleName.equals(((PermissionRoleInfo) role).getName())) {
                roles.performItemClick(null, i, 0);
            }
        }
        return Robolectric.buildActivity(PermissionForRoleActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
    }

    /** 列表里名为 name 的一行（滚动到它，等它显示出来） */
    private static View row(Activity screen, String name) {
        ListView list = screen.findViewById(R.id.role_lv);
        // The wait ends once the list holds items beyond its header and footer views.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // && binds tighter than ||, so the name matches either a RoleModule or a
            // SubPermission, which lets the same helper serve both screens.
            if (item instanceof RoleModule && name.equals(((RoleModule) item).getName())
                    || item instanceof SubPermission
                    && name.equals(((SubPermission) item).getName())) {
                // setSelection scrolls the matching item into view so that its row is laid out as
                // a child.
                list.setSelection(i);
            }
        }
        View[] found = new View[1];
        // Only laid-out children can be searched, so the wait polls them for the name and keeps
        // the row's _item_rl_permission view.
        TestSupport.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView tv = list.getChildAt(i).findViewById(R.id.item_permission_singleton_role_info_tv);
                if (tv != null && name.contentEquals(tv.getText())) {
                    found[0] = list.getChildAt(i).findViewById(R.id._item_rl_permission);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RoleModule && name.equals(((RoleModule) item).getName())) {
                return i;
            }
        }
        // -1 means no RoleModule in the list has that name.
        return -1;
    }

    private static String save(Activity screen) {
        // Counting the toasts first means the wait ends only on the reply to this save.
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(R.id.title_sure_tv).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** 以 account 登录，像登录页那样打开首页，等格子排好 */
    private static MainActivity homeOf(Account account) throws Exception {
        // This login switches the app session to the account, and it stays so after the call
        // returns.
        TestSupport.login(account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The grid fills after setup; once the first page has children, the tiles can be looked
        // up.
        TestSupport.waitFor(() -> ((GridLayout) pages(main).get(0).findViewById(R.id.grid_layout)).getChildCount() > 0);
        return main;
    }

    /** 首页格子 50000 + sort（左页或右页上） */
    private static View tile(MainActivity main, int sort) {
        // The first page is tried first, then the second; null means the module has no tile on
        // either page.
        View tile = pages(main).get(0).findViewById(50000 + sort);
        return tile != null ? tile : pages(main).get(1).findViewById(50000 + sort);
    }

    private static List<View> pages(MainActivity main) {
        return ((ViewPagerAdapter) ((ViewPager) main.findViewById(R.id.vp)).getAdapter()).getViewList();
    }
}
