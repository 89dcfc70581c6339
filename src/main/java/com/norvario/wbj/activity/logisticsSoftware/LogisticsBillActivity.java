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

//物流单
public class LogisticsBillActivity extends BaseActivity implements PhotoUtil.OnPhotoListener {
    // 打印机连接
    public static boolean isConnect = false;
    public static IMyBinder binder;
    private static boolean isCut = false;
    AlertDialog dialog;
    BluetoothAdapter blueadapter;
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is static, so every instance shares the last one bound. It stays null
            // until the service connects.
            binder = (IMyBinder) service;
        }
    };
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
    private List<JZCity> jzStartCityList = new ArrayList<>();
    private List<JZCity> jzCityList = new ArrayList<>();
    List<JZPayModel> payList = new ArrayList<>();
    List<JZReceiveType> receiveTypeList = new ArrayList<>();
    private final BillPrintFormat billPrintFormat = new BillPrintFormat();
    private boolean isXPinter = false;
    private ArrayList<String> deviceList_bonded = new ArrayList<>();
    private ArrayList<String> deviceList_found = new ArrayList<>();
    public String mac = "";
    private DeviceReceiver myDevice = new DeviceReceiver();
    private boolean isSunmiPrinted = false;
    private boolean isXPPrinted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_bill);
        PhotoUtil.setOnPhotoListener(this);
        ViewUtils.inject(this);
        setImmersiveBar();
        initView();
        initJCPrinter();
        gatheringProfitMonitor();
        ThreadManager.getInstance().getNewCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String qrcodeUrl = MyApplication.getInstance().getQrcode();
                System.out.println("mzzzzzzzz qrcodeUrl = " + qrcodeUrl);
                // QRBitmap is filled in on a pool thread, so it stays null until this download
                // returns, and it stays null if the download fails. Anything printed before then
                // gets no QR image.
                QRBitmap = HttpUtil.getBitmap(qrcodeUrl);
                // It is scaled to 300x300 only when both the URL and the downloaded bitmap are
                // present. Otherwise the null or unscaled result is left as is.
                if (!TextUtils.isEmpty(qrcodeUrl) && QRBitmap != null) {
                    //设置二维码大小
                    QRBitmap = Bitmap.createScaledBitmap(QRBitmap, 300, 300, true);
                }
            }
        });
    }

    private String mPicFileIds = new String();
    private Bitmap QRBitmap;
    private User user;
    private JzUser jzUser;
    // 初始化view
    private void initView() {
        //设置键盘 不自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        user = MyApplication.getInstance().getUser_2();
        jzUser = MyApplication.getInstance().getJzUser();
        if (jzUser != null) {
            // The start city is seeded from the logged-in user's city. If jzUser is null,
            // startCity stays null until chosen.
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
        // Binding is asynchronous. The binder field is only set later, in onServiceConnected.
        this.bindService(intent, conn, BIND_AUTO_CREATE);

        //注册广播接收器
        IntentFilter filterStart = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter filterEnd = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        IntentFilter filterChange = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // One receiver handles device found, discovery finished and adapter state change. It is
        // registered once per filter.
        registerReceiver(myDevice, filterStart);
        registerReceiver(myDevice, filterEnd);
        registerReceiver(myDevice, filterChange);

        LogisticsSystemCompany logisticsSystemCompany = MyApplication.getInstance().getLogisticsSystemCompany();
        if (logisticsSystemCompany != null) {
            String web_id = logisticsSystemCompany.getWeb_id();
            // This dereferences user with no null check, so user must already be set whenever a
            // LogisticsSystemCompany exists.
            LogUtils.e(user.getWeb_id()+" "+user.getName()+ " "+web_id);
            // The long-haul and receive fee rows are shown only for this one web_id. For every
            // other company they keep their layout visibility.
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
                // The else below pairs with the inner text check, not with the list check. With a
                // non-empty fee, the first type named "送货" is selected. With an empty fee, the
                // first default type is selected. With an empty list, nothing changes. If no type
                // matches, the previous selection is kept.
                if(!receiveTypeList.isEmpty())
                    if(deliverFeeEdt.getText().toString() != null && !"".equals(deliverFeeEdt.getText().toString()))
                    for(JZReceiveType jzReceiveType : receiveTypeList){
                        if("送货".equals(jzReceiveType.getReceiveTypeDP())){
                            receiveTypeEdt.setText(jzReceiveType.getReceiveTypeDP());
                            receiveType = jzReceiveType;
                            break;
                        }
                    }
                else{
                        for(JZReceiveType jzReceiveType : receiveTypeList){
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
        String[] items = new String[]{"打印托运单 - 便携", "打印托运单 - 切刀", "XP-470B","精臣便携标签打印机"};
        confirmSheetDialog = new ConfirmSheetDialog(this).builder()
                .setTitle("单号:" + billPrintFormat.getPrintBillCode()).setCancelable(true).setCanceledOnTouchOutside(false)
                .addSheetItem(items[0], ConfirmSheetDialog.SheetItemColor.Blue,
                        new ConfirmSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Each sheet choice sets isCut and isXPinter before printing,
                                // because printShippingOrder reads these flags.
                                isCut = false;
                                isXPinter = false;
                                disconnectBlueTooth();
                                // After the disconnect, this option prints only when isConnect is
                                // false.
                                if (!isConnect) {
                                    printShippingOrder();// 打印托运单
                                }
                            }
                        })
                .addSheetItem(items[1], ConfirmSheetDialog.SheetItemColor.Blue,
                        new ConfirmSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                isCut = true;
                                isXPinter = false;
                                disconnectBlueTooth();
                                printShippingOrder();
                            }
                        })
                .addSheetItem(items[2], ConfirmSheetDialog.SheetItemColor.Blue,
                        new ConfirmSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The XP-470B path first asks for a copy count. printShippingOrder
                                // then runs from showNumDialog with isXPinter set.
                                showNumDialog();
                            }
                        })
                .addSheetItem(items[3], ConfirmSheetDialog.SheetItemColor.Blue,
                        new ConfirmSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // This prints directly if the label printer is connected.
                                // Otherwise it opens the paired device picker.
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
        // The callback only logs discovery, state and progress. Print results are taken from the
        // return value of print().
        IDzPrinter.Factory.getInstance().init(this, adapter);
        // mPrinterAddress is never assigned in this class, so at startup the connection comes only
        // from the picker in selectPrinterOnClick.
        if (mPrinterAddress != null) {
            if (IDzPrinter.Factory.getInstance().connect(mPrinterAddress)) {

            }
        }
    }

    //选择已绑定的设备
    public void selectPrinterOnClick() {
        pairedPrinters = IDzPrinter.Factory.getAllPrinters();
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            DzToast.show("当前设备不支持蓝牙");
            return;
        }
        if (!btAdapter.isEnabled()) {
            DzToast.show("蓝牙适配器未开启");
            return;
        }

        pairedPrinters = IDzPrinter.Factory.getAllPrinters();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // which indexes the same pairedPrinters list that backs the adapter, so the list
                // must not change while the dialog is open.
                IDzPrinter.PrinterAddress printer = pairedPrinters.get(which);
                if (printer == null)
                    return;
                IDzPrinter.Factory.getInstance().connect(printer);
            }
        };

        new AlertDialog.Builder(this).setTitle("选择已绑定的设备")
                .setAdapter(new DeviceListAdapter(pairedPrinters, this), listener)
                .show();
    }

    //精臣便携打印机打印
    private void printJCPrinter() {
        if (isJCPrinterConnected()) {
            isJCPrinter = true;
            showNumDialog();
        } else {
            selectPrinterOnClick();
        }
    }


    /**
     * Returns the result of print(). Drawing needs company, startCity and billPrintFormat to be
     * filled before the call.
     */
    private boolean printJCBill(int count) {
        Company company = MyApplication.getInstance().getCompany();
        IAtBitmap api = IAtBitmap.Factory.createInstance();
        // The sizes are in the units expected by startJob. The page is 8000 wide by 5000 high and
        // is printed rotated by 90 degrees, see getPrintParam.
        int paperWidth = 8000;
        int paperHeight = 5000;
        api.startJob(paperWidth, paperHeight);
        //二维码的高度+上下间距
        int nowY = 0;
        // The first text row starts at y=600, beside the QR code. The QR code is drawn at y=300,
        // 1400x1400.
        nowY += 600;
        //二维码左边的空隙
        int leftSpace = 200;
        //1、打印二维码
        api.setItemHorizontalAlignment(0);
        api.drawBitmap(QRBitmap, leftSpace, 300, 1400, 1400);
        //2、打印公司名
        api.drawText(company.getName(), 1800, nowY, paperWidth, 833, 800, 1);
        //3、打印始发站和到达站
        nowY += 1133;
        String fsz = "始发站:" + billPrintFormat.getStartCityName();
        String dz = "到达站:" + billPrintFormat.getEndCityName();
        api.drawText(fsz, leftSpace, nowY, 4000, 833, 500, 0);
        api.drawText(dz, 4000, nowY, 4000, 833, 500, 0);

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
        // The consignee name uses a fixed y of 3199, not nowY. The last argument is 1, as for the
        // company name, while the other text rows use 0.
        api.drawText(gotterName, leftSpace, 3199, 4000, 833, 500, 1);
        //5、打印单号（条形码）
        api.draw1DBarcode(billPrintFormat.getPrintBillCode(), 3700, nowY, 4000, 1200);
        //6、打印发货地址和电话
        String gotterAddress = !TextUtils.isEmpty(startCity.getCityTypeaddress()) ? startCity.getCityTypeaddress() : "";
        gotterAddress = "地址:" + gotterAddress;
        String gotterMobile = "电话:" + startCity.getCityTypeTel();
        // 2999+1233 places the address at 4232, and +433 places the phone at 4665. Both are in
        // small text inside the 5000 height.
        nowY += 1233;
        api.setItemHorizontalAlignment(0);
        api.drawText(gotterAddress, leftSpace, nowY, paperWidth, 833, 300, 0);

        nowY += 433;
        api.drawText(gotterMobile, leftSpace, nowY, paperWidth, 833, 300, 0);

        api.endJob();
        return IDzPrinter.Factory.getInstance().print(api, getPrintParam(count, 90));
    }

    // 获得打印参数
    private Bundle getPrintParam(int count, int degree) {
        Bundle param = new Bundle();
        // Keys are added only for values other than the default. A degree of 0 or a count of 1 or
        // less leaves the bundle empty for that setting.
        if (degree != 0) {
            param.putInt("PRINT_DIRECTION", degree);
        }
        if (count > 1) {
            param.putInt("PRINT_COPIES", count);
        }
        return param;
    }

    private boolean isJCPrinterConnected() {
        IDzPrinter.PrinterState state = IDzPrinter.Factory.getInstance().getPrinterState();
        // A null state counts as disconnected. Connecting also returns false, so printing waits
        // for a full connection.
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

    private int mPrintNum = 1;
    private CommonPopupWindow commonPopupWindow;

    private void showNumDialog() {
        // The sheet is hidden, not dismissed. The label printer path shows it again after printing
        // so another format can be chosen.
        confirmSheetDialog.hide();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_number, null);
        EditText etNum = (EditText) view.findViewById(R.id.et_num);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String num = etNum.getText().toString();
                // Only input that passes isNum is parsed. The value goes straight to the copy
                // count, where 1 or less means a single copy.
                if (StringUtils.isEmpty(num) || !StringUtils.isNum(num)) {
                    showErrorToast("请输入数字");
                } else {
                    mPrintNum = Integer.parseInt(num);
                    if (isJCPrinter) {
                        if (printJCBill(mPrintNum)) {
                            Toast.makeText(LogisticsBillActivity.this, "打印成功", Toast.LENGTH_LONG).show();
                        }
                        // The flag is reset after one label job, so the next count dialog defaults
                        // to the XP-470B path.
                        isJCPrinter = false;
                        commonPopupWindow.dismiss();
                        confirmSheetDialog.show();
                    } else {
                        //芯烨打印
                        isCut = false;// 不切刀打印
                        // The XP path does not close the popup or show the sheet again. The popup
                        // stays open until it is touched outside.
                        isXPinter = true;
                        disconnectBlueTooth();// 断开蓝牙
                        printShippingOrder();// 打印托运单
                    }
                }
            }
        });

        commonPopupWindow = new CommonPopupWindow.Builder(this)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(true)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        commonPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
