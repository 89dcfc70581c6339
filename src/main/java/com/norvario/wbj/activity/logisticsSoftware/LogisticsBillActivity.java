/*
 * Collects a freight waybill on one form, posts it to the server, and then prints it on a printer
 * picked from a bottom sheet. initView loads start cities, destination cities, payment modes and
 * receive types over HTTP, binds the printer service and wires the listeners. postJZBill validates
 * the form and copies each field into a JZBill for the request and into the shared billPrintFormat
 * snapshot. On a successful reply it opens the printer sheet and clears the form. Printing
 * continues from billPrintFormat, so the print paths opened from the sheets still see the
 * submitted bill. Bluetooth receipt and label output goes through the bound service binder and the
 * static isConnect flag; the portable label printer is driven by IDzPrinter and the built-in
 * printer by AidlUtil.
 */
package com.norvario.wbj.activity.logisticsSoftware;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syrovia.common.DzToast;
import com.syrovia.lpapi.IAtBitmap;
import com.syrovia.printer.IDzPrinter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.DeviceListAdapter;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.BillPrintFormat;
import com.norvario.wbj.bean.CommonDialogItem;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.JZCity;
import com.norvario.wbj.bean.JZPayModel;
import com.norvario.wbj.bean.JZReceiveType;
import com.norvario.wbj.bean.JzUser;
import com.norvario.wbj.bean.LogisticsSystemCompany;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.sunmi.ThreadManager;
import com.norvario.wbj.utils.StringUtils;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.utils.image.PhotoUtil;
import com.norvario.wbj.view.CommonPopupWindow;
import com.norvario.wbj.widget.ConfirmSheetDialog;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.service.PosprinterService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ImageView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.bean.BillPrint;
import com.norvario.wbj.bean.JZBill;
import com.norvario.wbj.bean.ReturnBill;
import com.norvario.wbj.dialog.CommonListDialog;
import com.norvario.wbj.dialog.JZCityDialog;
import com.norvario.wbj.dialog.JZPayModelDialog;
import com.norvario.wbj.dialog.JZReceiveTypeDialog;
import com.norvario.wbj.dialog.TranspostWayDialog;
import com.norvario.wbj.sunmi.AidlUtil;
import com.norvario.wbj.utils.CommonUtil;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.NumberToCN;
import com.norvario.wbj.utils.UriUtil;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos58;
import net.posprinter.utils.DataForSendToPrinterPos80;
import net.posprinter.utils.DataForSendToPrinterTSC;
import org.json.JSONArray;
import org.json.JSONObject;

//物流单
public class LogisticsBillActivity extends BaseActivity implements PhotoUtil.OnPhotoListener {
    // 打印机连接
    public static boolean isConnect = false;
    /**
     * Static, so every instance of the activity shares it. It is assigned only when
     * PosprinterService binds in onServiceConnected, and every connect, write and disconnect call
     * goes through it. Calls made through it therefore assume the bind started in initView has
     * already completed.
     */
    public static IMyBinder binder;
    /**
     * Picks the command set in printPosBill when isXPinter is false: true builds the 80 mm layout
     * that ends each copy with a cut, false builds the 58 mm layout. Because it is static, the
     * last choice carries over to any later instance of the activity.
     */
    private static boolean isCut = false;
    AlertDialog dialog;
    BluetoothAdapter blueadapter;
    /**
     * Receives the service binder for the service bound in initView. Disconnection is ignored
     * here, so binder and isConnect keep their old values after the service goes away.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because PosprinterService is the only service bound with this
            // connection.
            binder = (IMyBinder) service;
        }
    };
    /**
     * Label printer address that initJCPrinter tries to connect to at start-up; that connect runs
     * only when the field is non-null.
     */
    private IDzPrinter.PrinterAddress mPrinterAddress;
    private ArrayAdapter<String> adapter1;
    private ArrayAdapter<String> adapter2;
    private CommonDialogItem backBillNO;
    @ViewInject(R.id.backBillNO_edt)
    private TextView backBillNOEdt;
    @ViewInject(R.id.billQty_edt)
    private EditText billQtyEdt;
    private Button btn_scan;
    @ViewInject(R.id.carryMoney_edt)
    private EditText carryMoneyEdt;
    private ConfirmSheetDialog confirmSheetDialog;
    @ViewInject(R.id.customerSafeMoney_edt)
    private EditText customerSafeMoneyEdt;
    @ViewInject(R.id.deliverFee_edt)
    private EditText deliverFeeEdt;
    private View dialogView;
    private JZCity endCity;
    @ViewInject(R.id.endCity_edt)
    private TextView endCityEdt;
    @ViewInject(R.id.finaAgentReceive_edt)
    private EditText finaAgentReceiveEdt;
    @ViewInject(R.id.finaIntroducer_edt)
    private EditText finaIntroducerEdt;
    /**
     * Sum of the carry, delivery, other and insurance income fields, written by the watcher from
     * gatheringProfitMonitor each time one of those fields changes; profit is derived from it.
     */
    private double gathering;
    @ViewInject(R.id.gathering_tv)
    private TextView gathering_tv;
    @ViewInject(R.id.getGoodsCarName_edt)
    private EditText getGoodsCarNameEdt;
    private CommonDialogItem goodsName;
    @ViewInject(R.id.goodsName_edt)
    private EditText goodsNameEdt;
    @ViewInject(R.id.gotterAddr_edt)
    private EditText gotterAddrEdt;
    @ViewInject(R.id.gotterName_edt)
    private EditText gotterNameEdt;
    @ViewInject(R.id.gotterPhone_edt)
    private EditText gotterPhoneEdt;
    @ViewInject(R.id.isPaidFinaCash_toggle)
    private ToggleButton isPaidFinaCashToggle;
    @ViewInject(R.id.isPaidFinaIntroducer_toggle)
    private ToggleButton isPaidFinaIntroducerToggle;
    @ViewInject(R.id.isWait_toggle)
    private ToggleButton isWaitToggle;
    private LinearLayout ll1;
    private ListView lv1;
    private ListView lv2;
    @ViewInject(R.id.btn_upload_pic)
    private Button mBtnUploadPic;
    @ViewInject(R.id.id_card_edt)
    private EditText mEtIdCard;
    @ViewInject(R.id.et_long_fee)
    private EditText mEtLongFee;
    @ViewInject(R.id.et_receive_fee)
    private EditText mEtReceiveFee;
    @ViewInject(R.id.et_transfer_fee)
    private EditText mEtTransferFee;
    @ViewInject(R.id.ll_image)
    private LinearLayout mLlImage;
    @ViewInject(R.id.ll_long_fee)
    private LinearLayout mLlLongFee;
    @ViewInject(R.id.ll_receive_fee)
    private LinearLayout mLlReceiveFee;
    @ViewInject(R.id.otherGetFee_edt)
    private EditText otherGetFeeEdt;
    private CommonDialogItem packName;
    @ViewInject(R.id.packName_edt)
    private TextView packNameEdt;
    private JZPayModel payModel;
    @ViewInject(R.id.payModel_edt)
    private TextView payModelEdt;
    @ViewInject(R.id.printBillCode_edt)
    private EditText printBillCodeEdt;
    /**
     * gathering minus the introducer fee, set only while the introducer field holds a number;
     * otherwise the profit label simply shows gathering.
     */
    private double profit;
    @ViewInject(R.id.profit_tv)
    private TextView profit_tv;
    @ViewInject(R.id.receiveHistory)
    private Button receiveHistory;
    private JZReceiveType receiveType;
    @ViewInject(R.id.receiveType_edt)
    private TextView receiveTypeEdt;
    @ViewInject(R.id.remark_edt)
    private EditText remarkEdt;
    @ViewInject(R.id.safeIncome_edt)
    private EditText safeIncomeEdt;
    @ViewInject(R.id.sendHistory)
    private Button sendHistory;
    @ViewInject(R.id.senderName_edt)
    private EditText senderNameEdt;
    @ViewInject(R.id.senderPhone_edt)
    private EditText senderPhoneEdt;
    private JZCity startCity;
    @ViewInject(R.id.startCity_edt)
    private TextView startCityEdt;
    @ViewInject(R.id.sumBulkM3_edt)
    private EditText sumBulkM3Edt;
    @ViewInject(R.id.sumWeightKG_edt)
    private EditText sumWeightKGEdt;
    private CommonDialogItem transportWay;
    @ViewInject(R.id.transport_way_edt)
    private TextView transport_way_tv;
    @ViewInject(R.id.unit_price_edt)
    private EditText unit_price_edt;
    /**
     * Start cities, replaced wholesale by the server list in getJzStartCityList. The start city
     * picker shows nothing until that response arrives.
     */
    private List<JZCity> jzStartCityList = new ArrayList<>();
    /**
     * Destination cities from getJzCityList, with the current start city removed. The destination
     * picker reads this list when it opens, so it is empty until the response arrives.
     */
    private List<JZCity> jzCityList = new ArrayList<>();
    /**
     * Payment modes from getPayModelList, also searched by label in onActivityResult to match a
     * mode restored from history.
     */
    List<JZPayModel> payList = new ArrayList<>();
    /**
     * Receive types from getReceiveTypeList. The delivery fee watcher and onActivityResult both
     * search this list by label.
     */
    List<JZReceiveType> receiveTypeList = new ArrayList<>();
    /**
     * Snapshot of the submitted bill that the print paths read. postJZBill clears it and refills
     * it before each request, and writes the server's bill code into it on success, so it outlives
     * clearForm and can be printed again from the sheet.
     */
    private final BillPrintFormat billPrintFormat = new BillPrintFormat();
    /**
     * Selects the TSC label command set in printPosBill. The count dialog's non-label branch sets
     * it, and the first two sheet items clear it, so its value reflects the last printer the user
     * picked.
     */
    private boolean isXPinter = false;
    /**
     * Rows for the paired-device list, each built as name, newline, address, so the address is
     * always the last 17 characters of a real device row. When nothing is paired it holds a single
     * placeholder row instead.
     */
    private ArrayList<String> deviceList_bonded = new ArrayList<>();
    /**
     * Rows for newly discovered devices, in the same name-newline-address form. DeviceReceiver
     * adds only unbonded devices and skips any row already present.
     */
    private ArrayList<String> deviceList_found = new ArrayList<>();
    /**
     * Address of the printer picked in the device dialog, passed to connectBtPort by sendble.
     */
    public String mac = "";
    private DeviceReceiver myDevice = new DeviceReceiver();
    /**
     * Set once sunmiPrint finishes; the label branch of printPosBill reads it to decide whether to
     * bring the sheet back.
     */
    private boolean isSunmiPrinted = false;
    /**
     * Set when the label branch of printPosBill builds its commands while MyApplication.isSunmi is
     * on.
     */
    private boolean isXPPrinted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewUtils.inject must run before initView and gatheringProfitMonitor, since both read
        // fields filled by the @ViewInject annotations.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_bill);
        PhotoUtil.setOnPhotoListener(this);
        ViewUtils.inject(this);
        setImmersiveBar();
        initView();
        // Sets up the label printer library with logging callbacks; connecting to a printer
        // happens later, from selectPrinterOnClick.
        initJCPrinter();
        gatheringProfitMonitor();
        // Loads the QR image on a pooled thread so the network fetch stays off the UI thread. Any
        // print that starts before the fetch completes sees QRBitmap as null; sunmiPrint and
        // sunmiPrint2 then leave out the QR block.
        ThreadManager.getInstance().getNewCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String qrcodeUrl = MyApplication.getInstance().getQrcode();
                System.out.println("mzzzzzzzz qrcodeUrl = " + qrcodeUrl);
                // HttpUtil.getBitmap runs even when the URL is empty, which is why the check below
                // tests both the URL and the result.
                QRBitmap = HttpUtil.getBitmap(qrcodeUrl);
                // Scales to 300 × 300 only when a URL was set and an image came back; on an empty
                // URL or a failed fetch QRBitmap keeps whatever the fetch returned.
                if (!TextUtils.isEmpty(qrcodeUrl) && QRBitmap != null) {
                    //设置二维码大小
                    QRBitmap = Bitmap.createScaledBitmap(QRBitmap, 300, 300, true);
                }
            }
        });
    }

    /**
     * Comma-terminated list of uploaded file IDs. Two uploads with IDs a and b give "a,b,";
     * postJZBill sends it without the final comma, and clearForm resets it to empty.
     */
    private String mPicFileIds = new String();
    /**
     * QR image loaded in onCreate, drawn by sunmiPrint, sunmiPrint2 and printJCBill. The Bluetooth
     * paths fetch their own copy at 150 × 150 instead.
     */
    private Bitmap QRBitmap;
    private User user;
    private JzUser jzUser;
    // 初始化view
    private void initView() {
        //设置键盘 不自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // May be null. The four list loaders then skip their requests, so the pickers stay empty
        // and validateInfo blocks submission for lack of a payment mode.
        user = MyApplication.getInstance().getUser_2();
        jzUser = MyApplication.getInstance().getJzUser();
        // Seeds startCity from the user's own city before any request is sent, so getJzCityList
        // has a start city to remove. getJzStartCityList later replaces it with the matching entry
        // from the server list.
        if (jzUser != null) {
            startCity = new JZCity(String.valueOf(jzUser.getCityID()), jzUser.getCityName());
            startCityEdt.setText(jzUser.getCityName());
        }
        //获取始发站、到达站、付款方式、收货方式
        getJzStartCityList();
        getJzCityList();
        getPayModelList();
        getReceiveTypeList();

        //绑定服务
        Intent intent = new Intent(this, PosprinterService.class);
        // The binder arrives asynchronously in conn, so printing cannot start until after
        // onServiceConnected has run.
        this.bindService(intent, conn, BIND_AUTO_CREATE);

        //注册广播接收器
        IntentFilter filterStart = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter filterEnd = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        IntentFilter filterChange = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // One receiver handles all three actions; DeviceReceiver tells them apart by the intent's
        // action string.
        registerReceiver(myDevice, filterStart);
        registerReceiver(myDevice, filterEnd);
        registerReceiver(myDevice, filterChange);

        LogisticsSystemCompany logisticsSystemCompany = MyApplication.getInstance().getLogisticsSystemCompany();
        if (logisticsSystemCompany != null) {
            String web_id = logisticsSystemCompany.getWeb_id();
            LogUtils.e(user.getWeb_id()+" "+user.getName()+ " "+web_id);
            // Shows the long-haul fee row and the pickup fee row only for this one web_id.
            // sunmiPrint uses the same test to decide whether to print those fees.
            if ("EB7894C0-54F5-4646-921B-E4AB6D50100D".equals(web_id)) {
                mLlLongFee.setVisibility(View.VISIBLE);
                mLlReceiveFee.setVisibility(View.VISIBLE);
            }
        }


        //输入送货费后收货方式设为送货，送货费为空时恢复默认收货方式
        deliverFeeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every change to the delivery fee and does nothing while
                // receiveTypeList is still empty. The else pairs with the inner text test, so
                // typing a fee picks the 送货 entry and clearing the fee puts back the entry flagged
                // as default. For example, typing "15" selects 送货, and deleting it restores the
                // default.
                if(!receiveTypeList.isEmpty())
                    if(deliverFeeEdt.getText().toString() != null && !"".equals(deliverFeeEdt.getText().toString()))
                    for(JZReceiveType jzReceiveType : receiveTypeList){
                        // Matches by display label and stops at the first entry with that label;
                        // if no entry is labelled 送货 the current selection stays as it was.
                        if("送货".equals(jzReceiveType.getReceiveTypeDP())){
                            receiveTypeEdt.setText(jzReceiveType.getReceiveTypeDP());
                            receiveType = jzReceiveType;
                            break;
                        }
                    }
                else{
                        for(JZReceiveType jzReceiveType : receiveTypeList){
                            // Only the first entry flagged default is restored. With no default
                            // entry the selection is left as the delivery branch set it.
                            if(jzReceiveType.isIsDefault()){
                                receiveTypeEdt.setText(jzReceiveType.getReceiveTypeDP());
                                receiveType = jzReceiveType;
                                break;
                            }
                        }
                }
            }
        });
    }

    //选择打印方式
    private void showPrintDialog() {
        // Index order matters: items 0 and 1 use the Bluetooth receipt printer without and with
        // cutting, item 2 the TSC label layout through the count dialog, and item 3 the portable
        // label printer.
        String[] items = new String[]{"打印托运单 - 便携", "打印托运单 - 切刀", "XP-470B","精臣便携标签打印机"};
        confirmSheetDialog = new ConfirmSheetDialog(this).builder()
                .setTitle("单号:" + billPrintFormat.getPrintBillCode()).setCancelable(true).setCanceledOnTouchOutside(false)
                .addSheetItem(items[0], ConfirmSheetDialog.SheetItemColor.Blue,
                        new ConfirmSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Clearing both flags makes printPosBill build the 58 mm receipt.
                                isCut = false;
                                isXPinter = false;
                                // An open connection is closed first, so each print goes through
                                // printer selection again. If nothing was connected,
                                // printShippingOrder starts the connection at once. If a
                                // connection was open, isConnect is still true when the test below
                                // runs, and the disconnect callback starts printShippingOrder
                                // instead.
                                disconnectBlueTooth();
                                if (!isConnect) {
                                    printShippingOrder();// 打印托运单
                                }
                            }
                        })
                .addSheetItem(items[1], ConfirmSheetDialog.SheetItemColor.Blue,
                        new ConfirmSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Same sequence as item 0, with isCut set so printPosBill builds
                                // the 80 mm layout that cuts after each copy.
                                isCut = true;
                                isXPinter = false;
                                disconnectBlueTooth();
                                if (!isConnect) printShippingOrder();
                            }
                        })
                .addSheetItem(items[2], ConfirmSheetDialog.SheetItemColor.Blue,
                        new ConfirmSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // isJCPrinter is false when reached from here, so the count
                                // dialog's OK button takes the TSC label branch.
                                showNumDialog();
                            }
                        })
                .addSheetItem(items[3], ConfirmSheetDialog.SheetItemColor.Blue,
                        new ConfirmSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Prints only when the label printer is already connected;
                                // otherwise it opens the paired printer list and the user picks
                                // this item again.
                                printJCPrinter();
                            }
                        });
        confirmSheetDialog.show();
    }
    /*******************************精臣打印机**********************************/

    private ArrayList<IDzPrinter.PrinterAddress> pairedPrinters = new ArrayList<>();
    private boolean isJCPrinter = false;

    private void initJCPrinter() {
        //初始化
        IDzPrinter.IDzPrinterCallback adapter = new IDzPrinter.IDzPrinterCallback() {
            @Override
            public void onPrinterDiscovery(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterInfo info) {
                LogUtils.d("discovery:" + address.macAddress);
            }

            @Override
            public void onStateChange(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterState state) {
                LogUtils.d(address.shownName);
            }

            @Override
            public void onPrintProgress(IDzPrinter.PrinterAddress address, Object tag, IDzPrinter.PrintProgress progress, Object addi) {
            }

            @Override
            public void onProgressInfo(IDzPrinter.ProgressInfo info, Object data) {
                LogUtils.d(info.name());
            }
        };
        // The library must be initialised with this context before getAllPrinters, connect or
        // print are called.
        IDzPrinter.Factory.getInstance().init(this, adapter);
        // The connect result is discarded; the printer's state is checked again in
        // isJCPrinterConnected when printing.
        if (mPrinterAddress != null) {
            if (IDzPrinter.Factory.getInstance().connect(mPrinterAddress)) {

            }
        }
    }

    //选择已绑定的设备
    public void selectPrinterOnClick() {
        // The list is taken before the Bluetooth checks and read again after them, so the dialog
        // always shows the list as it stood once Bluetooth was known to be on.
        pairedPrinters = IDzPrinter.Factory.getAllPrinters();
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returns with a toast when the device has no Bluetooth adapter.
        if (btAdapter == null) {
            DzToast.show("当前设备不支持蓝牙");
            return;
        }
        // Returns with a toast rather than asking the user to turn Bluetooth on.
        if (!btAdapter.isEnabled()) {
            DzToast.show("蓝牙适配器未开启");
            return;
        }

        pairedPrinters = IDzPrinter.Factory.getAllPrinters();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // which is the tapped row's index in the same pairedPrinters list the adapter
                // shows, so the two stay in step.
                IDzPrinter.PrinterAddress printer = pairedPrinters.get(which);
                if (printer == null)
                    return;
                // Connecting happens in the background, and progress is reported only through the
                // logging callbacks. The user then picks the label item again to print.
                IDzPrinter.Factory.getInstance().connect(printer);
            }
        };

        new AlertDialog.Builder(this).setTitle("选择已绑定的设备")
                .setAdapter(new DeviceListAdapter(pairedPrinters, this), listener)
                .show();
    }

    //精臣便携打印机打印
    private void printJCPrinter() {
        // Sets isJCPrinter before opening the count dialog, so the dialog's OK button prints a
        // label instead of taking the TSC branch.
        if (isJCPrinterConnected()) {
            isJCPrinter = true;
            showNumDialog();
        } else {
            selectPrinterOnClick();
        }
    }


    /**
     * Draws one label on an 8000 × 5000 page with IAtBitmap and returns the library's print
     * result. The y position steps down the label: 600 for the company name, 1733 for the cities,
     * 2366 for the receiver label and piece count, 2999 for the barcode, 4232 for the address and
     * 4665 for the phone. The QR image sits at the left edge of the first rows.
     */
    private boolean printJCBill(int count) {
        Company company = MyApplication.getInstance().getCompany();
        IAtBitmap api = IAtBitmap.Factory.createInstance();
        int paperWidth = 8000;
        int paperHeight = 5000;
        // startJob must come before any draw call, and endJob must come before print.
        api.startJob(paperWidth, paperHeight);
        //二维码的高度+上下间距
        int nowY = 0;
        nowY += 600;
        //二维码左边的空隙
        int leftSpace = 200;
        //1、打印二维码
        api.setItemHorizontalAlignment(0);
        // The QR image covers 1400 × 1400 starting at (200, 300), which is why the company name
        // starts at x 1800, to its right.
        api.drawBitmap(QRBitmap, leftSpace, 300, 1400, 1400);
        //2、打印公司名
        api.drawText(company.getName(), 1800, nowY, paperWidth, 833, 800, 1);
        //3、打印始发站和到达站
        nowY += 1133;
        String fsz = "始发站:" + billPrintFormat.getStartCityName();
        String dz = "到达站:" + billPrintFormat.getEndCityName();
        api.drawText(fsz, leftSpace, nowY, 4000, 833, 500, 0);
        api.drawText(dz, 4000, nowY, 4000, 833, 500, 0);

        // An empty receiver name prints as a blank instead of the text "null".
        String gotterName = "";//收货人为空时打印空白
        if (!TextUtils.isEmpty(billPrintFormat.getGotterName())) {
            gotterName = billPrintFormat.getGotterName();
        }
        //4、打印收货人和总件数
        nowY += 633;
        api.drawText("收货人:", leftSpace, nowY, 4000, 833, 500, 0);
        String zjs = "总件数:" + billPrintFormat.getBillQty();
        api.drawText(zjs, 4000, nowY, 4000, 1000, 500, 0);
        nowY += 633;
        // The name is drawn at a fixed y of 3199 rather than at nowY, which is 2999 after the step
        // above.
        api.drawText(gotterName, leftSpace, 3199, 4000, 833, 500, 1);
        //5、打印单号（条形码）
        api.draw1DBarcode(billPrintFormat.getPrintBillCode(), 3700, nowY, 4000, 1200);
        //6、打印发货地址和电话
        String gotterAddress = !TextUtils.isEmpty(startCity.getCityTypeaddress()) ? startCity.getCityTypeaddress() : "";
        gotterAddress = "地址:" + gotterAddress;
        String gotterMobile = "电话:" + startCity.getCityTypeTel();
        nowY += 1233;
        api.setItemHorizontalAlignment(0);
        api.drawText(gotterAddress, leftSpace, nowY, paperWidth, 833, 300, 0);

        nowY += 433;
        api.drawText(gotterMobile, leftSpace, nowY, paperWidth, 833, 300, 0);

        api.endJob();
        // Sends the job rotated 90 degrees, with the copy count from the count dialog.
        return IDzPrinter.Factory.getInstance().print(api, getPrintParam(count, 90));
    }

    // 获得打印参数
    private Bundle getPrintParam(int count, int degree) {
        // Leaves out a key when it has its neutral value. For example, count 1 and degree 90 give
        // only PRINT_DIRECTION set to 90, while count 3 and degree 0 give only PRINT_COPIES set to
        // 3.
        Bundle param = new Bundle();
        if (degree != 0) {
            param.putInt("PRINT_DIRECTION", degree);
        }
        if (count > 1) {
            param.putInt("PRINT_COPIES", count);
        }
        return param;
    }

    private boolean isJCPrinterConnected() {
        // A null state is treated as disconnected. Connecting also counts as not ready, and any
        // other state is accepted as ready to print.
        IDzPrinter.PrinterState state = IDzPrinter.Factory.getInstance().getPrinterState();
        if (state == null || state.equals(IDzPrinter.PrinterState.Disconnected)) {
            DzToast.show("请连接打印机");
            return false;
        } else if (state.equals(IDzPrinter.PrinterState.Connecting)) {
            DzToast.show("正在连接打印机");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Copy count from the count dialog, used both by printJCBill and by the TSC print command in
     * printPosBill. It starts at 1.
     */
    private int mPrintNum = 1;
    private CommonPopupWindow commonPopupWindow;

    /**
     * Asks for a copy count and then prints on the label printer or the TSC label printer,
     * depending on isJCPrinter.
     */
    private void showNumDialog() {
        // The sheet is hidden, not dismissed, so the label branch below can show it again after
        // printing.
        confirmSheetDialog.hide();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_number, null);
        EditText etNum = (EditText) view.findViewById(R.id.et_num);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String num = etNum.getText().toString();
                // StringUtils.isNum decides what counts as a number, so an empty field and any
                // text it rejects both get the error toast, and the dialog stays open.
                if (StringUtils.isEmpty(num) || !StringUtils.isNum(num)) {
                    showErrorToast("请输入数字");
                } else {
                    mPrintNum = Integer.parseInt(num);
                    // Branch chosen by the flag that printJCPrinter sets just before opening this
                    // dialog.
                    if (isJCPrinter) {
                        if (printJCBill(mPrintNum)) {
                            Toast.makeText(LogisticsBillActivity.this, "打印成功", Toast.LENGTH_LONG).show();
                        }
                        // Reset so that a later count dialog opened from the TSC item takes the
                        // other branch.
                        isJCPrinter = false;
                        commonPopupWindow.dismiss();
                        confirmSheetDialog.show();
                    } else {
                        //芯烨打印
                        isCut = false;// 不切刀打印
                        // isXPinter makes printPosBill build the TSC label commands with mPrintNum
                        // copies. The same disconnect-then-print sequence as the sheet items
                        // follows.
                        isXPinter = true;
                        disconnectBlueTooth();// 断开蓝牙
                        if (!isConnect) printShippingOrder();// 打印托运单
                    }
                }
            }
        });

        // Built on each call around the freshly inflated view. Its OK listener refers to this
        // field, which is assigned before any tap can happen.
        commonPopupWindow = new CommonPopupWindow.Builder(this)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(true)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        commonPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Does nothing unless validateInfo passes, which guarantees startCity, endCity, payModel and
     * receiveType are set and the goods name and count are filled.
     */
    private void postJZBill() {
        if (validateInfo()) {
            // Emptied first so that optional fields left blank on this bill do not keep values
            // from the previous one.
            billPrintFormat.clear(); // 清除数据

            final JZBill bill = new JZBill();
            // 自定义物流软件的单号
            if (!TextUtils.isEmpty(printBillCodeEdt.getText())) {
                bill.setPrintBillCode(printBillCodeEdt.getText().toString());
                billPrintFormat.setPrintBillCode(printBillCodeEdt.getText().toString());
            }
            bill.setStartCityID(startCity.getCityID());
            bill.setEndCityID(endCity.getCityID());
            bill.setGoodsName(goodsNameEdt.getText().toString());
            // "请选择" is the placeholder that clearForm puts back, so a package type is sent only
            // after one has been chosen.
            if (packNameEdt != null && packNameEdt.getText().toString().equals("请选择") == false) {
                bill.setPackName(packNameEdt.getText().toString());
                billPrintFormat.setPackName(packNameEdt.getText().toString());
            }
            bill.setBillQty(billQtyEdt.getText().toString());
            // These calls rely on validateInfo for payModel and receiveType; jzUser is used
            // without a check.
            bill.setPayModeID(String.valueOf(payModel.getPayModeID()));
            bill.setReceiveTypeID(String.valueOf(receiveType.getReceiveTypeID()));
            bill.setCreateUserID(jzUser.getUserID());
            // backBillNO is set only by the return-slip dialog, so the label is sent only after a
            // choice there; the text itself is read back from the view.
            if (backBillNO != null) {
                bill.setBackBillNO(backBillNOEdt.getText().toString());
                billPrintFormat.setBackBill(backBillNOEdt.getText().toString());
            }

            // Maps the label to the server code: 汽运 gives 0, 空运 1, 铁路 2 and 海运 3. The print
            // snapshot keeps the label itself.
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
                // Any other text, including the placeholder 请选择, is sent as 0, and the label shown
                // on screen is still printed as it is.
                bill.setTransmitTypeID("0");
                billPrintFormat.setTransmitTypeID(transport_way_tv.getText().toString());
            }


            if (!TextUtils.isEmpty(unit_price_edt.getText())) {
                bill.setPriceKGM3Qty(unit_price_edt.getText().toString());
                billPrintFormat.setPriceKGM3Qty(unit_price_edt.getText().toString());
            }
            if (!TextUtils.isEmpty(mEtIdCard.getText().toString())) {
                bill.setIdCard(mEtIdCard.getText().toString());
                billPrintFormat.setIdCard(mEtIdCard.getText().toString());
            }

            // Date only, such as 2024-03-05. The print snapshot gets this date; the server request
            // does not carry it.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 设置时间格式
            String billDate = sdf.format(new Date());

            // 打印单据数据
            billPrintFormat.setBillDate(billDate);
            billPrintFormat.setStartCityName(startCity.getCityName());
            billPrintFormat.setEndCityName(endCity.getCityName());
            billPrintFormat.setGoodsName(goodsNameEdt.getText().toString());
            billPrintFormat.setBillQty(billQtyEdt.getText().toString());
            billPrintFormat.setPayMode(payModel.getPayModeDP());
            billPrintFormat.setReceiveType(receiveType.getReceiveTypeDP());
            billPrintFormat.setCreateUserID(jzUser.getUserID());


            // Each optional field below is copied into both objects only when it is non-empty; a
            // blank field stays unset in both, and the print code shows an empty string in its
            // place.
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
            if (!TextUtils.isEmpty(sumBulkM3Edt.getText())) {
                bill.setSumBulkM3(sumBulkM3Edt.getText().toString());
                billPrintFormat.setSumBulkM3(sumBulkM3Edt.getText().toString());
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
            if (!TextUtils.isEmpty(otherGetFeeEdt.getText())) {
                bill.setOtherGetFee(otherGetFeeEdt.getText().toString());
                billPrintFormat.setOtherGetFee(otherGetFeeEdt.getText().toString());
            }
            if (!TextUtils.isEmpty(customerSafeMoneyEdt.getText())) {
                bill.setCustomerSafeMoney(customerSafeMoneyEdt.getText().toString());
                billPrintFormat.setCustomerSafeMoney(customerSafeMoneyEdt.getText().toString());
            }
            if (!TextUtils.isEmpty(safeIncomeEdt.getText())) {
                bill.setSafeIncome(safeIncomeEdt.getText().toString());
                billPrintFormat.setSafeIncome(safeIncomeEdt.getText().toString());
            }
            if (!TextUtils.isEmpty(finaIntroducerEdt.getText())) {
                bill.setFinaIntroducer(finaIntroducerEdt.getText().toString());
                billPrintFormat.setFinaIntroducer(finaIntroducerEdt.getText().toString());
            }
            if (!TextUtils.isEmpty(getGoodsCarNameEdt.getText())) {
                bill.setGetGoodsCarName(getGoodsCarNameEdt.getText().toString());
                billPrintFormat.setGetGoodsCarName(getGoodsCarNameEdt.getText().toString());
            }
            if (!TextUtils.isEmpty(finaAgentReceiveEdt.getText())) {
                bill.setFinaAgentReceive(finaAgentReceiveEdt.getText().toString());
                billPrintFormat.setFinaAgentReceive(finaAgentReceiveEdt.getText().toString());
            }
            if (!TextUtils.isEmpty(remarkEdt.getText())) {
                bill.setRemark(remarkEdt.getText().toString());
                billPrintFormat.setRemark(remarkEdt.getText().toString());
            }

            // 费用信息
            if (!TextUtils.isEmpty(mEtReceiveFee.getText())) {
                bill.setGetGoosFee(mEtReceiveFee.getText().toString());
                billPrintFormat.setGetGoosFee(mEtReceiveFee.getText().toString());
            }
            if (!TextUtils.isEmpty(mEtTransferFee.getText())) {
                bill.setShortFee(mEtTransferFee.getText().toString());
                billPrintFormat.setShortFee(mEtTransferFee.getText().toString());
            }
            if (!TextUtils.isEmpty(mEtLongFee.getText())) {
                bill.setLoadFee(mEtLongFee.getText().toString());
                billPrintFormat.setLoadFee(mEtLongFee.getText().toString());
            }

            // The server gets "True" or "False" as text, while the printouts show 是 or 否.
            bill.setIsWait(isWaitToggle.isChecked() ? "True" : "False");
            billPrintFormat.setIsWait(isWaitToggle.isChecked() ? "是" : "否");

            bill.setIsPaidFinaIntroducer(isPaidFinaIntroducerToggle.isChecked() ? "True" : "False");
            billPrintFormat.setIsPaidFinaIntroducer(isPaidFinaIntroducerToggle.isChecked() ? "是" : "否");

            bill.setIsPaidFinaCash(isPaidFinaCashToggle.isChecked() ? "True" : "False");
            billPrintFormat.setIsPaidFinaCash(isPaidFinaCashToggle.isChecked() ? "是" : "否");

            // Pickup address and phone printed on the bills come from the destination city.
            billPrintFormat.setCityTypeAddress(endCity.getCityTypeaddress());
            billPrintFormat.setCityTypeTel(endCity.getCityTypeTel());

            // Serialised after every setter has run, so the JSON carries the whole bill.
            String jsonData = JsonUtil.toJson(bill);

            HashMap<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("companyId", user.getCompany_id());
            requestMap.put("userId", user.getUser_id());
            requestMap.put("jsonData", jsonData);
            // For example, "a,b," is sent as "a,b". The key is added only after at least one
            // upload has succeeded.
            if (!StringUtils.isEmpty(mPicFileIds)) {
                requestMap.put("filesIds", mPicFileIds.substring(0, mPicFileIds.length() - 1));
            }

            // The empty last argument is passed to HttpUtil.post along with the handler, and the
            // handler below reacts only to a successful reply.
            HttpUtil.post(mContext, ActionURL.INSERT_BILL, requestMap,
                    new HttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) throws Exception {
                            YYResponseData responseData = YYResponseData.parseJsonString(content);

                            int ret = responseData.getRet();
                            // ret 0 means the bill was created; any other value shows the server's
                            // message and leaves the form filled in.
                            if (ret == 0) {
                                // 开单成功
                                ReturnBill sBill = responseData.parseData("result", new TypeToken<ReturnBill>() {
                                });

                                // The server's bill code replaces any typed one in both objects,
                                // so the sheet title and every printout show the server's code.
                                if (sBill != null) {
                                    bill.setPrintBillCode(sBill.getPrintBillCode());
                                    billPrintFormat.setPrintBillCode(sBill.getPrintBillCode());
                                }

                                showSuccessToast("开单成功");

                                // MyApplication.isSunmi selects the sheet that lists the built-in
                                // printer; other devices get the Bluetooth sheet.
                                if (MyApplication.isSunmi) {
                                    ShowSunmiPrint();//选择打印机
                                } else {
                                    showPrintDialog();
                                }

                                // 清空当前页面
                                clearForm();
                            } else {
                                showInfoToast(responseData.getMessage());
                            }
                        }
                    }, "");
        }
    }
    /**
     * Same structure as showPrintDialog, but the first item prints on the built-in printer through
     * AidlUtil and the last one only hides the sheet.
     */
    private void ShowSunmiPrint() {
        final String items[] = {"商米V1打印机",
                "XP-470B",
                "精臣便携标签打印机",
                "关闭"};
        confirmSheetDialog = new ConfirmSheetDialog(this).builder()
                .setTitle("单号:" + billPrintFormat.getPrintBillCode())
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem(items[0], ConfirmSheetDialog.SheetItemColor.Blue,
                        new ConfirmSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // 小票打印
                                sunmiPrint();
                            }
                        })
                .addSheetItem(
                        items[1],
                        ConfirmSheetDialog.SheetItemColor.Blue,
                        new ConfirmSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The count dialog leads to the TSC label branch of printPosBill;
                                // with isSunmi on, that branch brings this sheet back if the
                                // built-in receipt has not been printed yet.
                                showNumDialog();
                            }
                        }).addSheetItem(items[2], ConfirmSheetDialog.SheetItemColor.Blue,
                        new ConfirmSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                printJCPrinter();//便携标签打印机
                            }
                        }).
                        addSheetItem(items[3], ConfirmSheetDialog.SheetItemColor.Blue,
                        new ConfirmSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // hide keeps the dialog object, which the label branch of
                                // printPosBill may show again later.
                                confirmSheetDialog.hide();
                            }
                        });
        confirmSheetDialog.show();
    }

    /**
     * Lays out and sends the waybill receipt to the Sunmi printer.
     */
    private void sunmiPrint2() {
        // Uses the same total as the other receipts, from calculateTotal.
        String printTotalPrice = calculateTotal();
        Company company = MyApplication.getInstance().getCompany();
        String printCode = billPrintFormat.getPrintBillCode();
        // Two columns of equal weight, both left aligned, for every printColumnsString call below.
        int[] width = new int[]{1, 1};  //大小为列数
        //两列均居左
        int[] align = new int[]{0, 0};
        showSuccessToast("打印开始");
        // Font size 24 applies to everything printed after it, until printTextLeftWithFont
        // overrides it line by line.
        AidlUtil.getInstance().setFontSize(24);
        AidlUtil.getInstance().closeUnderline();
        AidlUtil.getInstance().printTitleLeft(company.getName());  //打印标题
        AidlUtil.getInstance().printLine();
        AidlUtil.getInstance().printTextLeft("-" + billPrintFormat.getStartCityName() + "-");
        AidlUtil.getInstance().printLine();
        AidlUtil.getInstance().printTextLeft("运单号:" + printCode);
        AidlUtil.getInstance().printLine();    //打印单号
        AidlUtil.getInstance().printCuttingLine();  //打印虚线
        AidlUtil.getInstance().printTextLeft(billPrintFormat.getStartCityName() + "→" + billPrintFormat.getEndCityName());
        AidlUtil.getInstance().printLine();
        AidlUtil.getInstance().printCuttingLine();  //打印虚线

        // An empty or null receiver name and phone print as blank columns.
        String[] text1 = new String[]{"收货人:" + (!TextUtils.isEmpty(billPrintFormat.getGotterName()) ? billPrintFormat.getGotterName() : ""), (!TextUtils.isEmpty(billPrintFormat.getGotterPhone()) ? billPrintFormat.getGotterPhone() : "")};
        AidlUtil.getInstance().printColumnsString(text1, width, align);
        String[] text5 = new String[]{"货名:" + billPrintFormat.getGoodsName(), "包装:" + (!TextUtils.isEmpty(billPrintFormat.getPackName()) ? billPrintFormat.getPackName() : "")};
        AidlUtil.getInstance().printColumnsString(text5, width, align);
        String[] text6 = new String[]{"件数:" + billPrintFormat.getBillQty(), "重量:" + (!TextUtils.isEmpty(billPrintFormat.getSumWeightKG()) ? billPrintFormat.getSumWeightKG() : "")};
        AidlUtil.getInstance().printColumnsString(text6, width, align);
        String[] text7 = new String[]{"保费:" + (!TextUtils.isEmpty(billPrintFormat.getCustomerSafeMoney()) ? billPrintFormat.getCustomerSafeMoney() : ""), "运费:" + (!TextUtils.isEmpty(billPrintFormat.getCarryMoney()) ? billPrintFormat.getCarryMoney() : "")};
        AidlUtil.getInstance().printColumnsString(text7, width, align);
        String[] text8 = new String[]{"付款方式:" + billPrintFormat.getPayMode(), "回单付:" + (!TextUtils.isEmpty(billPrintFormat.getBackBill()) ? billPrintFormat.getBackBill() : "")};
        AidlUtil.getInstance().printColumnsString(text8, width, align);

        // The second column is the total passed through NumberToCN.convert.
        String[] text2 = new String[]{"合计费用:" + printTotalPrice, NumberToCN.convert(printTotalPrice)};
        AidlUtil.getInstance().printColumnsString(text2, width, align);
        AidlUtil.getInstance().printCuttingLine();  //打印虚线
        AidlUtil.getInstance().printTextLeftWithFont("备注:" + (!TextUtils.isEmpty(billPrintFormat.getRemark()) ? billPrintFormat.getRemark() : ""), 25);
        AidlUtil.getInstance().printLine();
        AidlUtil.getInstance().printCuttingLine();  //打印虚线
        AidlUtil.getInstance().printTextLeft("运输条款：");
        AidlUtil.getInstance().printLine();
        AidlUtil.getInstance().printTextLeftWithFont("① 发货人需要注明货物名称，虚报品名的承运方一律不予保障。", 25);
        AidlUtil.getInstance().printLine();
        AidlUtil.getInstance().printTextLeftWithFont("② 发货人需要主动购买保险，未购买保险运费三倍给予赔偿，最高不过3000/票。", 25);
        AidlUtil.getInstance().printLine();
        AidlUtil.getInstance().printTextLeftWithFont("③ 当票货一个月内无人认领的，承运无保管责任，均作无效处理。", 25);
        AidlUtil.getInstance().printLine();
        AidlUtil.getInstance().printTextLeftWithFont("④ 托运危险品和国家违禁物品由发货人承担一切责任。", 25);
        AidlUtil.getInstance().printLine();
        // The QR block is left out when the background fetch in onCreate has not produced an
        // image.
        if (QRBitmap != null) {
            AidlUtil.getInstance().printBitmap(QRBitmap);
            AidlUtil.getInstance().printLine();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date());
        AidlUtil.getInstance().printTextLeft(time);
        AidlUtil.getInstance().printLine();
        AidlUtil.getInstance().printLine3();
    }


    //region 商米打印
    private void sunmiPrint() {
        // Prints the main receipt, then bill_quantity minus one extra copies, on the built-in
        // printer through AidlUtil. All bill fields come from billPrintFormat except the origin
        // address and phone.
        String heji = calculateTotal();
        Company company = MyApplication.getInstance().getCompany();
        BillPrint billPrint = MyApplication.getInstance().getBillPrint();
        String printBillCode = billPrintFormat.getPrintBillCode();
        // The lines labelled 收货地址 and 收货电话 further down take this origin address and startCity's
        // phone, not the receiver's own entries.
        String gotterDetailAddress = "";
        if (!TextUtils.isEmpty(startCity.getCityTypeaddress())) {
            gotterDetailAddress = startCity.getCityTypeaddress();
        }
        // Equal-weight, left-aligned pairs, as in sunmiPrint2.
        int[] colsWidthArr = {1, 1};
        int[] colsAlign = {0, 0};

        showSuccessToast("打印开始");
        AidlUtil.getInstance().setFontSize(28F);
        AidlUtil.getInstance().closeUnderline();
        // The title is centred at font size 28; the following text stays left aligned.
        AidlUtil.getInstance().printTitleCenter(company.getName());
        AidlUtil.getInstance().printLine();
        AidlUtil.getInstance().printLine();
        //item1
        AidlUtil.getInstance().printTextLeft("单号:" + printBillCode);
        AidlUtil.getInstance().printLine();
        //item2
        AidlUtil.getInstance().printTextLeft("开单时间:" + billPrintFormat.getBillDate());
        AidlUtil.getInstance().printLine();
        //item3
        AidlUtil.getInstance().printTextLeft("始发地:" + billPrintFormat.getStartCityName());
        AidlUtil.getInstance().printLine();
        //item4
        AidlUtil.getInstance().printTextLeft("目的地:" + billPrintFormat.getEndCityName());
        AidlUtil.getInstance().printLine();
        //item5
        String[] item5 = new String[2];
        // The sender name and phone are printed as two separate lines rather than as one
        // two-column row.
        item5[0] = "发货单位:" + ((!TextUtils.isEmpty(billPrintFormat.getSenderName())) ? billPrintFormat.getSenderName() : "");
        item5[1] = "发货电话:" + ((!TextUtils.isEmpty(billPrintFormat.getSenderPhone())) ? billPrintFormat.getSenderPhone() : "");
        AidlUtil.getInstance().printTextLeft(item5[0]);
        AidlUtil.getInstance().printLine();
        AidlUtil.getInstance().printTextLeft(item5[1]);
        AidlUtil.getInstance().printLine();
        //item6
        AidlUtil.getInstance().printTextLeft("身份证:" + ((!TextUtils.isEmpty(billPrintFormat.getIdCard())) ? billPrintFormat.getIdCard() : ""));
        AidlUtil.getInstance().printLine();
        //item7
        AidlUtil.getInstance().printTextLeft("收货单位:" + ((!TextUtils.isEmpty(billPrintFormat.getGotterName())) ? billPrintFormat.getGotterName() : ""));
        AidlUtil.getInstance().printLine();
        //item8
        AidlUtil.getInstance().printTextLeft("收货电话:" + ((!TextUtils.isEmpty(billPrintFormat.getGotterPhone())) ? billPrintFormat.getGotterPhone() : ""));
        AidlUtil.getInstance().printLine();
        //item9
        AidlUtil.getInstance().printTextLeft("地址:" + ((!TextUtils.isEmpty(billPrintFormat.getGotterAddr())) ? billPrintFormat.getGotterAddr() : ""));
        AidlUtil.getInstance().printLine();
        //item 10
        String[] item10 = new String[2];
        item10[0] = "货名:" + billPrintFormat.getGoodsName();
        item10[1] = "包装:" + ((!TextUtils.isEmpty(billPrintFormat.getPackName())) ? billPrintFormat.getPackName() : "");
        // From here on, pairs of fields share one row through printColumnsString.
        AidlUtil.getInstance().printColumnsString(item10, colsWidthArr, colsAlign);
        String[] item11 = new String[2];
        item11[0] = "件数:" + billPrintFormat.getBillQty();
        item11[1] = "体积:" + ((!TextUtils.isEmpty(billPrintFormat.getSumBulkM3())) ? billPrintFormat.getSumBulkM3() : "");
        AidlUtil.getInstance().printColumnsString(item11, colsWidthArr, colsAlign);
        String[] item12 = new String[2];
        item12[0] = "重量:" + ((!TextUtils.isEmpty(billPrintFormat.getSumWeightKG())) ? billPrintFormat.getSumWeightKG() : "");
        item12[1] = "取货方式:" + billPrintFormat.getReceiveType();
        AidlUtil.getInstance().printColumnsString(item12, colsWidthArr, colsAlign);
        String[] item13 = new String[2];
        item13[0] = "运输:" + ((!TextUtils.isEmpty(billPrintFormat.getTransmitTypeID())) ? billPrintFormat.getTransmitTypeID() : "");
        item13[1] = "回单:" + ((!TextUtils.isEmpty(billPrintFormat.getBackBill())) ? billPrintFormat.getBackBill() : "");
        AidlUtil.getInstance().printColumnsString(item13, colsWidthArr, colsAlign);
        String[] item14 = new String[2];
        item14[0] = "等通知放货:" + billPrintFormat.getIsWait();
        item14[1] = "车号:" + ((!TextUtils.isEmpty(billPrintFormat.getGetGoodsCarName())) ? billPrintFormat.getGetGoodsCarName() : "");
        AidlUtil.getInstance().printColumnsString(item14, colsWidthArr, colsAlign);
        String[] item15 = new String[2];
        item15[0] = "代收款:" + ((!TextUtils.isEmpty(billPrintFormat.getFinaAgentReceive())) ? billPrintFormat.getFinaAgentReceive() : "");
        item15[1] = "付款方式:" + billPrintFormat.getPayMode();
        AidlUtil.getInstance().printColumnsString(item15, colsWidthArr, colsAlign);
        String[] item16 = new String[2];
        item16[0] = "单价:" + ((!TextUtils.isEmpty(billPrintFormat.getPriceKGM3Qty())) ? billPrintFormat.getPriceKGM3Qty() : "");
        item16[1] = "运费:" + ((!TextUtils.isEmpty(billPrintFormat.getCarryMoney())) ? billPrintFormat.getCarryMoney() : "");
        AidlUtil.getInstance().printColumnsString(item16, colsWidthArr, colsAlign);

        // With no logistics system company stored (initView allows it) web_id stays null.
        LogisticsSystemCompany logisticsSystemCompany = MyApplication.getInstance().getLogisticsSystemCompany();
        String web_id = logisticsSystemCompany != null ? logisticsSystemCompany.getWeb_id() : null;
        if ("EB7894C0-54F5-4646-921B-E4AB6D50100D".equals(web_id)) {
            //item16_1
            String[] item16_1 = new String[2];
            item16_1[0] = "接货费:" + ((!TextUtils.isEmpty(billPrintFormat.getGetGoosFee())) ? billPrintFormat.getGetGoosFee() : "");
            item16_1[1] = "中转费:" + ((!TextUtils.isEmpty(billPrintFormat.getShortFee())) ? billPrintFormat.getShortFee() : "");
            AidlUtil.getInstance().printColumnsString(item16_1, colsWidthArr, colsAlign);

            //item16_2
            String[] item16_2 = new String[2];
            item16_2[0] = "长途费:" + ((!TextUtils.isEmpty(billPrintFormat.getLoadFee())) ? billPrintFormat.getLoadFee() : "");
            item16_2[1] = " ";
            AidlUtil.getInstance().printColumnsString(item16_2, colsWidthArr, colsAlign);
        }

        // Declared value and insurance fee share one row; an empty field prints its label only.
        String[] item17 = new String[2];
        item17[0] = "保价:" + ((!TextUtils.isEmpty(billPrintFormat.getCustomerSafeMoney())) ? billPrintFormat.getCustomerSafeMoney() : "");
        item17[1] = "保险费:" + ((!TextUtils.isEmpty(billPrintFormat.getSafeIncome())) ? billPrintFormat.getSafeIncome() : "");
        AidlUtil.getInstance().printColumnsString(item17, colsWidthArr, colsAlign);
        String[] item18 = new String[2];
        item18[0] = "送货费:" + ((!TextUtils.isEmpty(billPrintFormat.getDeliverFee())) ? billPrintFormat.getDeliverFee() : "");
        item18[1] = "服务费:" + ((!TextUtils.isEmpty(billPrintFormat.getOtherGetFee())) ? billPrintFormat.getOtherGetFee() : "");
        AidlUtil.getInstance().printColumnsString(item18, colsWidthArr, colsAlign);
        String ywyd = "";
        if (!TextUtils.isEmpty(billPrintFormat.getFinaIntroducer())) {
            ywyd = billPrintFormat.getFinaIntroducer();
        }
        // The first copy's remark holds only the remark text; the copies below put the introducer
        // value in front of it.
        AidlUtil.getInstance().printTextLeft("备注: " + ((!TextUtils.isEmpty(billPrintFormat.getRemark())) ? (billPrintFormat.getRemark()) : ""));
        AidlUtil.getInstance().printLine();
        // The same maker line is reused as the left column of the total row in every copy.
        String billPersonName = "制单员:" + jzUser.getUserName();
        String[] item20 = new String[2];
        item20[0] = billPersonName;
        item20[1] = "合计:" + heji;
        AidlUtil.getInstance().printColumnsString(item20, colsWidthArr, colsAlign);
        //微信二维码
        if (QRBitmap != null) {
            // The caption and image print only when QRBitmap was loaded.
            AidlUtil.getInstance().printTextLeft("微信扫码运单查询");
            AidlUtil.getInstance().printLine();
            AidlUtil.getInstance().printBitmap(QRBitmap);
            AidlUtil.getInstance().printLine();
        }
        //发货人注意事项
        String shipper_note = "";
        // With no BillPrint stored, the note stays empty, yet the heading below is still printed.
        if (billPrint != null) {
            shipper_note = billPrint.getShipper_note();
        }
        AidlUtil.getInstance().printTextLeft("发货人注意事项：");
        AidlUtil.getInstance().printLine();
        // The note lines are added only when the note has text.
        if (!TextUtils.isEmpty(shipper_note)) {
            AidlUtil.getInstance().printTextLeft(shipper_note);
            AidlUtil.getInstance().printLine();
        }
        //提货地址
        AidlUtil.getInstance().printTextLeft("提货地址:" + billPrintFormat.getCityTypeAddress());
        AidlUtil.getInstance().printLine();
        //提货电话
        AidlUtil.getInstance().printTextLeft("提货电话:" + billPrintFormat.getCityTypeTel());
        AidlUtil.getInstance().printLine();
        //收货地址
        AidlUtil.getInstance().printTextLeft("收货地址:" + gotterDetailAddress);
        AidlUtil.getInstance().printLine();
        //收货电话
        AidlUtil.getInstance().printTextLeft("收货电话:" + startCity.getCityTypeTel());
        AidlUtil.getInstance().printLine();
        //打印虚线
        AidlUtil.getInstance().printLine3();
        //打印副联
        if (billPrint != null && billPrint.getBill_quantity() > 1) {
            // Prints bill_quantity minus one extra copies; a value of 3 gives two copies after the
            // main one, and a value of 1 or less gives none.
            for (int i = 0; i < billPrint.getBill_quantity() - 1; i++) {
                AidlUtil.getInstance().printTitleCenter(company.getName());
                AidlUtil.getInstance().printLine();
                AidlUtil.getInstance().printLine();
                //item1
                AidlUtil.getInstance().printTextLeft("单号:" + printBillCode);
                AidlUtil.getInstance().printLine();
                //item2
                AidlUtil.getInstance().printTextLeft("开单时间:" + billPrintFormat.getBillDate());
                AidlUtil.getInstance().printLine();
                //item3
                AidlUtil.getInstance().printTextLeft("始发地:" + billPrintFormat.getStartCityName());
                AidlUtil.getInstance().printLine();
                //item4
                AidlUtil.getInstance().printTextLeft("目的地:" + billPrintFormat.getEndCityName());
                AidlUtil.getInstance().printLine();
                //item5
                String[] item21 = new String[2];
                item21[0] = "发货单位:" + ((!TextUtils.isEmpty(billPrintFormat.getSenderName())) ? billPrintFormat.getSenderName() : "");
                item21[1] = "发货电话:" + ((!TextUtils.isEmpty(billPrintFormat.getSenderPhone())) ? billPrintFormat.getSenderPhone() : "");
                AidlUtil.getInstance().printTextLeft(item21[0]);
                AidlUtil.getInstance().printLine();
                AidlUtil.getInstance().printTextLeft(item21[1]);
                AidlUtil.getInstance().printLine();
                //item6
                AidlUtil.getInstance().printTextLeft("身份证:" + ((!TextUtils.isEmpty(billPrintFormat.getIdCard())) ? billPrintFormat.getIdCard() : ""));
                AidlUtil.getInstance().printLine();
                //item7
                AidlUtil.getInstance().printTextLeft("收货单位:" + ((!TextUtils.isEmpty(billPrintFormat.getGotterName())) ? billPrintFormat.getGotterName() : ""));
                AidlUtil.getInstance().printLine();
                //item8
                AidlUtil.getInstance().printTextLeft("收货电话:" + ((!TextUtils.isEmpty(billPrintFormat.getGotterPhone())) ? billPrintFormat.getGotterPhone() : ""));
                AidlUtil.getInstance().printLine();
                //item9
                AidlUtil.getInstance().printTextLeft("地址:" + ((!TextUtils.isEmpty(billPrintFormat.getGotterAddr())) ? billPrintFormat.getGotterAddr() : ""));
                AidlUtil.getInstance().printLine();
                //item 10
                String[] item10_2 = new String[2];
                item10_2[0] = "货名:" + billPrintFormat.getGoodsName();
                item10_2[1] = "包装:" + ((!TextUtils.isEmpty(billPrintFormat.getPackName())) ? billPrintFormat.getPackName() : "");
                AidlUtil.getInstance().printColumnsString(item10_2, colsWidthArr, colsAlign);
                String[] item11_2 = new String[2];
                item11_2[0] = "件数:" + billPrintFormat.getBillQty();
                item11_2[1] = "体积:" + ((!TextUtils.isEmpty(billPrintFormat.getSumBulkM3())) ? billPrintFormat.getSumBulkM3() : "");
                AidlUtil.getInstance().printColumnsString(item11_2, colsWidthArr, colsAlign);
                String[] item12_2 = new String[2];
                item12_2[0] = "重量:" + ((!TextUtils.isEmpty(billPrintFormat.getSumWeightKG())) ? billPrintFormat.getSumWeightKG() : "");
                item12_2[1] = "取货方式:" + billPrintFormat.getReceiveType();
                AidlUtil.getInstance().printColumnsString(item12_2, colsWidthArr, colsAlign);
                String[] item13_2 = new String[2];
                item13_2[0] = "运输:" + ((!TextUtils.isEmpty(billPrintFormat.getTransmitTypeID())) ? billPrintFormat.getTransmitTypeID() : "");
                item13_2[1] = "回单:" + ((!TextUtils.isEmpty(billPrintFormat.getBackBill())) ? billPrintFormat.getBackBill() : "");
                AidlUtil.getInstance().printColumnsString(item13_2, colsWidthArr, colsAlign);
                String[] item14_2 = new String[2];
                item14_2[0] = "等通知放货:" + billPrintFormat.getIsWait();
                item14_2[1] = "车号:" + ((!TextUtils.isEmpty(billPrintFormat.getGetGoodsCarName())) ? billPrintFormat.getGetGoodsCarName() : "");
                AidlUtil.getInstance().printColumnsString(item14_2, colsWidthArr, colsAlign);
                String[] item15_2 = new String[2];
                item15_2[0] = "代收款:" + ((!TextUtils.isEmpty(billPrintFormat.getFinaAgentReceive())) ? billPrintFormat.getFinaAgentReceive() : "");
                item15_2[1] = "付款方式:" + billPrintFormat.getPayMode();
                AidlUtil.getInstance().printColumnsString(item15_2, colsWidthArr, colsAlign);
                String[] item16_2 = new String[2];
                item16_2[0] = "单价:" + ((!TextUtils.isEmpty(billPrintFormat.getPriceKGM3Qty())) ? billPrintFormat.getPriceKGM3Qty() : "");
                item16_2[1] = "运费:" + ((!TextUtils.isEmpty(billPrintFormat.getCarryMoney())) ? billPrintFormat.getCarryMoney() : "");
                AidlUtil.getInstance().printColumnsString(item16_2, colsWidthArr, colsAlign);
                String[] item17_2 = new String[2];
                item17_2[0] = "保价:" + ((!TextUtils.isEmpty(billPrintFormat.getCustomerSafeMoney())) ? billPrintFormat.getCustomerSafeMoney() : "");
                item17_2[1] = "保险费:" + ((!TextUtils.isEmpty(billPrintFormat.getSafeIncome())) ? billPrintFormat.getSafeIncome() : "");
                AidlUtil.getInstance().printColumnsString(item17_2, colsWidthArr, colsAlign);
                String[] item18_2 = new String[2];
                item18_2[0] = "送货费:" + ((!TextUtils.isEmpty(billPrintFormat.getDeliverFee())) ? billPrintFormat.getDeliverFee() : "");
                item18_2[1] = "服务费:" + ((!TextUtils.isEmpty(billPrintFormat.getOtherGetFee())) ? billPrintFormat.getOtherGetFee() : "");
                AidlUtil.getInstance().printColumnsString(item18_2, colsWidthArr, colsAlign);
                String[] item20_2 = new String[2];
                item20_2[0] = billPersonName;
                item20_2[1] = "合计:" + heji;
                AidlUtil.getInstance().printColumnsString(item20_2, colsWidthArr, colsAlign);
                String ywydStr = "";
                if (!TextUtils.isEmpty(billPrintFormat.getFinaIntroducer())) {
                    ywydStr = billPrintFormat.getFinaIntroducer();
                }
                // Copies put the introducer value in front of the remark, separated by a space.
                AidlUtil.getInstance().printTextLeft("备注:" + ywydStr + " " + ((!TextUtils.isEmpty(billPrintFormat.getRemark())) ? (billPrintFormat.getRemark()) : ""));
                AidlUtil.getInstance().printLine();
                AidlUtil.getInstance().printTextLeft(billPersonName);
                AidlUtil.getInstance().printLine();
                //打印虚线
                AidlUtil.getInstance().printLine3();
            }
        }
        //打印结束
        isSunmiPrinted = true;
    }

    /**
     * 打印运单
     */
    private void printShippingOrder() {
        // When disconnected, this starts the connect flow, and sendble prints once the connection
        // succeeds; otherwise it prints on the existing connection.
        if (!isConnect) {
            connectBLE();
        } else {
            showInfoToast("开始打印");
            printPosBill();
        }
    }
    //endregion

    // 返回总计的值，字符串保留两位小数
    public String calculateTotal() {
        DecimalFormat df = new DecimalFormat("#0.00");
        // 计算总计的值
        double carryMoney = 0.0, customerSafeMoney = 0.0, safeIncome = 0.0, deliverFee = 0.0, otherGetFee = 0.0;
        // Each fee counts only when it is non-empty and passes StringUtils.isNum or isPriceNum;
        // anything else counts as zero instead of throwing.
        if (!TextUtils.isEmpty(billPrintFormat.getCarryMoney()) && (StringUtils.isNum(billPrintFormat.getCarryMoney())
                || StringUtils.isPriceNum(billPrintFormat.getCarryMoney())))
            carryMoney = Double.parseDouble(billPrintFormat.getCarryMoney());
        if (!TextUtils.isEmpty(billPrintFormat.getSafeIncome()) && (StringUtils.isNum(billPrintFormat.getSafeIncome())
                || StringUtils.isPriceNum(billPrintFormat.getSafeIncome())))
            safeIncome = Double.parseDouble(billPrintFormat.getSafeIncome());
        if (!TextUtils.isEmpty(billPrintFormat.getDeliverFee()) && (StringUtils.isNum(billPrintFormat.getDeliverFee())
                || StringUtils.isPriceNum(billPrintFormat.getDeliverFee())))
            deliverFee = Double.parseDouble(billPrintFormat.getDeliverFee());
        if (!TextUtils.isEmpty(billPrintFormat.getOtherGetFee()) && (StringUtils.isNum(billPrintFormat.getOtherGetFee())
                || StringUtils.isPriceNum(billPrintFormat.getOtherGetFee())))
            otherGetFee = Double.parseDouble(billPrintFormat.getOtherGetFee());

        // For example, carry money "100", insurance income "5", delivery fee "20.5" and other fee
        // "abc" add up to 125.5, which formats as "125.50".
        double heji = carryMoney + customerSafeMoney + safeIncome + deliverFee + otherGetFee;
        return df.format(heji) + "";
    }

    /**
     * 生成 TSPL 的 TEXT 指令
     * @param x 起点横坐标，从左到右
     * @param y 起点纵坐标，从上到下
     * @param font 字体名称
     * @param rotation 文字旋转角度
     * @param x_multiplication 横向放大倍数
     * @param y_multiplication 纵向放大倍数
     * @param content 要打印的内容
     * @return the command of the TSPL text
     */
    public static byte[] text(int x, int y, String font, int rotation, double x_multiplication, double y_multiplication, String content) {
        // Builds the TSPL TEXT line, quoting the font and the content. text(10, 20, "TSS24.BF2",
        // 0, 1, 1, "A") gives TEXT 10,20,"TSS24.BF2",0,1.0,1.0,"A" followed by a newline, because
        // the scale factors are doubles.
        String str = "TEXT " + x + ',' + y + ',' + "\"" + font + "\"" + ',' + rotation + ',' + x_multiplication + ',' + y_multiplication + ',' + "\"" + content + "\"" + "\n";
        // Converted with strTobytes, so the command is sent in GBK.
        byte[] data = strTobytes(str);
        return data;
    }

    /**
     * Sends the whole bill as one command list over the bound Bluetooth port. isXPinter and isCut
     * choose among the TSC label, 80 mm cut receipt and 58 mm receipt layouts. Nothing is sent
     * while disconnected.
     */
    private void printPosBill() {
        // Computed before the write call, so the total reflects billPrintFormat as it stands when
        // printing starts.
        String heji = calculateTotal();
        if (isConnect) {
            // The first callback reports whether the send succeeded; the second builds the bytes,
            // which are sent in list order.
            binder.writeDataByYouself(new UiExecute() {
                @Override
                public void onsucess() {
                    showToast("发送成功");
                }

                @Override
                public void onfailed() {
                    showErrorToast("发送失败");
                }
            }, new ProcessData() {
                @Override
                public List<byte[]> processDataBeforeSend() {
                    Company company = MyApplication.getInstance().getCompany();
                    BillPrint billPrint =  MyApplication.getInstance().getBillPrint();
                    List<byte[]> list = new ArrayList<>();
                    String code = billPrintFormat.getPrintBillCode();
                    String detailAddress = "";
                    // The origin address is prefixed here; the receipt branches below add another
                    // 地址 label in front of this text.
                    if (!TextUtils.isEmpty(startCity.getCityTypeaddress())) {
                        detailAddress = "地址：" + startCity.getCityTypeaddress();
                    } else {
                        detailAddress = "地址：";
                    }
                    // The label branch wins over isCut. isCut is consulted only when isXPinter is
                    // false.
                    if (isXPinter) {
                        System.out.println("mzzzzzzzzzzz isXPinter");
                        // The charset must be set before any text command is built, so that
                        // Chinese text is encoded in GBK.
                        DataForSendToPrinterTSC.setCharsetName("gbk");
                        //指定打印模式和打印页面的宽度，高度 ,mm为单位
                        byte[] sizeByte = DataForSendToPrinterTSC.sizeBymm(80, 50);
                        list.add(sizeByte);
                        list.add(DataForSendToPrinterTSC.gapBymm(0, 0));//指定标签间隙
                        list.add(DataForSendToPrinterTSC.cls());//清除打印机缓存

                        String fontStyle = "TSS24.BF2";
                        int start_x = 24;
                        int start_y = 10;
                        byte[] mybox;

                        //标题
                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        int gapWidth = 2;
                        list.add(DataForSendToPrinterTSC.gapBymm(gapWidth, 0));
                        // The title is printed at double size, with the company name and the bill
                        // code on one line.
                        list.add(DataForSendToPrinterTSC.text(start_x, start_y, fontStyle, 0, 2, 2, " " + company.getName() + "  " + code));
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String noteDate = simpleDateFormat.format(new Date());
                        int dateStartMargin = (888 - CommonUtil.calChineseNums(billPrintFormat.getBillDate()) * 24) / 2;
                        // Rows step down the label: y 10 for the title, 62 for the date, and 94
                        // for the top of the outer box.
                        start_y = start_y + 52;
                        // The printed date is today's date, formatted here, not the date stored
                        // with the bill.
                        list.add(DataForSendToPrinterTSC.text(64, start_y, fontStyle, 0, 1, 1, noteDate));

                        start_y = start_y + 32;
                        int box_right = 616;
                        int box_bottom = 334;
                        int box_thickness = 1;
                        // Outer frame from (24, 94) to (616, 334); the boxes below split it into
                        // cells.
                        mybox = DataForSendToPrinterTSC.box(start_x, start_y, box_right, box_bottom, box_thickness);
                        list.add(mybox);

                        //目的地
                        int margin = (354 - 24 * 2 * CommonUtil.calChineseNums(billPrintFormat.getEndCityName())) / 2;
                        // Centres the destination in the 354-dot right cell at double size, taking
                        // 48 dots per counted character. A count of 2 gives (354 − 96) / 2 = 129,
                        // so x is 365.
                        list.add(DataForSendToPrinterTSC.text(margin + 236, 118, fontStyle, 0, 2, 2, billPrintFormat.getEndCityName()));

                        //件数、包装和备注
                        String numAndPackageNameAndRemark = " " + (TextUtils.isEmpty(billPrintFormat.getBillQty()) ? "" : billPrintFormat.getBillQty() + "件") + " " + (TextUtils.isEmpty(billPrintFormat.getPackName()) ? "" : billPrintFormat.getPackName()) + " " + (TextUtils.isEmpty(billPrintFormat.getRemark()) ? "" : billPrintFormat.getRemark());
                        int numPackagePart = 177 - CommonUtil.calChineseNums(numAndPackageNameAndRemark) * 12;
                        // Piece count, package and remark on one small-font line at (260, 222); an
                        // empty part leaves only its separating space.
                        list.add(DataForSendToPrinterTSC.text(260, 222, fontStyle, 0, 1, 1, numAndPackageNameAndRemark));

                        //第1部分箱子：始发地
                        int box_middle = start_x + 236;
                        // box_middle is 24 + 236 = 260. The three left boxes share the top edge at
                        // 94 and end at 174, 254 and 334, so their overlapping edges draw three
                        // stacked cells.
                        mybox = DataForSendToPrinterTSC.box(start_x, start_y, box_middle, 174, box_thickness);
                        list.add(mybox);
                        // The start city's x is 118 − 24 × count + 28; a count of 2 gives 98.
                        list.add(DataForSendToPrinterTSC.text(118 - CommonUtil.calChineseNums(billPrintFormat.getStartCityName()) * 24 + 28, 106, fontStyle, 0, 2, 2, billPrintFormat.getStartCityName()));


                        //第2部分箱子：收货人
                        mybox = DataForSendToPrinterTSC.box(start_x, start_y, box_middle, 254, box_thickness);
                        list.add(mybox);
                        String receiverName = !TextUtils.isEmpty(billPrintFormat.getGotterName()) ? billPrintFormat.getGotterName() : "";
                        // Centres the receiver name in the 236-dot cell; a count of 3 gives (236 −
                        // 144) / 2 = 46, so x is 70.
                        margin = (236 - 24 * 2 * CommonUtil.calChineseNums(receiverName)) / 2;
                        list.add(DataForSendToPrinterTSC.text(start_x + margin, 182, fontStyle, 0, 2, 2, receiverName));


                        //第3部分箱子
                        mybox = DataForSendToPrinterTSC.box(start_x, start_y, box_middle, box_bottom, box_thickness);
                        list.add(mybox);

                        //提货方式
                        margin = 118 - CommonUtil.calChineseNums(billPrintFormat.getReceiveType()) * 24;
                        // The receive type's x is 24 + 118 − 24 × count; a count of 2 gives 94.
                        list.add(DataForSendToPrinterTSC.text(start_x + margin, 270, fontStyle, 0, 2, 2, billPrintFormat.getReceiveType()));


                        // Lower right cell, from y 254 to the bottom of the frame, holding the
                        // goods name.
                        list.add(DataForSendToPrinterTSC.box(start_x, 254, box_right, box_bottom, box_thickness));

                        //货物名称
                        margin = CommonUtil.calChineseNums(billPrintFormat.getGoodsName()) * 12 * 2;
                        String goodsName = billPrintFormat.getGoodsName();
                        // The goods name's x is 413 − 24 × count; a count of 2 gives 365.
                        list.add(DataForSendToPrinterTSC.text(413 - margin, 266, fontStyle, 0, 2, 2, goodsName));
                        // The origin address and phone print below the frame, at y 338 and 362.
                        list.add(DataForSendToPrinterTSC.text(start_x, 338, fontStyle, 0, 1, 1, detailAddress));
                        list.add(DataForSendToPrinterTSC.text(start_x, 362, fontStyle, 0, 1, 1, "电话:" + (TextUtils.isEmpty(startCity.getCityTypeTel()) ? "" : startCity.getCityTypeTel())));


                        // Prints mPrintNum copies, the number entered in the count dialog.
                        list.add(DataForSendToPrinterTSC.print(mPrintNum));
                        System.out.println("mzzzzzzzzzzz isXPinter end");
                        // On Sunmi devices, isXPPrinted records that the label part is done. The
                        // confirm sheet appears only if the Sunmi print has not run yet, and only
                        // when the dialog has been created. The data is built on the printer
                        // service's thread, so the sheet is shown on the UI thread.
                        if (MyApplication.isSunmi) {
                            isXPPrinted = true;
                            if (!isSunmiPrinted) {
                                if (confirmSheetDialog != null) {
                                    runOnUiThread(confirmSheetDialog::show);
                                }
                            }
                        }
                    } else if (isCut) {
                        // The 80 mm receipt. Each pair of fields shares a line, with the second
                        // one moved to a fixed absolute position, and each copy ends with a cut.
                        System.out.println("mzzzzzzzzzzz isCut");
                        // Double width and height are turned on for the company name only and
                        // turned off right after the two feeds.
                        list.add(DataForSendToPrinterPos80.selectOrCancelChineseCharDoubleWH(1));
                        list.add(strTobytes(company.getName()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.selectOrCancelChineseCharDoubleWH(0));
                        list.add(strTobytes("单号:" + code));
                        // This position command puts the second field of a pair in the right-hand
                        // column; the feed after it ends the line.
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("开单时间:" + billPrintFormat.getBillDate()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(strTobytes("始发地:" + billPrintFormat.getStartCityName()));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("目的地:" + billPrintFormat.getEndCityName()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(strTobytes("发货单位:" + (TextUtils.isEmpty(billPrintFormat.getSenderName()) ? "" : billPrintFormat.getSenderName())));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("电话:" + (TextUtils.isEmpty(billPrintFormat.getSenderPhone()) ? "" : billPrintFormat.getSenderPhone())));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(strTobytes("收货单位:" + (TextUtils.isEmpty(billPrintFormat.getGotterName()) ? "" : billPrintFormat.getGotterName())));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("电话:" + (TextUtils.isEmpty(billPrintFormat.getGotterPhone()) ? "" : billPrintFormat.getGotterPhone())));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(strTobytes("地址:" + detailAddress));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(strTobytes("货名:" + billPrintFormat.getGoodsName()));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("包装:" + (TextUtils.isEmpty(billPrintFormat.getPackName()) ? "" : billPrintFormat.getPackName())));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(strTobytes("件数:" + billPrintFormat.getBillQty()));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("体积:" + (TextUtils.isEmpty(billPrintFormat.getSumBulkM3()) ? "" : billPrintFormat.getSumBulkM3())));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());

                        list.add(strTobytes("重量:" + (TextUtils.isEmpty(billPrintFormat.getSumWeightKG()) ? "" : billPrintFormat.getSumWeightKG())));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("取货方式:" + billPrintFormat.getReceiveType()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(strTobytes("运输:" + (TextUtils.isEmpty(billPrintFormat.getTransmitTypeID()) ? "" : billPrintFormat.getTransmitTypeID())));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("回单:" + (TextUtils.isEmpty(billPrintFormat.getBackBill()) ? "" : billPrintFormat.getBackBill())));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(strTobytes("等通知放货:" + billPrintFormat.getIsWait()));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("车号:" + (TextUtils.isEmpty(billPrintFormat.getGetGoodsCarName()) ? "" : billPrintFormat.getGetGoodsCarName())));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());

                        list.add(strTobytes("代收款:" + (TextUtils.isEmpty(billPrintFormat.getFinaAgentReceive()) ? "" : billPrintFormat.getFinaAgentReceive())));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("付款方式:" + billPrintFormat.getPayMode()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(strTobytes("单价:" + (TextUtils.isEmpty(billPrintFormat.getPriceKGM3Qty()) ? "" : billPrintFormat.getPriceKGM3Qty())));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("运费:" + (TextUtils.isEmpty(billPrintFormat.getCarryMoney()) ? "" : billPrintFormat.getCarryMoney())));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());

                        list.add(strTobytes("保价:" + (TextUtils.isEmpty(billPrintFormat.getCustomerSafeMoney()) ? "" : billPrintFormat.getCustomerSafeMoney())));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("保险费:" + (TextUtils.isEmpty(billPrintFormat.getSafeIncome()) ? "" : billPrintFormat.getSafeIncome())));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(strTobytes("送货费:" + (TextUtils.isEmpty(billPrintFormat.getDeliverFee()) ? "" : billPrintFormat.getDeliverFee())));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("服务费:" + (TextUtils.isEmpty(billPrintFormat.getOtherGetFee()) ? "" : billPrintFormat.getOtherGetFee())));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());

                        list.add(strTobytes("备注:" + (TextUtils.isEmpty(billPrintFormat.getRemark()) ? "" : billPrintFormat.getRemark())));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());

                        // Kept in a variable because the copies below reuse the same maker line.
                        String userNameText = "制单员:" + jzUser.getUserName();
                        list.add(strTobytes(userNameText));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("合计:" + heji));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());

                        //  打印图片
                        String qrcodeUrl = MyApplication.getInstance().getQrcode();
                        // The QR block prints only when a URL is set and its image loads. The image is
                        // fetched during command building, scaled to 150 × 150, converted to black and
                        // white by threshold, and laid out on a 576-dot line.
                        Bitmap qrcode = TextUtils.isEmpty(qrcodeUrl) ? null : HttpUtil.getBitmap(qrcodeUrl);
                        if (qrcode != null) {
                            qrcode = Bitmap.createScaledBitmap(qrcode, 150, 150, true);
                            list.add(DataForSendToPrinterPos80.printRasterBmp(0, qrcode, BitmapToByteData.BmpType.Threshold, BitmapToByteData.AlignType.Left, 576));
                            list.add(strTobytes("微信扫码运单查询"));
                            list.add(DataForSendToPrinterPos80.printAndFeedLine());
                            list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        }
                        // The note is skipped when BillPrint is missing, when the note holds the
                        // literal text "null", or when it is empty.
                        if (billPrint!=null && !"null".equals(billPrint.getShipper_note())) {
                            if(!TextUtils.isEmpty(billPrint.getShipper_note())){
                                String shipper_note = billPrint.getShipper_note();
                                list.add(strTobytes("发货人注意事项："));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                list.add(strTobytes(shipper_note));
                                list.add(DataForSendToPrinterPos80.printAndFeedLine());
                            }
                        }
                        list.add(strTobytes("提货地址:" + billPrintFormat.getCityTypeAddress()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(strTobytes("电话:" + billPrintFormat.getCityTypeTel()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        // Eight feeds move the last line clear of the cutter before the cut.
                        list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(1));
                        //多张挂签,连续打印
                        if (billPrint!=null) {
                            // Adds bill_quantity minus one copies, each ending with its own cut; a
                            // value of 3 adds two. Copies carry an ID card line that the first
                            // receipt lacks, and they print no QR block or shipper note.
                            if(billPrint.getBill_quantity() > 1) {
                                for (int i = 0; i < billPrint.getBill_quantity() - 1; i++) {
                                    list.add(DataForSendToPrinterPos80.selectOrCancelChineseCharDoubleWH(1));
                                    list.add(strTobytes(company.getName()));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(DataForSendToPrinterPos80.selectOrCancelChineseCharDoubleWH(0));
                                    list.add(strTobytes("单号:" + code));
                                    list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("开单时间:" + billPrintFormat.getBillDate()));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(strTobytes("始发地:" + billPrintFormat.getStartCityName()));
                                    list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("目的地:" + billPrintFormat.getEndCityName()));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(strTobytes("发货单位:" + (TextUtils.isEmpty(billPrintFormat.getSenderName()) ? "" : billPrintFormat.getSenderName())));
                                    list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("电话:" + (TextUtils.isEmpty(billPrintFormat.getSenderPhone()) ? "" : billPrintFormat.getSenderPhone())));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(strTobytes("身份证:" + (TextUtils.isEmpty(billPrintFormat.getIdCard()) ? "" : billPrintFormat.getIdCard())));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(strTobytes("收货单位:" + (TextUtils.isEmpty(billPrintFormat.getGotterName()) ? "" : billPrintFormat.getGotterName())));
                                    list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("电话:" + (TextUtils.isEmpty(billPrintFormat.getGotterPhone()) ? "" : billPrintFormat.getGotterPhone())));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(strTobytes("地址:" + detailAddress));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(strTobytes("货名:" + billPrintFormat.getGoodsName()));
                                    list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("包装:" + (TextUtils.isEmpty(billPrintFormat.getPackName()) ? "" : billPrintFormat.getPackName())));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(strTobytes("件数:" + billPrintFormat.getBillQty()));
                                    list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("体积:" + (TextUtils.isEmpty(billPrintFormat.getSumBulkM3()) ? "" : billPrintFormat.getSumBulkM3())));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());

                                    list.add(strTobytes("重量:" + (TextUtils.isEmpty(billPrintFormat.getSumWeightKG()) ? "" : billPrintFormat.getSumWeightKG())));
                                    list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("取货方式:" + billPrintFormat.getReceiveType()));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(strTobytes("运输:" + (TextUtils.isEmpty(billPrintFormat.getTransmitTypeID()) ? "" : billPrintFormat.getTransmitTypeID())));
                                    list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("回单:" + (TextUtils.isEmpty(billPrintFormat.getBackBill()) ? "" : billPrintFormat.getBackBill())));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(strTobytes("等通知放货:" + billPrintFormat.getIsWait()));
                                    list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("车号:" + (TextUtils.isEmpty(billPrintFormat.getGetGoodsCarName()) ? "" : billPrintFormat.getGetGoodsCarName())));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());

                                    list.add(strTobytes("代收款:" + (TextUtils.isEmpty(billPrintFormat.getFinaAgentReceive()) ? "" : billPrintFormat.getFinaAgentReceive())));
                                    list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("付款方式:" + billPrintFormat.getPayMode()));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(strTobytes("单价:" + (TextUtils.isEmpty(billPrintFormat.getPriceKGM3Qty()) ? "" : billPrintFormat.getPriceKGM3Qty())));
                                    list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("运费:" + billPrintFormat.getCarryMoney()));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());

                                    list.add(strTobytes("保价:" + (TextUtils.isEmpty(billPrintFormat.getCustomerSafeMoney()) ? "" : billPrintFormat.getCustomerSafeMoney())));
                                    list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("保险费:" + (TextUtils.isEmpty(billPrintFormat.getSafeIncome()) ? "" : billPrintFormat.getSafeIncome())));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(strTobytes("送货费:" + (TextUtils.isEmpty(billPrintFormat.getDeliverFee()) ? "" : billPrintFormat.getDeliverFee())));
                                    list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("服务费:" + (TextUtils.isEmpty(billPrintFormat.getOtherGetFee()) ? "" : billPrintFormat.getOtherGetFee())));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());

                                    list.add(strTobytes("备注:" + (TextUtils.isEmpty(billPrintFormat.getRemark()) ? "" : billPrintFormat.getRemark())));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());

                                    list.add(strTobytes(userNameText));
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                                    list.add(DataForSendToPrinterPos80.printAndFeedLine());

                                    list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(1));
                                }
                            }
                        }
                        System.out.println("mzzzzzzzzzzz isCut end");
                    } else {
                        // The 58 mm receipt, the fallback when neither isXPinter nor isCut is set.
                        // It keeps the same field pairs and adds the ID card line, and no cut
                        // command is sent.
                        System.out.println("mzzzzzzzzzzz isCut else");
                        // Same doubled header as the 80 mm branch, using the 58 mm helpers.
                        list.add(DataForSendToPrinterPos58.selectOrCancelChineseCharDoubleWH(1));
                        list.add(strTobytes(company.getName()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(DataForSendToPrinterPos58.selectOrCancelChineseCharDoubleWH(0));
                        list.add(strTobytes("单号:" + code));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("开单时间:" + billPrintFormat.getBillDate()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("始发地:" + billPrintFormat.getStartCityName()));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("目的地:" + billPrintFormat.getEndCityName()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("发货单位:" + (TextUtils.isEmpty(billPrintFormat.getSenderName()) ? "" : billPrintFormat.getSenderName())));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("电话:" + (TextUtils.isEmpty(billPrintFormat.getSenderPhone()) ? "" : billPrintFormat.getSenderPhone())));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("身份证:" + (TextUtils.isEmpty(billPrintFormat.getIdCard()) ? "" : billPrintFormat.getIdCard())));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(strTobytes("收货单位:" + (TextUtils.isEmpty(billPrintFormat.getGotterName()) ? "" : billPrintFormat.getGotterName())));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("电话:" + (TextUtils.isEmpty(billPrintFormat.getGotterPhone()) ? "" : billPrintFormat.getGotterPhone())));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("地址:" + detailAddress));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("货名:" + billPrintFormat.getGoodsName()));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("包装:" + (TextUtils.isEmpty(billPrintFormat.getPackName()) ? "" : billPrintFormat.getPackName())));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("件数:" + billPrintFormat.getBillQty()));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("体积:" + (TextUtils.isEmpty(billPrintFormat.getSumBulkM3()) ? "" : billPrintFormat.getSumBulkM3())));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("重量:" + (TextUtils.isEmpty(billPrintFormat.getSumWeightKG()) ? "" : billPrintFormat.getSumWeightKG())));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("取货方式:" + billPrintFormat.getReceiveType()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("运输:" + (TextUtils.isEmpty(billPrintFormat.getTransmitTypeID()) ? "" : billPrintFormat.getTransmitTypeID())));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("回单:" + (TextUtils.isEmpty(billPrintFormat.getBackBill()) ? "" : billPrintFormat.getBackBill())));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("等通知放货:" + billPrintFormat.getIsWait()));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("车号:" + (TextUtils.isEmpty(billPrintFormat.getGetGoodsCarName()) ? "" : billPrintFormat.getGetGoodsCarName())));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("代收款:" + (TextUtils.isEmpty(billPrintFormat.getFinaAgentReceive()) ? "" : billPrintFormat.getFinaAgentReceive())));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("付款方式:" + billPrintFormat.getPayMode()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("单价:" + (TextUtils.isEmpty(billPrintFormat.getPriceKGM3Qty()) ? "" : billPrintFormat.getPriceKGM3Qty())));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("运费:" + billPrintFormat.getCarryMoney()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("保价:" + (TextUtils.isEmpty(billPrintFormat.getCustomerSafeMoney()) ? "" : billPrintFormat.getCustomerSafeMoney())));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("保险费:" + (TextUtils.isEmpty(billPrintFormat.getSafeIncome()) ? "" : billPrintFormat.getSafeIncome())));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("送货费:" + (TextUtils.isEmpty(billPrintFormat.getDeliverFee()) ? "" : billPrintFormat.getDeliverFee())));
                        list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("服务费:" + (TextUtils.isEmpty(billPrintFormat.getOtherGetFee()) ? "" : billPrintFormat.getOtherGetFee())));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("备注:" + (TextUtils.isEmpty(billPrintFormat.getRemark()) ? "" : billPrintFormat.getRemark())));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("制单员:" + jzUser.getUserName()));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        list.add(strTobytes("合计:" + heji));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("DENSITY 0"));


                        //  打印图片
                        String qrcodeUrl = MyApplication.getInstance().getQrcode();
                        // The same fetch and scaling as the 80 mm branch, but the image is
                        // centred.
                        Bitmap qrcode = TextUtils.isEmpty(qrcodeUrl) ? null : HttpUtil.getBitmap(qrcodeUrl);
                        if (qrcode != null) {
                            qrcode = Bitmap.createScaledBitmap(qrcode, 150, 150, true);
                            list.add(DataForSendToPrinterPos58.printRasterBmp(0, qrcode, BitmapToByteData.BmpType.Threshold, BitmapToByteData.AlignType.Center, 576));
                            list.add(strTobytes("微信扫码运单查询"));
                            list.add(DataForSendToPrinterPos58.printAndFeedLine());
                            list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        }
                        // Same three conditions as the 80 mm branch for leaving out the note.
                        if (billPrint!=null && !"null".equals(billPrint.getShipper_note())) {
                            if(!TextUtils.isEmpty(billPrint.getShipper_note())){
                                String shipper_note = billPrint.getShipper_note();
                                list.add(strTobytes("发货人注意事项："));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                list.add(strTobytes(shipper_note));
                                list.add(DataForSendToPrinterPos58.printAndFeedLine());
                            }
                        }

                        list.add(strTobytes("提货地址:" + billPrintFormat.getCityTypeAddress()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(strTobytes("电话:" + billPrintFormat.getCityTypeTel()));
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());

                        //多张挂签,连续打印
                        if (billPrint!=null) {
                            // Extra copies follow each other with only line feeds between them,
                            // since this layout sends no cut.
                            if(billPrint.getBill_quantity() > 1) {
                                for (int i = 0; i < billPrint.getBill_quantity() - 1; i++) {
                                    list.add(DataForSendToPrinterPos58.selectOrCancelChineseCharDoubleWH(1));
                                    list.add(strTobytes(company.getName()));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(DataForSendToPrinterPos58.selectOrCancelChineseCharDoubleWH(0));
                                    list.add(strTobytes("单号:" + code));
                                    list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("开单时间:" + billPrintFormat.getBillDate()));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(strTobytes("始发地:" + billPrintFormat.getStartCityName()));
                                    list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("目的地:" + billPrintFormat.getEndCityName()));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(strTobytes("发货单位:" + (TextUtils.isEmpty(billPrintFormat.getSenderName()) ? "" : billPrintFormat.getSenderName())));
                                    list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("电话:" + (TextUtils.isEmpty(billPrintFormat.getSenderPhone()) ? "" : billPrintFormat.getSenderPhone())));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(strTobytes("收货单位:" + (TextUtils.isEmpty(billPrintFormat.getGotterName()) ? "" : billPrintFormat.getGotterName())));
                                    list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("电话:" + (TextUtils.isEmpty(billPrintFormat.getGotterPhone()) ? "" : billPrintFormat.getGotterPhone())));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(strTobytes("地址:" + detailAddress));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(strTobytes("货名:" + billPrintFormat.getGoodsName()));
                                    list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("包装:" + (TextUtils.isEmpty(billPrintFormat.getPackName()) ? "" : billPrintFormat.getPackName())));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(strTobytes("件数:" + billPrintFormat.getBillQty()));
                                    list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("体积:" + (TextUtils.isEmpty(billPrintFormat.getSumBulkM3()) ? "" : billPrintFormat.getSumBulkM3())));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(strTobytes("重量:" + (TextUtils.isEmpty(billPrintFormat.getSumWeightKG()) ? "" : billPrintFormat.getSumWeightKG())));
                                    list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("取货方式:" + billPrintFormat.getReceiveType()));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(strTobytes("运输:" + (TextUtils.isEmpty(billPrintFormat.getTransmitTypeID()) ? "" : billPrintFormat.getTransmitTypeID())));
                                    list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("回单:" + (TextUtils.isEmpty(billPrintFormat.getBackBill()) ? "" : billPrintFormat.getBackBill())));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(strTobytes("等通知放货:" + billPrintFormat.getIsWait()));
                                    list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("车号:" + (TextUtils.isEmpty(billPrintFormat.getGetGoodsCarName()) ? "" : billPrintFormat.getGetGoodsCarName())));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(strTobytes("代收款:" + (TextUtils.isEmpty(billPrintFormat.getFinaAgentReceive()) ? "" : billPrintFormat.getFinaAgentReceive())));
                                    list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("付款方式:" + billPrintFormat.getPayMode()));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(strTobytes("单价:" + (TextUtils.isEmpty(billPrintFormat.getPriceKGM3Qty()) ? "" : billPrintFormat.getPriceKGM3Qty())));
                                    list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("运费:" + billPrintFormat.getCarryMoney()));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(strTobytes("保价:" + (TextUtils.isEmpty(billPrintFormat.getCustomerSafeMoney()) ? "" : billPrintFormat.getCustomerSafeMoney())));
                                    list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("保险费:" + (TextUtils.isEmpty(billPrintFormat.getSafeIncome()) ? "" : billPrintFormat.getSafeIncome())));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(strTobytes("送货费:" + (TextUtils.isEmpty(billPrintFormat.getDeliverFee()) ? "" : billPrintFormat.getDeliverFee())));
                                    list.add(DataForSendToPrinterPos58.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("服务费:" + (TextUtils.isEmpty(billPrintFormat.getOtherGetFee()) ? "" : billPrintFormat.getOtherGetFee())));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(strTobytes("备注:" + (TextUtils.isEmpty(billPrintFormat.getRemark()) ? "" : billPrintFormat.getRemark())));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(strTobytes("制单员:" + jzUser.getUserName()));
                                    list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                                    list.add(strTobytes("合计:" + heji));
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());

                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                    list.add(DataForSendToPrinterPos58.printAndFeedLine());
                                }
                            }
                        }
                        System.out.println("mzzzzzzzzzzz isCut else end");

                    }
                    System.out.println("mzzzzzzzzzzz end end end");
                    // An empty list is never returned; every branch adds at least its header
                    // commands.
                    return list;
                }
            });
        }
    }

    /**
     * Builds a four-command TSC sample: a 50 × 100 mm size, a buffer clear, one double-size text
     * at (10, 10) and a print of one copy.
     */
    private ArrayList<byte[]> getTest() {
        ArrayList<byte[]> bytes = new ArrayList<>();
        //标准的标签纸尺寸
        byte[] data = DataForSendToPrinterTSC.sizeBymm(50d, 100d);
        //清缓冲
        byte[] data1 = DataForSendToPrinterTSC.cls();
        byte[] data2 = DataForSendToPrinterTSC.text(10, 10, "TSS24.BF2", 0, 2, 2, "傻逼");
        byte[] data3 = DataForSendToPrinterTSC.print(1);
        bytes.add(data);
        bytes.add(data1);
        bytes.add(data2);
        bytes.add(data3);
        return bytes;
    }

    //打印物流运单
    private void printLogisticBill() {

        // Builds the 80 × 200 mm TSC bill from the live form fields and from startCity, endCity,
        // payModel and receiveType, not from billPrintFormat. Those must all be set when the list
        // is built, since they are dereferenced directly.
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
                    String fontStyle = "TSS24.BF2";
                    List<byte[]> list = new ArrayList<>();
                    DataForSendToPrinterTSC.setCharsetName("gbk");
                    // 640 dots is 80 mm at 8 dots per millimetre. Left text starts at x 12 and
                    // right text at x 322, and the two column boxes meet at 320.
                    int w = 640;
                    int titleY = 10;
                    int x = w / 2;
                    int col1 = 12;
                    int col2 = w / 2 + 2;
                    int col3 = 10;
                    int col4 = w / 2;
                    //标准的标签纸尺寸
                    byte[] data = DataForSendToPrinterTSC.sizeBymm(80d, 200d);
                    //高度，间隙
                    list.add(data);
                    // A gap of 0 mm treats the media as continuous.
                    list.add(DataForSendToPrinterTSC.gapBymm(0, 0));
                    //清缓冲
                    list.add(DataForSendToPrinterTSC.cls());
                    //发送信息打印
                    Date curDate = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Company company = MyApplication.getInstance().getCompany();
                    BillPrint billPrint = MyApplication.getInstance().getBillPrint();
                    //取公司名称打印，动态算出居中x位置
                    int companyX = (w - 20) - CommonUtil.calChineseNums(company.getName()) * 48;
                    // Centres the double-size company name. A count of 4 gives 620 − 192 = 428,
                    // half of that is 214, and x is 224.
                    list.add(DataForSendToPrinterTSC.text(col3 + companyX / 2, titleY, fontStyle, 0, 2, 2, company.getName()));
                    // Each row is 44 dots tall, with text 10 dots below the row's top edge.
                    titleY += 58;
                    int rowSpacing = 44;
                    list.add(DataForSendToPrinterTSC.box(col3, titleY, x, titleY + rowSpacing, 1));
                    list.add(DataForSendToPrinterTSC.box(col4, titleY, w - col3, titleY + rowSpacing, 1));
                    // The time printed is the current time, taken when the list is built.
                    list.add(DataForSendToPrinterTSC.text(col2, titleY + 10, fontStyle, 0, 1, 1, "开单时间:" + df.format(curDate)));
                    //行间距
                    titleY += rowSpacing;
                    list.add(DataForSendToPrinterTSC.box(col3, titleY, x, titleY + rowSpacing, 1));
                    list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, "始发地:" + startCity.getCityName()));
                    list.add(DataForSendToPrinterTSC.box(col4, titleY, w - col3, titleY + rowSpacing, 1));
                    list.add(DataForSendToPrinterTSC.text(col2, titleY + 10, fontStyle, 0, 1, 1, "目的地:" + endCity.getCityName()));
                    //行间距
                    titleY += rowSpacing;
                    list.add(DataForSendToPrinterTSC.box(col3, titleY, x, titleY + rowSpacing, 1));
                    list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, "发货单位:" + senderNameEdt.getText().toString()));
                    list.add(DataForSendToPrinterTSC.box(col4, titleY, w - col3, titleY + rowSpacing, 1));
                    list.add(DataForSendToPrinterTSC.text(col2, titleY + 10, fontStyle, 0, 1, 1, "电话:" + senderPhoneEdt.getText().toString()));
                    //行间距
                    titleY += rowSpacing;
                    list.add(DataForSendToPrinterTSC.box(col3, titleY, x, titleY + rowSpacing, 1));
                    list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, "收货单位:" + gotterNameEdt.getText().toString()));
                    list.add(DataForSendToPrinterTSC.box(col4, titleY, w - col3, titleY + rowSpacing, 1));
                    list.add(DataForSendToPrinterTSC.text(col2, titleY + 10, fontStyle, 0, 1, 1, "电话:" + gotterPhoneEdt.getText().toString()));
                    //行间距
                    titleY += rowSpacing;
                    list.add(DataForSendToPrinterTSC.box(col3, titleY, w - col3, titleY + rowSpacing, 1));
                    list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, "地址:" + (!TextUtils.isEmpty(gotterAddrEdt.getText()) ? gotterAddrEdt.getText().toString() : "")));
                    //行间距
                    titleY += rowSpacing;
                    // A single box spans five rows for the goods, count, volume, weight, receive
                    // type, return slip, wait flag and vehicle lines.
                    list.add(DataForSendToPrinterTSC.box(col3, titleY, w - col3, titleY + rowSpacing * 5, 1));
                    list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, "货名:" + goodsNameEdt.getText().toString()));
                    list.add(DataForSendToPrinterTSC.text(col2, titleY + 10, fontStyle, 0, 1, 1, "包装:" + packNameEdt.getText().toString()));
                    //行间距
                    titleY += rowSpacing;
                    list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, "件数:" + billQtyEdt.getText().toString()));
                    list.add(DataForSendToPrinterTSC.text(col2, titleY + 10, fontStyle, 0, 1, 1, "体积:" + (!TextUtils.isEmpty(sumBulkM3Edt.getText()) ? sumBulkM3Edt.getText().toString() : "")));
                    titleY += rowSpacing;
                    list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, "重量:" + (!TextUtils.isEmpty(sumWeightKGEdt.getText()) ? sumWeightKGEdt.getText().toString() : "")));
                    list.add(DataForSendToPrinterTSC.text(col2, titleY + 10, fontStyle, 0, 1, 1, "取货方式:" + receiveType.getReceiveTypeDP()));
                    //行间距
                    titleY += rowSpacing;
                    list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, "回单:" + (!TextUtils.isEmpty(backBillNOEdt.getText()) ? backBillNOEdt.getText().toString() : "")));
                    list.add(DataForSendToPrinterTSC.text(col2, titleY + 10, fontStyle, 0, 1, 1, "等通知放货:" + (isWaitToggle.isChecked() ? "是" : "否")));
                    //行间距
                    titleY += rowSpacing;
                    list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, "车号:" + (!TextUtils.isEmpty(getGoodsCarNameEdt.getText()) ? getGoodsCarNameEdt.getText().toString() : "")));
                    //行间距
                    titleY += rowSpacing;
                    list.add(DataForSendToPrinterTSC.box(col3, titleY, x, titleY + rowSpacing, 1));
                    list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, "付款方式:" + payModel.getPayModeDP()));
                    list.add(DataForSendToPrinterTSC.box(col4, titleY, w - col3, titleY + rowSpacing, 1));
                    list.add(DataForSendToPrinterTSC.text(col2, titleY + 10, fontStyle, 0, 1, 1, "运费:" + carryMoneyEdt.getText().toString()));
                    //行间距
                    titleY += rowSpacing;
                    list.add(DataForSendToPrinterTSC.box(col3, titleY, x, titleY + rowSpacing, 1));
                    list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, "保价:" + (!TextUtils.isEmpty(customerSafeMoneyEdt.getText()) ? customerSafeMoneyEdt.getText().toString() : "")));
                    list.add(DataForSendToPrinterTSC.box(col4, titleY, w - col3, titleY + rowSpacing, 1));
                    list.add(DataForSendToPrinterTSC.text(col2, titleY + 10, fontStyle, 0, 1, 1, "保险费:" + (!TextUtils.isEmpty(safeIncomeEdt.getText()) ? safeIncomeEdt.getText().toString() : "")));
                    //行间距
                    titleY += rowSpacing;
                    list.add(DataForSendToPrinterTSC.box(col3, titleY, x, titleY + rowSpacing, 1));
                    list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, "送货费:" + (!TextUtils.isEmpty(deliverFeeEdt.getText()) ? deliverFeeEdt.getText().toString() : "")));
                    list.add(DataForSendToPrinterTSC.box(col4, titleY, w - col3, titleY + rowSpacing, 1));
                    list.add(DataForSendToPrinterTSC.text(col2, titleY + 10, fontStyle, 0, 1, 1, "服务费:" + (!TextUtils.isEmpty(otherGetFeeEdt.getText()) ? otherGetFeeEdt.getText().toString() : "")));
                    //行间距
                    titleY += rowSpacing;
                    list.add(DataForSendToPrinterTSC.box(col3, titleY, w - col3, titleY + rowSpacing, 1));
                    list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, "备注:" + (!TextUtils.isEmpty(remarkEdt.getText()) ? remarkEdt.getText().toString() : "")));
                    //行间距
                    titleY += rowSpacing;
                    // Top of the QR cell. It stays at this row when there is no shipper note and
                    // moves below the note when there is one.
                    int lastTitleY = titleY;//二维码框的y坐标

                    if (billPrint != null && !"null".equals(billPrint.getShipper_note()) && !TextUtils.isEmpty(billPrint.getShipper_note())) {
                        String text = billPrint.getShipper_note();
                        String result[] = CommonUtil.splitStrToArray(text, 50);
                        //行间距
                        list.add(DataForSendToPrinterTSC.box(col3, titleY, w - col3, titleY + (result.length + 1) * rowSpacing, 1));
                        list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, "发货人注意事项："));
                        titleY += rowSpacing;
                        for (String item : result) {
                            list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, item));
                            titleY += rowSpacing;
                        }
                        lastTitleY = titleY;
                    }
                    // The destination's pickup address is split into pieces with length 24 before
                    // printing.
                    String orderText[] = CommonUtil.splitStrToArray(endCity.getCityTypeaddress(), 24);
                    // The pickup cell is 222 dots tall no matter how many pieces the address
                    // produces.
                    list.add(DataForSendToPrinterTSC.box(col3, titleY, x, titleY + 222, 1));
                    //制单员所在行的y坐标
                    int bottomY = titleY + 222;
                    list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, "提货地址:"));
                    titleY += rowSpacing;
                    for (String item : orderText) {
                        list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, item));
                        titleY += rowSpacing;
                    }
                    list.add(DataForSendToPrinterTSC.text(col1, titleY + 10, fontStyle, 0, 1, 1, "电话:" + endCity.getCityTypeTel()));
                    String qrCode = MyApplication.getInstance().getQrcode();
                    Bitmap qrcodeBitmap = TextUtils.isEmpty(qrCode) ? null : HttpUtil.getBitmap(qrCode);
                    if (qrcodeBitmap != null) {
                        //缩放为150x150
                        qrcodeBitmap = Bitmap.createScaledBitmap(qrcodeBitmap, 150, 150, true);
                        // The QR cell in the right half starts at lastTitleY, the same top as the
                        // pickup cell, and is the same 222 dots tall.
                        list.add(DataForSendToPrinterTSC.box(col4, lastTitleY, w - col3, lastTitleY + 222, 1));
                        //二维码图片
                        list.add(DataForSendToPrinterTSC.bitmap(393, lastTitleY + 20, 0,
                                qrcodeBitmap, BitmapToByteData.BmpType.Threshold));
                        list.add(DataForSendToPrinterTSC.text(369, lastTitleY + 178, fontStyle, 0, 1, 1, "微信扫码运单查询"));
                    }
                    String makerText = "制单员:" + jzUser.getUserName();
                    //动态配置x位置
                    int x2 = CommonUtil.calChineseNums(makerText) * 24 + 100;
                    // Right-aligns the maker line: a count of 5 gives 5 × 24 + 100 = 220, so x is
                    // 640 − 10 − 220 = 410, just below the pickup cell.
                    list.add(DataForSendToPrinterTSC.text(w - col3 - x2, bottomY + 10, fontStyle, 0, 1, 1, makerText));
                    list.add(DataForSendToPrinterTSC.print(1));
                    return list;
                }
            });
        }
        // Extra copies use printLogisticBill2, which sends its own 80 × 100 mm list with no QR
        // code and no shipper note; a bill_quantity of 3 sends two.
        BillPrint billPrint = MyApplication.getInstance().getBillPrint();
        if (billPrint != null && billPrint.getBill_quantity() > 1) {
            for (int i = 0; i < billPrint.getBill_quantity() - 1; i++) {
                printLogisticBill2();
            }
        }
    }

    /**
     * 按 TSC 指令打印物流托运单（80mm x 100mm）
     **/
    private void printLogisticBill2() {
        // An 80 × 100 mm TSC bill filled from billPrintFormat. The rows are 44 dots tall, with
        // text 10 dots below each row's top; only one copy is printed per call.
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
                    List<byte[]> list = new ArrayList<>();
                    DataForSendToPrinterTSC.setCharsetName("gbk");
                    byte[] sizeX = DataForSendToPrinterTSC.sizeBymm(80.0d, 100.0d);
                    //打印纸宽度
                    int wx = 640;
                    //左边留多少距离再从左边开始画
                    int leave_x7 = 10;
                    //右边留多少距离再从右边开始画
                    int right_x7 = 10;

                    // With 640 dots and 10-dot margins, middle_x = 10 + 620 / 2 = 320.
                    int middle_x = leave_x7 + ((wx - leave_x7) - right_x7) / 2;

                    // Table width 620, so each half is 310. The right column's box starts at 320,
                    // and its text starts at 322.
                    int big_box_width = wx - leave_x7 - right_x7;//表格宽度
                    int small_box_width = big_box_width / 2;//表格中间竖线的偏移
                    int y16 = 10;//文字和框的起始y坐标

                    int text_x17 = leave_x7 + 2;//左边文字x坐标
                    int text_x18 = leave_x7 + small_box_width + 2;//右边文字x坐标

                    int huilog_left_x10 = leave_x7;//左框，左上角x
                    int huilog_left_x11 = leave_x7 + small_box_width;//右框，左上角x

                    int huilog_right_x10 = leave_x7 + small_box_width;//左框，右下角x
                    int huilog_right_x11 = leave_x7 + small_box_width * 2;//右框，右下角x

                    byte[] p0 = DataForSendToPrinterTSC.gapBymm(0, 0);
                    byte[] p1 = DataForSendToPrinterTSC.cls();

                    String fm1 = "TSS24.BF2";//字体
                    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    list.add(sizeX);
                    list.add(p0);
                    list.add(p1);



                    Company company = MyApplication.getInstance().getCompany();
                    //居中拿到第一个字符的x位置，根据汉字个数从中算出第一个汉字的开始x位置
                    int text_x3 = middle_x - (CommonUtil.calChineseNums(company.getName()) * 24);
                    // Centres the double-size name on x 320; a count of 4 gives 320 − 96 = 224.
                    p1 = DataForSendToPrinterTSC.text(text_x3, y16, fm1, 0, 2, 2, company.getName());
                    list.add(p1);


                    //绘制左右两个框
                    y16 += 24 + 34;
                    // y16 is now 10 + 58 = 68. The left box of this first row stays empty, and
                    // only the billing date goes on the right.
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x10, y16, huilog_right_x10, y16 + 44, 1);
                    list.add(p1);
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x11, y16, huilog_right_x11, y16 + 44, 1);
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x18, y16 + 10, fm1, 0, 1, 1, "开单时间:" + billPrintFormat.getBillDate());
                    list.add(p1);

                    y16 += 44;
                    //绘制左右两个框
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x10, y16, huilog_right_x10, y16 + 44, 1);
                    list.add(p1);
                    p1 = DataForSendToPrinterTSC.text(text_x17, y16 + 10, fm1, 0, 1, 1, "始发地:" + billPrintFormat.getStartCityName());
                    list.add(p1);
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x11, y16, huilog_right_x11, y16 + 44, 1);
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x18, y16 + 10, fm1, 0, 1, 1, "目的地:" + billPrintFormat.getEndCityName());
                    list.add(p1);

                    y16 += 44;
                    //绘制左右两个框
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x10, y16, huilog_right_x10, y16 + 44, 1);
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x17, y16 + 10, fm1, 0, 1, 1, "发货单位:" +
                            (!TextUtils.isEmpty(billPrintFormat.getSenderName()) ? billPrintFormat.getSenderName() : ""));
                    list.add(p1);
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x11, y16, huilog_right_x11, y16 + 44, 1);
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x18, y16 + 10, fm1, 0, 1, 1, "电话:" +
                            (!TextUtils.isEmpty(billPrintFormat.getSenderPhone()) ? billPrintFormat.getSenderPhone() : ""));
                    list.add(p1);

                    y16 += 44;
                    //绘制左右两个框
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x10, y16, huilog_right_x10, y16 + 44, 1);
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x17, y16 + 10, fm1, 0, 1, 1, "收货单位:" +
                            (!TextUtils.isEmpty(billPrintFormat.getGotterName()) ? billPrintFormat.getGotterName() : ""));
                    list.add(p1);
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x11, y16, huilog_right_x11, y16 + 44, 1);
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x18, y16 + 10, fm1, 0, 1, 1, "电话:" +
                            (!TextUtils.isEmpty(billPrintFormat.getGotterPhone()) ? billPrintFormat.getGotterPhone() : ""));
                    list.add(p1);

                    y16 += 44;
                    // The address row spans both halves, from x 10 to x 630.
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x10, y16, huilog_right_x11, y16 + 44, 1);
                    list.add(p1);
                    p1 = DataForSendToPrinterTSC.text(text_x17, y16 + 10, fm1, 0, 1, 1, "地址:" +
                            (!TextUtils.isEmpty(billPrintFormat.getGotterAddr()) ? billPrintFormat.getGotterAddr() : ""));
                    list.add(p1);

                    y16 += 44;
                    // One box 220 dots tall (five rows) holds the goods block; the texts inside
                    // are placed at 44-dot offsets from its top.
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x10, y16, huilog_right_x11, y16 + 44 * 5, 1);
                    list.add(p1);
                    p1 = DataForSendToPrinterTSC.text(text_x17, y16 + 10, fm1, 0, 1, 1, "货名:" + billPrintFormat.getGoodsName());
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x18, y16 + 10, fm1, 0, 1, 1, "包装:" +
                            (!TextUtils.isEmpty(billPrintFormat.getPackName()) ? billPrintFormat.getPackName() : ""));
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x17, y16 + 44 * 1 + 10, fm1, 0, 1, 1, "件数:" +
                            billPrintFormat.getBillQty());
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x18, y16 + 44 * 1 + 10, fm1, 0, 1, 1, "体积:" +
                            (!TextUtils.isEmpty(billPrintFormat.getSumBulkM3()) ? billPrintFormat.getSumBulkM3() : ""));
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x17, y16 + 44 * 2 + 10, fm1, 0, 1, 1, "重量:" +
                            (!TextUtils.isEmpty(billPrintFormat.getSumWeightKG()) ? billPrintFormat.getSumWeightKG() : ""));
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x18, y16 + 44 * 2 + 10, fm1, 0, 1, 1, "取货方式:" + billPrintFormat.getReceiveType());
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x17, y16 + 44 * 3 + 10, fm1, 0, 1, 1, "回单:" +
                            (!TextUtils.isEmpty(billPrintFormat.getBackBill()) ? billPrintFormat.getBackBill() : ""));
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x18, y16 + 44 * 3 + 10, fm1, 0, 1, 1, "等通知放货:" + billPrintFormat.getIsWait());
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x17, y16 + 44 * 4 + 10, fm1, 0, 1, 1, "车号:" +
                            (!TextUtils.isEmpty(billPrintFormat.getGetGoodsCarName()) ? billPrintFormat.getGetGoodsCarName() : ""));
                    list.add(p1);

                    // Moves past the five goods rows to the fee rows.
                    y16 += 44 * 5;
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x10, y16, huilog_right_x10, y16 + 44, 1);
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x17, y16 + 10, fm1, 0, 1, 1, "付款方式:" + billPrintFormat.getPayMode());
                    list.add(p1);
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x11, y16, huilog_right_x11, y16 + 44, 1);
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x18, y16 + 10, fm1, 0, 1, 1, "运费:" +
                            (!TextUtils.isEmpty(billPrintFormat.getCarryMoney()) ? billPrintFormat.getCarryMoney() : ""));
                    list.add(p1);

                    y16 += 44;
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x10, y16, huilog_right_x10, y16 + 44, 1);
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x17, y16 + 10, fm1, 0, 1, 1, "保价:" +
                            (!TextUtils.isEmpty(billPrintFormat.getCustomerSafeMoney()) ? billPrintFormat.getCustomerSafeMoney() : ""));
                    list.add(p1);
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x11, y16, huilog_right_x11, y16 + 44, 1);
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x18, y16 + 10, fm1, 0, 1, 1, "保险费:" +
                            (!TextUtils.isEmpty(billPrintFormat.getSafeIncome()) ? billPrintFormat.getSafeIncome() : ""));
                    list.add(p1);

                    y16 += 44;
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x10, y16, huilog_right_x10, y16 + 44, 1);
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x17, y16 + 10, fm1, 0, 1, 1, "送货费:" +
                            (!TextUtils.isEmpty(billPrintFormat.getDeliverFee()) ? billPrintFormat.getDeliverFee() : ""));
                    list.add(p1);
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x11, y16, huilog_right_x11, y16 + 44, 1);
                    list.add(p1);

                    p1 = DataForSendToPrinterTSC.text(text_x18, y16 + 10, fm1, 0, 1, 1, "服务费:" +
                            (!TextUtils.isEmpty(billPrintFormat.getOtherGetFee()) ? billPrintFormat.getOtherGetFee() : ""));
                    list.add(p1);

                    y16 += 44;
                    //绘制整行的框
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x10, y16, huilog_right_x11, y16 + 44, 1);
                    list.add(p1);
                    p1 = DataForSendToPrinterTSC.text(text_x17, y16 + 10, fm1, 0, 1, 1, "备注:" +
                            (!TextUtils.isEmpty(billPrintFormat.getRemark()) ? billPrintFormat.getRemark() : ""));
                    list.add(p1);

                    y16 += 44;


                    //制单员靠右打印，根据汉字个数算出第一个汉字的开始x位置
                    String billPersonStr = "制单员:" + jzUser.getUserName();
                    // The maker line is right-aligned like printLogisticBill's. A count of 5 gives
                    // 220, so x is 410.
                    int startx4 = (100 + (CommonUtil.calChineseNums(billPersonStr) * 24));


                    p1 = DataForSendToPrinterTSC.text(wx - right_x7 - startx4, y16 + 10, fm1, 0, 1, 1, billPersonStr);
                    list.add(p1);


                    byte[] py1 = DataForSendToPrinterTSC.print(1);
                    list.add(py1);
                    return list;
                }

            });
        }
    }

    //标签纸打印
    private void printLabelPaper(){
        // A 100 × 200 mm TSC bill built from the live form fields and the selected city, payment
        // and receive objects, so these must be set when the list is built.
        if (isConnect) {
            binder.writeDataByYouself(
                    new UiExecute() {
                        @Override
                        public void onsucess() {

                        }

                        @Override
                        public void onfailed() {
                            showErrorToast("发送失败");
                        }
                    },
                    new ProcessData() {

                        @Override
                        public List<byte[]> processDataBeforeSend() {
                            ArrayList<byte[]> list = new ArrayList<byte[]>();
                            //初始化一个容器盛放数据
                            DataForSendToPrinterTSC.setCharsetName("gbk");// 设置字符集
                            // 100 × 200 mm is 800 × 1600 dots at the 8 dots per millimetre used
                            // below.
                            int labelWidth = 100, labelHeight = 200;//标签纸的宽高,单位mm
                            //设置标签纸的长宽
                            byte[] data0 = DataForSendToPrinterTSC.sizeBymm(labelWidth, labelHeight);
                            int bothSpaceDotX = 10;
                            int listHeightDotY = 44, labelWidthDot = labelWidth*8,
                                    labelHeightDot = labelHeight*8;

                            int totalDotX = labelWidthDot; //画框和画线的整体的X范围
                            // With 10-dot margins, the table spans x 10 to 790, the column boxes
                            // meet at 400, and right text starts at 402.
                            int bigBoxDotX = totalDotX - bothSpaceDotX * 2;
                            int bigCenterX = bigBoxDotX / 2;
                            int leftTextStartDotX = bothSpaceDotX + 2;
                            int rightTextStartDotX = 400 + 2;
                            int leftBoxStartDotX = bothSpaceDotX;
                            int leftBoxEndDotX = totalDotX/2;
                            int rightBoxStartDotX = leftBoxEndDotX;
                            int rightBoxEndDotX = totalDotX - bothSpaceDotX;

                            byte[] gap = DataForSendToPrinterTSC.gapBymm(0, 0);
                            list.add(data0);
                            list.add(gap);
                            list.add(DataForSendToPrinterTSC.cls());// 清除打印缓冲区

                            String fontName = "TSS24.BF2";
                            Date now = new Date();
                            SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            //BF2字体 放大两倍后每字48*48
                            Company company = MyApplication.getInstance().getCompany();
                            int companyNameWidth = CommonUtil.calChineseNums(company.getName()) * 48;
                            int companyTextUsableWidth = labelWidthDot - bothSpaceDotX*2;
                            // Centres the double-size name in the 780 usable dots: a count of 4
                            // gives (780 − 192) / 2 = 294, so x is 304.
                            int startX = (companyTextUsableWidth - companyNameWidth) / 2;
                            int startY = 10;
                            list.add(DataForSendToPrinterTSC.text(startX+bothSpaceDotX, startY, fontName,
                                    0, 2, 2, company.getName()));
                            startY += 58;
                            list.add(DataForSendToPrinterTSC.box(leftBoxStartDotX, startY,
                                    leftBoxEndDotX, startY + listHeightDotY, 1));
                            list.add(DataForSendToPrinterTSC.box(rightBoxStartDotX, startY,
                                    rightBoxEndDotX, startY + listHeightDotY, 1));
                            // The printed time is the current time, not the bill's stored date.
                            list.add(DataForSendToPrinterTSC.text(rightTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "开单时间:"+dateFormat.format(now)));
                            startY = startY + listHeightDotY ;
                            list.add(DataForSendToPrinterTSC.box(leftBoxStartDotX, startY,
                                    leftBoxEndDotX, startY + listHeightDotY, 1));
                            list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "始发地:"+startCity.getCityName()));
                            list.add(DataForSendToPrinterTSC.box(rightBoxStartDotX, startY,
                                    rightBoxEndDotX, startY + listHeightDotY, 1));
                            list.add(DataForSendToPrinterTSC.text(rightTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "目的地:"+endCity.getCityName()));
                            startY = startY + listHeightDotY ;
                            list.add(DataForSendToPrinterTSC.box(leftBoxStartDotX, startY,
                                    leftBoxEndDotX, startY + listHeightDotY, 1));
                            list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "发货单位:"+senderNameEdt.getText().toString()));
                            list.add(DataForSendToPrinterTSC.box(rightBoxStartDotX, startY,
                                    rightBoxEndDotX, startY + listHeightDotY, 1));
                            list.add(DataForSendToPrinterTSC.text(rightTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "电话:"+senderPhoneEdt.getText().toString()));
                            startY = startY + listHeightDotY ;
                            list.add(DataForSendToPrinterTSC.box(leftBoxStartDotX, startY,
                                    leftBoxEndDotX, startY + listHeightDotY, 1));
                            list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "收货单位:"+gotterNameEdt.getText().toString()));
                            list.add(DataForSendToPrinterTSC.box(rightBoxStartDotX, startY,
                                    rightBoxEndDotX, startY + listHeightDotY, 1));
                            list.add(DataForSendToPrinterTSC.text(rightTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "电话:"+gotterPhoneEdt.getText().toString()));
                            startY = startY + listHeightDotY ;
                            list.add(DataForSendToPrinterTSC.box(leftBoxStartDotX, startY,
                                    rightBoxEndDotX, startY + listHeightDotY, 1));
                            list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "地址:"+(TextUtils.isEmpty(gotterAddrEdt.getText()) ?
                                            "" : gotterAddrEdt.getText().toString())));
                            startY = startY + listHeightDotY ;
                            //货物信息占五行
                            list.add(DataForSendToPrinterTSC.box(leftBoxStartDotX, startY,
                                    rightBoxEndDotX, startY + listHeightDotY*5, 1));
                            list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "货名:"+goodsNameEdt.getText().toString()));
                            list.add(DataForSendToPrinterTSC.text(rightTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "包装:"+packNameEdt.getText().toString()));
                            startY = startY + listHeightDotY ;
                            list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "件数:"+billQtyEdt.getText().toString()));
                            list.add(DataForSendToPrinterTSC.text(rightTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "体积:"+(TextUtils.isEmpty(sumBulkM3Edt.getText()) ?
                                            "" : sumBulkM3Edt.getText().toString())));
                            startY = startY + listHeightDotY ;
                            list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "重量:"+(TextUtils.isEmpty(sumWeightKGEdt.getText()) ?
                                            "" : sumWeightKGEdt.getText().toString())));
                            list.add(DataForSendToPrinterTSC.text(rightTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "取货方式:"+receiveType.getReceiveTypeDP()));
                            startY = startY + listHeightDotY ;
                            list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "回单:"+(TextUtils.isEmpty(backBillNOEdt.getText()) ?
                                            "" : backBillNOEdt.getText().toString())));
                            list.add(DataForSendToPrinterTSC.text(rightTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "等通知放货:"+(isWaitToggle.isChecked()?"是":"否")));
                            startY = startY + listHeightDotY ;
                            list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "车号:"+(TextUtils.isEmpty(getGoodsCarNameEdt.getText()) ?
                                            "" : getGoodsCarNameEdt.getText().toString())));
                            startY = startY + listHeightDotY  ;
                            list.add(DataForSendToPrinterTSC.box(leftBoxStartDotX, startY,
                                    leftBoxEndDotX, startY + listHeightDotY, 1));
                            list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "付款方式:"+payModel.getPayModeDP()));
                            list.add(DataForSendToPrinterTSC.box(rightBoxStartDotX, startY,
                                    rightBoxEndDotX, startY + listHeightDotY, 1));
                            list.add(DataForSendToPrinterTSC.text(rightTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "运费:"+carryMoneyEdt.getText().toString()));
                            startY = startY + listHeightDotY  ;
                            list.add(DataForSendToPrinterTSC.box(leftBoxStartDotX, startY,
                                    leftBoxEndDotX, startY + listHeightDotY, 1));
                            list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "保价:"+(TextUtils.isEmpty(customerSafeMoneyEdt.getText()) ?
                                            "" : customerSafeMoneyEdt.getText().toString())));
                            list.add(DataForSendToPrinterTSC.box(rightBoxStartDotX, startY,
                                    rightBoxEndDotX, startY + listHeightDotY, 1));
                            list.add(DataForSendToPrinterTSC.text(rightTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "保险费:"+(TextUtils.isEmpty(safeIncomeEdt.getText()) ?
                                            "" : safeIncomeEdt.getText().toString())));
                            startY = startY + listHeightDotY  ;
                            list.add(DataForSendToPrinterTSC.box(leftBoxStartDotX, startY,
                                    leftBoxEndDotX, startY + listHeightDotY, 1));
                            list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "送货费:"+(TextUtils.isEmpty(deliverFeeEdt.getText()) ?
                                            "" : deliverFeeEdt.getText().toString())));
                            list.add(DataForSendToPrinterTSC.box(rightBoxStartDotX, startY,
                                    rightBoxEndDotX, startY + listHeightDotY, 1));
                            list.add(DataForSendToPrinterTSC.text(rightTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "服务费:"+(TextUtils.isEmpty(otherGetFeeEdt.getText()) ?
                                            "" : otherGetFeeEdt.getText().toString())));
                            startY = startY + listHeightDotY  ;
                            list.add(DataForSendToPrinterTSC.box(leftBoxStartDotX, startY,
                                    rightBoxEndDotX, startY + listHeightDotY, 1));
                            list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, startY + 10, fontName,
                                    0, 1, 1, "备注:"+(TextUtils.isEmpty(remarkEdt.getText()) ?
                                            "" : remarkEdt.getText().toString())));
                            startY = startY + listHeightDotY  ;
                            // nowPosY tracks the top of the pickup cell; it moves below the note
                            // block only when a note is printed.
                            int nowPosY = startY ;
                            BillPrint billPrint = MyApplication.getInstance().getBillPrint();
                            if (billPrint != null && !"null".equals(billPrint.getShipper_note()) &&
                                    !TextUtils.isEmpty(billPrint.getShipper_note())) {
                                String note = billPrint.getShipper_note();
                                String[] outList = CommonUtil.splitStrToArray(note, 50);
                                // As in printLogisticBill, the note box is one row taller than the
                                // note pieces, to fit the heading.
                                list.add(DataForSendToPrinterTSC.box(leftBoxStartDotX, startY,
                                        rightBoxEndDotX, startY + listHeightDotY*( outList.length + 1), 1));
                                list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, startY + 10, fontName,
                                            0, 1, 1,"发货人注意事项："));
                                startY = startY + listHeightDotY ;
                                //不改变全局的Y
                                int newPosY = startY ;
                                    for (int i = 0; i < outList.length; i++) {
                                        list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, newPosY + 10, fontName,
                                            0, 1, 1, outList[i]));
                                    newPosY = newPosY + listHeightDotY ;
                                }
                                // The pickup cell starts right under the last note line.
                                nowPosY = newPosY;
                            }
                            // Pickup address pieces come from the destination city, split with
                            // length 24.
                            String[] list2 = CommonUtil.splitStrToArray(endCity.getCityTypeaddress(), 24);
                            // The pickup cell is 222 dots tall; limitPosY marks its bottom edge
                            // for the QR cell and the maker line.
                            list.add(DataForSendToPrinterTSC.box(leftBoxStartDotX, nowPosY,
                                    leftBoxEndDotX,nowPosY+ 222, 1));
                            //提货地址框的底边
                            int limitPosY = nowPosY + 222;
                                list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, nowPosY + 10, fontName,
                                        0, 1, 1, "提货地址:"));
                            nowPosY = nowPosY + listHeightDotY;
                            for (int i = 0; i < list2.length; i++) {
                                    list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, nowPosY + 10, fontName,
                                            0, 1, 1, list2[i]));
                                nowPosY = nowPosY + listHeightDotY;
                            }
                            list.add(DataForSendToPrinterTSC.text(leftTextStartDotX, nowPosY + 10, fontName,
                                    0, 1, 1, "电话:"+endCity.getCityTypeTel()));
                            String qrcodeUrl = MyApplication.getInstance().getQrcode();
                            Bitmap bitmap = TextUtils.isEmpty(qrcodeUrl) ? null : HttpUtil.getBitmap(qrcodeUrl);
                            if (bitmap != null) {
                                //右侧打印图片
                                // The QR image is scaled to 150×150 dots, which is 150/8 ≈ 19 mm.
                                // It is placed at x=516, y 20 dots below the box top, inside the
                                // 390-dot right box.
                                bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                                list.add(DataForSendToPrinterTSC.box(rightBoxStartDotX, limitPosY - 222,
                                        rightBoxEndDotX, limitPosY, 1));
                                list.add(DataForSendToPrinterTSC.bitmap(516, limitPosY - 222 + 20, 0,
                                        bitmap, BitmapToByteData.BmpType.Threshold));
                                list.add(DataForSendToPrinterTSC.text(494, limitPosY - listHeightDotY,
                                        fontName, 0, 1, 1, "微信扫码运单查询"));
                            }
                            String userName = "制单员:"+jzUser.getUserName();
                            int userNameWidth = CommonUtil.calChineseNums(userName) * 24;
                            // Right-aligned 100 dots in from the right margin: a width of 120
                            // gives 800 − 10 − 120 − 100 = 570.
                            list.add(DataForSendToPrinterTSC.text(labelWidthDot - 10 - userNameWidth - 100,
                                    limitPosY + 10, fontName,
                                    0, 1, 1, userName));

                            //回到初始位置
                            list.add(DataForSendToPrinterTSC.initialPrinter());
                            // Passed to the TSC print command as its argument.
                            int sound = 1;
                            byte[] print = DataForSendToPrinterTSC.print(sound);
                            list.add(print);
                            return list;
                        }
                    });
        }
    }

    /**
     * 验证输入
     */
    private boolean validateInfo() {
        // Checks fields in this order and shows a toast for the first one missing: start city,
        // destination, goods name, piece count, payment mode, receive type.
        if (startCity == null) {
            showInfoToast("无始发地");
        } else if (endCity == null) {
            showInfoToast("请选择目的地");
        } else if (TextUtils.isEmpty(goodsNameEdt.getText())) {
            showInfoToast("请填写或者输入货名");
        } else if (TextUtils.isEmpty(billQtyEdt.getText())) {
            showInfoToast("请填写件数");
        } else if (payModel == null) {
            showInfoToast("请选择付款方式");
        } else if (receiveType == null) {
            showInfoToast("请选择取货方式");
        } else {
            return true;
        }
        return false;
    }


    /**
     * On success, replaces jzStartCityList and switches startCity to the server entry whose ID
     * equals the user's city ID, which brings in its address and phone for the printouts.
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
                        // A TypeToken keeps the generic element type when the result array is
                        // parsed.
                        jzStartCityList = responseData.parseData("result",
                                new TypeToken<List<JZCity>>() {
                                });
                        if (jzUser != null) {
                            // There is no break, so if several entries share the ID, the last one
                            // wins.
                            for (JZCity item : jzStartCityList) {
                                if (item.getCityID().equals(jzUser.getCityID())) {
                                    startCity = item;
                                    startCityEdt.setText(item.getCityName());
                                }
                            }
                        }

                    }
                }
            });
        }
    }
	/**
	 * Loads the payment modes and selects the first one flagged as default. With no default,
	 * payModel stays null until the user picks one.
	 */
	private void getPayModelList(){
		if(user!=null){
			HashMap<String,Object> requestMap=new HashMap<String,Object>();
			requestMap.put("userId", user.getUser_id());
			requestMap.put("companyId", user.getCompany_id());
			HttpUtil.post(mContext, ActionURL.PAY_MODEL_LIST, requestMap, new HttpResponseHandler() {
				@Override
				public void onSuccess(String content) throws Exception {
					YYResponseData responseData = YYResponseData.parseJsonString(content);
					if (responseData.getRet() == 0) {
						payList = responseData.parseData("result", new TypeToken<List<JZPayModel>>() {});
						for(JZPayModel pay:payList){
							// Only the first default entry is used; later ones are ignored.
							if(pay.isIsDefault()){
								payModelEdt.setText(pay.getPayModeDP());
								payModel=pay;
								break;
							}
						}
					}
				}
			});
		}
	}
	/**
	 * Loads the receive types and selects the first default, in the same way as getPayModelList.
	 */
	private void getReceiveTypeList(){
		if(user!=null){
			HashMap<String,Object> requestMap=new HashMap<String,Object>();
			requestMap.put("userId", user.getUser_id());
			requestMap.put("companyId", user.getCompany_id());
			HttpUtil.post(mContext, ActionURL.RECEIVE_TYPE_LIST, requestMap, new HttpResponseHandler() {
				@Override
				public void onSuccess(String content) throws Exception {
					YYResponseData responseData = YYResponseData.parseJsonString(content);
					if (responseData.getRet() == 0) {
						receiveTypeList = responseData.parseData("result", new TypeToken<List<JZReceiveType>>() {});
						for(JZReceiveType type:receiveTypeList){
							if(type.isIsDefault()){
								receiveTypeEdt.setText(type.getReceiveTypeDP());
								receiveType=type;
								break;
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Loads the destination list with the user's mobile number included, then removes the start
	 * city so it cannot also be picked as the destination.
	 */
	private void getJzCityList(){
		if(user!=null){
			HashMap<String,Object> requestMap=new HashMap<String,Object>();
			requestMap.put("userId",user.getUser_id());
			requestMap.put("mobile",user.getMobile());
			requestMap.put("companyId",user.getCompany_id());
			HttpUtil.post(mContext, ActionURL.GET_INSTITUTION_CITY, requestMap, new HttpResponseHandler() {
				@Override
				public void onSuccess(String content) throws Exception {
					YYResponseData responseData=YYResponseData.parseJsonString(content);
					if(responseData.getRet()==0){
						jzCityList=responseData.parseData("result", new TypeToken<List<JZCity>>(){});
						// drop the start city from the destination list
						Iterator<JZCity> it =jzCityList.iterator();
						while(it.hasNext()){
							JZCity city=it.next();
							// Uses the startCity seeded in initView. Only the first matching entry
							// is removed.
							if(city.getCityID().equals(startCity.getCityID())){
								it.remove();
								break;
							}
						}
					}
				}
			});
		}
	}

	/**
	 * One handler for the listed view IDs; the start and end city rows have their own handlers
	 * below.
	 */
	@OnClick({R.id.sendHistory,R.id.receiveHistory,R.id.btn_upload_pic,R.id.complete_tv,R.id.packName_rel,R.id.goodsName_rel,R.id.payModel_rel,R.id.receiveType_rel,R.id.transport_way_rel,R.id.backBillNO_rel})
	private void switchOnClick(View v){
		switch (v.getId()) {
		case R.id.sendHistory:
			// Either the sender name or the phone is enough to open the sender history.
			if(TextUtils.isEmpty(senderNameEdt.getText().toString().trim())&&TextUtils.isEmpty(senderPhoneEdt.getText().toString().trim())){
				showToast("发货单位或者电话不能为空！");
				return;
			}
			Intent intent = new Intent();
			intent.setClass(this, SendHistoryActivity.class);
			intent.putExtra("senderName", senderNameEdt.getText().toString().trim());
			intent.putExtra("senderPhone", senderPhoneEdt.getText().toString().trim());
			// Request code 1 is shared with the receiver history and the Bluetooth enable request;
			// onActivityResult tells them apart by whether data is present.
			startActivityForResult(intent, 1);
			break;
			case R.id.receiveHistory:
				// As with the sender, either the receiver name or the phone is enough. The phone
				// goes out under the "receivePhone" key, which is the key ReceiveHistoryActivity
				// reads.
				if(TextUtils.isEmpty(gotterNameEdt.getText().toString().trim())&&TextUtils.isEmpty(gotterPhoneEdt.getText().toString().trim())){
					showToast("收货单位或者电话不能为空！");
					return;
				}
				Intent intent2 = new Intent();
				intent2.setClass(this, ReceiveHistoryActivity.class);
				intent2.putExtra("receiveName", gotterNameEdt.getText().toString().trim());
				intent2.putExtra("receivePhone", gotterPhoneEdt.getText().toString().trim());
				startActivityForResult(intent2, 1);
				break;
		case R.id.btn_upload_pic:
			selectImage();
			break;
		case R.id.complete_tv:
			// Submission starts here; postJZBill runs validation before anything is sent.
			postJZBill();
			break;
		case R.id.packName_rel:
			showPackNameDialog();
			break;
		case R.id.transport_way_rel:
			showTransportWay();
			break;
		case R.id.goodsName_rel:
			showGoodsNameDialog();
			break;
		case R.id.payModel_rel:
			showPayDialog();
			break;
		case R.id.receiveType_rel:
			showReceiveTypeDialog();
			break;
		case R.id.backBillNO_rel:
			showBillBackDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both history screens are started with request code 1, so one branch reads the extras for
		// sender and receiver results alike. Each field is overwritten only when its extra is
		// non-empty, so values already typed stay when the history entry lacks them. The Bluetooth
		// enable request also uses code 1 but returns no data, so it is skipped here.
		if(resultCode == RESULT_OK && requestCode == 1 && data != null){
			String GotterName = data.getStringExtra("GotterName");
			String GotterPhone = data.getStringExtra("GotterPhone");
			String GotterAddr = data.getStringExtra("GotterAddr");
			String GoodsName = data.getStringExtra("GoodsName");
			String PackName = data.getStringExtra("PackName");
			String PriceKGM3Qty = data.getStringExtra("PriceKGM3Qty");
			String PayModeID = data.getStringExtra("PayModeID");
			String ReceiveTypeID = data.getStringExtra("ReceiveTypeID");
			String TransmitTypeID = data.getStringExtra("TransmitTypeID");
			String senderName = data.getStringExtra("senderName");
			String senderPhone = data.getStringExtra("senderPhone");

			if(!StringUtils.isEmpty(senderName)){
				senderNameEdt.setText(senderName);
			}
			if(!StringUtils.isEmpty(senderPhone)){
				senderPhoneEdt.setText(senderPhone);
			}
			if(!StringUtils.isEmpty(GotterName)){
				gotterNameEdt.setText(GotterName);
			}
			if(!StringUtils.isEmpty(GotterPhone)){
				gotterPhoneEdt.setText(GotterPhone);
			}
			if(!StringUtils.isEmpty(GotterAddr)){
				gotterAddrEdt.setText(GotterAddr);
			}
			if(!StringUtils.isEmpty(GoodsName)){
				goodsNameEdt.setText(GoodsName);
			}
			if(!StringUtils.isEmpty(PackName)){
				packNameEdt.setText(PackName);
			}
			if(!StringUtils.isEmpty(PriceKGM3Qty)){
				unit_price_edt.setText(PriceKGM3Qty);
			}
			if(!StringUtils.isEmpty(PayModeID)){
				// Only the last character is tested, so "10" and "0" both show 现付 and "12" shows
				// 月结. An ID ending in any other digit, such as "3", leaves the field's current
				// text as it is. The payModel entry with the label shown is then taken from payList.
				if (PayModeID.endsWith("0")) {
					payModelEdt.setText("现付");
				}else if(PayModeID.endsWith("1")){
					payModelEdt.setText("提付");
				}else if(PayModeID.endsWith("2")){
					payModelEdt.setText("月结");
				}else if(PayModeID.endsWith("4")){
					payModelEdt.setText("回单付");
				}
				for(JZPayModel pay:payList){
					if(payModelEdt.getText().toString().equals(pay.getPayModeDP())){
						payModel=pay;
						break;
					}
				}
			}
			if(!StringUtils.isEmpty(ReceiveTypeID)){
				// Same last-character rule: IDs ending in 0 show 送货, IDs ending in 1 show 自提, and
				// any other ending leaves the text unchanged. The receiveType entry is matched by
				// label the same way.
				if (ReceiveTypeID.endsWith("0")) {
					receiveTypeEdt.setText("送货");
				}else if(ReceiveTypeID.endsWith("1")){
					receiveTypeEdt.setText("自提");
				}
				for(JZReceiveType type:receiveTypeList){
					if(receiveTypeEdt.getText().toString().equals(type.getReceiveTypeDP())){
						receiveType=type;
						break;
					}
				}
			}
			// Unlike the payment and receive codes, any ending other than 0 to 3 falls back to 汽运.
			if(!StringUtils.isEmpty(TransmitTypeID)){
				if (TransmitTypeID.endsWith("0")) {
					transport_way_tv.setText("汽运");
				}else if(TransmitTypeID.endsWith("1")){
					transport_way_tv.setText("空运");
				}else if(TransmitTypeID.endsWith("2")){
					transport_way_tv.setText("铁路");
				}else if(TransmitTypeID.endsWith("3")){
					transport_way_tv.setText("海运");
				}else{
					transport_way_tv.setText("汽运");
				}
			}
		}
		// PhotoUtil receives every OK result, including the history ones, and is expected to check
		// the request code itself.
		if (resultCode == RESULT_OK) {
			PhotoUtil.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@OnClick(R.id.startCity_rel)
	private void showStartCityDialog(final View v){
		// Only users with role type 3 may change the start city; for other users a tap does
		// nothing.
		if(user.getRole_type()==3){
			JZCityDialog dialog=new JZCityDialog(this,R.style.confirm_dialog);
			dialog.setList(jzStartCityList);
			dialog.setDatas(jzStartCityList);
			dialog.setOnItemOnClickListener(new JZCityDialog.OnItemOnClickListener() {
				@Override
				public void onCallBack(JZCity city) {
					// The switch repeats the click target's ID, so a callback can only set
					// startCity.
					switch (v.getId()) {
						case R.id.startCity_rel:
							startCity=city;
							startCityEdt.setText(startCity.getCityName());
							break;
						default:
							break;
					}
				}
			});
			dialog.show();
		}
	}
	@OnClick(R.id.endCity_rel)
	private void showCityDialog(final View v){
		// Opens the destination list loaded by getJzCityList, without the start city in it.
		JZCityDialog dialog=new JZCityDialog(this,R.style.confirm_dialog);
		dialog.setList(jzCityList);
		dialog.setDatas(jzCityList);
		dialog.setOnItemOnClickListener(new JZCityDialog.OnItemOnClickListener() {
			@Override
			public void onCallBack(JZCity city) {
				switch (v.getId()) {
					case R.id.endCity_rel:
						endCity=city;
						endCityEdt.setText(endCity.getCityName());
						break;
					default:
						break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Sets payModel and its label together, so the label always names the selected mode.
	 */
	private void showPayDialog(){
		JZPayModelDialog dialog=new JZPayModelDialog(this,R.style.confirm_dialog);
		dialog.setDatas(payList);
		dialog.setOnItemOnClickListener(new JZPayModelDialog.OnItemOnClickListener() {
			@Override
			public void onCallBack(JZPayModel pay) {
				payModel=pay;
				payModelEdt.setText(pay.getPayModeDP());
			}
		});
		dialog.show();
	}

	/**
	 * Sets receiveType and its label together; the delivery fee watcher may change both again
	 * later.
	 */
	private void showReceiveTypeDialog(){
		JZReceiveTypeDialog dialog=new JZReceiveTypeDialog(this,R.style.confirm_dialog);
		dialog.setDatas(receiveTypeList);
		dialog.setOnItemOnClickListener(new JZReceiveTypeDialog.OnItemOnClickListener() {
			@Override
			public void onCallBack(JZReceiveType receiveTypes) {
				receiveType=receiveTypes;
				receiveTypeEdt.setText(receiveTypes.getReceiveTypeDP());
			}
		});
		dialog.show();
	}

	/**
	 * Offers 15 fixed goods names. The choice is written into the editable field, which the user
	 * can still change; postJZBill sends the field's text.
	 */
	private void showGoodsNameDialog(){
		CommonListDialog dialog=new CommonListDialog(this,"请选择货名",R.style.confirm_dialog);
		List<CommonDialogItem> goodsNameList=new ArrayList<CommonDialogItem>();
		CommonDialogItem commonDialogItem=new CommonDialogItem("", "配件");
		goodsNameList.add(commonDialogItem);
		CommonDialogItem commonDialogItem1=new CommonDialogItem("", "日化");
		goodsNameList.add(commonDialogItem1);
		CommonDialogItem commonDialogItem2=new CommonDialogItem("", "电子");
		goodsNameList.add(commonDialogItem2);
		CommonDialogItem commonDialogItem3=new CommonDialogItem("", "工具");
		goodsNameList.add(commonDialogItem3);
		CommonDialogItem commonDialogItem4=new CommonDialogItem("", "铝材");
		goodsNameList.add(commonDialogItem4);
		CommonDialogItem commonDialogItem5=new CommonDialogItem("", "地砖");
		goodsNameList.add(commonDialogItem5);
		CommonDialogItem commonDialogItem6=new CommonDialogItem("", "塑板");
		goodsNameList.add(commonDialogItem6);
		CommonDialogItem commonDialogItem7=new CommonDialogItem("", "药");
		goodsNameList.add(commonDialogItem7);
		CommonDialogItem commonDialogItem8=new CommonDialogItem("", "厨具");
		goodsNameList.add(commonDialogItem8);
		CommonDialogItem commonDialogItem9=new CommonDialogItem("", "化工");
		goodsNameList.add(commonDialogItem9);
		CommonDialogItem commonDialogItem10=new CommonDialogItem("", "门");
		goodsNameList.add(commonDialogItem10);
		CommonDialogItem commonDialogItem11=new CommonDialogItem("", "水果");
		goodsNameList.add(commonDialogItem11);
		CommonDialogItem commonDialogItem12=new CommonDialogItem("", "水机");
		goodsNameList.add(commonDialogItem12);
		CommonDialogItem commonDialogItem13=new CommonDialogItem("", "塑料");
		goodsNameList.add(commonDialogItem13);
		CommonDialogItem commonDialogItem14=new CommonDialogItem("", "其它");
		goodsNameList.add(commonDialogItem14);
		dialog.setDatas(goodsNameList);
		dialog.setOnItemOnClickListener(new CommonListDialog.OnItemOnClickListener() {
			@Override
			public void onCallBack(CommonDialogItem common) {
				goodsName=common;
				goodsNameEdt.setText(common.getName());
			}
		});
		dialog.show();
	}

	/**
	 * Offers 17 fixed package names. The choice replaces the 请选择 placeholder that postJZBill tests
	 * for.
	 */
	private void showPackNameDialog(){
		CommonListDialog dialog=new CommonListDialog(this,"请选择包装",R.style.confirm_dialog);
		List<CommonDialogItem> packNameList=new ArrayList<CommonDialogItem>();
		CommonDialogItem commonDialogItem=new CommonDialogItem("", "托");
		packNameList.add(commonDialogItem);
		CommonDialogItem commonDialogItem1=new CommonDialogItem("", "桶");
		packNameList.add(commonDialogItem1);
		CommonDialogItem commonDialogItem2=new CommonDialogItem("", "纤");
		packNameList.add(commonDialogItem2);
		CommonDialogItem commonDialogItem3=new CommonDialogItem("", "纸箱");
		packNameList.add(commonDialogItem3);
		CommonDialogItem commonDialogItem4=new CommonDialogItem("", "木箱");
		packNameList.add(commonDialogItem4);
		CommonDialogItem commonDialogItem5=new CommonDialogItem("", "铁箱");
		packNameList.add(commonDialogItem5);
		CommonDialogItem commonDialogItem6=new CommonDialogItem("", "塑料膜");
		packNameList.add(commonDialogItem6);
		CommonDialogItem commonDialogItem7=new CommonDialogItem("", "信封");
		packNameList.add(commonDialogItem7);
		CommonDialogItem commonDialogItem8=new CommonDialogItem("", "布袋");
		packNameList.add(commonDialogItem8);
		CommonDialogItem commonDialogItem9=new CommonDialogItem("", "袋子");
		packNameList.add(commonDialogItem9);
		CommonDialogItem commonDialogItem10=new CommonDialogItem("", "纸膜");
		packNameList.add(commonDialogItem10);
		CommonDialogItem commonDialogItem11=new CommonDialogItem("", "麻袋");
		packNameList.add(commonDialogItem11);
		CommonDialogItem commonDialogItem12=new CommonDialogItem("", "泡沫");
		packNameList.add(commonDialogItem12);
		CommonDialogItem commonDialogItem13=new CommonDialogItem("", "柜");
		packNameList.add(commonDialogItem13);
		CommonDialogItem commonDialogItem14=new CommonDialogItem("", "木盘");
		packNameList.add(commonDialogItem14);
		CommonDialogItem commonDialogItem15=new CommonDialogItem("", "木框");
		packNameList.add(commonDialogItem15);
		CommonDialogItem commonDialogItem16=new CommonDialogItem("", "其它");
		packNameList.add(commonDialogItem16);

		dialog.setDatas(packNameList);
		dialog.setOnItemOnClickListener(new CommonListDialog.OnItemOnClickListener() {
			@Override
			public void onCallBack(CommonDialogItem common) {
				packName=common;
				packNameEdt.setText(common.getName());
			}
		});
		dialog.show();
	}

	/**
	 * The four labels match the ones postJZBill maps to transport codes 0 to 3.
	 */
	private void showTransportWay(){
		TranspostWayDialog dialog=new TranspostWayDialog(this,"请选择运输方式",R.style.confirm_dialog);
		List<CommonDialogItem> billBackList=new ArrayList<CommonDialogItem>();
		CommonDialogItem commonDialogItem=new CommonDialogItem("", "汽运");
		billBackList.add(commonDialogItem);
		CommonDialogItem commonDialogItem1=new CommonDialogItem("", "海运");
		billBackList.add(commonDialogItem1);
		CommonDialogItem commonDialogItem2=new CommonDialogItem("", "空运");
		billBackList.add(commonDialogItem2);
		CommonDialogItem commonDialogItem3=new CommonDialogItem("", "铁路");
		billBackList.add(commonDialogItem3);
		dialog.setDatas(billBackList);
		dialog.setOnItemOnClickListener(new TranspostWayDialog.OnItemOnClickListener() {
			@Override
			public void onCallBack(CommonDialogItem common) {
				transportWay=common;
				transport_way_tv.setText(common.getName());
			}
		});
		dialog.show();
	}

	/**
	 * Offers nine fixed return-slip options. Picking one sets backBillNO, which postJZBill
	 * requires before it sends the label.
	 */
	private void showBillBackDialog(){
		CommonListDialog dialog=new CommonListDialog(this,"请选择回单",R.style.confirm_dialog);
		List<CommonDialogItem> billBackList=new ArrayList<CommonDialogItem>();
		CommonDialogItem commonDialogItem=new CommonDialogItem("", "1份回单");
		billBackList.add(commonDialogItem);
		CommonDialogItem commonDialogItem1=new CommonDialogItem("", "2份回单");
		billBackList.add(commonDialogItem1);
		CommonDialogItem commonDialogItem2=new CommonDialogItem("", "3份回单");
		billBackList.add(commonDialogItem2);
		CommonDialogItem commonDialogItem3=new CommonDialogItem("", "4份回单");
		billBackList.add(commonDialogItem3);
		CommonDialogItem commonDialogItem4=new CommonDialogItem("", "签回单");
		billBackList.add(commonDialogItem4);
		CommonDialogItem commonDialogItem5=new CommonDialogItem("", "签回单盖章");
		billBackList.add(commonDialogItem5);
		CommonDialogItem commonDialogItem6=new CommonDialogItem("", "打收条");
		billBackList.add(commonDialogItem6);
		CommonDialogItem commonDialogItem7=new CommonDialogItem("", "签信封");
		billBackList.add(commonDialogItem7);
		CommonDialogItem commonDialogItem8=new CommonDialogItem("", "签原单");
		billBackList.add(commonDialogItem8);
		dialog.setDatas(billBackList);
		dialog.setOnItemOnClickListener(new CommonListDialog.OnItemOnClickListener() {
			@Override
			public void onCallBack(CommonDialogItem common) {
				backBillNO=common;
				backBillNOEdt.setText(common.getName());
			}
		});
		dialog.show();
	}

    /**
     * Resets the form for the next bill. startCity stays, billPrintFormat is left untouched so the
     * sheet can still print, and the payment and receive defaults are fetched again because both
     * are cleared here.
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
        goodsNameEdt.setText("");
        mEtIdCard.setText("");
        goodsName = null;
        packName = null;
        packNameEdt.setText("请选择");
        billQtyEdt.setText("");
        sumBulkM3Edt.setText("");
        sumWeightKGEdt.setText("");
        carryMoneyEdt.setText("");
        deliverFeeEdt.setText("");
        otherGetFeeEdt.setText("");
        safeIncomeEdt.setText("");
        customerSafeMoneyEdt.setText("");
        finaAgentReceiveEdt.setText("");
        finaIntroducerEdt.setText("");
        remarkEdt.setText("");
        payModel = null;
        getGoodsCarNameEdt.setText("");
        receiveType = null;
        isWaitToggle.setChecked(false);
        // The cash-paid toggle defaults to on, while the other two toggles default to off.
        isPaidFinaCashToggle.setChecked(true);
        isPaidFinaIntroducerToggle.setChecked(false);
        backBillNOEdt.setText("请选择");
        backBillNO = null;
        transportWay = null;
        transport_way_tv.setText("请选择");
        unit_price_edt.setText("");
        mEtReceiveFee.setText("");
        mEtTransferFee.setText("");
        mEtLongFee.setText("");
        mLlImage.removeAllViews();
        mPicFileIds = "";
        // Needed because payModel and receiveType were set to null above; validateInfo would fail
        // until these responses restore the defaults.
        getPayModelList();
        getReceiveTypeList();
    }

    /**
     * Returns the text encoded in GBK for the printers. The UTF-8 round trip leaves the text
     * unchanged, and on an encoding error the method returns null.
     */
    public static byte[] strTobytes(String str) {
        byte[] data = null;
        try {
            byte[] b = str.getBytes("utf-8");
            data = new String(b, "utf-8").getBytes("gbk");//转换为gbk编码
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Connecting goes through setbluetooth, which asks to enable Bluetooth or opens the device
     * list.
     */
    protected void connectBLE() {

        setbluetooth();
    }

    /**
     * Connects to mac. On success it marks the link connected, prints right away and then listens
     * for the printer, so a later drop in the link resets isConnect.
     */
    public void sendble() {
        binder.connectBtPort(mac, new UiExecute() {
            @Override
            public void onsucess() {

                isConnect = true;
                showSuccessToast("连接成功,开始打印");
                printPosBill();
                // Any failure on this listener clears isConnect, so the next print runs the
                // connect flow again.
                binder.acceptdatafromprinter(new UiExecute() {
                    @Override
                    public void onsucess() {
                        Log.d("hhhhhhhhh", "onsucess: ");

                    }

                    @Override
                    public void onfailed() {
                        isConnect = false;
                        showInfoToast("蓝牙连接已断开,请重新连接");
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
     * Also sets blueadapter, which showblueboothlist and findAvalibleDevice need.
     */
    protected void setbluetooth() {
        blueadapter = BluetoothAdapter.getDefaultAdapter();//获取本地蓝牙适配器，即蓝牙设备
        //	检查蓝牙是否打开
        if (!blueadapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);// 请求开启蓝牙
            // If the user turns Bluetooth on, the STATE_ON broadcast in DeviceReceiver opens the
            // device list, so this request needs no result handling.
            startActivityForResult(intent, 1);
        } else {
            if (!isConnect) {
                showblueboothlist();
                showInfoToast("请选择要连接的打印机");
            }
        }
    }

    /**
     * PhotoUtil calls this with the picked or captured image's URI.
     */
    @Override
    public void onPhotoSuccess(final Uri uri) {
        //上传图片到后台
        uploadSendMsgToHandler(uri);

    }

    /**
     * Uploads the image with the company ID and token. On success it records the returned file ID
     * for the next bill and shows a thumbnail.
     */
    public void uploadSendMsgToHandler(Uri uri) {
        User user = MyApplication.getInstance().getUser_2();
        if (user != null){
            // The file must exist at the resolved path; otherwise nothing is uploaded and no
            // message is shown.
            String realFilePath = UriUtil.getRealFilePath(mContext,uri);
            File file = new File(realFilePath);
            if (file.exists()){
                HashMap<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("companyId",user.getCompany_id());
                paramMap.put("token",user.getToken());
                HttpUtil.post(mContext, ActionURL.WAYBILL_SIGN_UPLOAD, "image", file, paramMap, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) throws Exception {
                        JSONObject object = new JSONObject(content);
                        int ret = object.optInt("ret");
                        String msg = object.optString("message");
                        switch (ret) {
                            case 0:
                                showSuccessToast(msg);
                                JSONArray array = object.optJSONArray("result");
                                // Only the first returned file is recorded; a reply with an empty
                                // array shows the message but adds nothing.
                                if (array.length() > 0) {
                                    // Appends the ID with a trailing comma, which postJZBill
                                    // strips when sending.
                                    mPicFileIds = mPicFileIds + array.getJSONObject(0).getString("files_id") + ",";
                                    String url = array.getJSONObject(0).getString("path");
                                    View view1= getLayoutInflater().inflate(R.layout.item_imgeview,null);
                                    ImageView imageView= (ImageView) view1.findViewById(R.id.iv);
                                    mLlImage.addView(view1);
                                    // Picasso loads the thumbnail asynchronously into the view
                                    // added to mLlImage; clearForm removes these views.
                                    Picasso.with(LogisticsBillActivity.this).load(url).into(imageView);
                                }
                                Log.d("urlll",mPicFileIds);

                                break;
                            default:

                                break;
                        }
                    }
                },"上传中...");
            }
        }
    }
    @Override
    protected void onDestroy() {

        // Releases the label printer library before the Bluetooth link is closed.
        IDzPrinter.Factory.getInstance().quit();
        //断开打印机连接
        if (isConnect&&binder!=null){
            binder.disconnectCurrentPort(new UiExecute() {
                @Override
                public void onsucess() {
                    isConnect = false;
                }

                @Override
                public void onfailed() {

                }
            });
            if (conn != null) {
                unbindService(conn);
            }
        }

        super.onDestroy();
    }

    /**
     * Closes the open Bluetooth link. Its success callback clears isConnect and starts
     * printShippingOrder, which reconnects through the device list; when no link is open it does
     * nothing.
     */
    private void disconnectBlueTooth() {
        if (isConnect && binder != null) {
            binder.disconnectCurrentPort(new UiExecute() {
                @Override
                public void onsucess() {

                    isConnect = false;
                    printShippingOrder();
                }

                @Override
                public void onfailed() {

                }
            });

        }
    }

    /**
     * PhotoUtil shows the picker and later reports back through onActivityResult and
     * onPhotoSuccess.
     */
    private void selectImage() {
        PhotoUtil.showImagePickDialog(this);
    }


    /**
     * One watcher is shared by five fields, and every change recomputes both figures. For example,
     * carry money 100, delivery 20, other empty and insurance income 5 give 125.00; an introducer
     * fee of 15 then gives a profit of 110.00.
     */
    public void gatheringProfitMonitor() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new formatter on each change; both labels show two decimals.
                DecimalFormat df = new DecimalFormat( "#0.00" );
                double x=0;
                if (!StringUtils.isEmpty(carryMoneyEdt.getText().toString().trim())
                        && (StringUtils.isNum(carryMoneyEdt.getText().toString().trim())
                        || StringUtils.isPriceNum(carryMoneyEdt.getText().toString().trim()))) {
                    x+=Double.parseDouble(carryMoneyEdt.getText().toString().trim());
                }
                if (!StringUtils.isEmpty(deliverFeeEdt.getText().toString().trim())
                        && (StringUtils.isNum(deliverFeeEdt.getText().toString().trim())
                        || StringUtils.isPriceNum(deliverFeeEdt.getText().toString().trim()))) {
                    x+=Double.parseDouble(deliverFeeEdt.getText().toString().trim());
                }
                if (!StringUtils.isEmpty(otherGetFeeEdt.getText().toString().trim())
                        && (StringUtils.isNum(otherGetFeeEdt.getText().toString().trim())
                        || StringUtils.isPriceNum(otherGetFeeEdt.getText().toString().trim()))) {
                    x+=Double.parseDouble(otherGetFeeEdt.getText().toString().trim());
                }
                if (!StringUtils.isEmpty(safeIncomeEdt.getText().toString().trim())
                        && (StringUtils.isNum(safeIncomeEdt.getText().toString().trim())
                        || StringUtils.isPriceNum(safeIncomeEdt.getText().toString().trim()))) {
                    x+=Double.parseDouble(safeIncomeEdt.getText().toString().trim());
                }
                // Each fee counts only when it passes the same isNum or isPriceNum test as
                // calculateTotal; anything else counts as zero.
                gathering=x;
                gathering_tv.setText(df.format(gathering));
                // With no numeric introducer fee, the profit label shows the full gathering
                // instead.
                if (!StringUtils.isEmpty(finaIntroducerEdt.getText().toString().trim())
                        && (StringUtils.isNum(finaIntroducerEdt.getText().toString().trim())
                        || StringUtils.isPriceNum(finaIntroducerEdt.getText().toString().trim()))) {

                    profit=gathering-Double.parseDouble(finaIntroducerEdt.getText().toString().trim());

                    profit_tv.setText(df.format(profit));
                }else{
                    profit_tv.setText(df.format(gathering));
                }

            }
        };
        // Attached after injection in onCreate, so each of the five fields has a view to attach
        // to.
        carryMoneyEdt.addTextChangedListener(textWatcher);
        deliverFeeEdt.addTextChangedListener(textWatcher);
        otherGetFeeEdt.addTextChangedListener(textWatcher);
        safeIncomeEdt.addTextChangedListener(textWatcher);
        finaIntroducerEdt.addTextChangedListener(textWatcher);
    }

    /**
     * Fills the discovered-device list and reopens the device list when Bluetooth turns on. The
     * list adapters exist only after showblueboothlist has run once.
     */
    private class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice btd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Paired devices are already in the paired list, so only unpaired ones are added
                // here.
                if (btd.getBondState() == BluetoothDevice.BOND_BONDED) {
                    // 已配对的设备不加入搜索列表
                } else {
                    // The same name and address pair can be broadcast more than once during a
                    // scan; the contains check keeps one row.
                    if (!deviceList_found.contains(btd.getName() + "\n" + btd.getAddress())) {
                        deviceList_found.add(btd.getName() + "\n" + btd.getAddress());
                        try {
                            adapter2.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Adds a placeholder row when the scan ends with nothing found.
                if (lv2.getCount() == 0) {
                    deviceList_found.add("没有搜索到蓝牙设备");
                    try {
                        adapter2.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Only STATE_ON is handled. It opens the device list, which covers the enable
                // request made in setbluetooth.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON: {
                        showblueboothlist();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Starts a scan, builds the dialog around the two lists and fills the paired list. blueadapter
     * must already be set, which setbluetooth does.
     */
    private void showblueboothlist() {
        // Skips starting a second scan while one is already running.
        if (!blueadapter.isDiscovering()) {
            blueadapter.startDiscovery();
        }

        dialogView = (LayoutInflater.from(this))
                .inflate(R.layout.printer_list, null);
        adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, deviceList_bonded);
        lv1 = (ListView) dialogView.findViewById(R.id.listView1);
        btn_scan = (Button) dialogView.findViewById(R.id.btn_scan);
        ll1 = (LinearLayout) dialogView.findViewById(R.id.ll1);
        lv2 = (ListView) dialogView.findViewById(R.id.listView2);
        adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, deviceList_found);
        lv1.setAdapter(adapter1);
        lv2.setAdapter(adapter2);
        // A new dialog is built on each call; the dialog field keeps the latest one for the list
        // listeners to cancel.
        dialog = new AlertDialog.Builder(this)
                .setTitle("蓝牙设备")
                .setView(dialogView)
                .create();
        dialog.show();
        // Listeners are attached after the views are found above, since they use lv1, lv2,
        // btn_scan and ll1.
        setlistener();
        // Fills the paired list only when no link is open.
        if (!isConnect) findAvalibleDevice();
    }

    /**
     * Wires the scan button and both lists. A tap on a row stops any scan, connects to the row's
     * address and closes the dialog.
     */
    private void setlistener() {
        // The button only reveals the found-device area; the scan itself was already started in
        // showblueboothlist.
        btn_scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 显示搜索到的设备区域
                ll1.setVisibility(View.VISIBLE);
            }
        });
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    // Stopping the scan before connecting keeps it from running alongside the
                    // connection attempt.
                    if (blueadapter != null && blueadapter.isDiscovering()) {
                        blueadapter.cancelDiscovery();
                    }
                    String msg = deviceList_bonded.get(arg2);

                    // 列表项末尾17个字符为MAC地址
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
                    // The placeholder rows are shorter than 17 characters, so substring throws;
                    // the catch then leaves the dialog open without connecting.
                    if (blueadapter != null && blueadapter.isDiscovering()) {
                        blueadapter.cancelDiscovery();
                    }
                    String msg = deviceList_found.get(arg2);

                    mac = msg.substring(msg.length() - 17);
                    msg.substring(0, msg.length() - 18);
                    sendble();
                    dialog.cancel();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Rebuilds the paired list from the adapter's bonded devices, adding a placeholder row when
     * there are none.
     */
    private void findAvalibleDevice() {

        Set<BluetoothDevice> device = blueadapter.getBondedDevices();
        deviceList_bonded.clear();

        if (blueadapter != null && blueadapter.isDiscovering()) {
            adapter1.notifyDataSetChanged();
        }
        // Each paired device becomes a name, newline, address row, which the list listener later
        // cuts apart to get the address.
        if (device.size() > 0) {
            for (Iterator it = device.iterator(); it.hasNext(); ) {
                BluetoothDevice btd = (BluetoothDevice) it.next();
                deviceList_bonded.add(btd.getName() + '\n' + btd.getAddress());
                adapter1.notifyDataSetChanged();

            }

        } else {
            // The placeholder makes an empty paired list visible; tapping it does not connect.
            deviceList_bonded.add("不存在已经配对过的蓝牙设备");
            adapter1.notifyDataSetChanged();
        }
    }
}
