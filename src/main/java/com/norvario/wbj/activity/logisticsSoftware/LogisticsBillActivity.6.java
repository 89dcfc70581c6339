package com.norvario.wbj.activity.logisticsSoftware;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.BillPrint;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.JZCity;
import com.norvario.wbj.bean.JZPayModel;
import com.norvario.wbj.bean.JZReceiveType;
import com.norvario.wbj.bean.JzUser;
import com.norvario.wbj.utils.CommonUtil;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.utils.image.PhotoUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterTSC;

public class LogisticsBillActivity extends BaseActivity implements PhotoUtil.OnPhotoListener {

    public static IMyBinder binder;
    public static boolean isConnect;


    //装运人电话
    @ViewInject(R.id.senderPhone_edt)
    private EditText senderPhoneEdt;
    //发货单位
    @ViewInject(R.id.senderName_edt)
    private EditText senderNameEdt;
    //收货单位
    @ViewInject(R.id.gotterName_edt)
    private EditText gotterNameEdt;
    //收货单位电话
    @ViewInject(R.id.gotterPhone_edt)
    private EditText gotterPhoneEdt;
    //收货单位地址
    @ViewInject(R.id.gotterAddr_edt)
    private EditText gotterAddrEdt;
    //品名
    @ViewInject(R.id.goodsName_edt)
    private EditText goodsNameEdt;
    //包装
    @ViewInject(R.id.packName_edt)
    private TextView packNameEdt;
    //件数
    @ViewInject(R.id.billQty_edt)
    private EditText billQtyEdt;
    //重量
    @ViewInject(R.id.sumWeightKG_edt)
    private EditText sumWeightKGEdt;
    //体积
    @ViewInject(R.id.sumBulkM3_edt)
    private EditText sumBulkM3Edt;
    //回单要求
    @ViewInject(R.id.backBillNO_edt)
    private TextView backBillNOEdt;
    //提货方车号
    @ViewInject(R.id.getGoodsCarName_edt)
    private EditText getGoodsCarNameEdt;
    //运费
    @ViewInject(R.id.carryMoney_edt)
    private EditText carryMoneyEdt;
    //保价
    @ViewInject(R.id.customerSafeMoney_edt)
    private EditText customerSafeMoneyEdt;
    //保险费
    @ViewInject(R.id.safeIncome_edt)
    private EditText safeIncomeEdt;
    //送货费
    @ViewInject(R.id.deliverFee_edt)
    private EditText deliverFeeEdt;
    //服务费
    @ViewInject(R.id.otherGetFee_edt)
    private EditText otherGetFeeEdt;
    //备注
    @ViewInject(R.id.remark_edt)
    private EditText remarkEdt;
    //等通知放货
    @ViewInject(R.id.isWait_toggle)
    private ToggleButton isWaitToggle;
    //制单员
    private JzUser jzUser;
    private JZCity startCity;
    private JZCity endCity;
    private JZReceiveType receiveType;
    private JZPayModel payModel;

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
                    list.add(DataForSendToPrinterTSC.text(col3 + companyX / 2, titleY, fontStyle, 0, 2, 2, company.getName()));
                    titleY += 58;
                    int rowSpacing = 44;
                    list.add(DataForSendToPrinterTSC.box(col3, titleY, x, titleY + rowSpacing, 1));
                    list.add(DataForSendToPrinterTSC.box(col4, titleY, w - col3, titleY + rowSpacing, 1));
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
                    String orderText[] = CommonUtil.splitStrToArray(endCity.getCityTypeaddress(), 24);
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
                    if (!TextUtils.isEmpty(qrCode)) {
                        Bitmap qrcodeBitmap = HttpUtil.getBitmap(qrCode);
                        //缩放为150x150
                        qrcodeBitmap = Bitmap.createScaledBitmap(qrcodeBitmap, 150, 150, true);
                        list.add(DataForSendToPrinterTSC.box(col4, lastTitleY, w - col3, lastTitleY + 222, 1));
                        //二维码图片
                        list.add(DataForSendToPrinterTSC.bitmap(393, lastTitleY + 20, 0,
                                qrcodeBitmap, BitmapToByteData.BmpType.Threshold));
                        list.add(DataForSendToPrinterTSC.text(369, lastTitleY + 178, fontStyle, 0, 1, 1, "微信扫码运单查询"));
                    }
                    String makerText = "制单员:" + jzUser.getUserName();
                    //动态配置x位置
                    int x2 = CommonUtil.calChineseNums(makerText) * 24 + 100;
                    list.add(DataForSendToPrinterTSC.text(w - col3 - x2, bottomY + 10, fontStyle, 0, 1, 1, makerText));
                    list.add(DataForSendToPrinterTSC.print(1));
                    return list;
                }
            });
        }
        BillPrint billPrint = MyApplication.getInstance().getBillPrint();
        if (billPrint != null && billPrint.getBill_quantity() > 1) {
            for (int i = 0; i < billPrint.getBill_quantity() - 1; i++) {
                printLogisticBill2();
            }
        }
    }

}
