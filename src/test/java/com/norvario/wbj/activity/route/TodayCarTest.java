/*
 * Drives the "today's car" screen, opened from a line, through publishing a departure and then
 * editing it, and checks both the server record and the toasts. Each test logs in a fresh company
 * and adds a line with the LineTest helpers; the first reaches the screen through the line list's
 * today button, the second builds it directly with the line's lineId. The date dialog, the type
 * picker and the text fields are filled in a fixed order before submit. The shared fill helper
 * waits until the screen either finishes or shows a new toast, so each test can assert success or
 * refusal.
 */
package com.norvario.wbj.activity.route;

import static com.norvario.wbj.activity.route.LineTest.addLine;
import static com.norvario.wbj.activity.route.LineTest.drawn;
import static com.norvario.wbj.activity.route.LineTest.lineList;
import static com.norvario.wbj.activity.route.LineTest.openLines;
import static com.norvario.wbj.activity.route.LineTest.post;
import static com.norvario.wbj.activity.route.LineTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 今日发车：从线路打开，选时间、车型，填缺货重量、车长、配载和备注后发布；再打开时带出已发布的，
 * 改了再保存（不动车型则车型不变）；车长须是整数
 */
@RunWith(RobolectricTestRunner.class)
public class TodayCarTest {

    /**
     * Publishes with the first vehicle type, reopens the same line, checks that every field comes
     * back, then changes only the memo and checks that the type stored on the server is unchanged.
     */
    @Test
    public void todaysCarIsPublishedThenEdited() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        addLine(user, "80", "200");
        LineListActivity lines = openLines();
        // The line added just before must be loaded into the list before its row can be clicked;
        // the intent it starts is kept and reused at 63 and 73.
        TestSupport.waitFor(() -> lines.mList.size() == 1);
        row(lines.listview, 0).findViewById(R.id.tv_today).performClick();
        Intent todayIntent = shadowOf(lines).getNextStartedActivity();

        ToDayFaCarActivity today = Robolectric.buildActivity(ToDayFaCarActivity.class, todayIntent).setup().get();
        View picker = today.findViewById(R.id.pickerscrlllview);
        // The picker's type names are drawn only after loading, so the test waits and records the
        // first one for the comparisons after reopening.
        TestSupport.waitFor(() -> !drawn(picker).isEmpty());
        String firstType = drawn(picker).get(0);
        today.findViewById(R.id.data_txt).performClick();
        // The positive button accepts the date the dialog opened with; idling the main looper runs
        // the queued work, so data_txt holds the date before the type picker is opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 不滚动，直接确定第一个车型
        today.findViewById(R.id.type_txt).performClick();
        today.findViewById(R.id.picker_yes).performClick();
        // The arguments go to the light, heavy (heightEdt), length, loading weight and memo
        // fields, and a length of "9" is a whole number, so the submit goes through.
        fill(today, "2", "3.5", "9", "12吨", "下午三点发车");
        TestSupport.waitFor(today::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The same intent carries the same lineId, so the new screen loads the record just
        // published; its fields fill in after setup, so the test waits on the memo.
        ToDayFaCarActivity again = Robolectric.buildActivity(ToDayFaCarActivity.class, todayIntent).setup().get();
        TestSupport.waitFor(() -> again.remarkEdt.getText().toString().equals("下午三点发车"));
        assertEquals(today.dataTxt.getText().toString(), again.dataTxt.getText().toString());
        assertEquals(firstType, again.typeTxt.getText().toString());
        assertEquals("9", again.cradLangEdt.getText().toString());
        assertEquals("3.5", again.heightEdt.getText().toString());
        again.remarkEdt.setText("改到傍晚发车");
        again.findViewById(R.id.submit_txt).performClick();
        TestSupport.waitFor(again::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The line's record is read back through GETTODAY; its province_code field is compared
        // with the type name picked earlier.
        JsonObject saved = post(user, ActionURL.GETTODAY, "lineId", todayIntent.getStringExtra("lineId")).getAsJsonObject("result");
        assertEquals("改到傍晚发车", saved.get("memo").getAsString());
        assertEquals(firstType, saved.get("province_code").getAsString());
    }

    /**
     * A length of 9.6 is refused on the screen: the toast asks for whole metres, the screen stays
     * open and the server has no record for the line.
     */
    @Test
    public void lengthMustBeWholeMetres() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        addLine(user, "80", "200");
        String lineId = lineList(user).get(0).getAsJsonObject().get("line_id").getAsString();
        ToDayFaCarActivity today = Robolectric.buildActivity(ToDayFaCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ToDayFaCarActivity.class).putExtra("lineId", lineId)).setup().get();
        View picker = today.findViewById(R.id.pickerscrlllview);
        TestSupport.waitFor(() -> !drawn(picker).isEmpty());
        today.findViewById(R.id.data_txt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        today.findViewById(R.id.type_txt).performClick();
        today.findViewById(R.id.picker_yes).performClick();
        // Everything except the length is valid here, so the length check is the only thing that
        // can stop the submit.
        fill(today, "2", "3", "9.6", "12吨", "备注");
        TestSupport.waitFor(() -> "车长请填写整数（米）".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(today.isFinishing());
        // Gson prints a JSON null result as "null", which shows that nothing was stored for this
        // line.
        assertEquals("null", post(user, ActionURL.GETTODAY, "lineId", lineId).get("result").toString());
    }

    private static void fill(ToDayFaCarActivity today, String light, String heavy, String length, String weight, String memo) {
        today.lightEdt.setText(light);
        today.heightEdt.setText(heavy);
        today.cradLangEdt.setText(length);
        today.peiZaiWeightEdt.setText(weight);
        today.remarkEdt.setText(memo);
        // The toast count is taken before the click so that earlier toasts cannot end the wait; a
        // finishing screen means success and a new toast means a message to check.
        int shown = ShadowToast.shownToastCount();
        today.findViewById(R.id.submit_txt).performClick();
        TestSupport.waitFor(() -> today.isFinishing() || ShadowToast.shownToastCount() > shown);
    }
}
