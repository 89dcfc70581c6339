/*
 * Tests the route menu, the line list and the add and edit line screens against the in-process
 * server. Setup goes straight to the server through post, which adds the user's id and token to
 * every call; addOutlet and addLine build outlets and lines, and outlets and lineList read them
 * back, newest outlet first. Screen actions go through the UI: fillLine drives the add page's
 * wheel picker with synthetic drags, row lays the ListView out so its real child views can be
 * clicked, and drawn captures the text a custom view paints. After an add or edit finishes,
 * receiveResult hands RESULT_OK back to the list, which then loads again.
 */
package com.norvario.wbj.activity.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.activity.MainActivity;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 线路：从菜单进入、添加（选发站、到站网点）、编辑、删除、搜索、分享；同一网点、重复的线路被拒绝
 */
@RunWith(RobolectricTestRunner.class)
public class LineTest {

    @Test
    public void routeMenuOpensOutletsAndLines() {
        RouteActivity menu = Robolectric.buildActivity(RouteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class)).setup().get();
        menu.findViewById(R.id.route_wangdian).performClick();
        // Each menu entry starts its own list screen; getNextStartedActivity consumes the intent,
        // so the second check sees only the second click.
        assertEquals(NetdotListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.route_luxian).performClick();
        assertEquals(LineListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addedLineIsListed() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        // This outlet has two comma-separated contacts and phones; the row shows only the first
        // contact.
        addOutlet(user, "440000", "440100", "440106", "王芳,李强", "13800000001,13800000002");
        addOutlet(user, "110000", "110100", "110105", "赵磊", "13900000003");
        LineListActivity lines = openLines();
        // No lines exist yet, so the list shows its empty view.
        TestSupport.waitFor(() -> lines.findViewById(R.id.view_load_null).getVisibility() == View.VISIBLE);

        lines.findViewById(R.id.add_line_txt).performClick();
        Intent addIntent = shadowOf(lines).getNextStartedActivity();
        AddLineActivity add = Robolectric.buildActivity(AddLineActivity.class, addIntent).setup().get();
        // Index 0 picks the newest outlet as the start, and index 1, meaning the last, picks the
        // oldest as the stop.
        fillLine(add, 0, 1, "120", "300", true);
        TestSupport.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Delivering the add page's result to the list makes it load again, which the wait below
        // observes.
        shadowOf(lines).receiveResult(addIntent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> lines.mList.size() == 1);
        View row = row(lines.listview, 0);
        // 网点列表新加的在前：第一个是北京朝阳，最后一个是广州天河
        assertEquals("北京市朝阳区", text(row, R.id.tv_startcity));
        assertEquals("广州市天河区", text(row, R.id.tv_stopcity));
        // Entered prices are shown as decimals, so 120 appears as 120.0.
        assertEquals("轻货：120.0元", text(row, R.id.tv_cargo));
        assertEquals("重货：300.0元", text(row, R.id.tv_weight));
        assertEquals("联系人：王芳", text(row, R.id.tv_linkman2));
        // The phone field shows the start outlet's phone, while the contact field shows the stop
        // outlet's first contact.
        assertEquals("电话：13900000003", text(row, R.id.tv_linkman_phone1));
        // The icon is enabled for a round-trip line.
        assertTrue(row.findViewById(R.id.image_icon).isEnabled());
    }

    @Test
    public void editedLineShowsNewPriceAndOneWay() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        // addLine sends status 1, which the edit page shows with round trip checked.
        addLine(user, "80", "200");
        LineListActivity lines = openLines();
        TestSupport.waitFor(() -> lines.mList.size() == 1);

        row(lines.listview, 0).findViewById(R.id.tv_edit).performClick();
        Intent editIntent = shadowOf(lines).getNextStartedActivity();
        AddLineActivity edit = Robolectric.buildActivity(AddLineActivity.class, editIntent).setup().get();
        assertEquals("编辑线路", text(edit.getWindow().getDecorView(), R.id.title_tv));
        assertEquals("80.0", edit.lightCargo.getText().toString());
        assertTrue(edit.wangFan.isChecked());
        // Clearing the heavy price saves it as 0, which the row shows as negotiable.
        edit.heavyCargo.setText("");
        edit.wangFan.setChecked(false);
        edit.finish.performClick();
        TestSupport.waitFor(edit::isFinishing);

        shadowOf(lines).receiveResult(editIntent, Activity.RESULT_OK, null);
        // Waiting for a heavy price of 0 skips the list that was loaded before the edit.
        TestSupport.waitFor(() -> lines.mList.size() == 1 && lines.mList.get(0).getHeavy_cargo() == 0);
        View row = row(lines.listview, 0);
        assertEquals("重货：面议", text(row, R.id.tv_weight));
        assertEquals("轻货：80.0元", text(row, R.id.tv_cargo));
        // A one-way line disables the icon.
        assertFalse(row.findViewById(R.id.image_icon).isEnabled());
    }

    @Test
    public void moreOpensAndClosesEachRowOnItsOwn() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        addLine(user, "80", "200");
        JsonArray ids = outlets(user);
        // A second line between the same two outlets in the other direction, with status 2.
        post(user, ActionURL.ADDLINE, "startInstitutionId", id(ids, 1), "stopInstitutionId", id(ids, 0), "status", "2");
        LineListActivity lines = openLines();
        TestSupport.waitFor(() -> lines.mList.size() == 2);
        // 两行一起取出后不再重排（重排会重新绑定，收起所有行）
        View first = row(lines.listview, 0);
        // Read with getChildAt so no second measure and layout pass runs between the two clicks.
        View second = lines.listview.getChildAt(1);
        first.findViewById(R.id.tv_more).performClick();
        second.findViewById(R.id.tv_more).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.line_ly).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.line_ly).getVisibility());
        // Collapsing the first row must leave the second expanded, so the expanded state is kept
        // per row.
        first.findViewById(R.id.tv_more).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.line_ly).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.line_ly).getVisibility());
    }

    @Test
    public void deletedLineIsGoneAndFreesItsOutlets() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        addLine(user, "80", "200");
        JsonArray outlets = outlets(user);
        // Index 0 is the newest outlet, the line's start.
        String outletId = outlets.get(0).getAsJsonObject().get("institution_id").getAsString();
        // 线路还在时网点删不掉
        assertEquals("该网点还有线路，请先删除线路", TestSupport.post(ActionURL.DELETE_NETDOTLIST, "userId", user.getUser_id(),
                "token", user.getToken(), "institutionId", outletId).get("message").getAsString());

        LineListActivity lines = openLines();
        TestSupport.waitFor(() -> lines.mList.size() == 1);
        row(lines.listview, 0).findViewById(R.id.tv_delete).performClick();
        // Deletion asks for confirmation in a dialog first.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestSupport.waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
        // The row is gone from the adapter and the line from the server.
        assertEquals(0, lines.listview.getAdapter().getCount());
        assertEquals(0, lineList(user).size());
        // With its only line deleted, the outlet can now be deleted.
        assertEquals(0, TestSupport.post(ActionURL.DELETE_NETDOTLIST, "userId", user.getUser_id(),
                "token", user.getToken(), "institutionId", outletId).get("ret").getAsInt());
    }

    @Test
    public void searchListsOnlyMatchingLines() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        addOutlet(user, "330000", "330100", "330106", "钱程", "13700000001");
        addOutlet(user, "510000", "510100", "510107", "孙悦", "13700000002");
        addOutlet(user, "440000", "440300", "440305", "周杰", "13700000003");
        JsonArray ids = outlets(user);
        // 新加的在前：0 深圳南山，1 成都武侯，2 杭州西湖
        post(user, ActionURL.ADDLINE, "startInstitutionId", id(ids, 2), "stopInstitutionId", id(ids, 1), "status", "1");
        post(user, ActionURL.ADDLINE, "startInstitutionId", id(ids, 0), "stopInstitutionId", id(ids, 2), "status", "2");
        post(user, ActionURL.ADDLINE, "startInstitutionId", id(ids, 0), "stopInstitutionId", id(ids, 1), "status", "2");
        LineListActivity lines = openLines();
        TestSupport.waitFor(() -> lines.mList.size() == 3);

        // Surrounding spaces are part of the query; two of the three lines start or stop in the
        // searched city and the third does neither.
        search(lines, " 杭州 ");
        TestSupport.waitFor(() -> lines.mList.size() == 2);
        // Matches come newest line first: the second line added precedes the first.
        assertEquals("深圳市南山区", lines.mList.get(0).getStart_name());
        assertEquals("杭州市西湖区", lines.mList.get(1).getStart_name());
        search(lines, "拉萨");
        TestSupport.waitFor(() -> lines.mList.isEmpty());
        // A query with no match shows the empty view.
        assertEquals(View.VISIBLE, lines.findViewById(R.id.view_load_null).getVisibility());
        search(lines, "");
        // An empty query lists every line again.
        TestSupport.waitFor(() -> lines.mList.size() == 3);
    }

    @Test
    public void sharedLinkShowsTheLine() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        // An empty heavy price, which the shared page shows as negotiable.
        addLine(user, "80", "");
        // 分享带公司的名称和 logo：像登录后那样先打开首页取公司资料
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // Waits until MainActivity has put the company into the application object.
        TestSupport.waitFor(() -> MyApplication.getInstance().getCompany() != null);
        LineListActivity lines = openLines();
        TestSupport.waitFor(() -> lines.mList.size() == 1);
        row(lines.listview, 0).findViewById(R.id.tv_share).performClick();
        // The shared URL is fetched as a page and checked for the route, both prices and the start
        // outlet's contact and phone.
        String page = TestSupport.page((String) OnekeyShare.lastShown().get("url"));
        assertTrue(page, page.contains("<th>线路</th><td>北京市朝阳区 → 广州市天河区</td>"));
        assertTrue(page, page.contains("<th>轻货</th><td>80.0元</td></tr><tr><th>重货</th><td>面议</td>"));
        assertTrue(page, page.contains("赵磊 13900000003"));
    }

    @Test
    public void sameOutletTwiceAndRepeatedLineAreRefused() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        addLine(user, "80", "200");
        LineListActivity lines = openLines();
        TestSupport.waitFor(() -> lines.mList.size() == 1);

        lines.findViewById(R.id.add_line_txt).performClick();
        AddLineActivity add = Robolectric.buildActivity(AddLineActivity.class, shadowOf(lines).getNextStartedActivity()).setup().get();
        // The same index for start and stop selects one outlet twice.
        fillLine(add, 0, 0, "10", "20", true);
        TestSupport.waitFor(() -> "发站和到站不能是同一个网点".equals(ShadowToast.getTextOfLatestToast()));
        // A refused line leaves the add page open, so the same page is filled again below.
        assertFalse(add.isFinishing());

        // 与已有线路发站、到站都相同
        fillLine(add, 0, 1, "10", "20", false);
        TestSupport.waitFor(() -> "该线路已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // The server still holds only the line made by addLine.
        assertEquals(1, lineList(user).size());
    }

    /** 在添加线路页选发站、到站（网点选择器里的第几个）、填运价、选往返，点完成 */
    static void fillLine(AddLineActivity add, int start, int stop, String light, String heavy, boolean roundTrip) {
        View picker = add.findViewById(R.id.pickerscrlllview);
        // Waits until the picker paints some text, so it has items to choose from.
        TestSupport.waitFor(() -> !drawn(picker).isEmpty());
        pick(add, R.id.fazhan_lin, start);
        pick(add, R.id.daozhan_lin, stop);
        add.lightCargo.setText(light);
        add.heavyCargo.setText(heavy);
        add.wangFan.setChecked(roundTrip);
        // The toast count taken before the click tells a new refusal toast apart from an older
        // toast with the same text.
        int shown = ShadowToast.shownToastCount();
        add.finish.performClick();
        // Returns on either outcome: the page finishing on success or a new toast on refusal.
        TestSupport.waitFor(() -> add.isFinishing() || ShadowToast.shownToastCount() > shown);
    }

    /** 点开选择器，拖到第 index 个（0 第一个，其他为最后一个），点确定 */
    private static void pick(AddLineActivity add, int field, int index) {
        add.findViewById(field).performClick();
        View picker = add.findViewById(R.id.pickerscrlllview);
        // A drag from y 100 to y 10000 moves the wheel down towards the first item; a drag to
        // -10000 moves it up towards the last.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, index == 0 ? 10000 : -10000, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, index == 0 ? 10000 : -10000, 0));
        // Advancing the main looper by half a second lets the picker's scrolling run out before
        // confirm is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        add.findViewById(R.id.picker_yes).performClick();
    }

    /** 视图画出的文字（选择器先画选中的一项） */
    static List<String> drawn(View view) {
        List<String> texts = new ArrayList<>();
        // The bitmap is only a target for the canvas; only strings passed to this drawText
        // overload are recorded, and nothing is painted.
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static void search(LineListActivity lines, String text) {
        EditText search = lines.findViewById(R.id.et_search);
        search.setText(text);
        // Fires the search editor action on the field, as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static LineListActivity openLines() {
        return Robolectric.buildActivity(LineListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LineListActivity.class)).setup().get();
    }

    /** 列表第 position 行（先让界面排好） */
    static View row(ListView list, int position) {
        // Runs pending main-thread work, such as a finished load, before laying out.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // A 480 by 4000 layout makes the list create child views for its rows so they can be
        // clicked like real rows.
        list.layout(0, 0, 480, 4000);
        // Children are indexed from the first visible row, hence the offset.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** 像添加网点页那样添加网点 */
    static void addOutlet(User user, String province, String city, String area, String contacts, String phones) throws Exception {
        JsonObject answer = post(user, ActionURL.ADDINSTITUTION, "companyId", user.getCompany_id(), "provinceRegionId", province,
                "cityRegionId", city, "areaRegionId", area, "address", "物流园 8 号", "contacts", contacts, "contactPhone", phones);
        // The answer JSON is the failure message.
        assertEquals(answer.toString(), 0, answer.get("ret").getAsInt());
    }

    /** 两个网点（广州天河、北京朝阳）之间的一条往返线路，发站北京 */
    static void addLine(User user, String light, String heavy) throws Exception {
        addOutlet(user, "440000", "440100", "440106", "王芳", "13800000001");
        addOutlet(user, "110000", "110100", "110105", "赵磊", "13900000003");
        JsonArray ids = outlets(user);
        // Outlet 0 is the second one added, so the line starts there and ends at the first; the
        // names are passed explicitly.
        JsonObject answer = post(user, ActionURL.ADDLINE, "startInstitutionId", id(ids, 0), "stopInstitutionId", id(ids, 1),
                "startName", "北京市朝阳区", "stopName", "广州市天河区", "status", "1", "lightCargo", light, "heavyCargo", heavy);
        assertEquals(answer.toString(), 0, answer.get("ret").getAsInt());
    }

    /** 添加线路时可选的网点，新加的在前 */
    static JsonArray outlets(User user) throws Exception {
        return post(user, ActionURL.GETINSTITUTION).getAsJsonObject("result").getAsJsonArray("institutionMsg");
    }

    static JsonArray lineList(User user) throws Exception {
        return post(user, ActionURL.LINELIST).getAsJsonObject("result").getAsJsonArray("lineMsg");
    }

    private static String id(JsonArray outlets, int index) {
        return outlets.get(index).getAsJsonObject().get("institution_id").getAsString();
    }

    static JsonObject post(User user, String url, String... namesAndValues) throws Exception {
        // Four extra slots hold the userId and token pairs ahead of the caller's name-value pairs,
        // which keep their order.
        String[] all = new String[namesAndValues.length + 4];
        all[0] = "userId";
        all[1] = user.getUser_id();
        all[2] = "token";
        all[3] = user.getToken();
        System.arraycopy(namesAndValues, 0, all, 4, namesAndValues.length);
        return TestSupport.post(url, all);
    }
}
