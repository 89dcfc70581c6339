/*
 * Tests the coupon feature end to end under Robolectric: each test logs in a fresh account, drives
 * the coupon screens through their views, and checks the result both on screen and through direct
 * server calls. A screen is opened from the intent that the previous screen started. Settings
 * screens that return a result are handed back with returnResult, so the add screen receives their
 * data. The helpers levelId, addCoupon, codes and useCode create coupons and read stored records
 * without the UI, so list rows can be compared against what the server holds. Tests that come back
 * to a list that is already open keep an ActivityController and pause and resume it before
 * checking the reloaded rows.
 */
package com.norvario.wbj.activity.marketing;

import static com.norvario.wbj.activity.marketing.Marketing.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.bean.CouponCodeInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.MemberLevelDialog;
import com.norvario.wbj.view.YYListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 优惠券：添加（领取设置、使用设置）后列在发放中，详情，分享，使之失效；客户领券后在“使用优惠券”里核销；领券和用券的规则
 */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    /**
     * Covers the whole add flow (basic fields, both settings screens, save), then checks the
     * stored record, the on-sale row, the shared page and the detail screen.
     */
    @Test
    public void addedCouponIsListedOnSaleWithItsSettings() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        YHQFFActivity coupons = open(YHQFFActivity.class);
        // The title confirm button on the list starts the add screen; its intent is taken from the
        // shadow and opened directly.
        click(coupons, R.id.title_sure_tv);
        AddCouponActivity add = open(AddCouponActivity.class, shadowOf(coupons).getNextStartedActivity());
        type(add, R.id.yx_add_yhq_name_edt, "新客立减券");
        type(add, R.id.yx_add_yhq_faceValue_edt, "20");
        type(add, R.id.yx_add_yhq_ffl_edt, "100");
        click(add, R.id.yx_add_yhq_effect_time_tv);
        // The effect date is today and the expiry is 30 days later; the detail screen later
        // expects the two ISO dates joined by "-".
        pickDate(LocalDate.now());
        click(add, R.id.yx_add_yhq_outTime_tv);
        pickDate(LocalDate.now().plusDays(30));

        // 领取设置：普通会员，每人限领 2 张
        click(add, R.id.yx_add_yhq_lqsz_lly);
        // The claim settings screen is started for a result, so its request intent is kept and
        // passed to returnResult to deliver the result back to the add screen.
        Intent lqRequest = shadowOf(add).getNextStartedActivityForResult().intent;
        LQSettingActivity lq = open(LQSettingActivity.class, lqRequest);
        // The click happens inside the waitFor condition, so the test keeps clicking until a
        // MemberLevelDialog is the latest dialog and is showing, rather than relying on one click.
        TestSupport.waitFor(() -> {
            click(lq, R.id.lq_setting_level_rl);
            return ShadowDialog.getLatestDialog() instanceof MemberLevelDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        ListView levels = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_memeber_level_lv);
        // Row 0 picks the first member level; the saved member_level_id is later compared with
        // levelId(boss, 0), the first entry of the server's level list.
        levels.performItemClick(levels.getAdapter().getView(0, null, levels), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_member_lever_bt).performClick();
        type(lq, R.id.lq_setting_limit_edt, "2");
        click(lq, R.id.title_sure_tv);
        // After both results are delivered, the add screen labels each setting "已设置".
        returnResult(add, lqRequest, lq);

        // 使用设置：满 100 可用，提醒
        click(add, R.id.yx_add_yhq_sysz_lly);
        Intent useRequest = shadowOf(add).getNextStartedActivityForResult().intent;
        UseSettingActivity use = open(UseSettingActivity.class, useRequest);
        type(use, R.id.usesetting_edt, "100");
        ((ToggleButton) use.findViewById(R.id.usesetting_tb)).setChecked(true);
        type(use, R.id.usesetting_sm_edt, "到店出示券号使用");
        click(use, R.id.title_sure_tv);
        returnResult(add, useRequest, use);
        assertEquals("已设置", text(add, R.id.yx_add_yhq_lqsz_tv));
        assertEquals("已设置", text(add, R.id.yx_add_yhq_sysz_tv));

        click(add, R.id.yx_add_yhq__save_btn);
        // Saving shows the success toast and starts the list screen, which the next assertion
        // reads from the started intent.
        TestSupport.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(YHQFFActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        // Status "1" asks for coupons on sale; the account is new, so the first result entry is
        // the coupon just saved.
        JsonObject saved = call(ActionURL.GET_COUPON_LIST, boss, "companyId", boss.getCompany_id(), "status", "1")
                .getAsJsonArray("result").get(0).getAsJsonObject();
        assertEquals(2, saved.get("limit_number").getAsInt());
        assertEquals(levelId(boss, 0), saved.get("member_level_id").getAsString());

        YHQFFActivity listed = open(YHQFFActivity.class);
        YYListView onSale = listOf(listed, 0);
        assertEquals("新客立减券", text(row(onSale, 0), R.id.yhqff_item_name_tv));
        // The face value typed as "20" is shown as a decimal with a currency sign, "￥20.0".
        assertEquals("￥20.0", text(row(onSale, 0), R.id.yhqff_item_money_tv));
        // The row's on-sale icon opens sharing; after the cancel toast, the test fetches the page
        // at the URL that was last shown for sharing.
        row(onSale, 0).findViewById(R.id.yhqff_item_onSale_iv).performClick();
        TestSupport.waitFor(() -> "分享已取消".equals(ShadowToast.getTextOfLatestToast()));
        String page = TestSupport.page((String) OnekeyShare.lastShown().get("url"));
        // The shared page must show the name, the face value as "20元" and the threshold from the
        // use settings as "满100可用".
        assertTrue(page, page.contains("<th>优惠券</th><td>新客立减券</td></tr><tr><th>面值</th><td>20元</td></tr>"
                + "<tr><th>使用条件</th><td>满100可用</td>"));
        // 公司没有 logo：分享的图片是服务器上的应用图标
        assertEquals(ActionURL.APP_ICON, OnekeyShare.lastShown().get("imageUrl"));
        // Characters 1 to 3 of a PNG file are the ASCII letters of its signature, so this checks
        // that the icon URL serves a PNG image.
        assertEquals("PNG", TestSupport.page(ActionURL.APP_ICON).substring(1, 4));

        // Clicking the row opens the detail screen, whose fields fill in after loading, hence the
        // wait on the name.
        clickRow(onSale, 0);
        CouponDetailsActivity details = open(CouponDetailsActivity.class, shadowOf(listed).getNextStartedActivity());
        TestSupport.waitFor(() -> "新客立减券".equals(text(details, R.id.detail_name_tv)));
        assertEquals("满100可用", text(details, R.id.detail_full_tv));
        assertEquals(LocalDate.now() + "-" + LocalDate.now().plusDays(30), text(details, R.id.detail_time_tv));
        assertEquals("到店出示券号使用", text(details, R.id.detail_sysm_tv));
    }

    @Test
    public void invalidatedFromTheEditScreenMovesToExpiredTab() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        // Created directly on the server with total 10 and a limit of 1 per customer, effective
        // today.
        String couponId = addCoupon(boss, "周末券", levelId(boss, 0), 10, 1, LocalDate.now());
        // The controller is kept so this same list screen can be paused and resumed after the
        // coupon is invalidated elsewhere.
        ActivityController<YHQFFActivity> controller = Robolectric.buildActivity(YHQFFActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YHQFFActivity.class)).setup();
        YYListView onSale = listOf(controller.get(), 0);
        clickRow(onSale, 0);
        CouponDetailsActivity details = open(CouponDetailsActivity.class, shadowOf(controller.get()).getNextStartedActivity());
        TestSupport.waitFor(() -> "周末券".equals(text(details, R.id.detail_name_tv)));
        click(details, R.id.title_sure_tv);
        AddCouponActivity edit = open(AddCouponActivity.class, shadowOf(details).getNextStartedActivity());
        TestSupport.waitFor(() -> "周末券".equals(text(edit, R.id.yx_add_yhq_name_edt)));
        // On the edit screen of an existing coupon, this button invalidates it.
        click(edit, R.id.yx_add_yhq_sx_btn);
        TestSupport.waitFor(() -> "已失效".equals(ShadowToast.getTextOfLatestToast()));

        // 回到发放列表：券从发放中移到已失效
        controller.pause().resume();
        // Page 1 of the list screen is the expired tab; the wait expects the row to leave the
        // on-sale tab and appear there.
        YYListView expired = lists(controller.get()).get(1);
        TestSupport.waitFor(() -> rows(expired) == 1 && rows(onSale) == 0);
        assertEquals("周末券", text(row(expired, 0), R.id.yhqff_item_name_tv));
        // After invalidation, a customer's claim is refused with the expired message.
        assertEquals("error: 优惠券已失效", customer(boss, "13800000001", "claimCoupon", "couponId", couponId));
    }

    @Test
    public void claimedCodesAreUsedFromTheUnusedList() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        // A limit of 2 per customer lets the same customer claim twice, giving two unused codes.
        String couponId = addCoupon(boss, "满百减二十", levelId(boss, 0), 10, 2, LocalDate.now());
        // On success, a customer call returns the new code id; the first one is kept to match it
        // in the used list later.
        String first = customer(boss, "13800000001", "claimCoupon", "couponId", couponId);
        customer(boss, "13800000001", "claimCoupon", "couponId", couponId);

        ActivityController<YHQSYActivity> controller = Robolectric.buildActivity(YHQSYActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YHQSYActivity.class)).setup();
        YHQSYActivity use = controller.get();
        YYListView unused = lists(use).get(0);
        TestSupport.waitFor(() -> rows(unused) == 2);
        // Row 1 of the unused list holds the earlier claim: using it puts the first code into the
        // used records.
        assertEquals("13800000001", text(row(unused, 1), R.id.yhqsy_phone_tv));
        assertEquals("客户0001", text(row(unused, 1), R.id.yhqsy_nickName_tv));
        row(unused, 1).findViewById(R.id.yhqsy_unuser_iv).performClick();
        TestSupport.waitFor(() -> "使用成功".equals(ShadowToast.getTextOfLatestToast()));
        // codes(boss, 1) reads the codes with status 1, the used ones, directly from the server.
        JsonArray used = codes(boss, 1);
        assertEquals(1, used.size());
        assertEquals(first, used.get(0).getAsJsonObject().get("coupon_code_id").getAsString());

        // 另一张从券码详情核销
        clickRow(unused, 0);
        // Row 0, the second code, opens the code detail screen, whose button uses it and finishes
        // the screen.
        CouponCodeDatailsActivity details = open(CouponCodeDatailsActivity.class, shadowOf(use).getNextStartedActivity());
        assertEquals("满100可用", text(details, R.id.detail_full_tv));
        click(details, R.id.detail_btn);
        TestSupport.waitFor(details::isFinishing);
        // Resuming the controller brings the screen back after the details close; both codes must
        // then be in the used tab and none left unused.
        controller.pause().resume();
        YYListView usedList = lists(use).get(1);
        TestSupport.waitFor(() -> rows(unused) == 0 && rows(usedList) == 2);

        // 发放列表算出领取人数、次数和已使用张数
        YYListView onSale = listOf(open(YHQFFActivity.class), 0);
        // One customer claiming twice is counted as "1人/2次", and the two used codes as "2张".
        assertEquals("1人/2次", text(row(onSale, 0), R.id.yhqff_item_counts_tv));
        assertEquals("2张", text(row(onSale, 0), R.id.yhqff_item_count_tv));
    }

    @Test
    public void searchedCodeIsTheOneOpenedAndUsed() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        // Each of the two customers claims one code, so the unused list starts with two rows.
        String couponId = addCoupon(boss, "满百减二十", levelId(boss, 0), 10, 1, LocalDate.now());
        String first = customer(boss, "13800000001", "claimCoupon", "couponId", couponId);
        customer(boss, "13800000002", "claimCoupon", "couponId", couponId);
        YHQSYActivity use = open(YHQSYActivity.class);
        YYListView unused = lists(use).get(0);
        TestSupport.waitFor(() -> rows(unused) == 2);
        // Typing filters the unused list at once, with no wait: the count drops to 1 right away
        // and is back to 2 when the text is cleared.
        type(use, R.id.select_goods_edt, "13800000001");
        assertEquals(1, rows(unused));
        type(use, R.id.select_goods_edt, "");
        assertEquals(2, rows(unused));

        type(use, R.id.select_goods_edt, "13800000001");
        // With the filter applied, row 0 is the filtered customer's code, and the started intent
        // carries it as a CouponCodeInfo under DETAILS_INFO.
        clickRow(unused, 0);
        CouponCodeInfo opened = (CouponCodeInfo) shadowOf(use).getNextStartedActivity()
                .getSerializableExtra(CouponCodeDatailsActivity.DETAILS_INFO);
        assertEquals(first, opened.getCoupon_code_id());
        // Using row 0 of the filtered list must use that same code, which is checked against the
        // server's used records.
        row(unused, 0).findViewById(R.id.yhqsy_unuser_iv).performClick();
        TestSupport.waitFor(() -> "使用成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(first, codes(boss, 1).get(0).getAsJsonObject().get("coupon_code_id").getAsString());
        // 用掉的券码同时出现在“已使用”里
        YYListView used = lists(use).get(1);
        TestSupport.waitFor(() -> rows(used) == 1);
    }

    @Test
    public void claimSettingsOfANewCouponNeedALevel() throws Exception {
        TestSupport.loginNewUser("顺达物流");
        AddCouponActivity add = open(AddCouponActivity.class);
        click(add, R.id.yx_add_yhq_lqsz_lly);
        LQSettingActivity lq = open(LQSettingActivity.class, shadowOf(add).getNextStartedActivityForResult().intent);
        type(lq, R.id.lq_setting_limit_edt, "2");
        click(lq, R.id.title_sure_tv);
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        assertFalse(lq.isFinishing());
    }

    @Test
    public void useNoteWithASemicolonIsKeptWhole() throws Exception {
        TestSupport.loginNewUser("顺达物流");
        AddCouponActivity add = open(AddCouponActivity.class);
        click(add, R.id.yx_add_yhq_sysz_lly);
        Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
        UseSettingActivity use = open(UseSettingActivity.class, request);
        type(use, R.id.usesetting_edt, "100");
        type(use, R.id.usesetting_sm_edt, "到店使用;周末不可用");
        click(use, R.id.title_sure_tv);
        returnResult(add, request, use);
        click(add, R.id.yx_add_yhq_sysz_lly);
        // The reopened settings screen gets its content from the intent the add screen now starts.
        UseSettingActivity again = open(UseSettingActivity.class, shadowOf(add).getNextStartedActivityForResult().intent);
        assertEquals("到店使用;周末不可用", text(again, R.id.usesetting_sm_edt));
    }

    @Test
    public void claimAndUseFollowLevelLimitAmountAndDates() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        // Restricted to the second member level; the customer's claim is refused because of their
        // member level.
        String silverOnly = addCoupon(boss, "白银专享", levelId(boss, 1), 10, 0, LocalDate.now());
        assertEquals("error: 您的会员等级不能领取该优惠券", customer(boss, "13800000001", "claimCoupon", "couponId", silverOnly));

        // Total 2, one per customer: a second claim by the same customer hits the per-person
        // limit, a second customer takes the last code, and a third finds none left.
        String limited = addCoupon(boss, "限量券", levelId(boss, 0), 2, 1, LocalDate.now());
        String code = customer(boss, "13800000001", "claimCoupon", "couponId", limited);
        assertEquals("error: 每人限领1张", customer(boss, "13800000001", "claimCoupon", "couponId", limited));
        customer(boss, "13800000002", "claimCoupon", "couponId", limited);
        assertEquals("error: 优惠券已领完", customer(boss, "13800000003", "claimCoupon", "couponId", limited));
        // call is used instead of ok because a failure is expected: lowering the total to 1 after
        // 2 claims is refused, and the message quotes the claimed count.
        JsonObject edited = call(ActionURL.ADD_COUPON_INFO, boss, "couponId", limited, "companyId", boss.getCompany_id(),
                "totalNum", "1", "isRemind", "1", "instructions", "到店使用", "limitMoney", "100");
        assertEquals("发放量不能少于已领取的数量（2张）", edited.get("message").getAsString());

        // The customer's useCoupon returns the same code id, and using the code again from the
        // staff side reports it as already used.
        assertEquals(code, customer(boss, "13800000001", "useCoupon", "couponCodeId", code));
        assertEquals("该优惠券已使用", useCode(boss, code));
        // Effective 7 days from now: claiming still works, but using the code reports that it is
        // not yet in effect.
        String later = addCoupon(boss, "下周券", levelId(boss, 0), 10, 0, LocalDate.now().plusDays(7));
        assertEquals("优惠券还未生效", useCode(boss, customer(boss, "13800000001", "claimCoupon", "couponId", later)));
    }

    /**
     * Uses a code on the staff side and returns the server's message, whether it succeeded or not.
     */
    private static String useCode(User boss, String codeId) throws Exception {
        return call(ActionURL.UPDATA_COUPON_CODE_INFO, boss, "companyId", boss.getCompany_id(), "couponCodeId", codeId)
                .get("message").getAsString();
    }

    /** 发放优惠券页第 page 页（0 发放中，1 已失效）的列表，等它有数据 */
    private static YYListView listOf(YHQFFActivity activity, int page) {
        // Waits for at least one row, so an empty tab never meets the wait; callers must expect
        // data on that page.
        List<YYListView> lists = lists(activity);
        YYListView list = lists.get(page);
        TestSupport.waitFor(() -> rows(list) > 0);
        return list;
    }

    /** 第 index 个会员等级的ID（0 普通会员，1 白银会员） */
    static String levelId(User boss, int index) throws Exception {
        // Picks a level by its position in the server's level list, which is what ties index 0 and
        // 1 to the levels the tests expect.
        return ok(ActionURL.MEMBER_LEVEL, boss, "companyId", boss.getCompany_id()).getAsJsonArray("result")
                .get(index).getAsJsonObject().get("member_level_id").getAsString();
    }

    /** 像添加页那样添加一张优惠券（面值 20，满 100 可用，30 天），返回它的ID */
    static String addCoupon(User boss, String name, String levels, int total, int limit, LocalDate effect) throws Exception {
        // Sends the same fields the add screen sends, with expiry 30 days after effect and a
        // threshold of 100.
        ok(ActionURL.ADD_COUPON_INFO, boss, "companyId", boss.getCompany_id(), "name", name, "faceValue", "20",
                "totalNum", String.valueOf(total), "effectTimeStr", effect.toString(),
                "expireTimeStr", effect.plusDays(30).toString(), "isRemind", "1", "instructions", "到店使用",
                "limitMoney", "100", "limitNumber", String.valueOf(limit), "memberLevelId", levels);
        // Takes the first on-sale entry as the new coupon, so tests that add several coupons in a
        // row rely on the newest being listed first.
        return ok(ActionURL.GET_COUPON_LIST, boss, "companyId", boss.getCompany_id(), "status", "1")
                .getAsJsonArray("result").get(0).getAsJsonObject().get("coupon_id").getAsString();
    }

    /**
     * Status picks which codes are returned; the tests pass 1 to get the used ones.
     */
    private static JsonArray codes(User boss, int status) throws Exception {
        return ok(ActionURL.GET_COUPON_CODE_LIST, boss, "companyId", boss.getCompany_id(), "status", String.valueOf(status))
                .getAsJsonArray("result");
    }
}
