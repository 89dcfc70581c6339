package com.norvario.wbj.activity.logisticsSoftware;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.BillPrint;
import com.norvario.wbj.bean.BillPrintFormat;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.JZCity;
import com.norvario.wbj.bean.JzUser;
import com.norvario.wbj.sunmi.AidlUtil;
import com.norvario.wbj.utils.image.PhotoUtil;

/**
 * 物流托运单。
 */
public class LogisticsBillActivity extends BaseActivity implements PhotoUtil.OnPhotoListener {

    /**
     * Static, so the value is shared by every instance of this activity and outlives any one of
     * them.
     */
    public static boolean isConnect; // 判断是否连接
    private Bitmap QRBitmap;
    private final BillPrintFormat billPrintFormat = new BillPrintFormat();
    private JZCity startCity;
    private JzUser jzUser;
    /**
     * Stays false until sunmiPrint has issued every line of every copy.
     */
    private boolean isSunmiPrinted = false; // 是否已经调用过商米的打印方法


    //region 商米打印
    private void sunmiPrint() {
        // The total is computed once and reused on every copy, so all copies show the same 合计
        // value.
        String heji = calculateTotal();
        // company must be non-null, since its name heads every copy.
        Company company = MyApplication.getInstance().getCompany();
        BillPrint billPrint = MyApplication.getInstance().getBillPrint();
        String printBillCode = billPrintFormat.getPrintBillCode();
        String gotterDetailAddress = "";
        // startCity must be non-null here. An empty address leaves the field as "", so the 收货地址
        // line prints only its label.
        if (!TextUtils.isEmpty(startCity.getCityTypeaddress())) {
            gotterDetailAddress = startCity.getCityTypeaddress();
        }
        // Two columns with equal width weights (1 and 1), both aligned with code 0. Every
        // printColumnsString call here expects exactly two strings to match these arrays.
        int[] colsWidthArr = {1, 1};
        int[] colsAlign = {0, 0};

        showSuccessToast("打印开始");
        // The font size and underline state are set once and apply to everything printed after
        // them, including every extra copy.
        AidlUtil.getInstance().setFontSize(28F);
        AidlUtil.getInstance().closeUnderline();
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
        // Each optional field falls back to "", so an empty value prints the label alone rather
        // than "null".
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
        // GoodsName is not checked, so a null value is concatenated as the text "null".
        item10[0] = "货名:" + billPrintFormat.getGoodsName();
        item10[1] = "包装:" + ((!TextUtils.isEmpty(billPrintFormat.getPackName())) ? billPrintFormat.getPackName() : "");
        AidlUtil.getInstance().printColumnsString(item10, colsWidthArr, colsAlign);
        String[] item11 = new String[2];
        // BillQty, ReceiveType, IsWait and PayMode are also concatenated unchecked, so a null
        // value prints as "null".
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

        // getLogisticsSystemCompany must return non-null here, or this line throws before any fee
        // rows print.
        String web_id = MyApplication.getInstance().getLogisticsSystemCompany().getWeb_id();
        // The pickup, transfer and long-haul fee rows print only when the logistics company's
        // web_id equals this exact string. Calling equals on the literal means a null web_id just
        // skips the rows instead of throwing.
        if ("EB7894C0-54F5-4646-921B-E4AB6D50100D".equals(web_id)) {
            //item16_1
            String[] item16_1 = new String[2];
            item16_1[0] = "接货费:" + ((!TextUtils.isEmpty(billPrintFormat.getGetGoosFee())) ? billPrintFormat.getGetGoosFee() : "");
            item16_1[1] = "中转费:" + ((!TextUtils.isEmpty(billPrintFormat.getShortFee())) ? billPrintFormat.getShortFee() : "");
            AidlUtil.getInstance().printColumnsString(item16_1, colsWidthArr, colsAlign);

            //item16_2
            String[] item16_2 = new String[2];
            item16_2[0] = "长途费:" + ((!TextUtils.isEmpty(billPrintFormat.getLoadFee())) ? billPrintFormat.getLoadFee() : "");
            // A single space fills the second cell so the row still passes two strings for the two
            // column arrays.
            item16_2[1] = " ";
            AidlUtil.getInstance().printColumnsString(item16_2, colsWidthArr, colsAlign);
        }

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
        AidlUtil.getInstance().printTextLeft("备注: " + ((!TextUtils.isEmpty(billPrintFormat.getRemark())) ? (billPrintFormat.getRemark()) : ""));
        AidlUtil.getInstance().printLine();
        // jzUser must be non-null when printing starts. The same name string is reused on every
        // copy.
        String billPersonName = "制单员:" + jzUser.getUserName();
        String[] item20 = new String[2];
        item20[0] = billPersonName;
        item20[1] = "合计:" + heji;
        AidlUtil.getInstance().printColumnsString(item20, colsWidthArr, colsAlign);
        //微信二维码
        if (QRBitmap != null) {
            AidlUtil.getInstance().printTextLeft("微信扫码运单查询");
            AidlUtil.getInstance().printLine();
            AidlUtil.getInstance().printBitmap(QRBitmap);
            AidlUtil.getInstance().printLine();
        }
        //发货人注意事项
        String shipper_note = "";
        // With no BillPrint the note stays empty, but the 发货人注意事项 heading is still printed.
        if (billPrint != null) {
            shipper_note = billPrint.getShipper_note();
        }
        AidlUtil.getInstance().printTextLeft("发货人注意事项：");
        AidlUtil.getInstance().printLine();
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
            // Prints bill_quantity - 1 extra copies after the main one, so a quantity of 3 gives
            // the main copy plus 2 more. A quantity of 0 or 1, or a null billPrint, prints only
            // the main copy.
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
                // On extra copies the operator and total row comes before the remark, and the
                // operator name is printed again after it. This order differs from the main copy.
                AidlUtil.getInstance().printColumnsString(item20_2, colsWidthArr, colsAlign);
                String ywydStr = "";
                if (!TextUtils.isEmpty(billPrintFormat.getFinaIntroducer())) {
                    ywydStr = billPrintFormat.getFinaIntroducer();
                }
                // Extra copies put FinaIntroducer before the remark, separated by a space. The
                // main copy prints only the remark, so the two layouts differ here.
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
        // When not connected, this call only starts a connection and prints nothing. Printing
        // happens only on a later call once isConnect is true.
        if (!isConnect) {
            connectBLE();
        } else {
            showInfoToast("开始打印");
            printPosBill();
        }
    }
    //endregion



}
