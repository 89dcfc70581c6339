/*
 * Tests the points lottery under Robolectric: adding a draw with an uploaded prize image, locking
 * a draw that has started, editing and removing one that is stopped, and looking up and handing
 * over prizes that customers won with points. Each test logs in a fresh account. Draws are created
 * either through the screens or directly with addDraw, and drawId, details and status read back
 * the stored records. The screens are chained by taking each started intent from the Robolectric
 * shadows, and result-returning editors are handed back with returnResult.
 */
package com.norvario.wbj.activity.marketing;

import static com.norvario.wbj.activity.marketing.Marketing.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.view.YYListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 抽奖：添加带奖品（上传图片）的活动，开启后不能编辑和移除、关闭后编辑；客户用积分抽中的奖品在兑奖查询里查到并领取
 */
@RunWith(RobolectricTestRunner.class)
public class DrawTest {

    /**
     * File id sent for every prize image when addDraw creates a draw directly.
     */
    private static final String BLANK_FILE = "209e11d0-591d-46ba-856d-f36a90fea31b";

    @Test
    public void addedDrawWithPrizeImageIsListed() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        CJSZActivity draws = open(CJSZActivity.class);
        click(draws, R.id.title_sure_tv);
        EditDrawActivity add = open(EditDrawActivity.class, shadowOf(draws).getNextStartedActivity());
        type(add, R.id.add_draw_manager_setting_theme_tv, "春节抽奖");
        type(add, R.id.add_draw_manager_setting_trjf_tv, "10");
        // Rule text and process text are not typed in place; each goes through the multi-line
        // editor screen in editText.
        editText(add, R.id.add_draw_manager_setting_gzms_tv, "每次投入10积分");
        editText(add, R.id.add_draw_manager_setting_dhlc_tv, "到网点凭兑换号领取");

        // The first prize slot opens the prize editor for a result.
        click(add, R.id.yx_imageView01);
        Intent prizeRequest = shadowOf(add).getNextStartedActivityForResult().intent;
        EditDrawPrizeActivity prize = open(EditDrawPrizeActivity.class, prizeRequest);
        // 先填名称、权重再选图片：图片传完后填的字还在
        type(prize, R.id.edit_draw_prize__gezi_ed, "保温杯");
        type(prize, R.id.edit_draw_prize__weight_ed, "5");
        pickPhoto(prize, R.id.edit_draw_prize_camera_iv, true);
        // The test waits until the latest dialog is no longer showing before confirming the prize.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(prize, R.id.title_sure_tv);
        returnResult(add, prizeRequest, prize);
        // The returned prize name appears in the first slot of the add screen.
        assertEquals("保温杯", text(add, R.id.yx_textView01));

        click(add, R.id.save_draw_btn);
        TestSupport.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Saving shows the success toast and starts the draw list.
        assertEquals(CJSZActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        YYListView list = open(CJSZActivity.class).findViewById(R.id.yx_listView);
        TestSupport.waitFor(() -> rows(list) == 1);
        assertEquals("春节抽奖", text(row(list, 0), R.id.item_yx_cjsz_tv));
        // A newly added draw is listed with its toggle off, meaning not started.
        assertFalse(((ToggleButton) row(list, 0).findViewById(R.id.item_yx_cjsz_tb)).isChecked());

        JsonObject draw = details(boss, drawId(boss));
        assertEquals(10, draw.get("input_points").getAsInt());
        JsonObject first = draw.getAsJsonArray("drawPrizeResult").get(0).getAsJsonObject();
        // The weight typed as "5" is stored as the prize's odds, 5.0.
        assertEquals(5.0, first.get("odds").getAsDouble(), 0);
        try (InputStream in = new URL(ActionURL.URL + first.get("path").getAsString()).openStream()) {
            // The first prize's stored file must hold exactly the PNG bytes that were picked.
            assertArrayEquals(Marketing.PNG, in.readAllBytes());
        }
        // Entry 7 is the last of the eight prize slots; slots left empty are stored as the default
        // prize "谢谢参与".
        JsonObject blank = draw.getAsJsonArray("drawPrizeResult").get(7).getAsJsonObject();
        assertEquals("谢谢参与", blank.get("prize_name").getAsString());
        // 默认奖品的图片在服务器上，地址像 app 那样拼（根地址 + "/upload/…"）
        try (InputStream in = new URL(ActionURL.URL + blank.get("path").getAsString()).openStream()) {
            assertEquals("PNG", new String(in.readAllBytes(), 1, 3, StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void startedDrawIsLockedAndStoppedOneIsEdited() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        String drawId = addDraw(boss, 10);
        CJSZActivity draws = open(CJSZActivity.class);
        YYListView list = draws.findViewById(R.id.yx_listView);
        TestSupport.waitFor(() -> rows(list) == 1);
        ((ToggleButton) row(list, 0).findViewById(R.id.item_yx_cjsz_tb)).setChecked(true);
        TestSupport.waitFor(() -> ((ToggleButton) row(list, 0).findViewById(R.id.item_yx_cjsz_tb)).isChecked());
        assertEquals(2, status(boss, drawId));
        clickRow(list, 0);
        // A row click on a started draw shows a toast instead of opening it, and removal is
        // refused the same way.
        assertEquals("已经开始抽奖，不能编辑", ShadowToast.getTextOfLatestToast());
        remove(list);
        assertEquals("已经开始抽奖，不能删除", ShadowToast.getTextOfLatestToast());
        // The server also refuses status -1, removal, for a started draw.
        assertEquals("已经开始抽奖，不能删除", call(ActionURL.UPDATA_DRAW_STATUS, boss, "drawId", drawId,
                "companyId", boss.getCompany_id(), "status", "-1").get("message").getAsString());

        ((ToggleButton) row(list, 0).findViewById(R.id.item_yx_cjsz_tb)).setChecked(false);
        TestSupport.waitFor(() -> !((ToggleButton) row(list, 0).findViewById(R.id.item_yx_cjsz_tb)).isChecked());
        clickRow(list, 0);
        DrawDetailsActivity details = open(DrawDetailsActivity.class, shadowOf(draws).getNextStartedActivity());
        TestSupport.waitFor(() -> "元旦抽奖".equals(text(details, R.id.draw_theme_tv)));
        assertEquals("保温杯", text(details, R.id.yx_textView01));
        click(details, R.id.title_sure_tv);
        EditDrawActivity edit = open(EditDrawActivity.class, shadowOf(details).getNextStartedActivity());
        EditText theme = edit.findViewById(R.id.add_draw_manager_setting_theme_tv);
        TestSupport.waitFor(() -> "元旦抽奖".equals(theme.getText().toString()));
        theme.setText("元宵抽奖");
        click(edit, R.id.title_sure_tv);
        // Saving the editor shows "修改成功", and the new theme is checked in the stored record.
        TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("元宵抽奖", details(boss, drawId).get("name").getAsString());

        // 侧滑菜单“移除”
        remove(list);
        // After removal, the row leaves the list and the server's draw list is empty.
        TestSupport.waitFor(() -> rows(list) == 0);
        assertEquals(0, ok(ActionURL.GET_DRAW_LIST, boss, "companyId", boss.getCompany_id()).getAsJsonArray("result").size());
    }

    @Test
    public void prizeWonWithPointsIsLookedUpAndHandedOver() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        String drawId = addDraw(boss, 15);
        // A draw must be started (status 2) before customers can play, and each play needs enough
        // points.
        assertEquals("error: 抽奖活动未开启", customer(boss, "13800000001", "draw", "drawId", drawId));
        ok(ActionURL.UPDATA_DRAW_STATUS, boss, "drawId", drawId, "companyId", boss.getCompany_id(), "status", "2");
        assertEquals("error: 积分不足", customer(boss, "13800000001", "draw", "drawId", drawId));
        // Each customer signs in once for 20 points; a play costs 15, so each can play once, and a
        // second play by the first customer fails because 5 points remain.
        Marketing.setSignInPoints(boss, 20);
        customer(boss, "13800000001", "signIn");
        customer(boss, "13800000002", "signIn");
        String orderId = customer(boss, "13800000001", "draw", "drawId", drawId);
        customer(boss, "13800000002", "draw", "drawId", drawId);
        assertEquals("error: 积分不足", customer(boss, "13800000001", "draw", "drawId", drawId));

        DJCXActivity lookup = open(DJCXActivity.class);
        // This switches the lookup screen to the draw tab, page 1 of its lists.
        click(lookup, R.id.select_draw_rl);
        YYListView won = lists(lookup).get(1);
        TestSupport.waitFor(() -> rows(won) == 2);
        // The search text narrows the two winners to one row, the first customer's.
        type(lookup, R.id.select_goods_edt, "00001");
        assertEquals(1, rows(won));
        // Every other slot has weight 0, so the only prize that can be won is "保温杯".
        assertEquals("保温杯", text(row(won, 0), R.id.item_select_title_tv));
        assertEquals("手机号:13800000001", text(row(won, 0), R.id.item_select_phone_tv));
        // The status icon hands the prize over.
        row(won, 0).findViewById(R.id.item_select_status_iv).performClick();
        TestSupport.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));

        // OPEN_MODEL 1 with INFO_ID opens the order details directly; the save button is disabled
        // because the prize has been handed over.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawOrderDetailsActivity.class)
                .putExtra(DrawOrderDetailsActivity.OPEN_MODEL, 1).putExtra(DrawOrderDetailsActivity.INFO_ID, orderId);
        DrawOrderDetailsActivity details = open(DrawOrderDetailsActivity.class, intent);
        TestSupport.waitFor(() -> "元旦抽奖".equals(text(details, R.id.draworder_title_tv)));
        assertEquals("用户名：客户0001", text(details, R.id.draworder_name_tv));
        assertFalse(details.findViewById(R.id.draworder_save_btn).isEnabled());
        // A second handover is refused by the server.
        assertEquals("该奖品已领取", call(ActionURL.UPDATA_DRAWORDER, boss, "drawOrderId", orderId).get("message").getAsString());
    }

    private static void remove(YYListView list) {
        // Clicks each TextView in row 0 whose text is "移除", the remove item of the slide-out menu.
        for (TextView item : all(row(list, 0), TextView.class)) {
            if ("移除".contentEquals(item.getText())) {
                item.performClick();
            }
        }
    }

    /** 在规则描述或兑换流程的编辑页填 content，交回活动页 */
    private static void editText(EditDrawActivity add, int id, String content) {
        // The multi-line editor is started for a result; its saved text is delivered back to the
        // draw screen through the stored request.
        add.findViewById(id).performClick();
        Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
        EditMLActivity edit = open(EditMLActivity.class, request);
        type(edit, R.id.edit_M_L_edt, content);
        click(edit, R.id.save_M_L_btn);
        returnResult(add, request, edit);
    }

    /** 像添加页那样添加“元旦抽奖”：第一个奖品“保温杯”权重 1，其余是默认的“谢谢参与”，权重 0；返回它的ID */
    static String addDraw(User boss, int inputPoints) throws Exception {
        // Builds eight comma-separated entries: the real prize with weight 1 first, then seven
        // defaults with weight 0, so the odds string is "1,0,0,0,0,0,0,0" and each prize uses
        // BLANK_FILE.
        StringBuilder names = new StringBuilder("保温杯");
        StringBuilder odds = new StringBuilder("1");
        StringBuilder files = new StringBuilder(BLANK_FILE);
        for (int i = 1; i < 8; i++) {
            names.append(",谢谢参与");
            odds.append(",0");
            files.append(',').append(BLANK_FILE);
        }
        ok(ActionURL.ADD_DRAW_INFO, boss, "companyId", boss.getCompany_id(), "name", "元旦抽奖", "ruleDesc", "每次投入积分",
                "prizeNames", names.toString(), "odds", odds.toString(), "filesId", files.toString(),
                "inputPoints", String.valueOf(inputPoints), "processDescription", "到网点领取");
        // The draw list's first entry is taken as the new draw, since the account is new.
        return drawId(boss);
    }

    private static String drawId(User boss) throws Exception {
        return ok(ActionURL.GET_DRAW_LIST, boss, "companyId", boss.getCompany_id()).getAsJsonArray("result")
                .get(0).getAsJsonObject().get("draw_id").getAsString();
    }

    private static JsonObject details(User boss, String drawId) throws Exception {
        // The "result" object holds the stored draw, including name, status, input_points and
        // drawPrizeResult.
        return ok(ActionURL.GET_DRAW_DETAILS, boss, "drawId", drawId).getAsJsonObject("result");
    }

    private static int status(User boss, String drawId) throws Exception {
        return details(boss, drawId).get("status").getAsInt();
    }
}
