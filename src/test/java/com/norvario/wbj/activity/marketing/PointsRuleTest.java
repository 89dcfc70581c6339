/*
 * Drives the marketing home menu and the points rule screen under Robolectric, checking results
 * both on screen and on the server through Marketing's helpers. The rule test edits and saves a
 * rule and reads it back with GET_POINTS_RULE. It then signs a customer in twice and reopens the
 * screen to see the saved value loaded again.
 */
package com.norvario.wbj.activity.marketing;

import static com.norvario.wbj.activity.marketing.Marketing.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 营销首页的菜单；积分规则：编辑保存后客户签到按它得积分，每天一次
 */
@RunWith(RobolectricTestRunner.class)
public class PointsRuleTest {

    @Test
    public void menuOpensEachMarketingScreen() {
        MarketingMainActivity main = open(MarketingMainActivity.class);
        // items and screens are paired by index: a click on items[i] has to start screens[i], so
        // both arrays need the same order and length.
        int[] items = {R.id.ll_marketing_ui_main_my_icon_menu_jifen, R.id.ll_marketing_ui_main_my_icon_menu_redeem,
                R.id.tv_marketing_ui_main_my_icon_menu_caijian, R.id.ll_marketing_ui_main_my_icon_menu_card,
                R.id.ll_marketing_ui_main_my_icon_menu_couponsending, R.id.ll_marketing_ui_main_my_icon_menu_coupon};
        Class<?>[] screens = {JFGZActivity.class, DHSZActivity.class, CJSZActivity.class, DJCXActivity.class,
                YHQFFActivity.class, YHQSYActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // activity started by its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void savedRuleGivesSignInPointsOnceADay() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        JFGZActivity rule = open(JFGZActivity.class);
        // The screen loads the rule asynchronously; waiting for 0 in the sign-in box lets that
        // load finish before the fields are edited.
        TestSupport.waitFor(() -> "0".equals(text(rule, R.id.sign_in_edt)));
        // The first tap switches the title button into edit mode, shown by its text changing to
        // 保存; the second tap saves.
        click(rule, R.id.title_sure_tv);
        assertEquals("保存", text(rule, R.id.title_sure_tv));
        type(rule, R.id.sign_in_edt, "15");
        type(rule, R.id.input_jifen_edt, "100");
        type(rule, R.id.one_member_jifen_edt, "10");
        type(rule, R.id.two_member_jifen_edt, "5");
        type(rule, R.id.three_member_jifen_edt, "2");
        click(rule, R.id.title_sure_tv);
        TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("编辑", text(rule, R.id.title_sure_tv));

        JsonObject saved = ok(ActionURL.GET_POINTS_RULE, boss, "companyId", boss.getCompany_id())
                .getAsJsonArray("result").get(0).getAsJsonObject();
        assertEquals(100, saved.get("points_exchange").getAsInt());
        assertEquals(2, saved.get("points_share_lv3").getAsInt());
        // A sign-in returns the points earned as text, here the 15 just saved; the same customer's
        // second sign-in on the same day returns an error.
        assertEquals("15", customer(boss, "13800000001", "signIn"));
        assertEquals("error: 今天已签到", customer(boss, "13800000001", "signIn"));

        JFGZActivity again = open(JFGZActivity.class);
        TestSupport.waitFor(() -> "15".equals(text(again, R.id.sign_in_edt)));
    }
}
