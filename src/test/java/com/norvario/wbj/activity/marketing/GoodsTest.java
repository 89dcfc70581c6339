/*
 * Tests points-exchange goods under Robolectric: adding goods with an uploaded image, invalidating
 * goods from the edit screen, and looking up and handing over what a customer exchanged. Each test
 * logs in a fresh account. Goods are created through the add screen or directly with addGoods,
 * which uploads an image first, and goodsList reads the stored records back. Screens are chained
 * by taking each started intent from the Robolectric shadows.
 */
package com.norvario.wbj.activity.marketing;

import static com.norvario.wbj.activity.marketing.Marketing.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/**
 * 积分兑换商品：带图片添加后列出，使之失效；客户兑换的商品在兑奖查询里查到并领取；兑换要积分够
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    @Test
    public void addedGoodsWithImageIsListed() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        DHSZActivity goods = open(DHSZActivity.class);
        click(goods, R.id.title_sure_tv);
        AddGoodsActivity add = open(AddGoodsActivity.class, shadowOf(goods).getNextStartedActivity());
        type(add, R.id.add_goods_title_edt, "品牌雨伞");
        type(add, R.id.add_goods_jifen_edt, "50");
        type(add, R.id.add_goods_introduction_edt, "三折自动伞");
        type(add, R.id.add_goods_liucheng_edt, "到网点出示兑换号");
        type(add, R.id.add_goods_notice_edt, "兑换后不退积分");
        // The process field holds 8 characters, and its counter shows that count against a limit
        // of 100.
        assertEquals("8/100 字", text(add, R.id.add_goods_count_liucheng_tv));
        pickPhoto(add, R.id.add_goods_iv, false);
        click(add, R.id.add_goods_save_btn);
        TestSupport.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Saving shows the success toast and starts the goods list.
        assertEquals(DHSZActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        YYListView list = open(DHSZActivity.class).findViewById(R.id.yx_listView);
        TestSupport.waitFor(() -> rows(list) == 1);
        assertEquals("品牌雨伞", text(row(list, 0), R.id.item_dhsz_goods_name_tv));
        assertEquals("50", text(row(list, 0), R.id.item_dhsz_goods_integral_tv));
        // The off-sale icon stays hidden for valid goods; after invalidation it becomes visible.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_dhsz_goods_onsalestatus_iv).getVisibility());

        JsonObject saved = goodsList(boss).get(0).getAsJsonObject();
        assertEquals("兑换后不退积分", saved.get("notice").getAsString());
        // The stored path is appended to the server root, and the file must hold exactly the
        // picked PNG bytes.
        try (InputStream in = new URL(ActionURL.URL + saved.get("path").getAsString()).openStream()) {
            assertArrayEquals(Marketing.PNG, in.readAllBytes());
        }
    }

    @Test
    public void failedGoodsIsMarkedOffSaleAndCannotBeExchanged() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        // Created needing 0 points, so only the invalid state can block the exchange later.
        String goodsId = addGoods(boss, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class)
                .putExtra(GoodsDetailsActivity.GOODS_ID, goodsId);
        GoodsDetailsActivity details = open(GoodsDetailsActivity.class, intent);
        TestSupport.waitFor(() -> "保温杯".equals(text(details, R.id.defails_title_tv)));
        click(details, R.id.title_sure_tv);
        AddGoodsActivity edit = open(AddGoodsActivity.class, shadowOf(details).getNextStartedActivity());
        assertEquals("保温杯", text(edit, R.id.add_goods_title_edt));
        // On the edit screen for existing goods, the save button invalidates them, as the "已失效"
        // toast shows.
        click(edit, R.id.add_goods_save_btn);
        TestSupport.waitFor(() -> "已失效".equals(ShadowToast.getTextOfLatestToast()));

        YYListView list = open(DHSZActivity.class).findViewById(R.id.yx_listView);
        TestSupport.waitFor(() -> rows(list) == 1);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.item_dhsz_goods_onsalestatus_iv).getVisibility());
        // A customer exchange of invalid goods is refused by the server.
        assertEquals("error: 商品已失效", customer(boss, "13800000001", "exchangeGoods", "exchangeGoodsId", goodsId));
    }

    @Test
    public void exchangedGoodsIsLookedUpAndHandedOver() throws Exception {
        User boss = TestSupport.loginNewUser("顺达物流");
        String goodsId = addGoods(boss, 30);
        // One sign-in gives 40 points; the goods cost 30, so the second exchange fails with 10
        // points left.
        Marketing.setSignInPoints(boss, 40);
        customer(boss, "13800000001", "signIn");
        String orderId = customer(boss, "13800000001", "exchangeGoods", "exchangeGoodsId", goodsId);
        assertEquals("error: 积分不足", customer(boss, "13800000001", "exchangeGoods", "exchangeGoodsId", goodsId));

        DJCXActivity lookup = open(DJCXActivity.class);
        // Page 0 of the lookup screen lists exchanged goods.
        YYListView exchanged = lists(lookup).get(0);
        TestSupport.waitFor(() -> rows(exchanged) == 1);
        assertEquals("保温杯", text(row(exchanged, 0), R.id.item_select_title_tv));
        assertEquals("用户名：客户0001", text(row(exchanged, 0), R.id.item_select_name_tv));
        clickRow(exchanged, 0);
        Intent opened = shadowOf(lookup).getNextStartedActivity();
        // The row click opens the order details with the exchange order id, the same id the
        // customer call returned.
        assertEquals(orderId, opened.getStringExtra(DrawOrderDetailsActivity.INFO_ID));
        DrawOrderDetailsActivity details = open(DrawOrderDetailsActivity.class, opened);
        TestSupport.waitFor(() -> "保温杯".equals(text(details, R.id.draworder_title_tv)));
        // Handing over from the details screen finishes it and shows "领取成功"; the server then
        // refuses a second handover.
        click(details, R.id.draworder_save_btn);
        TestSupport.waitFor(details::isFinishing);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals("该商品已领取", call(ActionURL.UPDATA_EXCHANGEGOODSORDER, boss, "exchangeGoodsOrderId", orderId)
                .get("message").getAsString());
    }

    /** 像添加页那样带图片添加“保温杯”，返回它的ID */
    private static String addGoods(User boss, int needPoints) throws Exception {
        // The image is uploaded first, and its id is sent as filesId, the same way the add screen
        // does it.
        ok(ActionURL.ADD_GOODS, boss, "companyId", boss.getCompany_id(), "title", "保温杯", "filesId", Marketing.upload(boss),
                "introduction", "500ml", "needPoints", String.valueOf(needPoints), "processDescription", "到网点领取",
                "notice", "无");
        // The first entry of the goods list is taken as the new goods, since the account is new.
        return goodsList(boss).get(0).getAsJsonObject().get("exchange_goods_id").getAsString();
    }

    private static JsonArray goodsList(User boss) throws Exception {
        return ok(ActionURL.GET_EXCHANGE_GOODS_LIST, boss, "companyId", boss.getCompany_id()).getAsJsonArray("result");
    }
}
