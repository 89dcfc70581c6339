package com.norvario.wbj.activity.logisticsSoftware;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.syrovia.printer.IDzPrinter;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.CommonDialogItem;
import com.norvario.wbj.bean.JZCity;
import com.norvario.wbj.bean.JZPayModel;
import com.norvario.wbj.bean.JZReceiveType;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.StringUtils;
import com.norvario.wbj.utils.UriUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.utils.image.PhotoUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.UiExecute;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogisticsBillActivity extends BaseActivity implements PhotoUtil.OnPhotoListener {

    /**
     * These fields are static, so the connection state and the printer binder are shared across
     * instances of this activity.
     */
    public static boolean isConnect;
    AlertDialog dialog;
    public static IMyBinder binder;

    private View dialogView;

    private ArrayAdapter<String> adapter1;
    private ArrayAdapter<String> adapter2;
    private ListView lv1, lv2;
    private Button btn_scan;
    private LinearLayout ll1;

    private CommonDialogItem backBillNO;
    @ViewInject(R.id.backBillNO_edt)
    private TextView backBillNOEdt;
    @ViewInject(R.id.billQty_edt)
    private EditText billQtyEdt;
    @ViewInject(R.id.carryMoney_edt)
    private EditText carryMoneyEdt;
    @ViewInject(R.id.customerSafeMoney_edt)
    private EditText customerSafeMoneyEdt;
    @ViewInject(R.id.deliverFee_edt)
    private EditText deliverFeeEdt;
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
    @ViewInject(R.id.id_card_edt)
    private EditText mEtIdCard;
    @ViewInject(R.id.ll_image)
    private LinearLayout mLlImage;
    @ViewInject(R.id.otherGetFee_edt)
    private EditText otherGetFeeEdt;
    private CommonDialogItem packName;
    @ViewInject(R.id.packName_edt)
    private TextView packNameEdt;
    private JZPayModel payModel;
    @ViewInject(R.id.printBillCode_edt)
    private EditText printBillCodeEdt;
    private double profit;
    @ViewInject(R.id.profit_tv)
    private TextView profit_tv;
    private JZReceiveType receiveType;
    @ViewInject(R.id.remark_edt)
    private EditText remarkEdt;
    @ViewInject(R.id.safeIncome_edt)
    private EditText safeIncomeEdt;
    @ViewInject(R.id.senderName_edt)
    private EditText senderNameEdt;
    @ViewInject(R.id.senderPhone_edt)
    private EditText senderPhoneEdt;
    @ViewInject(R.id.sumBulkM3_edt)
    private EditText sumBulkM3Edt;
    @ViewInject(R.id.sumWeightKG_edt)
    private EditText sumWeightKGEdt;
    private CommonDialogItem transportWay;
    @ViewInject(R.id.transport_way_edt)
    private TextView transport_way_tv;
    @ViewInject(R.id.unit_price_edt)
    private EditText unit_price_edt;
    private String mPicFileIds = new String();

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder comes from the print service once it is bound. Calls through binder
            // assume this callback has already run.
            binder = (IMyBinder) service;
        }
    };


    private ArrayList<String> deviceList_bonded = new ArrayList<String>();
    private ArrayList<String> deviceList_found = new ArrayList<String>();

    BluetoothAdapter blueadapter;

    /**
     * This returns the form to its empty state. Cash payment defaults to on, and the other toggles
     * default to off. The pay model and receive type lists are fetched again so their choices are
     * current.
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
        isPaidFinaCashToggle.setChecked(true);
        isPaidFinaIntroducerToggle.setChecked(false);
        backBillNOEdt.setText("请选择");
        backBillNO = null;
        transportWay = null;
        transport_way_tv.setText("请选择");
        unit_price_edt.setText("");
        mLlImage.removeAllViews();
        mPicFileIds = "";
        getPayModelList();
        getReceiveTypeList();
    }

    public static byte[] strTobytes(String str) {
        byte[] data = null;
        try {
            byte[] b = str.getBytes("utf-8");
            // The printer is fed GBK bytes so Chinese text prints. If an encoding is unsupported,
            // this returns null and callers must cope with that.
            data = new String(b, "utf-8").getBytes("gbk");//转换为gbk编码
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    protected void connectBLE() {

        setbluetooth();
    }

    public void sendble() {
        // On success this marks the printer connected and prints at once. It then registers a
        // listener whose failure callback clears isConnect when the link later drops, so the next
        // print goes through device selection again.
        binder.connectBtPort(mac, new UiExecute() {
            @Override
            public void onsucess() {

                isConnect = true;
                showSuccessToast("连接成功,开始打印");
                printPosBill();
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

    public String mac = "";

    protected void setbluetooth() {
        blueadapter = BluetoothAdapter.getDefaultAdapter();//获取本地蓝牙适配器，即蓝牙设备
        //	检查蓝牙是否打开
        if (!blueadapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);// 请求开启蓝牙
            // Request code 1 asks the system to turn Bluetooth on. The list is not shown yet in
            // this case.
            startActivityForResult(intent, 1);
        } else {
            // The chooser appears only while no printer is connected.
            if (!isConnect) {
                showblueboothlist();
                showInfoToast("请选择要连接的打印机");
            }
        }
    }

    @Override
    public void onPhotoSuccess(final Uri uri) {
        //上传图片到后台
        uploadSendMsgToHandler(uri);

    }

    public void uploadSendMsgToHandler(Uri uri) {
        User user = MyApplication.getInstance().getUser_2();
        if (user != null){
            String realFilePath = UriUtil.getRealFilePath(mContext,uri);
            File file = new File(realFilePath);
            if (file.exists()){
                HashMap<String, String> paramMap = new HashMap<String, String>();
                // The upload runs only when a user is logged in and the picked file exists.
                // Otherwise the photo is dropped without any message.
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
                                if (array.length() > 0) {
                                    // Uploaded file ids build up as a comma-terminated list such
                                    // as "12,34,". clearForm resets it to empty together with the
                                    // thumbnails.
                                    mPicFileIds = mPicFileIds + array.getJSONObject(0).getString("files_id") + ",";
                                    String url = array.getJSONObject(0).getString("path");
                                    View view1= getLayoutInflater().inflate(R.layout.item_imgeview,null);
                                    ImageView imageView= (ImageView) view1.findViewById(R.id.iv);
                                    // Each successful upload appends one thumbnail. Thumbnails
                                    // stay in upload order, matching the order of ids in
                                    // mPicFileIds.
                                    mLlImage.addView(view1);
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

    private void disconnectBlueTooth() {
        if (isConnect && binder != null) {
            binder.disconnectCurrentPort(new UiExecute() {
                @Override
                public void onsucess() {

                    isConnect = false;
                    // A new print is started only after the current port has been disconnected.
                    printShippingOrder();
                }

                @Override
                public void onfailed() {

                }
            });

        }
    }

    private void selectImage() {
        PhotoUtil.showImagePickDialog(this);
    }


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
                // The gathering total is carryMoney + deliverFee + otherGetFee + safeIncome. Any
                // empty or non-numeric field counts as 0. Profit is gathering minus the introducer
                // fee, and equals gathering when that fee is absent. Example: 100 + 20 + 0 + 5 =
                // 125.00, and with an introducer fee of 30 the profit is 95.00.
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
                gathering=x;
                gathering_tv.setText(df.format(gathering));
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
        // The same watcher is attached to all five inputs, so editing any one of them recomputes
        // both totals from scratch.
        carryMoneyEdt.addTextChangedListener(textWatcher);
        deliverFeeEdt.addTextChangedListener(textWatcher);
        otherGetFeeEdt.addTextChangedListener(textWatcher);
        safeIncomeEdt.addTextChangedListener(textWatcher);
        finaIntroducerEdt.addTextChangedListener(textWatcher);
    }

    private class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice btd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (btd.getBondState() == BluetoothDevice.BOND_BONDED) {
                    // 已配对的设备不加入搜索列表
                } else {
                    // Found devices are keyed by name plus address, so repeated ACTION_FOUND
                    // broadcasts for the same device add only one entry. Bonded devices are
                    // skipped here because they already appear in the first list.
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
                // If discovery finishes with nothing found, a placeholder row is added so the list
                // is not blank.
                if (lv2.getCount() == 0) {
                    deviceList_found.add("没有搜索到蓝牙设备");
                    try {
                        adapter2.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // When Bluetooth reaches STATE_ON, for example after the enable request in
                // setbluetooth, the device list is shown.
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

    private void showblueboothlist() {
        // Discovery is started only if it is not already running, so one scan is never restarted.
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
        dialog = new AlertDialog.Builder(this)
                .setTitle("蓝牙设备")
                .setView(dialogView)
                .create();
        dialog.show();
        setlistener();
        // The bonded list is refilled only when not connected. findAvalibleDevice needs adapter1,
        // which is created just above.
        if (!isConnect) findAvalibleDevice();
    }

    private void setlistener() {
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
                    // Discovery is cancelled before connecting, since an ongoing scan slows the
                    // connection.
                    if (blueadapter != null && blueadapter.isDiscovering()) {
                        blueadapter.cancelDiscovery();
                    }
                    String msg = deviceList_bonded.get(arg2);

                    // 列表项末尾17个字符为MAC地址
                    mac = msg.substring(msg.length() - 17);
                    // The port is opened only after the MAC is taken from the list item. Printing
                    // starts from the connect callback, not from here.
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
                    msg.substring(0, msg.length() - 18);
                    dialog.cancel();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void findAvalibleDevice() {

        Set<BluetoothDevice> device = blueadapter.getBondedDevices();
        // The list is cleared on each call so bonded devices are not listed twice across dialogs.
        deviceList_bonded.clear();

        if (blueadapter != null && blueadapter.isDiscovering()) {
            adapter1.notifyDataSetChanged();
        }
        if (device.size() > 0) {
            for (Iterator it = device.iterator(); it.hasNext(); ) {
                BluetoothDevice btd = (BluetoothDevice) it.next();
                deviceList_bonded.add(btd.getName() + '\n' + btd.getAddress());
                adapter1.notifyDataSetChanged();

            }

        } else {
            // This placeholder row has no address; selecting it reaches the substring in the item
            // click handler.
            deviceList_bonded.add("不存在已经配对过的蓝牙设备");
            adapter1.notifyDataSetChanged();
        }
    }

}
