/*
 * Robolectric tests that issue bills and check what reaches each printer. ESC/POS bytes are
 * recorded in PosprinterService.sentData and decoded as GBK, AIDL calls in
 * IWoyouService.Stub.calls, and label jobs in DzPrinter.printedJobs. Each test issues a bill with
 * writeBill, then picks a row of the print-choice sheet through sheetItem and a device through
 * pickPrinter. The recorders are static, so each test clears them just before the print step, and
 * only that step's output is checked. MyApplication.isSunmi is static too and is reset in a
 * finally block.
 */
package com.norvario.wbj.activity.logisticsSoftware;

import static com.norvario.wbj.activity.logisticsSoftware.LogisticsScreens.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.sunmi.AidlUtil;
import com.syrovia.printer.DzPrinter;

import net.posprinter.service.PosprinterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * 开单后打印托运单：蓝牙便携打印机（ESC/POS）、商米内置打印机、精臣标签打印机；打印设置（份数、发货人注意事项）保存后用于打印
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogisticsPrintTest {

    /**
     * The Robolectric application: the tests use it to grant permissions, to map service intents
     * to binders and to send system broadcasts.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants the runtime Bluetooth connect and scan permissions before any screen asks for
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // 打印服务的替身每个测试都是新的（没连着打印机），连接状态是静态的：别让上个测试的留下来
        LogisticsBillActivity.isConnect = false;
    }

    @Test
    public void printSettingsAreSavedAndUsedByTheBluetoothPrinter() throws Exception {
        // Logs in, binds the account to the given outlet and keeps the user, whose company id is
        // needed below to read back the saved settings.
        User user = LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
        LogisticsManageActivity menu = LogisticsScreens.openMenu(true);
        // 物流设置 → 托运单设置 → 份数、发货人注意事项
        menu.findViewById(R.id.img_setting).performClick();
        LogisticsSettingActivity setting = open(LogisticsSettingActivity.class, shadowOf(menu).getNextStartedActivity());
        setting.findViewById(R.id.ll_account_manage).performClick();
        BillSettingActivity billSetting = open(BillSettingActivity.class, shadowOf(setting).getNextStartedActivity());
        billSetting.findViewById(R.id.ll_logistics_bill_setting).performClick();
        LogisticsBillQuantityActivity quantity = open(LogisticsBillQuantityActivity.class,
                shadowOf(billSetting).getNextStartedActivity());
        set(quantity, R.id.bill_quantity_edt, "0");
        // Zero is rejected with the 1 to 99 range message. Then 2 is accepted, and the quantity
        // screen closes itself.
        assertEquals("托运单份数须为1到99的整数", click(quantity, R.id.tv_complete));
        set(quantity, R.id.bill_quantity_edt, "2");
        assertEquals("修改成功", click(quantity, R.id.tv_complete));
        assertTrue(quantity.isFinishing());
        billSetting.findViewById(R.id.rl_shipper_note).performClick();
        LogisticsShipperNoteActivity note = open(LogisticsShipperNoteActivity.class,
                shadowOf(billSetting).getNextStartedActivity());
        set(note, R.id.shipper_note_edt, "易碎品请轻放");
        assertEquals("修改成功", click(note, R.id.complete_tv));
        // Reads the settings from the server, which proves they were stored and not only held on
        // the screen.
        JsonObject saved = TestSupport.post(ActionURL.SELECT_BILL_PRINT, "companyId", user.getCompany_id())
                .getAsJsonArray("result").get(0).getAsJsonObject();
        assertEquals(2, saved.get("bill_quantity").getAsInt());
        assertEquals("易碎品请轻放", saved.get("shipper_note").getAsString());

        // 开单，用便携蓝牙打印机（58mm）打印
        bondPrinter("XP-P323B", "00:11:22:33:AA:BB");
        Intent service = new Intent(app, PosprinterService.class);
        // Maps the service intent to the binder of a real PosprinterService set up by Robolectric,
        // so the bill screen's bindService connects to an instance that records its output.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, PosprinterService.class), Robolectric.setupService(PosprinterService.class).onBind(service));
        LogisticsBillActivity bill = LogisticsScreens.openBill(menu);
        String code = writeBill(bill);
        // Drops bytes from earlier steps, so only this print is decoded.
        PosprinterService.sentData.clear();
        // Row 1 is the first option under the title row; here it starts portable Bluetooth
        // printing and opens the device list.
        sheetItem(1).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1) != null);
        ListView printers = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1);
        // Position 0 is the only bonded device, because bondPrinter replaces the whole bonded set.
        printers.performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the chunks while holding the list's own lock, so no append can interleave with
        // the iteration.
        synchronized (PosprinterService.sentData) {
            for (byte[] bytes : PosprinterService.sentData) {
                out.write(bytes);
            }
        }
        String printed = new String(out.toByteArray(), Charset.forName("GBK"));
        // The split uses limit -1 so that trailing empty pieces are kept; pieces minus one is then
        // the number of matches. For example, "aXbX" split on X gives ["a","b",""], which is 2
        // matches. Two matches here means two copies were printed.
        assertEquals(2, printed.split("单号:" + code, -1).length - 1);
        assertTrue(printed, printed.contains("货名:配件"));
        assertTrue(printed, printed.contains("合计:105.00"));
        assertTrue(printed, printed.contains("易碎品请轻放"));
        assertTrue(printed, printed.contains("提货地址:南京市江宁区秣陵街道物流大道66号"));
    }

    @Test
    public void printerFoundByTheScanPrintsWhenPicked() throws Exception {
        LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
        LogisticsManageActivity menu = LogisticsScreens.openMenu(true);
        // Nothing is bonded in this test, so the adapter has to be switched on here, since
        // bondPrinter is not called.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bindPrinterService();
        String code = writeBill(LogisticsScreens.openBill(menu));
        sheetItem(1).performClick();
        // listView2 is the list of scan results, as opposed to listView1, which lists bonded
        // devices.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView2) != null);

        // 没配对过的打印机：搜索到后点它，连上并打印
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("00:11:22:33:CC:DD");
        shadowOf(found).setName("XP-P323B");
        // Sends the same broadcast the system sends during discovery, with the found device in the
        // extra, so the dialog's scan list picks it up.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        ListView scanned = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView2);
        TestSupport.waitFor(() -> scanned.getAdapter().getCount() == 1);
        scanned.performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(printed(), printed().contains("单号:" + code));
    }

    @Test
    public void billIsPrintedOnTheSunmiPrinter() throws Exception {
        // Maps the AIDL intent, by package and action, to a stub binder that records each call.
        // connectPrinterService then binds to this stub.
        Intent service = new Intent().setPackage("woyou.aidlservice.jiuiv5").setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.IWoyouService"), new IWoyouService.Stub());
        // Switches the app to the isSunmi print path. The finally block resets it so later tests
        // take the Bluetooth path again.
        MyApplication.isSunmi = true;
        try {
            MyApplication.getInstance().connectPrinterService();
            LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
            LogisticsBillActivity bill = LogisticsScreens.openBill(LogisticsScreens.openMenu(true));
            String code = writeBill(bill);
            IWoyouService.Stub.calls.clear();
            sheetItem(1).performClick();

            // Rebuilds the printed text from the recorded calls. A text call adds its first
            // argument as a line, and a column call adds its column array joined by "|".
            StringBuilder printed = new StringBuilder();
            synchronized (IWoyouService.Stub.calls) {
                for (IWoyouService.Stub.Call call : IWoyouService.Stub.calls) {
                    if (call.method.equals("printTextWithFont")) {
                        printed.append(call.args[0]).append('\n');
                    } else if (call.method.equals("printColumnsString")) {
                        printed.append(String.join("|", (String[]) call.args[0])).append('\n');
                    }
                }
            }
            String text = printed.toString();
            // startsWith checks the order: the company name comes first, then the bill number
            // line.
            assertTrue(text, text.startsWith("鸿运物流\n单号:" + code + "\n"));
            assertTrue(text, text.contains("目的地:南京\n"));
            assertTrue(text, text.contains("货名:配件|包装:"));
            assertTrue(text, text.contains("|合计:105.00\n"));
            assertTrue(text, text.contains("提货电话:025-52100002\n"));

            // 打印服务断开（服务进程退出）后再打一单：提示未连接并去重连，不崩溃
            for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
                if (connection.getClass().getName().startsWith(AidlUtil.class.getName())) {
                    connection.onServiceDisconnected(new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.IWoyouService"));
                }
            }
            writeBill(bill);
            sheetItem(1).performClick();
            // After the disconnect, printing shows the toast_2 message and does not crash.
            assertEquals(app.getString(R.string.toast_2), ShadowToast.getTextOfLatestToast());
        } finally {
            MyApplication.isSunmi = false;
        }
    }

    @Test
    public void sunmiDeviceAlsoPrintsTheLabelOnTheXpPrinter() throws Exception {
        // Only the label printer is bonded, so pickPrinter's position 0 is that printer.
        bondPrinter("XP-470B", "00:11:22:33:AA:EE");
        bindPrinterService();
        MyApplication.isSunmi = true;
        try {
            LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
            LogisticsBillActivity bill = LogisticsScreens.openBill(LogisticsScreens.openMenu(true));
            String code = writeBill(bill);
            PosprinterService.sentData.clear();
            // 商米的打印选择：XP-470B，输入份数后选打印机
            sheetItem(2).performClick();
            enterCount("2");
            pickPrinter(null);
            // Waits for either result, so that a failure ends the wait at once; the next line then
            // fails the test if it was a failure.
            TestSupport.waitFor(() -> ShadowToast.showedToast("发送成功") || ShadowToast.showedToast("发送失败"));
            assertFalse(ShadowToast.showedToast("发送失败"));
            // The entered count of 2 shows up as "PRINT 2" in the bytes sent.
            assertTrue(printed(), printed().contains(code) && printed().contains("PRINT 2"));
        } finally {
            MyApplication.isSunmi = false;
        }
    }

    @Test
    public void expressLineFeesAreClearedAfterABillAndNotPrintedOnTheNext() throws Exception {
        Intent service = new Intent().setPackage("woyou.aidlservice.jiuiv5").setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.IWoyouService"), new IWoyouService.Stub());
        MyApplication.isSunmi = true;
        try {
            MyApplication.getInstance().connectPrinterService();
            // 速达专线的网点开单有接货费、中转费、长途费
            LogisticsScreens.loginAndBind("速达物流", "EB7894C0-54F5-4646-921B-E4AB6D50100D");
            LogisticsBillActivity bill = LogisticsScreens.openBill(LogisticsScreens.openMenu(true));
            LogisticsScreens.fill(bill, "重庆", "配件", "3", "100");
            set(bill, R.id.et_receive_fee, "11");
            set(bill, R.id.et_transfer_fee, "22");
            set(bill, R.id.et_long_fee, "33");
            assertEquals("开单成功", LogisticsScreens.submit(bill));
            // After a successful submit, the three fee inputs are emptied.
            for (int id : new int[]{R.id.et_receive_fee, R.id.et_transfer_fee, R.id.et_long_fee}) {
                assertEquals("", LogisticsScreens.text(bill, id));
            }
            // 下一单没有这几项费用
            LogisticsScreens.fill(bill, "重庆", "日化", "2", "50");
            assertEquals("开单成功", LogisticsScreens.submit(bill));
            IWoyouService.Stub.calls.clear();
            sheetItem(1).performClick();
            StringBuilder printed = new StringBuilder();
            synchronized (IWoyouService.Stub.calls) {
                for (IWoyouService.Stub.Call call : IWoyouService.Stub.calls) {
                    if (call.method.equals("printColumnsString")) {
                        printed.append(String.join("|", (String[]) call.args[0])).append('\n');
                    }
                }
            }
            // The next bill prints the fee labels with no values: receive and transfer share one
            // row, and long-distance sits beside a single-space column.
            assertTrue(printed.toString(), printed.toString().contains("接货费:|中转费:\n长途费:| \n"));
        } finally {
            MyApplication.isSunmi = false;
        }
    }

    @Test
    public void labelIsPrintedOnTheLabelPrinterAfterConnecting() throws Exception {
        bondPrinter("B11-10000001", "00:11:22:33:AA:CC");
        LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
        LogisticsBillActivity bill = LogisticsScreens.openBill(LogisticsScreens.openMenu(true));
        String code = writeBill(bill);
        // Clears earlier label jobs so that exactly one job can be asserted.
        DzPrinter.printedJobs.clear();
        // 还没连接：先选已配对的打印机
        sheetItem(4).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // Runs the queued main-thread work so the connection finishes before row 4 is tapped
        // again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        sheetItem(4).performClick();
        View popup = null;
        // The count popup is a window, not a Dialog, so it is found among all window root views.
        // If several roots match, the last one wins.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.et_num) != null) {
                popup = root;
            }
        }
        ((EditText) popup.findViewById(R.id.et_num)).setText("3");
        popup.findViewById(R.id.btn_ok).performClick();

        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DzPrinter.printedJobs.size());
        DzPrinter.PrintJob job = DzPrinter.printedJobs.get(0);
        assertEquals(3, job.copies);
        // The job is printed rotated by 90 degrees.
        assertEquals(90, job.direction);
        // Decodes the one-dimensional barcode on the first page and checks that it holds the bill
        // number.
        assertEquals(code, barcode(job.pages.get(0)));
    }

    @Test
    public void gaofeiBillIsPrintedOnTheCutterPrinter() throws Exception {
        bondPrinter("XP-Q800", "00:11:22:33:AA:DD");
        Intent service = new Intent(app, PosprinterService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, PosprinterService.class), Robolectric.setupService(PosprinterService.class).onBind(service));
        LogisticsScreens.loginAndBind("高飞物流", "C0BD22DB-06BC-454C-8B69-287948FB3E6B");
        LogisticsManageActivity menu = LogisticsScreens.openMenu(true);
        menu.findViewById(R.id.ll_bill).performClick();
        GFLogisticsBillActivity bill = open(GFLogisticsBillActivity.class, shadowOf(menu).getNextStartedActivity());
        // Waits until the pay-mode field shows its default before filling in the form.
        TestSupport.waitFor(() -> "现付".equals(LogisticsScreens.text(bill, R.id.payModel_edt)));
        LogisticsScreens.fill(bill, "深圳", "配件", "3", "100");
        // Submitting without a transport mode is refused; the next steps pick the option at
        // position 1 from the list dialog.
        assertEquals("请选择运输方式", LogisticsScreens.submit(bill));
        bill.findViewById(R.id.transport_way_rel).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.common_lv)).performItemClick(null, 1, 0);
        // writeBill does not fill this screen again, because it is already filled above; it only
        // submits.
        String code = writeBill(bill);
        PosprinterService.sentData.clear();
        // 切刀打印（80mm）
        sheetItem(2).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1) != null);
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> PosprinterService.sentData.size() > 0);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean cut = false;
        synchronized (PosprinterService.sentData) {
            for (byte[] bytes : PosprinterService.sentData) {
                out.write(bytes);
                // cut becomes true if any sent chunk is exactly the 80 mm cut command for mode 1.
                cut |= java.util.Arrays.equals(bytes, net.posprinter.utils.DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(1));
            }
        }
        String printed = new String(out.toByteArray(), Charset.forName("GBK"));
        assertTrue(printed, printed.contains("单号:" + code));
        assertTrue(printed, printed.contains("货名:配件"));
        assertTrue(printed, printed.contains("深圳"));
        assertTrue(cut);
    }

    @Test
    public void laterBillsReconnectOnceAndPrintOnlyTheirOwnData() throws Exception {
        User user = LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
        // Sets the quantity to 2 directly through the server instead of through the settings
        // screens.
        TestSupport.post(ActionURL.MODIFY_BILL_PRINT, "companyId", user.getCompany_id(), "billQuantity", "2");
        LogisticsManageActivity menu = LogisticsScreens.openMenu(true);
        bondPrinter("XP-P323B", "00:11:22:33:AA:BB");
        bindPrinterService();
        LogisticsBillActivity bill = LogisticsScreens.openBill(menu);
        // 第一单带身份证，用便携打印（连上打印机）
        set(bill, R.id.id_card_edt, "320102199001011234");
        writeBill(bill);
        sheetItem(1).performClick();
        // Keeps the first device list so that later calls can tell a new list from it.
        android.app.Dialog first = pickPrinter(null);
        TestSupport.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        // 第二单没有身份证，打印机还连着，选切刀打印：断开后重新选打印机，只打一次
        String code = writeBill(bill);
        PosprinterService.sentData.clear();
        sheetItem(2).performClick();
        android.app.Dialog second = pickPrinter(first);
        TestSupport.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        String printed = printed();
        // Two matches means the second bill printed its 2 copies once, even after reconnecting.
        assertEquals(2, printed.split("单号:" + code, -1).length - 1);
        // The ID-card label is printed, but the first bill's number is not, so the previous bill's
        // data does not leak into this print.
        assertTrue(printed, printed.contains("身份证:"));
        assertFalse(printed, printed.contains("320102199001011234"));

        // 第三单选 XP-470B，打印机还连着：同样断开后重新选打印机
        String third = writeBill(bill);
        PosprinterService.sentData.clear();
        sheetItem(3).performClick();
        enterCount("1");
        pickPrinter(second);
        TestSupport.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(printed(), printed().contains(third));
        // showedToast searches every toast shown so far, not only the latest one.
        assertFalse(ShadowToast.showedToast("发送失败"));
    }

    @Test
    public void printingWithBluetoothOffAsksToTurnItOnAndThenPrints() throws Exception {
        bondPrinter("XP-P323B", "00:11:22:33:AA:BB");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        bindPrinterService();
        LogisticsScreens.loginAndBind("鸿运物流", LogisticsScreens.WEB_EAST);
        LogisticsBillActivity bill = LogisticsScreens.openBill(LogisticsScreens.openMenu(true));
        String code = writeBill(bill);
        PosprinterService.sentData.clear();
        sheetItem(1).performClick();
        // With the adapter off, the bill screen asks the system to enable Bluetooth through an
        // activity started for a result.
        Intent enable = shadowOf(bill).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // 用户同意打开蓝牙：系统回 RESULT_OK（不带数据），蓝牙打开后广播 STATE_ON，弹出设备列表
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Mirrors the system: RESULT_OK arrives with no data, then STATE_ON is broadcast, and only
        // after that does the device list appear.
        shadowOf(bill).receiveResult(enable, Activity.RESULT_OK, null);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        pickPrinter(null);
        TestSupport.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(printed(), printed().contains("单号:" + code));
    }

    /** 发到便携/切刀/标签打印机的字节，按 GBK 读出 */
    private static String printed() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (PosprinterService.sentData) {
            for (byte[] bytes : PosprinterService.sentData) {
                out.write(bytes, 0, bytes.length);
            }
        }
        return new String(out.toByteArray(), Charset.forName("GBK"));
    }

    /**
     * Maps the PosprinterService intent to a fresh recording instance, as in the first test.
     */
    private void bindPrinterService() {
        Intent service = new Intent(app, PosprinterService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, PosprinterService.class), Robolectric.setupService(PosprinterService.class).onBind(service));
    }

    /** 在份数输入框里填 count，点确定 */
    private static void enterCount(String count) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.et_num) != null) {
                ((EditText) root.findViewById(R.id.et_num)).setText(count);
                root.findViewById(R.id.btn_ok).performClick();
            }
        }
    }

    /** 等蓝牙设备列表（不是 previous 那个）出来，选第一台已配对的打印机 */
    private static android.app.Dialog pickPrinter(android.app.Dialog previous) {
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1) != null);
        android.app.Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) dialog.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        return dialog;
    }

    /** 填一张托运单（到南京，高飞物流的到深圳）并提交，返回服务器给的单号（打印选择框的标题） */
    private static String writeBill(android.app.Activity bill) {
        if (!(bill instanceof GFLogisticsBillActivity)) {
            LogisticsScreens.fill(bill, "南京", "配件", "3", "100");
        }
        assertEquals("开单成功", LogisticsScreens.submit(bill));
        return ((TextView) sheetItem(0)).getText().toString().substring("单号:".length());
    }

    /** 打印选择框的第 index 行（第 0 行是标题） */
    private static View sheetItem(int index) {
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        if (items == null) {
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.findViewById(R.id.lLayout_content) != null) {
                    items = dialog.findViewById(R.id.lLayout_content);
                }
            }
        }
        return items.getChildAt(index);
    }

    /**
     * Turns the adapter on and makes this one device the whole bonded set.
     */
    private void bondPrinter(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    /**
     * Checks that the intent targets the expected activity, then builds it and runs it through
     * setup().
     */
    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** 点一下，等下一条提示，返回它 */
    private static String click(android.app.Activity activity, int id) {
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** 读出标签上的一维码 */
    private static String barcode(Bitmap page) throws Exception {
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(page.getWidth(), page.getHeight(), pixels))), hints).getText();
    }
}
