/*
 * Exercises the member management screen and the add-mini-program-user screen under Robolectric,
 * with customers created through Server.visit before the list is opened. Loads finish
 * asynchronously, so each test waits on list counts, toasts or the refresh spinner. A level change
 * follows one sequence: title_right_tv02 enters select mode, rows are ticked, title_sure_tv
 * confirms, and chooseLevel picks in the dialog that opens. The filter button title_right_ibtn01
 * opens the same level dialog. count, row and name read the member list directly, without a header
 * offset.
 */
package com.norvario.wbj.activity.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.server.Server;
import com.norvario.wbj.widget.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 会员管理：小程序来的客户成为会员；批量设等级、按等级筛选、删除；添加小程序用户
 */
@RunWith(RobolectricTestRunner.class)
public class MemberManageTest {

    /** 等级对话框里的 黄金会员 */
    private static final int GOLD = 2;

    @Test
    public void setLevelFilterAndDelete() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        Server.visit("companyId", user.getCompany_id(), "mobile", "13700000001", "name", "客户甲");
        Server.visit("companyId", user.getCompany_id(), "mobile", "13700000002", "name", "客户乙");
        MemberManageActivity members = open();
        // Two visits give two member rows once loading finishes.
        TestSupport.waitFor(() -> count(members) == 2);
        // The customer who visited later is listed first.
        assertEquals("客户乙", name(members, 0));

        // Enters select mode; next, the first row is ticked, and the confirm button opens the
        // level dialog.
        members.findViewById(R.id.title_right_tv02).performClick();
        // Passes no view, only position 0.
        list(members).performItemClick(null, 0, 0);
        members.findViewById(R.id.title_sure_tv).performClick();
        chooseLevel(GOLD);
        TestSupport.waitFor(() -> "已设为黄金会员".equals(ShadowToast.getTextOfLatestToast()));
        // 等设完后的重新加载回来（勾选框收起），再筛选，免得它盖掉筛选结果
        TestSupport.waitFor(() -> row(members, 0).findViewById(R.id.member_checkbox).getVisibility() == android.view.View.GONE);

        // The filter button opens the level dialog again, and choosing the same level leaves only
        // the member just set.
        members.findViewById(R.id.title_right_ibtn01).performClick();
        chooseLevel(GOLD);
        TestSupport.waitFor(() -> count(members) == 1);
        assertEquals("客户乙", name(members, 0));

        // Calls the long-click listener directly at position 0 to raise the delete confirmation,
        // and btn_pos confirms it.
        list(members).getOnItemLongClickListener().onItemLongClick(list(members), null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        TestSupport.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the delete, the list reloads and shows only the other customer.
        TestSupport.waitFor(() -> count(members) == 1 && "客户甲".equals(name(members, 0)));
    }

    @Test
    public void loadingMoreKeepsTheLevelFilter() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        // Creates eleven customers with mobiles 13700000010 to 13700000020, while the first page
        // shows only 10 of them.
        for (int i = 10; i <= 20; i++) {
            Server.visit("companyId", user.getCompany_id(), "mobile", "137000000" + i, "name", "客户" + i);
        }
        MemberManageActivity members = open();
        TestSupport.waitFor(() -> count(members) == 10);
        members.findViewById(R.id.title_right_tv02).performClick();
        for (int i = 0; i < 10; i++) {
            // Ticks each of the 10 loaded rows, so 10 customers become gold and one stays unset.
            list(members).performItemClick(null, i, i);
        }
        members.findViewById(R.id.title_sure_tv).performClick();
        chooseLevel(GOLD);
        TestSupport.waitFor(() -> "已设为黄金会员".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> row(members, 0).findViewById(R.id.member_checkbox).getVisibility() == android.view.View.GONE);
        members.findViewById(R.id.title_right_ibtn01).performClick();
        chooseLevel(GOLD);
        // Waits for the filtered load to end, so the load-more below starts from the filtered
        // first page.
        TestSupport.waitFor(() -> !((SwipeRefreshLayout) members.findViewById(R.id.member_SRFL)).isRefreshing());

        // 筛出的 10 个黄金会员，滑到底加载更多：还是这 10 个
        RefreshListView list = (RefreshListView) list(members);
        // Moves the selection to the last item, idles the main looper so layout runs, then reports
        // an idle scroll state; this makes the list ask for its next page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The count stays at 10, since the eleventh customer is not gold.
        TestSupport.waitFor(() -> "已全部加载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, count(members));
    }

    @Test
    public void nextBatchWithNoMemberTickedChangesNobody() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        Server.visit("companyId", user.getCompany_id(), "mobile", "13700000001", "name", "客户甲");
        MemberManageActivity members = open();
        TestSupport.waitFor(() -> count(members) == 1);
        members.findViewById(R.id.title_right_tv02).performClick();
        list(members).performItemClick(null, 0, 0);
        members.findViewById(R.id.title_sure_tv).performClick();
        chooseLevel(GOLD);
        TestSupport.waitFor(() -> "已设为黄金会员".equals(ShadowToast.getTextOfLatestToast()));

        // Second batch: select mode is entered again but nothing is ticked, and position 1 is
        // chosen; the expected result is the 请选择会员 toast.
        members.findViewById(R.id.title_right_tv02).performClick();
        members.findViewById(R.id.title_sure_tv).performClick();
        chooseLevel(GOLD - 1);
        TestSupport.waitFor(() -> "请选择会员".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addedMiniProgramUserIsListedUnderItsTab() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        Server.visit("companyId", user.getCompany_id(), "mobile", "13700000003", "name", "散客");
        AddMiniProgramUserActivity add = Robolectric.buildActivity(AddMiniProgramUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddMiniProgramUserActivity.class)).setup().get();
        // The mismatch toast is asserted without waiting, because it is already shown when the
        // click returns.
        fill(add, "11010519491231002X", "孙九", "13700000004", "abc123", "abc124");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        fill(add, "1101051949", "孙九", "13700000004", "abc123", "abc123");
        // A 10-character id card number is rejected, and the page stays open.
        TestSupport.waitFor(() -> "身份证号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // With valid input, the page shows a success toast and finishes itself.
        fill(add, "11010519491231002X", "孙九", "13700000004", "abc123", "abc123");
        TestSupport.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(add::isFinishing);

        MemberManageActivity members = open();
        // Both the visited customer and the added user are counted under the default tab.
        TestSupport.waitFor(() -> count(members) == 2);
        ((RadioButton) members.findViewById(R.id.rb_mini_program)).setChecked(true);
        // The mini-program tab lists only the added user.
        TestSupport.waitFor(() -> count(members) == 1);
        assertEquals("孙九", ((TextView) row(members, 0).findViewById(R.id.member_company_name)).getText().toString());
    }

    @Test
    public void backToAllTabShowsMemberRowsAgain() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        Server.visit("companyId", user.getCompany_id(), "mobile", "13700000001", "name", "客户甲");
        MemberManageActivity members = open();
        TestSupport.waitFor(() -> count(members) == 1);
        ((RadioButton) members.findViewById(R.id.rb_mini_program)).setChecked(true);
        // Waits for the mini-program tab's load to end, so switching back starts the last load.
        TestSupport.waitFor(() -> !((SwipeRefreshLayout) members.findViewById(R.id.member_SRFL)).isRefreshing());
        ((RadioButton) members.findViewById(R.id.rb_member)).setChecked(true);
        TestSupport.waitFor(() -> count(members) == 1);
        assertEquals("客户甲", name(members, 0));
        // Rows under the member tab show the member name view.
        assertEquals(android.view.View.VISIBLE, row(members, 0).findViewById(R.id.member_name_tv).getVisibility());
    }

    private static MemberManageActivity open() {
        return Robolectric.buildActivity(MemberManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MemberManageActivity.class)).setup().get();
    }

    /** 在已打开的等级对话框里选一个等级并确定（等级要先从服务器取到） */
    private static void chooseLevel(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView levels = dialog.findViewById(R.id.dialog_memeber_level_lv);
        // The levels come from the server, and the list is ready once it holds 4 entries; position
        // indexes into these entries, and GOLD is 2.
        TestSupport.waitFor(() -> levels.getAdapter().getCount() == 4);
        levels.performItemClick(null, position, position);
        // dialog_member_lever_bt confirms the choice.
        dialog.findViewById(R.id.dialog_member_lever_bt).performClick();
    }

    private static void fill(AddMiniProgramUserActivity add, String idCard, String name, String phone, String pass1, String pass2) {
        ((EditText) add.findViewById(R.id.et_id_card)).setText(idCard);
        ((EditText) add.findViewById(R.id.et_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) add.findViewById(R.id.et_pass1)).setText(pass1);
        ((EditText) add.findViewById(R.id.et_pass2)).setText(pass2);
        // Submits only after all five fields are set.
        add.findViewById(R.id.btn_add).performClick();
    }

    private static ListView list(MemberManageActivity members) {
        return members.findViewById(R.id.member_listView);
    }

    private static int count(MemberManageActivity members) {
        // Only the footer views are subtracted, with no header count, so positions used with this
        // list are raw adapter positions.
        return list(members).getCount() - list(members).getFooterViewsCount();
    }

    private static android.view.View row(MemberManageActivity members, int position) {
        // Asks the adapter for a new row view at the raw position.
        return list(members).getAdapter().getView(position, null, list(members));
    }

    private static String name(MemberManageActivity members, int position) {
        return ((TextView) row(members, position).findViewById(R.id.member_name_tv)).getText().toString();
    }
}
