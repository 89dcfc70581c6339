package com.norvario.wbj.activity.logisticsSoftware;

import android.graphics.Bitmap;
import android.text.TextUtils;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.BillPrintFormat;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.sunmi.AidlUtil;
import com.norvario.wbj.utils.NumberToCN;
import com.norvario.wbj.utils.image.PhotoUtil;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogisticsBillActivity extends BaseActivity implements PhotoUtil.OnPhotoListener {

    private final BillPrintFormat billPrintFormat = new BillPrintFormat();

    private Bitmap QRBitmap;//二维码

    /**
     * Lays out and sends the waybill receipt to the Sunmi printer.
     */
    private void sunmiPrint2() {
        // The total is computed once and reused for both the numeric amount and its
        // NumberToCN.convert form, so the two figures printed on the same row cannot drift apart.
        String printTotalPrice = calculateTotal();
        Company company = MyApplication.getInstance().getCompany();
        String printCode = billPrintFormat.getPrintBillCode();
        // Parallel arrays for printColumnsString: width and align each hold one entry per column,
        // so every text array passed below must have exactly two elements.
        int[] width = new int[]{1, 1};  //大小为列数
        //两列均居左
        int[] align = new int[]{0, 0};
        showSuccessToast("打印开始");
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

        // Optional fields are replaced with an empty string when TextUtils.isEmpty is true, so a
        // null value prints as a blank instead of the word "null"; goods name, quantity and pay
        // mode are not guarded this way.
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

        String[] text2 = new String[]{"合计费用:" + printTotalPrice, NumberToCN.convert(printTotalPrice)};
        AidlUtil.getInstance().printColumnsString(text2, width, align);
        AidlUtil.getInstance().printCuttingLine();  //打印虚线
        // The remark and transport terms use font size 25, while the body keeps the size 24 set at
        // the start of the job.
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
        // The QR code block is skipped entirely when no bitmap has been produced, so the receipt
        // still prints without it.
        if (QRBitmap != null) {
            AidlUtil.getInstance().printBitmap(QRBitmap);
            AidlUtil.getInstance().printLine();
        }
        // The timestamp is taken at print time, not when the bill was created, so reprints show a
        // new time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date());
        AidlUtil.getInstance().printTextLeft(time);
        AidlUtil.getInstance().printLine();
        // printLine3 ends the job; it must stay last so that the feed comes after all content.
        AidlUtil.getInstance().printLine3();
    }

}
