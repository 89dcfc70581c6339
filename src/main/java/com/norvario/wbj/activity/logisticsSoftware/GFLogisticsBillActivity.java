/*
 * Runs a waybill entry screen: the user fills in sender, gotter, goods and fee fields, the bill is
 * posted to the server, and the result is printed over Bluetooth through the bound
 * PosprinterService. onCreate injects the views, loads the city, pay-mode and receive-type lists
 * from the server, binds the printer service and registers a Bluetooth broadcast receiver. The
 * complete button calls validateInfo and then postJZBill, which copies the form into a JZBill for
 * upload and into billPrintFormat for printing. A successful post opens the print sheet, which
 * connects through setbluetooth, the device-list dialog and sendble, and then prints with
 * printPosBill. The static binder and isConnect flags carry the printer connection between these
 * steps.
 */
package com.norvario.wbj.activity.logisticsSoftware;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.BillPrint;
import com.norvario.wbj.bean.BillPrintFormat;
import com.norvario.wbj.bean.CommonDialogItem;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.JZBill;
import com.norvario.wbj.bean.JZCity;
import com.norvario.wbj.bean.JZPayModel;
import com.norvario.wbj.bean.JZReceiveType;
import com.norvario.wbj.bean.JzUser;
import com.norvario.wbj.bean.ReturnBill;
import com.norvario.wbj.bean.SendHistory;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.CommonListDialog;
import com.norvario.wbj.dialog.JZCityDialog;
import com.norvario.wbj.dialog.JZPayModelDialog;
import com.norvario.wbj.dialog.JZReceiveTypeDialog;
import com.norvario.wbj.dialog.TranspostWayDialog;
import com.norvario.wbj.utils.CommonUtil;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.StringUtils;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.widget.ConfirmSheetDialog;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.service.PosprinterService;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos58;
import net.posprinter.utils.DataForSendToPrinterPos80;
import net.posprinter.utils.DataForSendToPrinterTSC;

/**
 * Holds the form views that xUtils injects, the lookup lists the server returns, the print
 * snapshot, and the Bluetooth discovery state. Form values flow one way into JZBill and
 * billPrintFormat when the bill is posted; the printer fields are shared with the callbacks of the
 * bound service.
 */
public class GFLogisticsBillActivity extends BaseActivity {
    /**
     * Optional bill code. When left empty, the code the server returns after INSERT_BILL is the
     * one that gets printed; when filled, the returned code still replaces it if the response
     * carries a result.
     */
    @ViewInject(R.id.printBillCode_edt)
    private EditText printBillCodeEdt;
    @ViewInject(R.id.senderName_edt)
    private EditText senderNameEdt;
    @ViewInject(R.id.senderPhone_edt)
    private EditText senderPhoneEdt;
    @ViewInject(R.id.gotterName_edt)
    private EditText gotterNameEdt;
    @ViewInject(R.id.gotterAddr_edt)
    private EditText gotterAddrEdt;
    @ViewInject(R.id.gotterPhone_edt)
    private EditText gotterPhoneEdt;
    @ViewInject(R.id.goodsName_edt)
    private EditText goodsNameEdt;
    /**
     * Shown as a TextView. It holds the placeholder "请选择" until a pack is picked; postJZBill
     * treats that placeholder as no value.
     */
    @ViewInject(R.id.packName_edt)
    private TextView packNameEdt;
    @ViewInject(R.id.billQty_edt)
    private EditText billQtyEdt;
    @ViewInject(R.id.sumWeightKG_edt)
    private EditText sumWeightKGEdt;
    @ViewInject(R.id.carryMoney_edt)
    private EditText carryMoneyEdt;
    @ViewInject(R.id.deliverFee_edt)
    private EditText deliverFeeEdt;
    @ViewInject(R.id.safeIncome_edt)
    private EditText safeIncomeEdt;
    @ViewInject(R.id.finaIntroducer_edt)
    private EditText finaIntroducerEdt;
    @ViewInject(R.id.remark_edt)
    private EditText remarkEdt;
    /**
     * Filled from jzUser at start-up and, when the role type is 3, from the start-city dialog.
     */
    @ViewInject(R.id.startCity_edt)
    private TextView startCityEdt;
    @ViewInject(R.id.endCity_edt)
    private TextView endCityEdt;
    @ViewInject(R.id.payModel_edt)
    private TextView payModelEdt;
    @ViewInject(R.id.receiveType_edt)
    private TextView receiveTypeEdt;
    /**
     * Its text, not the transportWay object, decides the TransmitTypeID sent by postJZBill.
     */
    @ViewInject(R.id.transport_way_edt)
    private TextView transport_way_tv;
    @ViewInject(R.id.sendHistory)
    private Button sendHistory;
    @ViewInject(R.id.receiveHistory)
    private Button receiveHistory;
    /**
     * Shows the sum computed by gatheringProfitMonitor, formatted to two decimals; postJZBill
     * copies this text into billPrintFormat.
     */
    @ViewInject(R.id.gathering_tv)
    private TextView gathering_tv;
    /**
     * Shows the gathering total minus the finaIntroducer amount, or the gathering total alone when
     * that amount is blank or not numeric.
     */
    @ViewInject(R.id.profit_tv)
    private TextView profit_tv;
    /**
     * Used together with the weight field by calculatePrice to fill in the carry money.
     */
    @ViewInject(R.id.unit_price_edt)
    private EditText unit_price_edt;


    /**
     * Both cities must be set before validateInfo passes; startCity is built from jzUser and
     * endCity comes only from the end-city dialog.
     */
    private JZCity startCity;
    private JZCity endCity;
    /**
     * Set from the default entry of the server list, from the dialogs, or from a history result;
     * clearForm sets both to null until the next list load picks the defaults again.
     */
    private JZPayModel payModel;
    private JZReceiveType receiveType;
    /**
     * Selections from the pick dialogs. postJZBill reads the matching text views instead of these
     * objects; clearForm sets all four to null.
     */
    private CommonDialogItem packName;
    private CommonDialogItem goodsName;
    private CommonDialogItem backBillNO;
    private CommonDialogItem transportWay;

    /**
     * Supplies user_id, company_id and mobile for every server request and the role type that
     * gates the start-city list.
     */
    private User user;
    /**
     * Supplies the default start city, the create-user ID sent with each bill and the operator
     * name printed on every format.
     */
    private JzUser jzUser;
    /**
     * Last computed totals; profit is only overwritten when the finaIntroducer field holds a
     * number.
     */
    private double gathering;
    private double profit;

    /**
     * Only loaded when the role type is 3; feeds the start-city dialog.
     */
    private List<JZCity> jzStartCityList = new ArrayList<>();
    /**
     * Destination list; getJzCityList drops the entry whose city ID equals the start city at the
     * time the response arrives.
     */
    private List<JZCity> jzCityList = new ArrayList<>();
    /**
     * Replaced wholesale by each successful load. Besides feeding the dialogs, both lists are
     * searched by label in onActivityResult to turn a history result into a payModel or
     * receiveType object.
     */
    List<JZPayModel> payList = new ArrayList<>();
    List<JZReceiveType> receiveTypeList = new ArrayList<>();
    /**
     * Snapshot of the last submitted bill. printPosBill reads from it rather than from the form,
     * because clearForm empties the form right after a successful post while the print sheet is
     * still open.
     */
    private final BillPrintFormat billPrintFormat = new BillPrintFormat();

    /**
     * Binding is asynchronous, so binder stays null until onServiceConnected runs; every print
     * path first checks isConnect, which only sendble sets after using binder.
     */
    ServiceConnection conn = new ServiceConnection() {
        //绑定服务的时候被回调，在这个方法获取绑定Service传递过来的IBinder对象，
        //通过这个IBinder对象，实现宿主和Service的交互。

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The IBinder from PosprinterService is cast to the library interface and kept in the
            // static field shared by all print methods.
            binder = (IMyBinder) service;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Static, so the connection outlives one instance of the screen; a later instance binds again
     * and overwrites it.
     */
    public static IMyBinder binder;
    /**
     * Assigned in setbluetooth; the list dialog and its listeners use it for discovery and bonded
     * devices.
     */
    BluetoothAdapter blueadapter;

    private View dialogView;
    AlertDialog dialog;
    private Button btn_scan;
    private ListView lv1;
    private ListView lv2;
    private ArrayAdapter<String> adapter1;
    private ArrayAdapter<String> adapter2;
    /**
     * True only between a successful connectBtPort callback and a disconnect or failed read;
     * printShippingOrder and every print method branch on it.
     */
    public static boolean isConnect = false;
    private LinearLayout ll1;
    /**
     * Entries have the form name, newline, address. The item click listeners rely on the address
     * being the last 17 characters of each entry.
     */
    private ArrayList<String> deviceList_bonded = new ArrayList<String>();
    private ArrayList<String> deviceList_found = new ArrayList<String>();
    public String mac = "";
    /**
     * One receiver instance is registered for three Bluetooth actions in initView.
     */
    private DeviceReceiver myDevice = new DeviceReceiver();
    private List<SendHistory> sendHistoryList = new ArrayList<>();


    /**
     * Views must be injected before initView and the watchers run, since both use the injected
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_bill_gaofei);
        ViewUtils.inject(this);
        setImmersiveBar();
        initView();
        // The watchers are attached after initView, so setting the form text during start-up does
        // not trigger a recalculation.
        gatheringProfitMonitor();
        calculatePrice();
    }

    /**
     * Loads the user data and lookup lists, sets the default start city, and prepares the printer
     * service and Bluetooth broadcasts.
     */
    private void initView() {
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        user = MyApplication.getInstance().getUser_2();
        jzUser = MyApplication.getInstance().getJzUser();
        // With no jzUser, startCity stays null and validateInfo blocks every submit with "无始发地".
        if (jzUser != null) {
            startCity = new JZCity(String.valueOf(jzUser.getCityID()), jzUser.getCityName());
            startCityEdt.setText(jzUser.getCityName());
        }
        // Requires user to be non-null; only a role type of 3 loads the selectable start cities.
        if (user.getRole_type() == 3) {
            getJzStartCityList();
        }
        // Runs after startCity is set, because the response handler compares each destination with
        // startCity's ID.
        getJzCityList();
        getPayModelList();
        getReceiveTypeList();
        //启动蓝牙service
        Intent intent = new Intent(this, PosprinterService.class);
        //绑定以后就调用会服务里的onBind（）
        bindService(intent, conn, BIND_AUTO_CREATE);
        //通过意图过滤，过滤周围on
        IntentFilter filterStart = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter filterEnd = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        IntentFilter filterChange = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        //注册蓝牙广播接收者，接收到想要的事件
        registerReceiver(myDevice, filterStart);
        registerReceiver(myDevice, filterEnd);
        registerReceiver(myDevice, filterChange);

    }


    /**
     * Offers two print layouts for the bill just posted; the title shows the code held in
     * billPrintFormat.
     */
    private void showPrintDialog() {
        String[] items = {"打印托运单 - 便携", "打印托运单 - 切刀"};
        new ConfirmSheetDialog(this).builder()
                .setTitle("单号:" + billPrintFormat.getPrintBillCode())
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem(items[0],
                        ConfirmSheetDialog.SheetItemColor.Blue, new ConfirmSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // isCut is static and is read later inside processDataBeforeSend,
                                // so it must be set before any connect or print call.
                                isCut = false;//不是切刀
                                disconnectBlueTooth();//先断开连接
                                // When a printer is already connected, disconnectBlueTooth's
                                // success callback clears isConnect and calls printShippingOrder
                                // itself; this direct call covers the case where nothing was
                                // connected.
                                if (!isConnect) {//isConnect = false,说明已经断开连接，重新连接，连接后再去打印
                                    printShippingOrder();
                                }
                            }

                        }).addSheetItem(items[1],
                ConfirmSheetDialog.SheetItemColor.Blue, new ConfirmSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Selects the Pos80 command set with cutter commands instead of the Pos58
                        // set.
                        isCut = true;//是切刀
                        disconnectBlueTooth();//先断开连接
                        if (!isConnect) {
                            printShippingOrder();
                        }
                    }
                }).show();
    }

    /**
     * Runs only after validateInfo passes. It builds the upload bill and the print snapshot side
     * by side from the form, posts the bill as JSON, and on success updates the bill code, opens
     * the print sheet and clears the form.
     */
    private void postJZBill() {
        if (validateInfo()) {
            // Optional fields are only written when non-empty, so clearing first keeps values from
            // the previous bill out of this printout.
            billPrintFormat.clear();
            final JZBill bill = new JZBill();
            if (!TextUtils.isEmpty(printBillCodeEdt.getText())) {
                bill.setPrintBillCode(printBillCodeEdt.getText().toString());
                billPrintFormat.setPrintBillCode(printBillCodeEdt.getText().toString());
            }

            bill.setStartCityID(startCity.getCityID());
            bill.setEndCityID(endCity.getCityID());
            bill.setGoodsName(goodsNameEdt.getText().toString());
            // The placeholder "请选择" counts as no pack, so neither the bill nor the printout gets a
            // pack name in that case.
            if (packNameEdt != null && !packNameEdt.getText().toString().equals("请选择")) {
                bill.setPackName(packNameEdt.getText().toString());
                billPrintFormat.setPackName(packNameEdt.getText().toString());
            }

            // The total is taken from the display text, already formatted by the watcher, for
            // example "120.50".
            if (!StringUtils.isEmpty(gathering_tv.getText().toString().trim())) {
                billPrintFormat.setGathering(gathering_tv.getText().toString().trim());
            }

            bill.setBillQty(billQtyEdt.getText().toString());
            // payModel and receiveType are non-null here because validateInfo checks both.
            bill.setPayModeID(String.valueOf(payModel.getPayModeID()));
            bill.setReceiveTypeID(String.valueOf(receiveType.getReceiveTypeID()));
            bill.setCreateUserID(jzUser.getUserID());

            // Label to ID: 汽运 is "0", 空运 "1", 铁路 "2", 海运 "3". Any other text, including an empty
            // one that validateInfo lets through, is sent as "0"; the printout always gets the
            // label text itself.
            if (transport_way_tv.getText().toString().equals("汽运")) {
                bill.setTransmitTypeID("0");
                billPrintFormat.setTransmitTypeID(transport_way_tv.getText().toString());
            } else if (transport_way_tv.getText().toString().equals("空运")) {
                bill.setTransmitTypeID("1");
                billPrintFormat.setTransmitTypeID(transport_way_tv.getText().toString());
            } else if (transport_way_tv.getText().toString().equals("铁路")) {
                bill.setTransmitTypeID("2");
                billPrintFormat.setTransmitTypeID(transport_way_tv.getText().toString());
            } else if (transport_way_tv.getText().toString().equals("海运")) {
                bill.setTransmitTypeID("3");
                billPrintFormat.setTransmitTypeID(transport_way_tv.getText().toString());
            } else {
                bill.setTransmitTypeID("0");
                billPrintFormat.setTransmitTypeID(transport_way_tv.getText().toString());
            }

            if (!TextUtils.isEmpty(unit_price_edt.getText())) {
                bill.setPriceKGM3Qty(unit_price_edt.getText().toString());
                billPrintFormat.setPriceKGM3Qty(unit_price_edt.getText().toString());
            }
            // The date is taken from the device clock at submit time, in year-month-day form; the
            // TSC label formats take their own time separately when printing.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String billDate = sdf.format(new Date());
            billPrintFormat.setBillDate(billDate);

            //订单打印数据
            billPrintFormat.setStartCityName(startCity.getCityName());
            billPrintFormat.setEndCityName(endCity.getCityName());
            billPrintFormat.setGoodsName(goodsNameEdt.getText().toString());
            billPrintFormat.setBillQty(billQtyEdt.getText().toString());
            billPrintFormat.setPayMode(payModel.getPayModeDP());
            billPrintFormat.setReceiveType(receiveType.getReceiveTypeDP());
            billPrintFormat.setCreateUserID(jzUser.getUserID());
            if (!TextUtils.isEmpty(senderNameEdt.getText())) {
                bill.setSenderName(senderNameEdt.getText().toString());
                billPrintFormat.setSenderName(senderNameEdt.getText().toString());
            }
            if (!TextUtils.isEmpty(senderPhoneEdt.getText())) {
                bill.setSenderPhone(senderPhoneEdt.getText().toString());
                billPrintFormat.setSenderPhone(senderPhoneEdt.getText().toString());
            }
            if (!TextUtils.isEmpty(gotterNameEdt.getText())) {
                bill.setGotterName(gotterNameEdt.getText().toString());
                billPrintFormat.setGotterName(gotterNameEdt.getText().toString());
            }
            if (!TextUtils.isEmpty(gotterPhoneEdt.getText())) {
                bill.setGotterPhone(gotterPhoneEdt.getText().toString());
                billPrintFormat.setGotterPhone(gotterPhoneEdt.getText().toString());
            }
            if (!TextUtils.isEmpty(gotterAddrEdt.getText())) {
                bill.setGotterAddr(gotterAddrEdt.getText().toString());
                billPrintFormat.setGotterAddr(gotterAddrEdt.getText().toString());
            }
            if (!TextUtils.isEmpty(sumWeightKGEdt.getText())) {
                bill.setSumWeightKG(sumWeightKGEdt.getText().toString());
                billPrintFormat.setSumWeightKG(sumWeightKGEdt.getText().toString());
            }
            if (!TextUtils.isEmpty(carryMoneyEdt.getText())) {
                bill.setCarryMoney(carryMoneyEdt.getText().toString());
                billPrintFormat.setCarryMoney(carryMoneyEdt.getText().toString());
            }
            if (!TextUtils.isEmpty(deliverFeeEdt.getText())) {
                bill.setDeliverFee(deliverFeeEdt.getText().toString());
                billPrintFormat.setDeliverFee(deliverFeeEdt.getText().toString());
            }
            if (!TextUtils.isEmpty(safeIncomeEdt.getText())) {
                bill.setSafeIncome(safeIncomeEdt.getText().toString());
                billPrintFormat.setSafeIncome(safeIncomeEdt.getText().toString());
            }
            if (!TextUtils.isEmpty(finaIntroducerEdt.getText())) {
                bill.setFinaIntroducer(finaIntroducerEdt.getText().toString());
                billPrintFormat.setFinaIntroducer(finaIntroducerEdt.getText().toString());
            }
            if (!TextUtils.isEmpty(remarkEdt.getText())) {
                bill.setRemark(remarkEdt.getText().toString());
                billPrintFormat.setRemark(remarkEdt.getText().toString());
            }
            // The end city's address and phone are printed at the bottom of the receipt formats.
            billPrintFormat.setCityTypeAddress(endCity.getCityTypeaddress());
            billPrintFormat.setCityTypeTel(endCity.getCityTypeTel());
            // The whole bill goes as one JSON string under "jsonData"; company and user IDs are
            // sent as separate form values.
            String jsonData = JsonUtil.toJson(bill);
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("companyId", user.getCompany_id());
            requestMap.put("userId", user.getUser_id());
            requestMap.put("jsonData", jsonData);
            HttpUtil.post(mContext, ActionURL.INSERT_BILL, requestMap, new HttpResponseHandler() {
                @Override
                public void onSuccess(String content) throws Exception {
                    // A ret of 0 means success; any other value shows the server's message and
                    // keeps the form as typed, so the user can correct and resubmit.
                    YYResponseData responseData = YYResponseData.parseJsonString(content);
                    int ret = responseData.getRet();
                    if (ret == 0) {
                        ReturnBill sBill = responseData.parseData("result", new TypeToken<ReturnBill>() {
                        });
                        // The server's code replaces whatever was typed, so the printout shows the
                        // code the server holds.
                        if (sBill != null) {
                            bill.setPrintBillCode(sBill.getPrintBillCode());
                            billPrintFormat.setPrintBillCode(sBill.getPrintBillCode());
                        }
                        showSuccessToast("开单成功");
                        // The dialog is shown before clearForm runs; it and the print path read
                        // only billPrintFormat, which clearForm leaves alone.
                        showPrintDialog();
                        clearForm();
                    } else
                        showInfoToast(responseData.getMessage());
                }

            }, "");

        }
    }


    /**
     * Static flag chosen in showPrintDialog; printPosBill reads it when the library asks for the
     * data.
     */
    private static boolean isCut = false;

    /**
     * With no connection, connectBLE starts the device selection, and sendble prints once
     * connectBtPort succeeds; with a connection, printing starts at once.
     */
    private void printShippingOrder() {
        if (!isConnect) {
            connectBLE();
        } else {
            //已经连接上，开始打印
            showInfoToast("开始打印");
            // Reached only when isConnect is already true.
            printPosBill();
        }
    }

    /**
     * Sends one receipt, built as a list of byte arrays, through the service binder. Text goes
     * through strTobytes to GBK bytes, and the library's command helpers handle size, layout, line
     * feeds and cutting. The list is built when the library calls processDataBeforeSend; failures
     * only show a toast.
     */
    private void printPosBill() {
        if (isConnect) {
            binder.writeDataByYouself(new UiExecute() {

                @Override
                public void onsucess() {
                }

                @Override
                public void onfailed() {
                    showErrorToast("发送失败");
                }
            }, new ProcessData() {

                @Override
                public List<byte[]> processDataBeforeSend() {
                    // Both come from the application singleton at print time; company must be
                    // non-null because its name heads every copy.
                    Company company = MyApplication.getInstance().getCompany();
                    BillPrint billPrint = MyApplication.getInstance().getBillPrint();
                    List<byte[]> list = new ArrayList<byte[]>();
                    // The cutter branch uses the Pos80 helpers and ends each copy with a cut
                    // command; the portable branch uses Pos58 and only feeds paper.
                    if (isCut) {//切刀打印
                        // The company name is printed at double size, then size is set back before
                        // the bill fields.
                        list.add(DataForSendToPrinterPos80.selectOrCancelChineseCharDoubleWH(1));//双倍大小
                        list.add(strTobytes(company.getName()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos80.selectOrCancelChineseCharDoubleWH(0));//单倍大小
                        list.add(strTobytes("单号:" + billPrintFormat.getPrintBillCode()));
                        // The same absolute-position command sits between the two fields of each
                        // paired line, so the second field starts at a fixed place instead of
                        // straight after the first.
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("开单时间:" + billPrintFormat.getBillDate()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行

                        list.add(strTobytes("始发地:" + billPrintFormat.getStartCityName()));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("目的地:" + billPrintFormat.getEndCityName()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        // Optional fields print as an empty value after the label when missing, so
                        // the label lines stay in the same order on every receipt.
                        list.add(strTobytes("发货单位:" + (!TextUtils.isEmpty(billPrintFormat.getSenderName()) ? billPrintFormat.getSenderName() : "")));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("电话:" + (!TextUtils.isEmpty(billPrintFormat.getSenderPhone()) ? billPrintFormat.getSenderPhone() : "")));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(strTobytes("收货单位:" + (!TextUtils.isEmpty(billPrintFormat.getGotterName()) ? billPrintFormat.getGotterName() : "")));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("电话:" + (!TextUtils.isEmpty(billPrintFormat.getGotterPhone()) ? billPrintFormat.getGotterPhone() : "")));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(strTobytes("地址:" + (!TextUtils.isEmpty(billPrintFormat.getGotterAddr()) ? billPrintFormat.getGotterAddr() : "")));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(strTobytes("货名:" + billPrintFormat.getGoodsName()));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("包装:" + (!TextUtils.isEmpty(billPrintFormat.getPackName()) ? billPrintFormat.getPackName() : "")));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(strTobytes("件数:" + billPrintFormat.getBillQty()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(strTobytes("重量:" + (!TextUtils.isEmpty(billPrintFormat.getSumWeightKG()) ? billPrintFormat.getSumWeightKG() : "")));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("取货方式:" + billPrintFormat.getReceiveType()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(strTobytes("运输:" + (!TextUtils.isEmpty(billPrintFormat.getTransmitTypeID()) ? billPrintFormat.getTransmitTypeID() : "")));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("回单:" + (!TextUtils.isEmpty(billPrintFormat.getBackBill()) ? billPrintFormat.getBackBill() : "")));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(strTobytes("付款方式:" + billPrintFormat.getPayMode()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(strTobytes("总应收:" + billPrintFormat.getGathering()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(strTobytes("单价:" + (!TextUtils.isEmpty(billPrintFormat.getPriceKGM3Qty()) ? billPrintFormat.getPriceKGM3Qty() : "")));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("运费:" + (!TextUtils.isEmpty(billPrintFormat.getCarryMoney()) ? billPrintFormat.getCarryMoney() : "")));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(strTobytes("保险费:" + (!TextUtils.isEmpty(billPrintFormat.getSafeIncome()) ? billPrintFormat.getSafeIncome() : "")));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(strTobytes("送货费:" + (!TextUtils.isEmpty(billPrintFormat.getDeliverFee()) ? billPrintFormat.getDeliverFee() : "")));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(strTobytes("备注:" + (!TextUtils.isEmpty(billPrintFormat.getRemark()) ? billPrintFormat.getRemark() : "")));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        // Kept in a variable because the extra copies below print the same
                        // operator line.
                        String billPersonName = "制单员:" + jzUser.getUserName();
                        list.add(strTobytes(billPersonName));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        // 微信查询信息
                        String qrcodeUrl = MyApplication.getInstance().getQrcode();
                        // The QR block is skipped when no QR URL is configured or its image does not
                        // load. The image is fetched, scaled to 150×150 and thresholded to black and white.
                        Bitmap bitmap = TextUtils.isEmpty(qrcodeUrl) ? null : HttpUtil.getBitmap(qrcodeUrl);
                        // Scaled to 150×150 before conversion; the Pos80 raster is left-aligned.
                        if (bitmap != null) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                            final Bitmap qrBitmap = bitmap;
                            list.add(DataForSendToPrinterPos80.printRasterBmp(0, qrBitmap, BitmapToByteData.BmpType.Threshold, BitmapToByteData.AlignType.Left, 576));
                            list.add(strTobytes("微信扫码运单查询"));
                            list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                            list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        }

                        // 发货人注意事项
                        if (billPrint != null && !"null".equals(billPrint.getShipper_note()) && !TextUtils.isEmpty(billPrint.getShipper_note())) {
                            String notice = billPrint.getShipper_note();
                            list.add(strTobytes("发货人注意事项："));
                            list.add(DataForSendToPrinterPos80.printAndFeedLine());
                            list.add(strTobytes(notice));
                            list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        }
                        // Printed without an empty check, so a missing end-city address or phone
                        // prints after the label as the string value Java produces.
                        list.add(strTobytes("提货地址:" + billPrintFormat.getCityTypeAddress()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(strTobytes("电话:" + billPrintFormat.getCityTypeTel()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行

                        // Seven feeds advance the paper before the cut command.
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(1));

                        // 多份打印
                        if (billPrint != null && billPrint.getBill_quantity() > 1) {
                            for (int i = 0; i < billPrint.getBill_quantity() - 1; i++) {
                                list.add(DataForSendToPrinterPos80.selectOrCancelChineseCharDoubleWH(1));
                                list.add(strTobytes(company.getName()));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(DataForSendToPrinterPos80.selectOrCancelChineseCharDoubleWH(0));
                                list.add(strTobytes("单号:" + billPrintFormat.getPrintBillCode()));
                                list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                list.add(strTobytes("开单时间:" + billPrintFormat.getBillDate()));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行

                                list.add(strTobytes("始发地:" + billPrintFormat.getStartCityName()));
                                list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                list.add(strTobytes("目的地:" + billPrintFormat.getEndCityName()));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(strTobytes("发货单位:" + (!TextUtils.isEmpty(billPrintFormat.getSenderName()) ? billPrintFormat.getSenderName() : "")));
                                list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                list.add(strTobytes("电话:" + (!TextUtils.isEmpty(billPrintFormat.getSenderPhone()) ? billPrintFormat.getSenderPhone() : "")));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(strTobytes("收货单位:" + (!TextUtils.isEmpty(billPrintFormat.getGotterName()) ? billPrintFormat.getGotterName() : "")));
                                list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                list.add(strTobytes("电话:" + (!TextUtils.isEmpty(billPrintFormat.getGotterPhone()) ? billPrintFormat.getGotterPhone() : "")));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(strTobytes("地址:" + (!TextUtils.isEmpty(billPrintFormat.getGotterAddr()) ? billPrintFormat.getGotterAddr() : "")));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(strTobytes("货名:" + billPrintFormat.getGoodsName()));
                                list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                list.add(strTobytes("包装:" + (!TextUtils.isEmpty(billPrintFormat.getPackName()) ? billPrintFormat.getPackName() : "")));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(strTobytes("件数:" + billPrintFormat.getBillQty()));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(strTobytes("重量:" + (!TextUtils.isEmpty(billPrintFormat.getSumWeightKG()) ? billPrintFormat.getSumWeightKG() : "")));
                                list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                list.add(strTobytes("取货方式:" + billPrintFormat.getReceiveType()));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(strTobytes("运输:" + (!TextUtils.isEmpty(billPrintFormat.getTransmitTypeID()) ? billPrintFormat.getTransmitTypeID() : "")));
                                list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                list.add(strTobytes("回单:" + (!TextUtils.isEmpty(billPrintFormat.getBackBill()) ? billPrintFormat.getBackBill() : "")));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(strTobytes("付款方式:" + billPrintFormat.getPayMode()));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(strTobytes("总应收:" + billPrintFormat.getGathering()));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(strTobytes("单价:" + (!TextUtils.isEmpty(billPrintFormat.getPriceKGM3Qty()) ? billPrintFormat.getPriceKGM3Qty() : "")));
                                list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                list.add(strTobytes("运费:" + billPrintFormat.getCarryMoney()));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(strTobytes("保险费:" + (!TextUtils.isEmpty(billPrintFormat.getSafeIncome()) ? billPrintFormat.getSafeIncome() : "")));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(strTobytes("送货费:" + (!TextUtils.isEmpty(billPrintFormat.getDeliverFee()) ? billPrintFormat.getDeliverFee() : "")));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(strTobytes("备注:" + (!TextUtils.isEmpty(billPrintFormat.getRemark()) ? billPrintFormat.getRemark() : "")));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(strTobytes(billPersonName));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行

                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(1));
                            }
                        }

                    } else {//便携打印
                        // Same field order as the cutter receipt, built with the Pos58 helpers;
                        // this branch has no cut command.
                        list.add(DataForSendToPrinterPos58.selectOrCancelChineseCharDoubleWH(1));//双倍大小
                        list.add(strTobytes(company.getName()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos58.selectOrCancelChineseCharDoubleWH(0));//单倍大小
                        list.add(strTobytes("单号:" + billPrintFormat.getPrintBillCode()));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("开单时间:" + billPrintFormat.getBillDate()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行

                        list.add(strTobytes("始发地:" + billPrintFormat.getStartCityName()));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("目的地:" + billPrintFormat.getEndCityName()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(strTobytes("发货单位:" + (!TextUtils.isEmpty(billPrintFormat.getSenderName()) ? billPrintFormat.getSenderName() : "")));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("电话:" + (!TextUtils.isEmpty(billPrintFormat.getSenderPhone()) ? billPrintFormat.getSenderPhone() : "")));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(strTobytes("收货单位:" + (!TextUtils.isEmpty(billPrintFormat.getGotterName()) ? billPrintFormat.getGotterName() : "")));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("电话:" + (!TextUtils.isEmpty(billPrintFormat.getGotterPhone()) ? billPrintFormat.getGotterPhone() : "")));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(strTobytes("地址:" + (!TextUtils.isEmpty(billPrintFormat.getGotterAddr()) ? billPrintFormat.getGotterAddr() : "")));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(strTobytes("货名:" + billPrintFormat.getGoodsName()));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("包装:" + (!TextUtils.isEmpty(billPrintFormat.getPackName()) ? billPrintFormat.getPackName() : "")));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(strTobytes("件数:" + billPrintFormat.getBillQty()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(strTobytes("重量:" + (!TextUtils.isEmpty(billPrintFormat.getSumWeightKG()) ? billPrintFormat.getSumWeightKG() : "")));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("取货方式:" + billPrintFormat.getReceiveType()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(strTobytes("运输:" + (!TextUtils.isEmpty(billPrintFormat.getTransmitTypeID()) ? billPrintFormat.getTransmitTypeID() : "")));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("回单:" + (!TextUtils.isEmpty(billPrintFormat.getBackBill()) ? billPrintFormat.getBackBill() : "")));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(strTobytes("付款方式:" + billPrintFormat.getPayMode()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(strTobytes("总应收:" + billPrintFormat.getGathering()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                        list.add(strTobytes("单价:" + (!TextUtils.isEmpty(billPrintFormat.getPriceKGM3Qty()) ? billPrintFormat.getPriceKGM3Qty() : "")));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("运费:" + billPrintFormat.getCarryMoney()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(strTobytes("保险费:" + (!TextUtils.isEmpty(billPrintFormat.getSafeIncome()) ? billPrintFormat.getSafeIncome() : "")));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(strTobytes("送货费:" + (!TextUtils.isEmpty(billPrintFormat.getDeliverFee()) ? billPrintFormat.getDeliverFee() : "")));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(strTobytes("备注:" + (!TextUtils.isEmpty(billPrintFormat.getRemark()) ? billPrintFormat.getRemark() : "")));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(strTobytes("制单员:" + jzUser.getUserName()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行

                        list.add(strTobytes("DENSITY 0"));
                        // 微信查询信息
                        String qrcodeUrl = MyApplication.getInstance().getQrcode();
                        // The QR block follows the same skip rule as the cutter branch, but the
                        // image is centered here.
                        Bitmap bitmap = TextUtils.isEmpty(qrcodeUrl) ? null : HttpUtil.getBitmap(qrcodeUrl);
                        if (bitmap != null) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                            final Bitmap qrBitmap = bitmap;
                            list.add(DataForSendToPrinterPos58.printRasterBmp(0, qrBitmap, BitmapToByteData.BmpType.Threshold, BitmapToByteData.AlignType.Center, 576));
                            list.add(strTobytes("微信扫码运单查询"));
                            list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                            list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        }

                        // 发货人注意事项
                        if (billPrint != null && !"null".equals(billPrint.getShipper_note()) && !TextUtils.isEmpty(billPrint.getShipper_note())) {
                            String notice = billPrint.getShipper_note();
                            list.add(strTobytes("发货人注意事项："));
                            list.add(DataForSendToPrinterPos58.printAndFeedLine());
                            list.add(strTobytes(notice));
                            list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        }
                        list.add(strTobytes("提货地址:" + billPrintFormat.getCityTypeAddress()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(strTobytes("电话:" + billPrintFormat.getCityTypeTel()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行

                        // Seven line feeds replace the cut, leaving room to tear the paper by
                        // hand.
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行

                        // 多份打印
                        if (billPrint != null && billPrint.getBill_quantity() > 1) {
                            for (int i = 0; i < billPrint.getBill_quantity() - 1; i++) {
                                list.add(DataForSendToPrinterPos58.selectOrCancelChineseCharDoubleWH(1));
                                list.add(strTobytes(company.getName()));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(DataForSendToPrinterPos58.selectOrCancelChineseCharDoubleWH(0));
                                list.add(strTobytes("单号:" + billPrintFormat.getPrintBillCode()));
                                list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                list.add(strTobytes("开单时间:" + billPrintFormat.getBillDate()));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行

                                list.add(strTobytes("始发地:" + billPrintFormat.getStartCityName()));
                                list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                list.add(strTobytes("目的地:" + billPrintFormat.getEndCityName()));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(strTobytes("发货单位:" + (!TextUtils.isEmpty(billPrintFormat.getSenderName()) ? billPrintFormat.getSenderName() : "")));
                                list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                list.add(strTobytes("电话:" + (!TextUtils.isEmpty(billPrintFormat.getSenderPhone()) ? billPrintFormat.getSenderPhone() : "")));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(strTobytes("收货单位:" + (!TextUtils.isEmpty(billPrintFormat.getGotterName()) ? billPrintFormat.getGotterName() : "")));
                                list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                list.add(strTobytes("电话:" + (!TextUtils.isEmpty(billPrintFormat.getGotterPhone()) ? billPrintFormat.getGotterPhone() : "")));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(strTobytes("地址:" + (!TextUtils.isEmpty(billPrintFormat.getGotterAddr()) ? billPrintFormat.getGotterAddr() : "")));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(strTobytes("货名:" + billPrintFormat.getGoodsName()));
                                list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                list.add(strTobytes("包装:" + (!TextUtils.isEmpty(billPrintFormat.getPackName()) ? billPrintFormat.getPackName() : "")));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(strTobytes("件数:" + billPrintFormat.getBillQty()));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(strTobytes("重量:" + (!TextUtils.isEmpty(billPrintFormat.getSumWeightKG()) ? billPrintFormat.getSumWeightKG() : "")));
                                list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                list.add(strTobytes("取货方式:" + billPrintFormat.getReceiveType()));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(strTobytes("运输:" + (!TextUtils.isEmpty(billPrintFormat.getTransmitTypeID()) ? billPrintFormat.getTransmitTypeID() : "")));
                                list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                list.add(strTobytes("回单:" + (!TextUtils.isEmpty(billPrintFormat.getBackBill()) ? billPrintFormat.getBackBill() : "")));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(strTobytes("付款方式:" + billPrintFormat.getPayMode()));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(strTobytes("总应收:" + billPrintFormat.getGathering()));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());//换行
                                list.add(strTobytes("单价:" + (!TextUtils.isEmpty(billPrintFormat.getPriceKGM3Qty()) ? billPrintFormat.getPriceKGM3Qty() : "")));
                                list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                list.add(strTobytes("运费:" + billPrintFormat.getCarryMoney()));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(strTobytes("保险费:" + (!TextUtils.isEmpty(billPrintFormat.getSafeIncome()) ? billPrintFormat.getSafeIncome() : "")));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(strTobytes("送货费:" + (!TextUtils.isEmpty(billPrintFormat.getDeliverFee()) ? billPrintFormat.getDeliverFee() : "")));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(strTobytes("备注:" + (!TextUtils.isEmpty(billPrintFormat.getRemark()) ? billPrintFormat.getRemark() : "")));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(strTobytes("制单员:" + jzUser.getUserName()));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行

                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());//换行
                            }
                        }
                    }
                    // The library sends the list in order, so command and text order here is the
                    // order printed.
                    return list;
                }
            });
        }
    }


    /**
     * Builds an 80×200 mm TSC label whose positions are in printer dots. It reads the form fields
     * directly instead of billPrintFormat, so it must run before clearForm. A running y value,
     * line, advances one 44-dot row per section; after the first label it queues quantity − 1
     * shorter labels through printLogisticBill2.
     */
    private void printLogisticBill() {
        if (isConnect) {
            binder.writeDataByYouself(new UiExecute() {

                @Override
                public void onsucess() {
                }

                @Override
                public void onfailed() {
                    showErrorToast("发送失败");
                }
            }, new ProcessData() {

                @Override
                public List<byte[]> processDataBeforeSend() {
                    List<byte[]> list = new ArrayList<byte[]>();
                    // Text bytes for the TSC helpers are encoded as GBK, matching strTobytes.
                    DataForSendToPrinterTSC.setCharsetName("gbk");

                    // The page size and a zero gap are sent first and the buffer is cleared before
                    // any drawing command.
                    byte[] data0 = DataForSendToPrinterTSC.sizeBymm(80, 200);
                    //每行 分为  labelWidth = 640   letterSpacing = 10; padding = 2;spacing = 44;
                    int bigBoxDotX = 640 - 10 * 2;
                    // Worked values: bigBoxDotX = 640 − 20 = 620 and the half is 310; boxes run
                    // from x = 10 to 320 on the left and 320 to 630 on the right, with text
                    // starting 2 dots inside each box.
                    int bigBoxPointX = bigBoxDotX / 2;
                    int letterSpacing = 10;
                    int padding = 2;
                    int textStartXLeft = letterSpacing + padding;//12
                    int textStartXRight = 320 + padding;//322
                    int boxStartX = 10;
                    int boxEnd = (640 - letterSpacing);
                    int boxStartXLeft = boxStartX;//10
                    int boxEndXLeft = 640 / 2;//320
                    int boxStartXRight = boxEndXLeft;//320
                    int boxEndXRight = boxEnd;//630
                    int line = 10;
                    list.add(data0);
                    list.add(DataForSendToPrinterTSC.gapBymm(0, 0));
                    list.add(DataForSendToPrinterTSC.cls());

                    // The same font name and the same 44-dot row height are used for every text
                    // line on the label.
                    String fontStyle16_24 = "TSS24.BF2";
                    Date nowDate = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Company company = MyApplication.getInstance().getCompany();
                    BillPrint billPrint = MyApplication.getInstance().getBillPrint();
                    //公司名双倍字号居中
                    int companyNameDotX = (bigBoxDotX - CommonUtil.calChineseNums(company.getName()) * 24 * 2) / 2 + letterSpacing;
                    // Centering: (620 − n × 24 × 2) / 2 + 10, where n is the value
                    // CommonUtil.calChineseNums returns for the name. With n = 6: (620 − 288) / 2
                    // + 10 = 176.
                    list.add(DataForSendToPrinterTSC.text(companyNameDotX, line, fontStyle16_24, 0, 2, 2, company.getName()));

                    //第一行
                    line += 58;
                    // Each row box is 44 dots tall and its text sits 10 dots below the box top.
                    int spacing = 44;
                    // The first row's left box is drawn empty; only the right box gets the bill
                    // time.
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    // The time is taken at print time in year-month-day hour:minute form, so it
                    // can differ from the date sent with the bill.
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "开单时间:" + df.format(nowDate)));

                    //始发地及目的地
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "始发地:" + startCity.getCityName()));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "目的地:" + endCity.getCityName()));

                    //发货单位及电话
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "发货单位:" + senderNameEdt.getText().toString()));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "电话:" + senderPhoneEdt.getText().toString()));


                    //收货单位及电话
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "收货单位:" + gotterNameEdt.getText().toString()));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "电话:" + gotterPhoneEdt.getText().toString()));

                    //地址
                    line += spacing;
                    // The address row spans both halves, from x = 10 to 630.
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "地址:" + (!TextUtils.isEmpty(gotterAddrEdt.getText()) ? gotterAddrEdt.getText().toString() : "")));

                    //货名 包装
                    line += spacing;
                    // One box five rows tall (220 dots) holds goods and pack on its first line,
                    // count on its second and weight and receive type on its third.
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXRight, line + spacing * 5, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "货名:" + goodsNameEdt.getText().toString()));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "包装:" + packNameEdt.getText().toString()));
                    //件数
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 44 + 10, fontStyle16_24, 0, 1, 1, "件数:" + billQtyEdt.getText().toString()));
                    //重量 取货方式
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 44 * 2 + 10, fontStyle16_24, 0, 1, 1, "重量:" + (!TextUtils.isEmpty(sumWeightKGEdt.getText()) ? sumWeightKGEdt.getText().toString() : "")));
                    // packNameEdt and receiveType are read at print time, so they must still hold
                    // this bill's values.
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 44 * 2 + 10, fontStyle16_24, 0, 1, 1, "取货方式:" + receiveType.getReceiveTypeDP()));
                    //付款方式及运费
                    line += spacing * 5;
                    // line moves past the five-row goods box before the pay-mode row.
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "付款方式:" + payModel.getPayModeDP()));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "运费:" + carryMoneyEdt.getText().toString()));

                    //保险费
                    line += spacing;
                    // The left box of this row has no text; only the right box carries the
                    // insurance fee.
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "保险费:" + (!TextUtils.isEmpty(safeIncomeEdt.getText()) ? safeIncomeEdt.getText().toString() : "")));

                    //送货费
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "送货费:" + (!TextUtils.isEmpty(deliverFeeEdt.getText()) ? deliverFeeEdt.getText().toString() : "")));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    //备注
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "备注:" + (!TextUtils.isEmpty(remarkEdt.getText()) ? remarkEdt.getText().toString() : "")));

                    // line now points below the remark row; the optional note block starts here.
                    line += spacing;
                    //发货人注意事项
                    if (billPrint != null && !"null".equals(billPrint.getShipper_note()) && !TextUtils.isEmpty(billPrint.getShipper_note())) {
                        String notice = billPrint.getShipper_note();
                        // The note is cut into pieces of up to 50 as CommonUtil.splitStrToArray
                        // yields them; the box is one row taller than the piece count to fit the
                        // heading. Example: 3 pieces give a 4 × 44 = 176-dot box.
                        String[] noticeArray = CommonUtil.splitStrToArray(notice, 50);//50个字一行分割
                        list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXRight, line + spacing * (noticeArray.length + 1), 1));
                        list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "发货人注意事项："));
                        line += spacing;
                        for (int i = 0; i < noticeArray.length; i++) {
                            list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, noticeArray[i]));
                            line += spacing;
                        }
                    }
                    // Records the top of the final block, so the QR box on the right can start
                    // level with the pickup-address box even after line moves on.
                    int yixianbottom = line;
                    // The end-city address is split into pieces of up to 24 for the narrower left
                    // half.
                    String[] addressArray = CommonUtil.splitStrToArray(endCity.getCityTypeaddress(), 24);//24个字一行分割

                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + 222, 1));
                    // The bottom of the 222-dot block is fixed here; the address loop moves line
                    // but the operator line is placed from this value.
                    int bottom = line + 222;

                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "提货地址:"));
                    // Heading, address pieces and phone each take one 44-dot row inside the
                    // 222-dot box.
                    line += 44;
                    for (int i = 0; i < addressArray.length; i++) {
                        list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, addressArray[i]));
                        line += 44;
                    }
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "电话:" + endCity.getCityTypeTel()));
                    //微信查询信息
                    String qrcodeUrl = MyApplication.getInstance().getQrcode();
                    // With no URL or no image, the right half of the final block stays empty and
                    // only the left box is drawn.
                    Bitmap bitmap = TextUtils.isEmpty(qrcodeUrl) ? null : HttpUtil.getBitmap(qrcodeUrl);
                    if (bitmap != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                        final Bitmap qrBitmap = bitmap;
                        // The QR box is drawn only when a QR URL exists and its image loads. The image
                        // and caption sit at fixed positions inside the right half.
                        list.add(DataForSendToPrinterTSC.box(boxStartXRight, yixianbottom, boxEndXRight, yixianbottom + 222, 1));
                        // The image and caption use fixed x positions, so their placement depends
                        // on the 80 mm width used here.
                        list.add(DataForSendToPrinterTSC.bitmap(393, yixianbottom + 20, 0, qrBitmap, BitmapToByteData.BmpType.Threshold));
                        list.add(DataForSendToPrinterTSC.text(369, yixianbottom + 178, fontStyle16_24, 0, 1, 1, "微信扫码运单查询"));
                    }
                    //制单员
                    String billPersonName = "制单员:" + jzUser.getUserName();
                    // Right alignment: x = 630 − n × 24 − 100, where n is
                    // CommonUtil.calChineseNums of the label. With n = 6: 630 − 144 − 100 = 386.
                    int billPersonNamelength = CommonUtil.calChineseNums(billPersonName);
                    int billPersonNameDotX = boxEndXRight - billPersonNamelength * 24 - 100;
                    list.add(DataForSendToPrinterTSC.text(billPersonNameDotX, bottom + 10, fontStyle16_24, 0, 1, 1, billPersonName));
                    // Prints one label from the buffer built above.
                    list.add(DataForSendToPrinterTSC.print(1));
                    return list;
                }

            });
        }

        // Extra labels follow the same quantity − 1 rule as printPosBill: a quantity of 2 adds one
        // short label. Each one is sent as a separate write.
        BillPrint billPrint = MyApplication.getInstance().getBillPrint();
        if (billPrint != null && billPrint.getBill_quantity() > 1) {
            for (int i = 0; i < billPrint.getBill_quantity() - 1; i++) {
                printLogisticBill2();
            }
        }
    }

    /**
     * Builds the shorter 80×100 mm label used for the extra copies. Its layout matches
     * printLogisticBill down to the remark row, then places the operator name straight below; it
     * has no shipper note, pickup address or QR code, and it also does nothing unless isConnect is
     * true.
     */
    private void printLogisticBill2() {
        if (isConnect) {
            binder.writeDataByYouself(new UiExecute() {

                @Override
                public void onsucess() {
                }

                @Override
                public void onfailed() {
                    showErrorToast("发送失败");
                }
            }, new ProcessData() {

                @Override
                public List<byte[]> processDataBeforeSend() {
                    List<byte[]> list = new ArrayList<byte[]>();
                    DataForSendToPrinterTSC.setCharsetName("gbk");

                    // Half the height of the main label, because the layout stops after the remark
                    // row.
                    byte[] data0 = DataForSendToPrinterTSC.sizeBymm(80, 100);
                    //每行 分为  labelWidth = 640   letterSpacing = 10; padding = 2;spacing = 44;
                    int bigBoxDotX = 640 - 10 * 2;
                    int bigBoxPointX = bigBoxDotX / 2;
                    int letterSpacing = 10;
                    int padding = 2;
                    int textStartXLeft = letterSpacing + padding;//12
                    int textStartXRight = 320 + padding;//322
                    int boxStartX = 10;
                    int boxEnd = (640 - letterSpacing);
                    int boxStartXLeft = boxStartX;//10
                    int boxEndXLeft = 640 / 2;//320
                    int boxStartXRight = boxEndXLeft;//320
                    int boxEndXRight = boxEnd;//630
                    int line = 10;
                    list.add(data0);
                    list.add(DataForSendToPrinterTSC.gapBymm(0, 0));
                    list.add(DataForSendToPrinterTSC.cls());

                    String fontStyle16_24 = "TSS24.BF2";
                    Date nowDate = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Company company = MyApplication.getInstance().getCompany();
                    //公司名双倍字号居中
                    int companyNameDotX = (bigBoxDotX - CommonUtil.calChineseNums(company.getName()) * 24 * 2) / 2 + letterSpacing;
                    list.add(DataForSendToPrinterTSC.text(companyNameDotX, line, fontStyle16_24, 0, 2, 2, company.getName()));

                    //第一行
                    line += 58;
                    int spacing = 44;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "开单时间:" + df.format(nowDate)));

                    //始发地及目的地
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "始发地:" + startCity.getCityName()));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "目的地:" + endCity.getCityName()));

                    //发货单位及电话
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "发货单位:" + senderNameEdt.getText().toString()));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "电话:" + senderPhoneEdt.getText().toString()));


                    //收货单位及电话
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "收货单位:" + gotterNameEdt.getText().toString()));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "电话:" + gotterPhoneEdt.getText().toString()));

                    //地址
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "地址:" + (!TextUtils.isEmpty(gotterAddrEdt.getText()) ? gotterAddrEdt.getText().toString() : "")));

                    //货名 包装
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXRight, line + spacing * 5, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "货名:" + goodsNameEdt.getText().toString()));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "包装:" + packNameEdt.getText().toString()));
                    //件数
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 44 + 10, fontStyle16_24, 0, 1, 1, "件数:" + billQtyEdt.getText().toString()));
                    //重量 取货方式
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 44 * 2 + 10, fontStyle16_24, 0, 1, 1, "重量:" + (!TextUtils.isEmpty(sumWeightKGEdt.getText()) ? sumWeightKGEdt.getText().toString() : "")));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 44 * 2 + 10, fontStyle16_24, 0, 1, 1, "取货方式:" + receiveType.getReceiveTypeDP()));
                    //付款方式及运费
                    line += spacing * 5;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "付款方式:" + payModel.getPayModeDP()));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "运费:" + carryMoneyEdt.getText().toString()));

                    //保险费
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "保险费:" + (!TextUtils.isEmpty(safeIncomeEdt.getText()) ? safeIncomeEdt.getText().toString() : "")));

                    //送货费
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "送货费:" + (!TextUtils.isEmpty(deliverFeeEdt.getText()) ? deliverFeeEdt.getText().toString() : "")));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    //备注
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "备注:" + (!TextUtils.isEmpty(remarkEdt.getText()) ? remarkEdt.getText().toString() : "")));

                    // line is now below the remark row; the operator name is drawn 10 dots lower.
                    line += spacing;
                    //制单员
                    String billPersonName = "制单员:" + jzUser.getUserName();
                    int billPersonNamelength = CommonUtil.calChineseNums(billPersonName);
                    int billPersonNameDotX = boxEndXRight - billPersonNamelength * 24 - 100;
                    // Same right alignment as the main label: 630 − n × 24 − 100.
                    list.add(DataForSendToPrinterTSC.text(billPersonNameDotX, line + 10, fontStyle16_24, 0, 1, 1, billPersonName));
                    list.add(DataForSendToPrinterTSC.print(1));
                    return list;
                }

            });
        }


    }

    /**
     * Builds a 100×200 mm label with the same sections as printLogisticBill, scaled to an 800-dot
     * width; it reads the form fields directly and prints once, with no extra copies.
     */
    private void printLabelPaper() {
        if (isConnect) {
            binder.writeDataByYouself(new UiExecute() {

                @Override
                public void onsucess() {
                }

                @Override
                public void onfailed() {
                    showErrorToast("发送失败");
                }
            }, new ProcessData() {

                @Override
                public List<byte[]> processDataBeforeSend() {
                    List<byte[]> list = new ArrayList<byte[]>();
                    DataForSendToPrinterTSC.setCharsetName("gbk");

                    // A 100 mm width goes with the 800-dot labelWidth below; the coordinates that
                    // follow derive from that width.
                    byte[] data0 = DataForSendToPrinterTSC.sizeBymm(100, 200);
                    //每行 分为  labelWidth = 800   letterSpacing = 10; padding = 2;spacing = 44;
                    int labelWidth = 800;
                    int letterSpacing = 10;
                    int padding = 2;
                    int spacing = 44;
                    // Worked values: bigBoxDotX = 800 − 20 = 780, the halves split at 400, right
                    // text starts at 402, and boxes end at 790.
                    int bigBoxDotX = labelWidth - letterSpacing * 2;
                    int bigBoxPointX = bigBoxDotX / 2;
                    int textStartXLeft = letterSpacing + padding;
                    int textStartXRight = labelWidth / 2 + padding;
                    int boxStartX = letterSpacing;
                    int boxEnd = (labelWidth - letterSpacing);
                    int boxStartXLeft = boxStartX;
                    int boxEndXLeft = labelWidth / 2;
                    int boxStartXRight = boxEndXLeft;
                    int boxEndXRight = boxEnd;
                    int line = 10;
                    list.add(data0);
                    list.add(DataForSendToPrinterTSC.gapBymm(0, 0));
                    list.add(DataForSendToPrinterTSC.cls());

                    String fontStyle16_24 = "TSS24.BF2";
                    Date nowDate = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Company company = MyApplication.getInstance().getCompany();
                    //公司名双倍字号居中
                    int companyNameDotX = (bigBoxDotX - CommonUtil.calChineseNums(company.getName()) * 24 * 2) / 2 + letterSpacing;
                    // With n = 6 from CommonUtil.calChineseNums: (780 − 288) / 2 + 10 = 256.
                    list.add(DataForSendToPrinterTSC.text(companyNameDotX, line, fontStyle16_24, 0, 2, 2, company.getName()));

                    //第一行
                    line += 58;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "开单时间:" + df.format(nowDate)));

                    //始发地及目的地
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "始发地:" + startCity.getCityName()));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "目的地:" + endCity.getCityName()));

                    //发货单位及电话
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "发货单位:" + senderNameEdt.getText().toString()));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "电话:" + senderPhoneEdt.getText().toString()));


                    //收货单位及电话
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "收货单位:" + gotterNameEdt.getText().toString()));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "电话:" + gotterPhoneEdt.getText().toString()));

                    //地址
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "地址:" + (!TextUtils.isEmpty(gotterAddrEdt.getText()) ? gotterAddrEdt.getText().toString() : "")));

                    //货名 包装
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXRight, line + spacing * 5, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "货名:" + goodsNameEdt.getText().toString()));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "包装:" + packNameEdt.getText().toString()));
                    //件数
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + spacing + 10, fontStyle16_24, 0, 1, 1, "件数:" + billQtyEdt.getText().toString()));
                    //重量 取货方式
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + spacing * 2 + 10, fontStyle16_24, 0, 1, 1, "重量:" + (!TextUtils.isEmpty(sumWeightKGEdt.getText()) ? sumWeightKGEdt.getText().toString() : "")));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + spacing * 2 + 10, fontStyle16_24, 0, 1, 1, "取货方式:" + receiveType.getReceiveTypeDP()));
                    //付款方式及运费
                    line += spacing * 5;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "付款方式:" + payModel.getPayModeDP()));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "运费:" + carryMoneyEdt.getText().toString()));
                    //保险费
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXRight, line + 10, fontStyle16_24, 0, 1, 1, "保险费:" + (!TextUtils.isEmpty(safeIncomeEdt.getText()) ? safeIncomeEdt.getText().toString() : "")));

                    //送货费
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "送货费:" + (!TextUtils.isEmpty(deliverFeeEdt.getText()) ? deliverFeeEdt.getText().toString() : "")));
                    list.add(DataForSendToPrinterTSC.box(boxStartXRight, line, boxEndXRight, line + spacing, 1));
                    //备注
                    line += spacing;
                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXRight, line + spacing, 1));
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "备注:" + (!TextUtils.isEmpty(remarkEdt.getText()) ? remarkEdt.getText().toString() : "")));

                    // The note and address blocks follow the same rules as printLogisticBill:
                    // 50-piece notes, 24-piece addresses and a 222-dot final block.
                    line += spacing;
                    //发货人注意事项
                    BillPrint billPrint = MyApplication.getInstance().getBillPrint();
                    if (billPrint != null && !"null".equals(billPrint.getShipper_note()) && !TextUtils.isEmpty(billPrint.getShipper_note())) {
                        String notice = billPrint.getShipper_note();
                        String[] noticeArray = CommonUtil.splitStrToArray(notice, 50);
                        list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXRight, line + spacing * (noticeArray.length + 1), 1));
                        list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "发货人注意事项："));
                        line += spacing;
                        for (int i = 0; i < noticeArray.length; i++) {
                            list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, noticeArray[i]));
                            line += spacing;
                        }
                    }
                    // Kept so the QR box on the right starts at the same y as the pickup-address
                    // box.
                    int yixianbottom = line;

                    String[] addressArray = CommonUtil.splitStrToArray(endCity.getCityTypeaddress(), 24);

                    list.add(DataForSendToPrinterTSC.box(boxStartXLeft, line, boxEndXLeft, line + 222, 1));
                    int bottom = line + 222;

                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "提货地址:"));
                    line += spacing;
                    for (int i = 0; i < addressArray.length; i++) {
                        list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, addressArray[i]));
                        line += spacing;
                    }
                    list.add(DataForSendToPrinterTSC.text(textStartXLeft, line + 10, fontStyle16_24, 0, 1, 1, "电话:" + endCity.getCityTypeTel()));
                    // 二维码
                    String qrcodeUrl = MyApplication.getInstance().getQrcode();
                    Bitmap bitmap = TextUtils.isEmpty(qrcodeUrl) ? null : HttpUtil.getBitmap(qrcodeUrl);
                    if (bitmap != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                        final Bitmap qrBitmap = bitmap;
                        list.add(DataForSendToPrinterTSC.box(boxStartXRight, yixianbottom, boxEndXRight, yixianbottom + 222, 1));
                        // Fixed positions placed further right than on the 80 mm label to suit the
                        // 800-dot width.
                        list.add(DataForSendToPrinterTSC.bitmap(516, yixianbottom + 20, 0, qrBitmap, BitmapToByteData.BmpType.Threshold));
                        list.add(DataForSendToPrinterTSC.text(494, yixianbottom + 178, fontStyle16_24, 0, 1, 1, "微信扫码运单查询"));
                    }

                    //制单员
                    String billPersonName = "制单员:" + jzUser.getUserName();
                    int billPersonNamelength = CommonUtil.calChineseNums(billPersonName);
                    // With n = 6: 790 − 144 − 100 = 546.
                    int billPersonNameDotX = boxEndXRight - billPersonNamelength * 24 - 100;
                    list.add(DataForSendToPrinterTSC.text(billPersonNameDotX, bottom + 10, fontStyle16_24, 0, 1, 1, billPersonName));
                    // An initialize command is queued before the print command on this format
                    // only.
                    list.add(DataForSendToPrinterTSC.initialPrinter());
                    list.add(DataForSendToPrinterTSC.print(1));
                    return list;
                }

            });
        }
    }

    /*表单校验*/
    private boolean validateInfo() {
        // Checks the required fields in a fixed order and stops at the first failure with a toast,
        // so only one message shows at a time. Optional fields such as the sender, weight and fees
        // are not checked here.
        if (startCity == null) {
            showInfoToast("无始发地");
            return false;
        }
        if (endCity == null) {
            showInfoToast("请选择目的地");
            return false;
        }
        // TextUtils.isEmpty does not trim, so a field holding only spaces passes these checks.
        if (TextUtils.isEmpty(gotterNameEdt.getText())) {
            showInfoToast("请填写收货单位");
            return false;
        }
        if (TextUtils.isEmpty(gotterAddrEdt.getText())) {
            showToast("请填写收货人地址");
            return false;
        }
        if (TextUtils.isEmpty(goodsNameEdt.getText())) {
            showInfoToast("请填写或者输入货名");
            return false;
        }
        if (TextUtils.isEmpty(billQtyEdt.getText())) {
            showInfoToast("请填写件数");
            return false;
        }
        if (payModel == null) {
            showInfoToast("请选择付款方式");
            return false;
        }
        if (receiveType == null) {
            showInfoToast("请选择取货方式");
            return false;
        }

        // Only the placeholder text is rejected; an empty transport view passes and is later sent
        // as "0".
        if (!TextUtils.isEmpty(transport_way_tv.getText()) && transport_way_tv.getText().toString().trim().equals("请选择")) {
            showInfoToast("请选择运输方式");
            return false;
        }
        return true;
    }

    /**
     * Loads the selectable start cities; a non-zero ret leaves the previous list in place without
     * a message.
     */
    private void getJzStartCityList() {
        if (user != null) {
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("userId", user.getUser_id());
            requestMap.put("companyId", user.getCompany_id());
            HttpUtil.post(mContext, ActionURL.GET_START_CITY, requestMap, new HttpResponseHandler() {
                @Override
                public void onSuccess(String content) throws Exception {
                    YYResponseData responseData = YYResponseData.parseJsonString(content);
                    if (responseData.getRet() == 0) {
                        // The parsed list replaces the field, so the dialog built later uses the
                        // new list object.
                        jzStartCityList = responseData.parseData("result", new TypeToken<List<JZCity>>() {
                        });
                    }
                }
            });
        }
    }


    /**
     * Loads the pay modes and selects the first one marked default, filling both the text view and
     * payModel.
     */
    private void getPayModelList() {
        if (user != null) {
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("userId", user.getUser_id());
            requestMap.put("companyId", user.getCompany_id());
            HttpUtil.post(mContext, ActionURL.PAY_MODEL_LIST, requestMap, new HttpResponseHandler() {
                @Override
                public void onSuccess(String content) throws Exception {
                    YYResponseData responseData = YYResponseData.parseJsonString(content);
                    if (responseData.getRet() == 0) {
                        payList = responseData.parseData("result", new TypeToken<List<JZPayModel>>() {
                        });

                        // The return leaves the callback at the first default entry; when none is
                        // marked default, payModel and the text view keep their current values.
                        for (JZPayModel pay : payList) {
                            if (pay.isIsDefault()) {
                                payModelEdt.setText(pay.getPayModeDP());
                                payModel = pay;
                                return;
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Same pattern as getPayModelList for receive types: replace the list, then pick the first
     * default entry.
     */
    private void getReceiveTypeList() {
        if (user != null) {
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("userId", user.getUser_id());
            requestMap.put("companyId", user.getCompany_id());
            HttpUtil.post(mContext, ActionURL.RECEIVE_TYPE_LIST, requestMap, new HttpResponseHandler() {
                @Override
                public void onSuccess(String content) throws Exception {
                    YYResponseData responseData = YYResponseData.parseJsonString(content);
                    if (responseData.getRet() == 0) {
                        receiveTypeList = responseData.parseData("result", new TypeToken<List<JZReceiveType>>() {
                        });
                        for (JZReceiveType type : receiveTypeList) {
                            if (type.isIsDefault()) {
                                receiveTypeEdt.setText(type.getReceiveTypeDP());
                                receiveType = type;
                                return;
                            }
                        }
                    }

                }
            });
        }


    }

    /**
     * Loads the destination cities and removes the start city from them, so the end-city dialog
     * cannot offer the origin.
     */
    private void getJzCityList() {
        if (user != null) {
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("userId", user.getUser_id());
            requestMap.put("mobile", user.getMobile());
            requestMap.put("companyId", user.getCompany_id());
            HttpUtil.post(mContext, ActionURL.GET_INSTITUTION_CITY, requestMap, new HttpResponseHandler() {
                @Override
                public void onSuccess(String content) throws Exception {
                    YYResponseData responseData = YYResponseData.parseJsonString(content);
                    if (responseData.getRet() == 0) {
                        // The mobile number is sent only with this request, on top of the user and
                        // company IDs used by the other loaders.
                        jzCityList = responseData.parseData("result", new TypeToken<List<JZCity>>() {
                        });
                        //目的地剔除始发地
                        Iterator<JZCity> iterator = jzCityList.iterator();
                        // The iterator's remove is used so entries can be dropped during the loop;
                        // every entry with a matching ID is removed, not just the first.
                        while (iterator.hasNext()) {
                            // IDs are compared as strings, which matches the String.valueOf form
                            // used to build startCity. Picking another start city later does not
                            // filter the list again.
                            if (iterator.next().getCityID().equals(startCity.getCityID())) {
                                iterator.remove();
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * xUtils routes clicks from all listed views to this one method, which dispatches on the view
     * ID.
     */
    @OnClick({R.id.payModel_rel, R.id.receiveType_rel, R.id.backBillNO_rel, R.id.goodsName_rel, R.id.packName_rel, R.id.complete_tv,R.id.sendHistory, R.id.receiveHistory, R.id.transport_way_rel})
    private void switchOnClick(View v) {
        switch (v.getId()) {
            case R.id.payModel_rel:
                showPayDialog();
                break;
            case R.id.receiveType_rel:
                showReceiveTypeDialog();
                break;
            case R.id.backBillNO_rel:
                showBillBackDialog();
                break;
            case R.id.goodsName_rel:
                showGoodsNameDialog();
                break;
            case R.id.packName_rel:
                showPackNameDialog();
                break;
            case R.id.complete_tv:
                postJZBill();
                break;
            case R.id.sendHistory:
                // Needs at least one of the sender name and phone; both trimmed values are passed
                // to the history screen.
                if (TextUtils.isEmpty(senderNameEdt.getText().toString().trim()) && TextUtils.isEmpty(senderPhoneEdt.getText().toString().trim())) {
                    showToast("发货单位或者电话不能为空！");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, SendHistoryActivity.class);
                    intent.putExtra("senderName", senderNameEdt.getText().toString().trim());
                    intent.putExtra("senderPhone", senderPhoneEdt.getText().toString().trim());
                    // Both history screens use request code 1, the same code setbluetooth uses for
                    // the enable request, so onActivityResult treats every result with that code
                    // the same way.
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.receiveHistory:
                // Same rule for the gotter side: at least one of the name and phone must be
                // present.
                if (TextUtils.isEmpty(gotterNameEdt.getText().toString().trim()) && TextUtils.isEmpty(gotterPhoneEdt.getText().toString().trim())) {
                    showToast("收货单位或者电话不能为空！");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, ReceiveHistoryActivity.class);
                    intent.putExtra("receiveName", gotterNameEdt.getText().toString().trim());
                    // The receiver phone is passed under the key "receivePhone".
                    intent.putExtra("receivePhone", gotterPhoneEdt.getText().toString().trim());
                    startActivityForResult(intent, 1);
                }

                break;
            case R.id.transport_way_rel:
                showTransportWay();
                break;
        }
    }

    /**
     * Applies a row picked on a history screen to the form. Only results with RESULT_OK and a data
     * intent are read, and only non-empty extras overwrite fields, so missing values keep what the
     * user typed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    String GotterName = data.getStringExtra("GotterName");
                    String GotterPhone = data.getStringExtra("GotterPhone");
                    String GotterAddr = data.getStringExtra("GotterAddr");

                    String GoodsName = data.getStringExtra("GoodsName");
                    String PackName = data.getStringExtra("PackName");
                    String PriceKGM3Qty = data.getStringExtra("PriceKGM3Qty");

                    String PayModeID = data.getStringExtra("PayModeID");
                    String ReceiveTypeID = data.getStringExtra("ReceiveTypeID");
                    String TransmitTypeID = data.getStringExtra("TransmitTypeID");

                    if (!StringUtils.isEmpty(GotterName)) {
                        gotterNameEdt.setText(GotterName);
                    }
                    if (!StringUtils.isEmpty(GotterPhone)) {
                        gotterPhoneEdt.setText(GotterPhone);
                    }
                    if (!StringUtils.isEmpty(GotterAddr)) {
                        gotterAddrEdt.setText(GotterAddr);
                    }
                    if (!StringUtils.isEmpty(GoodsName)) {
                        goodsNameEdt.setText(GoodsName);
                    }
                    if (!StringUtils.isEmpty(PackName)) {
                        packNameEdt.setText(PackName);
                    }
                    if (!StringUtils.isEmpty(PriceKGM3Qty)) {
                        unit_price_edt.setText(PriceKGM3Qty);
                    }
                    // The label is set from the last digit of the ID: 0 is 现付, 1 is 提付, 2 is
                    // 月结, 4 is 回单付. The payModel entry with that label is then taken from payList,
                    // and postJZBill sends that object.
                    if(!StringUtils.isEmpty(PayModeID)){
                        // Only the last character is tested, so "10" maps to 现付 and "12" to 月结.
                        // Any other final digit, such as 3, leaves the label unchanged and the
                        // search below then matches the current label.
                        if (PayModeID.endsWith("0")) {
                            payModelEdt.setText("现付");
                        } else if (PayModeID.endsWith("1")) {
                            payModelEdt.setText("提付");
                        } else if (PayModeID.endsWith("2")) {
                            payModelEdt.setText("月结");
                        } else if (PayModeID.endsWith("4")) {
                            payModelEdt.setText("回单付");
                        }
                        // If no pay mode in payList carries the label, payModel keeps its previous
                        // value, which may be null right after clearForm.
                        for (JZPayModel pay : payList) {
                            if (payModelEdt.getText().toString().equals(pay.getPayModeDP())) {
                                payModel = pay;
                                break;
                            }
                        }
                    }

                    // Same rule for pickup type: 0 is 送货, 1 is 自提. The receiveType object is
                    // then matched by label the same way.
                    if(!StringUtils.isEmpty(ReceiveTypeID)){
                        if (ReceiveTypeID.endsWith("0")) {
                            receiveTypeEdt.setText("送货");
                        } else if (ReceiveTypeID.endsWith("1")) {
                            receiveTypeEdt.setText("自提");
                        }
                        // Matched against receiveTypeList by label; no match leaves receiveType
                        // unchanged.
                        for (JZReceiveType type : receiveTypeList) {
                            if (receiveTypeEdt.getText().toString().equals(type.getReceiveTypeDP())) {
                                receiveType = type;
                                break;
                            }
                        }
                    }

                    // Last digit 0 to 3 maps to the same labels postJZBill turns back into IDs;
                    // any other digit shows 汽运.
                    if(!StringUtils.isEmpty(TransmitTypeID)){
                        if (TransmitTypeID.endsWith("0")) {
                            transport_way_tv.setText("汽运");
                        } else if (TransmitTypeID.endsWith("1")) {
                            transport_way_tv.setText("空运");
                        }else if (TransmitTypeID.endsWith("2")) {
                            transport_way_tv.setText("铁路");
                        }else if (TransmitTypeID.endsWith("3")) {
                            transport_way_tv.setText("海运");
                        } else {
                            transport_way_tv.setText("汽运");
                        }
                    }

                    break;
            }

        }

    }


    /**
     * Only users with role type 3 get the dialog; for everyone else the click does nothing and the
     * start city stays the one from jzUser.
     */
    @OnClick({R.id.startCity_rel})
    private void showStartCityDialog(final View v) {
        // The list may still be empty if its request has not returned yet.
        if (user.getRole_type() == 3) {
            JZCityDialog dialog = new JZCityDialog(this, R.style.confirm_dialog);
            dialog.setList(jzStartCityList);
            dialog.setDatas(jzStartCityList);
            dialog.setOnItemOnClickListener(new JZCityDialog.OnItemOnClickListener() {
                @Override
                public void onCallBack(JZCity city) {
                    // The switch always matches, because only startCity_rel is bound to this
                    // handler.
                    switch (v.getId()) {
                        case R.id.startCity_rel:
                            startCity = city;
                            startCityEdt.setText(startCity.getCityName());
                            break;
                    }
                }
            });
            dialog.show();
        }


    }

    /**
     * Lets the user pick the destination from jzCityList, which already excludes the start city;
     * if the load has not finished, the dialog receives an empty list.
     */
    @OnClick({R.id.endCity_rel})
    private void showCityDialog(final View v) {
        JZCityDialog dialog = new JZCityDialog(this, R.style.confirm_dialog);
        dialog.setList(jzCityList);
        dialog.setDatas(jzCityList);
        dialog.setOnItemOnClickListener(new JZCityDialog.OnItemOnClickListener() {
            @Override
            public void onCallBack(JZCity city) {
                switch (v.getId()) {
                    case R.id.endCity_rel:
                        endCity = city;
                        endCityEdt.setText(endCity.getCityName());
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Sets payModel and its label together, so postJZBill and the print snapshot agree.
     */
    private void showPayDialog() {
        JZPayModelDialog dialog = new JZPayModelDialog(this, R.style.confirm_dialog);
        dialog.setDatas(payList);
        dialog.setOnItemOnClickListener(new JZPayModelDialog.OnItemOnClickListener() {
            @Override
            public void onCallBack(JZPayModel pay) {
                payModel = pay;
                payModelEdt.setText(pay.getPayModeDP());
            }
        });
        dialog.show();
    }

    /**
     * Same as showPayDialog for the receive type; the list may be empty before its load returns.
     */
    private void showReceiveTypeDialog() {
        JZReceiveTypeDialog dialog = new JZReceiveTypeDialog(this, R.style.confirm_dialog);
        dialog.setDatas(receiveTypeList);
        dialog.setOnItemOnClickListener(new JZReceiveTypeDialog.OnItemOnClickListener() {
            @Override
            public void onCallBack(JZReceiveType type) {
                receiveType = type;
                receiveTypeEdt.setText(type.getReceiveTypeDP());
            }
        });
        dialog.show();
    }

    /**
     * Offers a fixed list of goods names with empty IDs; picking one overwrites the goods text,
     * which the user can still edit.
     */
    private void showGoodsNameDialog() {
        CommonListDialog dialog = new CommonListDialog(this, "请选择货名", R.style.confirm_dialog);
        List<CommonDialogItem> goodsNameList = new ArrayList<>();
        goodsNameList.add(new CommonDialogItem("", "配件"));
        goodsNameList.add(new CommonDialogItem("", "日化"));
        goodsNameList.add(new CommonDialogItem("", "电子"));
        goodsNameList.add(new CommonDialogItem("", "工具"));
        goodsNameList.add(new CommonDialogItem("", "铝材"));
        goodsNameList.add(new CommonDialogItem("", "地砖"));
        goodsNameList.add(new CommonDialogItem("", "塑板"));
        goodsNameList.add(new CommonDialogItem("", "药"));
        goodsNameList.add(new CommonDialogItem("", "厨具"));
        goodsNameList.add(new CommonDialogItem("", "化工"));
        goodsNameList.add(new CommonDialogItem("", "门"));
        goodsNameList.add(new CommonDialogItem("", "水果"));
        goodsNameList.add(new CommonDialogItem("", "水机"));
        goodsNameList.add(new CommonDialogItem("", "塑料"));
        goodsNameList.add(new CommonDialogItem("", "其它"));
        dialog.setDatas(goodsNameList);
        dialog.setOnItemOnClickListener(new CommonListDialog.OnItemOnClickListener() {
            @Override
            public void onCallBack(CommonDialogItem common) {
                goodsName = common;
                goodsNameEdt.setText(common.getName());
            }
        });
        dialog.show();
    }

    /**
     * Offers a fixed pack list; any pick replaces the "请选择" placeholder that postJZBill treats as
     * no pack.
     */
    private void showPackNameDialog() {
        CommonListDialog dialog = new CommonListDialog(this, "请选择包装", R.style.confirm_dialog);
        List<CommonDialogItem> packNameList = new ArrayList<>();
        packNameList.add(new CommonDialogItem("", "托"));
        packNameList.add(new CommonDialogItem("", "桶"));
        packNameList.add(new CommonDialogItem("", "纤"));
        packNameList.add(new CommonDialogItem("", "纸箱"));
        packNameList.add(new CommonDialogItem("", "木箱"));
        packNameList.add(new CommonDialogItem("", "铁箱"));
        packNameList.add(new CommonDialogItem("", "塑料膜"));
        packNameList.add(new CommonDialogItem("", "信封"));
        packNameList.add(new CommonDialogItem("", "布袋"));
        packNameList.add(new CommonDialogItem("", "袋子"));
        packNameList.add(new CommonDialogItem("", "纸膜"));
        packNameList.add(new CommonDialogItem("", "麻袋"));
        packNameList.add(new CommonDialogItem("", "泡沫"));
        packNameList.add(new CommonDialogItem("", "柜"));
        packNameList.add(new CommonDialogItem("", "木盘"));
        packNameList.add(new CommonDialogItem("", "木框"));
        packNameList.add(new CommonDialogItem("", "其它"));
        dialog.setDatas(packNameList);
        dialog.setOnItemOnClickListener(new CommonListDialog.OnItemOnClickListener() {
            @Override
            public void onCallBack(CommonDialogItem common) {
                packName = common;
                packNameEdt.setText(common.getName());
            }
        });
        dialog.show();
    }

    /**
     * The names offered here must match the labels postJZBill maps to IDs; any other text would be
     * sent as "0".
     */
    private void showTransportWay() {
        TranspostWayDialog dialog = new TranspostWayDialog(this, "请选择运输方式", R.style.confirm_dialog);
        List<CommonDialogItem> billBackList = new ArrayList<>();
        billBackList.add(new CommonDialogItem("", "汽运"));
        billBackList.add(new CommonDialogItem("", "海运"));
        billBackList.add(new CommonDialogItem("", "空运"));
        billBackList.add(new CommonDialogItem("", "铁路"));
        dialog.setDatas(billBackList);
        dialog.setOnItemOnClickListener(new TranspostWayDialog.OnItemOnClickListener() {
            @Override
            public void onCallBack(CommonDialogItem common) {
                transportWay = common;
                transport_way_tv.setText(common.getName());
            }
        });
        dialog.show();
    }

    /**
     * Stores the choice in backBillNO only; no text view is updated.
     */
    private void showBillBackDialog() {
        CommonListDialog dialog = new CommonListDialog(this, "请选择回单", R.style.confirm_dialog);
        List<CommonDialogItem> billBackList = new ArrayList<>();
        billBackList.add(new CommonDialogItem("", "1份回单"));
        billBackList.add(new CommonDialogItem("", "2份回单"));
        billBackList.add(new CommonDialogItem("", "3份回单"));
        billBackList.add(new CommonDialogItem("", "4份回单"));
        billBackList.add(new CommonDialogItem("", "签回单"));
        billBackList.add(new CommonDialogItem("", "签回单盖章"));
        billBackList.add(new CommonDialogItem("", "打收条"));
        billBackList.add(new CommonDialogItem("", "签信封"));
        billBackList.add(new CommonDialogItem("", "签原单"));
        dialog.setDatas(billBackList);
        dialog.setOnItemOnClickListener(new CommonListDialog.OnItemOnClickListener() {
            @Override
            public void onCallBack(CommonDialogItem common) {
                backBillNO = common;
            }
        });
        dialog.show();
    }

    /**
     * Resets the form after a successful post. It leaves startCity and billPrintFormat alone, so
     * the next bill keeps the same origin and the pending print still has its data.
     */
    private void clearForm() {
        endCityEdt.setText("请选择目的地");
        endCity = null;
        printBillCodeEdt.setText("");
        senderNameEdt.setText("");
        senderPhoneEdt.setText("");
        gotterNameEdt.setText("");
        gotterAddrEdt.setText("");
        gotterPhoneEdt.setText("");
        // The goods field is reset to "服装", not emptied, so the next bill starts with that value.
        goodsNameEdt.setText("服装");
        goodsName = null;

        packName = null;
        // Restores the placeholder that postJZBill and validateInfo look for.
        packNameEdt.setText("请选择");
        billQtyEdt.setText("");
        sumWeightKGEdt.setText("");
        // Emptying the fee fields fires the gathering watcher, which shows 0.00 again; emptying
        // weight and price leaves the carry money as is, because calculatePrice only writes when
        // both are positive.
        carryMoneyEdt.setText("");

        deliverFeeEdt.setText("");
        safeIncomeEdt.setText("");
        finaIntroducerEdt.setText("");
        remarkEdt.setText("");

        // Setting these to null and then reloading means a default pay mode and receive type
        // reappear only once the responses arrive; until then validateInfo rejects a submit.
        payModel = null;
        receiveType = null;
        backBillNO = null;
        transportWay = null;
        // The transport view goes back to the placeholder, so validateInfo requires a new choice.
        transport_way_tv.setText("请选择");
        unit_price_edt.setText("");
        getPayModelList();
        getReceiveTypeList();
    }

    /**
     * Turns text into the GBK bytes sent to the printer. The UTF-8 round trip gives back the same
     * characters for well-formed text; the GBK encoding is the step that matters. If an encoding
     * is not supported, the result is null.
     */
    public static byte[] strTobytes(String str) {
        byte[] b = null;
        try {
            String st = new String(str.getBytes("utf-8"), "utf-8");
            b = st.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Starts the connection flow; printing happens later in sendble's success callback.
     */
    protected void connectBLE() {
        setbluetooth();
    }


    /**
     * Connects to the device in mac through the service. On success it sets isConnect before
     * calling printPosBill, because printPosBill sends nothing while the flag is false, then
     * starts reading from the printer so a later drop shows a message.
     */
    public void sendble() {
        binder.connectBtPort(mac, new UiExecute() {

            @Override
            public void onsucess() {
                isConnect = true;
                showSuccessToast("连接成功,开始打印");
                // Prints with the layout isCut selected in the print sheet.
                printPosBill();
                //获取打印机信息
                binder.acceptdatafromprinter(new UiExecute() {

                    @Override
                    public void onsucess() {
                    }

                    @Override
                    public void onfailed() {
                        // A failed read is taken as a lost connection, so the next print goes
                        // through device selection again.
                        isConnect = false;
                        showInfoToast("蓝牙连接已断开," + "请重新连接");
                    }
                });

            }

            @Override
            public void onfailed() {
                isConnect = false;
                showErrorToast("连接失败");
            }
        });
    }

    /**
     * If the adapter is off, it asks the system to enable it; the receiver's STATE_ON branch then
     * opens the device list, so the user continues without pressing print again.
     */
    protected void setbluetooth() {
        blueadapter = BluetoothAdapter.getDefaultAdapter();// 获取默认的蓝牙适配器
        if (!blueadapter.isEnabled()) {// 如果蓝牙没有打开，打开蓝牙
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Uses request code 1; onActivityResult only reads results that carry a data intent.
            startActivityForResult(intent, 1);
        } else {
            if (!isConnect) {
                showblueboothlist();// 弹出蓝牙列表
                showInfoToast("请选择要连接的打印机");
            }
        }
    }

    /**
     * Starts discovery if it is not already running and shows a dialog with two lists: bonded
     * devices, filled right away, and found devices, filled by DeviceReceiver as broadcasts
     * arrive. Each call inflates a new dialog and new adapters over the same backing lists.
     */
    private void showblueboothlist() {
        if (!blueadapter.isDiscovering()) {
            blueadapter.startDiscovery();// 搜索蓝牙设备,会给BroadcastReceiver广播
        }
        dialogView = LayoutInflater.from(this).inflate(R.layout.printer_list, null);
        adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, deviceList_bonded);
        lv1 = (ListView) dialogView.findViewById(R.id.listView1);

        btn_scan = (Button) dialogView.findViewById(R.id.btn_scan);
        ll1 = (LinearLayout) dialogView.findViewById(R.id.ll1);
        lv2 = (ListView) dialogView.findViewById(R.id.listView2);

        adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, deviceList_found);
        lv1.setAdapter(adapter1);
        lv2.setAdapter(adapter2);

        // Stored in a field so the item listeners can close it after picking a device.
        dialog = new AlertDialog.Builder(this).setTitle("蓝牙设备").setView(dialogView).create();

        dialog.show();
        setlistener();
        // Always true on the paths shown, since this method is only reached while not connected or
        // when Bluetooth turns on.
        if (!isConnect) {
            findAvalibleDevice();
        }
    }

    /**
     * Wires the scan button and both lists. Picking a device cancels discovery, takes the MAC from
     * the entry and connects through sendble.
     */
    private void setlistener() {
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan button only makes ll1 visible; discovery was already started in
                // showblueboothlist.
                ll1.setVisibility(View.VISIBLE);
            }
        });

        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    if (blueadapter != null && blueadapter.isDiscovering()) {
                        blueadapter.cancelDiscovery();
                    }
                    String msg = deviceList_bonded.get(arg2);
                    // An address is 17 characters, for example "00:11:22:33:44:55", so the last 17
                    // characters of "name\n00:11:22:33:44:55" are the MAC. A placeholder entry
                    // shorter than that makes substring throw, the catch below swallows it, and
                    // nothing connects.
                    mac = msg.substring(msg.length() - 17);
                    sendble();
                    dialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    if (blueadapter != null && blueadapter.isDiscovering()) {
                        blueadapter.cancelDiscovery();
                    }
                    String msg = deviceList_found.get(arg2);
                    mac = msg.substring(msg.length() - 17);
                    // Subtracting 18 also drops the newline before the address, leaving only the
                    // name.
                    String name = msg.substring(0, msg.length() - 18);
                    sendble();
                    dialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the bonded list with entries in name, newline, address form; with no bonded devices it
     * shows one placeholder entry instead.
     */
    private void findAvalibleDevice() {
        Set<BluetoothDevice> device = blueadapter.getBondedDevices();
        // Cleared before filling, so reopening the dialog does not list the same device twice.
        deviceList_bonded.clear();
        if (blueadapter != null && blueadapter.isDiscovering()) {
            adapter1.notifyDataSetChanged();
        }
        if (device.size() > 0) {
            for (Iterator<BluetoothDevice> it = device.iterator(); it.hasNext(); ) {
                BluetoothDevice btd = it.next();
                deviceList_bonded.add(btd.getName() + '\n' + btd.getAddress());
                adapter1.notifyDataSetChanged();
            }
        } else {
            deviceList_bonded.add("不存在已经配对过的蓝牙设备");
            adapter1.notifyDataSetChanged();
        }
    }

    /**
     * Disconnects the printer and unbinds the service before the activity goes away; both happen
     * only on the path where a printer is connected.
     */
    @Override
    protected void onDestroy() {
        if (isConnect && binder != null) {
            binder.disconnectCurrentPort(new UiExecute() {
                @Override
                public void onsucess() {
                    isConnect = false;
                }

                @Override
                public void onfailed() {

                }
            });
            if (conn!=null) {
                unbindService(conn);//解绑服务
            }
        }
        super.onDestroy();
    }

    /**
     * Drops the current printer connection and, once that succeeds, calls printShippingOrder,
     * which reconnects through device selection before printing. With no connection it does
     * nothing.
     */
    private void disconnectBlueTooth() {
        if (isConnect && binder != null) {
            binder.disconnectCurrentPort(new UiExecute() {
                @Override
                public void onsucess() {
                    isConnect = false;
                    printShippingOrder();//关闭成功后，再次连接蓝牙开始打印
                }

                @Override
                public void onfailed() {

                }
            });
        }
    }

    /**
     * Attaches one watcher to the three fee fields and the finaIntroducer field. On every edit it
     * rebuilds the total and the profit from scratch, so field order and earlier values do not
     * matter.
     */
    public void gatheringProfitMonitor() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                double x = 0;
                DecimalFormat df = new DecimalFormat("#0.00");
                // A field counts only when it is non-empty and accepted by StringUtils.isNum or
                // isPriceNum; anything else is treated as 0. Example: carry 100, deliver 20.5,
                // insurance "abc" gives 120.50.
                if (!StringUtils.isEmpty(carryMoneyEdt.getText().toString().trim()) && (StringUtils.isNum(carryMoneyEdt.getText().toString().trim()) || StringUtils.isPriceNum(carryMoneyEdt.getText().toString().trim()))) {
                    x = x + Double.parseDouble(carryMoneyEdt.getText().toString().trim());
                }
                if (!StringUtils.isEmpty(deliverFeeEdt.getText().toString().trim()) && (StringUtils.isNum(deliverFeeEdt.getText().toString().trim()) || StringUtils.isPriceNum(deliverFeeEdt.getText().toString().trim()))) {
                    x = x + Double.parseDouble(deliverFeeEdt.getText().toString().trim());
                }
                if (!StringUtils.isEmpty(safeIncomeEdt.getText().toString().trim()) && (StringUtils.isNum(safeIncomeEdt.getText().toString().trim()) || StringUtils.isPriceNum(safeIncomeEdt.getText().toString().trim()))) {
                    x = x + Double.parseDouble(safeIncomeEdt.getText().toString().trim());
                }
                // The "#0.00" pattern keeps at least one integer digit and two decimals, so 0
                // shows as 0.00.
                gathering = x;
                gathering_tv.setText(df.format(gathering));


                // Profit = total − finaIntroducer. Continuing the example, 30 gives 90.50. When
                // the field is empty or not numeric, the view shows the total but the profit field
                // keeps its last value.
                if (!StringUtils.isEmpty(finaIntroducerEdt.getText().toString().trim()) && (StringUtils.isNum(finaIntroducerEdt.getText().toString().trim()) || StringUtils.isPriceNum(finaIntroducerEdt.getText().toString().trim()))) {
                    profit = gathering - Double.parseDouble(finaIntroducerEdt.getText().toString().trim());
                    profit_tv.setText(df.format(profit));
                } else {
                    profit_tv.setText(df.format(gathering));
                }

            }
        };

        // The same watcher instance is shared, so an edit in any of the four fields triggers the
        // full recalculation.
        carryMoneyEdt.addTextChangedListener(textWatcher);
        deliverFeeEdt.addTextChangedListener(textWatcher);
        safeIncomeEdt.addTextChangedListener(textWatcher);
        finaIntroducerEdt.addTextChangedListener(textWatcher);
    }

    /**
     * Fills carry money from weight × unit price whenever either field changes. Setting
     * carryMoneyEdt fires the gathering watcher in turn, so the total follows.
     */
    public void calculatePrice() {
        final DecimalFormat df = new DecimalFormat("#0.00");
        final TextWatcher textWatcher2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                double h = 0;
                double w = 0;

                if (!StringUtils.isEmpty(sumWeightKGEdt.getText().toString().trim()) && (StringUtils.isNum(sumWeightKGEdt.getText().toString().trim()) || StringUtils.isPriceNum(sumWeightKGEdt.getText().toString().trim()))) {
                    h = Double.parseDouble(sumWeightKGEdt.getText().toString().trim());
                }
                if (!StringUtils.isEmpty(unit_price_edt.getText().toString().trim()) && (StringUtils.isNum(unit_price_edt.getText().toString().trim()) || StringUtils.isPriceNum(unit_price_edt.getText().toString().trim()))) {
                    w = Double.parseDouble(unit_price_edt.getText().toString().trim());
                }
                // Both values must be positive. Example: weight 12.5 and price 3 give 37.50. If
                // either is zero, empty or not numeric, carry money keeps whatever is already
                // there, so the user can still type it by hand.
                if (h > 0 && w > 0) {
                    carryMoneyEdt.setText(""+df.format(h * w));
                }
            }
        };
        // Attached to both inputs, so the product updates no matter which one is edited last.
        sumWeightKGEdt.addTextChangedListener(textWatcher2);
        unit_price_edt.addTextChangedListener(textWatcher2);
    }

    //广播接受者，接收搜索到的蓝牙设备及蓝牙状态变化
    private class DeviceReceiver extends BroadcastReceiver {

        /**
         * Handles the three actions registered in initView. Found devices that are not yet bonded
         * are added once to the found list, the end of discovery adds a placeholder when nothing
         * showed up, and Bluetooth turning on opens the device list.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 获得已经搜索到的蓝牙设备
                BluetoothDevice btd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are skipped here because findAvalibleDevice already lists them.
                if (btd.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // The entry string is used as the identity, so a device reported twice during
                    // discovery appears once.
                    if (!deviceList_found.contains(btd.getName() + '\n' + btd.getAddress())) {
                        deviceList_found.add(btd.getName() + '\n' + btd.getAddress());
                        try {
                            // adapter2 is null until showblueboothlist has built the dialog, so a
                            // broadcast arriving earlier is caught here instead of crashing.
                            adapter2.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // lv2 only exists after showblueboothlist has run; the placeholder is added only
                // when the found list shows no entries at the end of discovery.
                if (lv2.getCount() == 0) {
                    deviceList_found.add("没有搜索到蓝牙设备");
                    try {
                        adapter2.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {// 监听蓝牙状态改变
                // Any state other than STATE_ON, including the default 0 used when the extra is
                // missing, is ignored.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    // This is how the flow continues after setbluetooth asks the user to enable
                    // Bluetooth.
                    case BluetoothAdapter.STATE_ON:// 蓝牙已经打开
                        showblueboothlist();
                        break;
                }
            }
        }
    }

}
