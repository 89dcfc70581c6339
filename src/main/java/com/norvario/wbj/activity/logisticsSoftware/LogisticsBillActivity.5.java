package com.norvario.wbj.activity.logisticsSoftware;
import android.graphics.Bitmap;
import android.text.TextUtils;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.BillPrint;
import com.norvario.wbj.bean.BillPrintFormat;
import com.norvario.wbj.bean.CommonDialogItem;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.JZCity;
import com.norvario.wbj.bean.JzUser;
import com.norvario.wbj.utils.CommonUtil;
import com.norvario.wbj.utils.StringUtils;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.utils.image.PhotoUtil;
import com.norvario.wbj.widget.ConfirmSheetDialog;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos58;
import net.posprinter.utils.DataForSendToPrinterPos80;
import net.posprinter.utils.DataForSendToPrinterTSC;

public class LogisticsBillActivity extends BaseActivity implements PhotoUtil.OnPhotoListener {
    private JZCity startCity;
    private ConfirmSheetDialog confirmSheetDialog;
    public static IMyBinder binder;
    public static boolean isConnect; // 执行本页面的命令需要这个条件的判断
    private static boolean isCut = false;
    private CommonDialogItem goodsName;
    private JzUser jzUser;
    private final BillPrintFormat billPrintFormat = new BillPrintFormat();
    private boolean isXPinter = false;//是否小票机打印，或者针孔打印
    private int mPrintNum = 1;
    private boolean isSunmiPrinted = false;
    private boolean isXPPrinted = false;

    // 返回总计的值，字符串保留两位小数
    public String calculateTotal() {
        // "#0.00" always keeps one integer digit and two decimals, so 0.5 becomes "0.50" and 0
        // becomes "0.00". DecimalFormat rounds half-even by default.
        DecimalFormat df = new DecimalFormat("#0.00");
        // 计算总计的值
        double carryMoney = 0.0, customerSafeMoney = 0.0, safeIncome = 0.0, deliverFee = 0.0, otherGetFee = 0.0;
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

        // customerSafeMoney is not read from the bill here, so it always adds 0.0 to the total.
        double heji = carryMoney + customerSafeMoney + safeIncome + deliverFee + otherGetFee;
        // Appending "" has no effect on the result. The string from format is returned as it is.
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
        // Builds one TSPL TEXT line. The font and content are wrapped in double quotes, and the
        // line ends with "\n" so the printer treats it as a separate command.
        String str = "TEXT " + x + ',' + y + ',' + "\"" + font + "\"" + ',' + rotation + ',' + x_multiplication + ',' + y_multiplication + ',' + "\"" + content + "\"" + "\n";
        byte[] data = strTobytes(str);
        return data;
    }

    /**
     * Sends one bill to the connected printer. When isConnect is false the method returns without
     * sending anything and without any toast, so callers get no feedback in that case. The total
     * is worked out once here, before the command list is built, so every copy in the batch prints
     * the same figure.
     */
    private void printPosBill() {
        String heji = calculateTotal();
        if (isConnect) {
            // The callbacks only report whether sending succeeded or failed. They show a toast and
            // change no state.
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
                    // The same address text is used by all three layouts. Without a city address
                    // it is just the label "地址：".
                    if (!TextUtils.isEmpty(startCity.getCityTypeaddress())) {
                        detailAddress = "地址：" + startCity.getCityTypeaddress();
                    } else {
                        detailAddress = "地址：";
                    }
                    // The TSPL path draws a fixed-position label. The two ESC/POS paths below
                    // print line by line on receipt paper.
                    if (isXPinter) {
                        System.out.println("mzzzzzzzzzzz isXPinter");
                        // The charset is set before any text is encoded, so the Chinese text in
                        // this branch goes out in GBK.
                        DataForSendToPrinterTSC.setCharsetName("gbk");
                        //指定打印模式和打印页面的宽度，高度 ,mm为单位
                        byte[] sizeByte = DataForSendToPrinterTSC.sizeBymm(80, 50);
                        list.add(sizeByte);
                        list.add(DataForSendToPrinterTSC.gapBymm(0, 0));//指定标签间隙
                        list.add(DataForSendToPrinterTSC.cls());//清除打印机缓存

                        // Font name used by every text command on the label. The 2, 2 multipliers
                        // used below make each Chinese character 48 dots wide, and that width is
                        // what the margin sums assume.
                        String fontStyle = "TSS24.BF2";
                        int start_x = 24;
                        int start_y = 10;
                        byte[] mybox;

                        //标题
                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        // This second gap setting is added after gapBymm(0, 0), so a 2 mm gap is
                        // the one in force when the label prints.
                        int gapWidth = 2;
                        list.add(DataForSendToPrinterTSC.gapBymm(gapWidth, 0));
                        // TSPL layout is absolute, in printer dots. Rows move down from start_y:
                        // the title sits at y 10, the date at 10 + 52 = 62, and the boxes start at
                        // 62 + 32 = 94.
                        list.add(DataForSendToPrinterTSC.text(start_x, start_y, fontStyle, 0, 2, 2, " " + company.getName() + "  " + code));
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String noteDate = simpleDateFormat.format(new Date());
                        // Centring offset based on the bill date, with 888 dots as the full width
                        // and 24 dots per character.
                        int dateStartMargin = (888 - CommonUtil.calChineseNums(billPrintFormat.getBillDate()) * 24) / 2;
                        start_y = start_y + 52;
                        list.add(DataForSendToPrinterTSC.text(64, start_y, fontStyle, 0, 1, 1, noteDate));

                        start_y = start_y + 32;
                        int box_right = 616;
                        int box_bottom = 334;
                        int box_thickness = 1;
                        // The outer frame runs from (24, 94) to (616, 334). Every other box on the
                        // label reuses the same top-left corner or the same right and bottom
                        // edges, so changing these numbers moves the whole grid.
                        mybox = DataForSendToPrinterTSC.box(start_x, start_y, box_right, box_bottom, box_thickness);
                        list.add(mybox);

                        //目的地
                        int margin = (354 - 24 * 2 * CommonUtil.calChineseNums(billPrintFormat.getEndCityName())) / 2;
                        list.add(DataForSendToPrinterTSC.text(margin + 236, 118, fontStyle, 0, 2, 2, billPrintFormat.getEndCityName()));

                        //件数、包装和备注
                        String numAndPackageNameAndRemark = " " + (TextUtils.isEmpty(billPrintFormat.getBillQty()) ? "" : billPrintFormat.getBillQty() + "件") + " " + (TextUtils.isEmpty(billPrintFormat.getPackName()) ? "" : billPrintFormat.getPackName()) + " " + (TextUtils.isEmpty(billPrintFormat.getRemark()) ? "" : billPrintFormat.getRemark());
                        // Offset based on the item text at 12 dots per character, from 177.
                        int numPackagePart = 177 - CommonUtil.calChineseNums(numAndPackageNameAndRemark) * 12;
                        list.add(DataForSendToPrinterTSC.text(260, 222, fontStyle, 0, 1, 1, numAndPackageNameAndRemark));

                        //第1部分箱子：始发地
                        int box_middle = start_x + 236;
                        // The three left-hand boxes share the top-left corner (24, 94) and only
                        // their bottoms differ (174, 254, 334). Drawn over each other, they form
                        // stacked rows with shared borders, so the drawing order does not matter,
                        // but the bottoms must keep increasing.
                        mybox = DataForSendToPrinterTSC.box(start_x, start_y, box_middle, 174, box_thickness);
                        list.add(mybox);
                        // Positions the start city by character count. For example, 2 characters
                        // give 118 - 48 + 28 = 98. Each extra character moves the start 24 dots to
                        // the left.
                        list.add(DataForSendToPrinterTSC.text(118 - CommonUtil.calChineseNums(billPrintFormat.getStartCityName()) * 24 + 28, 106, fontStyle, 0, 2, 2, billPrintFormat.getStartCityName()));


                        //第2部分箱子：收货人
                        mybox = DataForSendToPrinterTSC.box(start_x, start_y, box_middle, 254, box_thickness);
                        list.add(mybox);
                        String receiverName = !TextUtils.isEmpty(billPrintFormat.getGotterName()) ? billPrintFormat.getGotterName() : "";
                        // Centres the receiver in the 236-dot left column at double size. For
                        // example, 3 characters give (236 - 144) / 2 = 46, so x = 24 + 46 = 70. An
                        // empty name gives 118.
                        margin = (236 - 24 * 2 * CommonUtil.calChineseNums(receiverName)) / 2;
                        list.add(DataForSendToPrinterTSC.text(start_x + margin, 182, fontStyle, 0, 2, 2, receiverName));


                        //第3部分箱子
                        mybox = DataForSendToPrinterTSC.box(start_x, start_y, box_middle, box_bottom, box_thickness);
                        list.add(mybox);

                        //提货方式
                        margin = 118 - CommonUtil.calChineseNums(billPrintFormat.getReceiveType()) * 24;
                        list.add(DataForSendToPrinterTSC.text(start_x + margin, 270, fontStyle, 0, 2, 2, billPrintFormat.getReceiveType()));


                        // Draws the lower right cell, from y 254 to the frame bottom. This cell
                        // holds the goods name.
                        list.add(DataForSendToPrinterTSC.box(start_x, 254, box_right, box_bottom, box_thickness));

                        //货物名称
                        margin = CommonUtil.calChineseNums(billPrintFormat.getGoodsName()) * 12 * 2;
                        String goodsName = billPrintFormat.getGoodsName();
                        list.add(DataForSendToPrinterTSC.text(413 - margin, 266, fontStyle, 0, 2, 2, goodsName));
                        // The address and phone lines are printed below the frame bottom (334), at
                        // y 338 and 362, in single-size font.
                        list.add(DataForSendToPrinterTSC.text(start_x, 338, fontStyle, 0, 1, 1, detailAddress));
                        list.add(DataForSendToPrinterTSC.text(start_x, 362, fontStyle, 0, 1, 1, "电话:" + (TextUtils.isEmpty(startCity.getCityTypeTel()) ? "" : startCity.getCityTypeTel())));


                        // The print command must stay last. Everything added after it would belong
                        // to the next label. mPrintNum sets how many copies of this label the
                        // printer makes.
                        list.add(DataForSendToPrinterTSC.print(mPrintNum));
                        System.out.println("mzzzzzzzzzzz isXPinter end");
                        // On Sunmi devices, isXPPrinted records that the label part is done. The
                        // confirm sheet appears only if the Sunmi print has not run yet, and only
                        // when the dialog has been created.
                        if (MyApplication.isSunmi) {
                            isXPPrinted = true;
                            if (!isSunmiPrinted) {
                                if (confirmSheetDialog != null) {
                                    confirmSheetDialog.show();
                                }
                            }
                        }
                    } else if (isCut) {
                        System.out.println("mzzzzzzzzzzz isCut");
                        // The company name prints at double width and height. The next two feeds
                        // end that line, and the size is switched back to normal before the
                        // regular fields.
                        list.add(DataForSendToPrinterPos80.selectOrCancelChineseCharDoubleWH(1));
                        list.add(strTobytes(company.getName()));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.selectOrCancelChineseCharDoubleWH(0));
                        list.add(strTobytes("单号:" + code));
                        // Moves the print head to a fixed offset on the same line, so each pair of
                        // fields shares one row. The following printAndFeedLine ends the row.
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

                        // The operator line is built once and used again in each 80 mm copy.
                        String userNameText = "制单员:" + jzUser.getUserName();
                        list.add(strTobytes(userNameText));
                        list.add(DataForSendToPrinterPos80.setAbsolutePrintPosition(50, 1));
                        // heji comes from calculateTotal and always has two decimal places.
                        list.add(strTobytes("合计:" + heji));
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());

                        //  打印图片
                        String qrcodeUrl = MyApplication.getInstance().getQrcode();
                        // The QR block prints only when a URL is set. The image is fetched during
                        // command building, scaled to 150 × 150, converted to black and white by
                        // threshold, and laid out on a 576-dot line.
                        if (!TextUtils.isEmpty(qrcodeUrl)) {
                            Bitmap qrcode = HttpUtil.getBitmap(qrcodeUrl);
                            qrcode = Bitmap.createScaledBitmap(qrcode, 150, 150, true);
                            list.add(DataForSendToPrinterPos80.printRasterBmp(0, qrcode, BitmapToByteData.BmpType.Threshold, BitmapToByteData.AlignType.Left, 576));
                            list.add(strTobytes("微信扫码运单查询"));
                            list.add(DataForSendToPrinterPos80.printAndFeedLine());
                            list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        }
                        // The note prints only when it is neither the literal text "null" nor
                        // empty. A missing billPrint skips it.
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
                        // These blank feeds push the last text past the cutter before the cut
                        // command below.
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        list.add(DataForSendToPrinterPos80.printAndFeedLine());
                        // The cut comes after the feeds, so the first receipt is separated before
                        // any copies are added.
                        list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(1));
                        //多张挂签,连续打印
                        if (billPrint!=null) {
                            // Extra copies come after the first receipt and its cut, so the loop
                            // runs bill_quantity - 1 times. For example, a quantity of 3 gives the
                            // first receipt plus 2 copies. A quantity of 0 or 1 adds nothing.
                            if(billPrint.getBill_quantity() > 1) {
                                for (int i = 0; i < billPrint.getBill_quantity() - 1; i++) {
                                    // Each copy repeats the header and the field layout of the
                                    // first receipt, with some differences. It adds the 身份证 line.
                                    // It leaves out 合计, the QR code, the shipper note and the
                                    // pickup address, and it prints 运费 without the empty check.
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

                                    // Each copy ends with its own cut, so every copy comes out as
                                    // a separate slip.
                                    list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(1));
                                }
                            }
                        }
                        System.out.println("mzzzzzzzzzzz isCut end");
                    } else {
                        System.out.println("mzzzzzzzzzzz isCut else");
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
                        if (!TextUtils.isEmpty(qrcodeUrl)) {
                            Bitmap qrcode = HttpUtil.getBitmap(qrcodeUrl);
                            qrcode = Bitmap.createScaledBitmap(qrcode, 150, 150, true);
                            // In the 58 mm layout the QR code is centred on the line, while the 80
                            // mm layout aligns it to the left.
                            list.add(DataForSendToPrinterPos58.printRasterBmp(0, qrcode, BitmapToByteData.BmpType.Threshold, BitmapToByteData.AlignType.Center, 576));
                            list.add(strTobytes("微信扫码运单查询"));
                            list.add(DataForSendToPrinterPos58.printAndFeedLine());
                            list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        }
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
                        // Blank feeds at the end of the first 58 mm receipt. This branch sends no
                        // cut command, so the paper has to be torn off.
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());
                        list.add(DataForSendToPrinterPos58.printAndFeedLine());

                        //多张挂签,连续打印
                        if (billPrint!=null) {
                            if(billPrint.getBill_quantity() > 1) {
                                // As in the 80 mm branch, the first receipt counts as one copy. A
                                // quantity of 3 adds 2 more, and no cut command is sent between
                                // them.
                                for (int i = 0; i < billPrint.getBill_quantity() - 1; i++) {
                                    // The 58 mm copies keep 合计 but leave out the 身份证 line that the
                                    // first 58 mm receipt prints. They also leave out the QR code,
                                    // the shipper note and the pickup address.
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
                    return list;
                }
            });
        }
    }
}
