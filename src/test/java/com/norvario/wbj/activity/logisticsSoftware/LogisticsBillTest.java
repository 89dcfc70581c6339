/*
 * Robolectric tests of the bill-writing screen, each starting from a newly registered company
 * bound to a logistics outlet and driving the real screens through the LogisticsScreens helpers. A
 * bill is filled and submitted, then judged by the toast that submit returns and by the dialog
 * that shows the bill number. History screens are started for result from the bill. Each is built
 * by hand from the captured intent, and its result intent is fed back with receiveResult, because
 * Robolectric does not launch a started activity on its own. Later steps in a test rely on bills
 * written by earlier steps, so the order of calls within each test matters.
 */
package com.norvario.wbj.activity.logisticsSoftware;

import static com.norvario.wbj.activity.logisticsSoftware.LogisticsScreens.set;
import static com.norvario.wbj.activity.logisticsSoftware.LogisticsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * 开单：填托运单、提交，单号由服务器给出；发货记录、收货记录回填表单；签收图片随单上传；单号不能重复
 */
@RunWith(RobolectricTestRunner.class)
public class LogisticsBillTest {

    @Test
    public void writeBillAndFindItInTheSendHistory() throws Exception {
        LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
        LogisticsBillActivity bill = LogisticsScreens.openBill(LogisticsScreens.openMenu(true));
        // The start city is already filled in before any input, matching the outlet that WEB_EAST
        // places the employee in.
        assertEquals("上海", text(bill, R.id.startCity_edt));

        LogisticsScreens.fill(bill, "南京", "配件", "3", "100");
        // The total to collect is the carry money plus the insurance fee that fill always sets:
        // 100 + 5 = 105.00.
        assertEquals("105.00", text(bill, R.id.gathering_tv));
        assertEquals("开单成功", LogisticsScreens.submit(bill));
        // The first child of the success dialog's content layout carries the number the server
        // assigned.
        String title = ((TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content))
                .getChildAt(0)).getText().toString();
        // Passing the title as the assertion message shows the actual text if the pattern fails.
        assertTrue(title, title.matches("单号:\\d{12}"));
        // A successful submit clears the goods field, so the next bill starts from an empty form.
        assertEquals("", text(bill, R.id.goodsName_edt));
        ShadowDialog.getLatestDialog().dismiss();

        // 下一单：按发货单位查发货记录，选中后回填收货人和货物
        set(bill, R.id.senderName_edt, "宏达");
        // The typed sender name is shorter than the one fill wrote, yet the bill just written is
        // expected to be found.
        bill.findViewById(R.id.sendHistory).performClick();
        // The history is opened for result, so its intent is captured here and replayed when the
        // result is delivered below.
        Intent intent = shadowOf(bill).getNextStartedActivityForResult().intent;
        SendHistoryActivity history = Robolectric.buildActivity(SendHistoryActivity.class, intent).setup().get();
        ListView list = history.findViewById(R.id.listView);
        // The adapter is set only after the records arrive asynchronously, so a non-null adapter
        // means the list is ready.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Exactly one record, because the new company has written only one bill so far.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("南京", ((TextView) row.findViewById(R.id.end_city_tv)).getText().toString());
        assertEquals("陈记建材", ((TextView) row.findViewById(R.id.shipping_address_tv)).getText().toString());
        assertEquals("现付", ((TextView) row.findViewById(R.id.pay_mode_tv)).getText().toString());
        // Clicking a row hands the record back and closes the history screen.
        row.findViewById(R.id.ll_send_history).performClick();
        assertTrue(history.isFinishing());
        // Robolectric does not return results by itself; this gives the history's result intent to
        // the bill as if the user had come back.
        shadowOf(bill).receiveResult(intent, Activity.RESULT_OK, shadowOf(history).getResultIntent());
        // Receiver and goods are copied from the chosen record into the new bill's form.
        assertEquals("陈记建材", text(bill, R.id.gotterName_edt));
        assertEquals("配件", text(bill, R.id.goodsName_edt));
    }

    @Test
    public void payAndPickupTypesFilledFromTheHistoryAreTheOnesTheBillSends() throws Exception {
        LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
        LogisticsBillActivity bill = LogisticsScreens.openBill(LogisticsScreens.openMenu(true));
        LogisticsScreens.fill(bill, "南京", "配件", "3", "100");
        bill.findViewById(R.id.payModel_rel).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.payModel_lv)).performItemClick(null, 2, 0);
        bill.findViewById(R.id.receiveType_rel).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.receiveType_lv)).performItemClick(null, 1, 0);
        assertEquals("开单成功", LogisticsScreens.submit(bill));
        ShadowDialog.getLatestDialog().dismiss();

        // 下一单从发货记录回填：提付、送货，开出的单也是提付、送货
        set(bill, R.id.senderName_edt, "宏达");
        bill.findViewById(R.id.sendHistory).performClick();
        Intent intent = shadowOf(bill).getNextStartedActivityForResult().intent;
        SendHistoryActivity history = Robolectric.buildActivity(SendHistoryActivity.class, intent).setup().get();
        ListView list = history.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_send_history).performClick();
        shadowOf(bill).receiveResult(intent, Activity.RESULT_OK, shadowOf(history).getResultIntent());
        // The refilled modes come from the record, not from the defaults that openBill waited for.
        assertEquals("提付", text(bill, R.id.payModel_edt));
        assertEquals("送货", text(bill, R.id.receiveType_edt));
        // fill leaves the pay and pickup fields untouched, so the refilled modes are the ones this
        // bill sends.
        LogisticsScreens.fill(bill, "南京", "配件", "3", "100");
        assertEquals("开单成功", LogisticsScreens.submit(bill));
        // Reads the sender history straight from the server with type 1 and the same name. Both
        // bills used the same modes, so whichever record comes first carries them.
        JsonObject sent = TestSupport.post(ActionURL.SEND_HISTORY, "userId", MyApplication.getInstance().getUser_2().getUser_id(),
                "token", MyApplication.getInstance().getUser_2().getToken(), "type", "1", "name", "宏达")
                .getAsJsonObject("result").getAsJsonArray("data").get(0).getAsJsonObject();
        // The server-side IDs of the two chosen modes.
        assertEquals("1", sent.get("payModeID").getAsString());
        assertEquals("0", sent.get("receiveTypeID").getAsString());
    }

    @Test
    public void receiveHistoryIsFoundByTheReceiverPhone() throws Exception {
        LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
        LogisticsBillActivity bill = LogisticsScreens.openBill(LogisticsScreens.openMenu(true));
        LogisticsScreens.fill(bill, "杭州", "电子", "2", "80");
        assertEquals("开单成功", LogisticsScreens.submit(bill));
        ShadowDialog.getLatestDialog().dismiss();

        set(bill, R.id.gotterPhone_edt, "13900002222");
        bill.findViewById(R.id.receiveHistory).performClick();
        Intent intent = shadowOf(bill).getNextStartedActivityForResult().intent;
        ReceiveHistoryActivity history = Robolectric.buildActivity(ReceiveHistoryActivity.class, intent).setup().get();
        ListView list = history.findViewById(R.id.listView);
        // The wait also ends if the screen closes itself, which is what happens when nothing is
        // found.
        TestSupport.waitFor(() -> list.getAdapter() != null || history.isFinishing());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("杭州", ((TextView) row.findViewById(R.id.end_city_tv)).getText().toString());
        assertEquals("电子", ((TextView) row.findViewById(R.id.goods_name_tv)).getText().toString());

        // 没有记录的收货人：提示后关闭
        set(bill, R.id.gotterPhone_edt, "13700000000");
        bill.findViewById(R.id.receiveHistory).performClick();
        ReceiveHistoryActivity none = Robolectric.buildActivity(ReceiveHistoryActivity.class,
                shadowOf(bill).getNextStartedActivityForResult().intent).setup().get();
        // With no records, the screen shows a toast and finishes without returning a result.
        TestSupport.waitFor(none::isFinishing);
        assertEquals("没有收货记录！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signPictureIsUploadedWithTheBill() throws Exception {
        LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
        LogisticsBillActivity bill = LogisticsScreens.openBill(LogisticsScreens.openMenu(true));
        bill.findViewById(R.id.btn_upload_pic).performClick();
        // 从相册选择
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
        // Index 1 of the chooser's content layout leads to this intent, which is checked to be
        // ACTION_PICK.
        Intent pick = shadowOf(bill).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("sign", ".png");
        // A few fixed bytes are written to a temporary file whose URI is returned as the picked
        // image.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3});
        shadowOf(bill).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        LinearLayout images = bill.findViewById(R.id.ll_image);
        // The upload finishes asynchronously and adds one thumbnail to the image row.
        TestSupport.waitFor(() -> images.getChildCount() == 1);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        LogisticsScreens.fill(bill, "苏州", "工具", "1", "60");
        assertEquals("开单成功", LogisticsScreens.submit(bill));
        // A successful bill also clears the attached pictures.
        assertEquals(0, images.getChildCount());
    }

    @Test
    public void formIsCheckedAndATakenBillNumberIsRefused() throws Exception {
        LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
        LogisticsBillActivity bill = LogisticsScreens.openBill(LogisticsScreens.openMenu(true));
        set(bill, R.id.goodsName_edt, "配件");
        // With only the goods filled in, the destination is the first missing field that gets
        // reported.
        assertEquals("请选择目的地", LogisticsScreens.submit(bill));

        LogisticsScreens.fill(bill, "南京", "配件", "", "100");
        // Once the destination is chosen, an empty quantity is the next field refused.
        assertEquals("请填写件数", LogisticsScreens.submit(bill));

        set(bill, R.id.billQty_edt, "3");
        set(bill, R.id.printBillCode_edt, "HY0001");
        // The manual bill code HY0001 is accepted here and reused below to trigger the duplicate
        // check.
        assertEquals("开单成功", LogisticsScreens.submit(bill));
        ShadowDialog.getLatestDialog().dismiss();

        LogisticsScreens.fill(bill, "南京", "日化", "2", "50");
        set(bill, R.id.printBillCode_edt, "HY0001");
        // The server refuses a second bill that has the same code.
        assertEquals("单号已存在", LogisticsScreens.submit(bill));
        // 被拒绝时表单保留，改个单号就能再提交
        assertEquals("日化", text(bill, R.id.goodsName_edt));
        set(bill, R.id.printBillCode_edt, "HY0002");
        assertEquals("开单成功", LogisticsScreens.submit(bill));
    }
}
