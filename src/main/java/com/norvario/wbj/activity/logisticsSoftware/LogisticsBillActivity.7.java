package com.norvario.wbj.activity.logisticsSoftware;
import android.text.TextUtils;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.BillPrintFormat;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.JzUser;
import com.norvario.wbj.utils.CommonUtil;
import com.norvario.wbj.utils.image.PhotoUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.DataForSendToPrinterTSC;

public class LogisticsBillActivity extends BaseActivity implements PhotoUtil.OnPhotoListener {
    public static boolean isConnect = false;
    public static IMyBinder binder;
    private final BillPrintFormat billPrintFormat = new BillPrintFormat();
    private JzUser jzUser;//操作人信息 实体

    /**
     * 按 TSC 指令打印物流托运单（80mm x 100mm）
     **/
    private void printLogisticBill2() {
        // Nothing is sent and no message is shown when no printer is connected; only a failed send
        // reports an error.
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
                    // The charset is set before any text command is built so the Chinese labels
                    // are encoded as GBK for the TSC text commands.
                    DataForSendToPrinterTSC.setCharsetName("gbk");
                    // 80 mm at 640 dots implies 8 dots per mm, so every coordinate below is in
                    // dots and the 100 mm label is 800 dots tall.
                    byte[] sizeX = DataForSendToPrinterTSC.sizeBymm(80.0d, 100.0d);
                    //打印纸宽度
                    int wx = 640;
                    //左边留多少距离再从左边开始画
                    int leave_x7 = 10;
                    //右边留多少距离再从右边开始画
                    int right_x7 = 10;

                    // This is the label's horizontal centre: 10 + (640 - 10 - 10) / 2 = 320, which
                    // is also where the two column boxes meet.
                    int middle_x = leave_x7 + ((wx - leave_x7) - right_x7) / 2;

                    int big_box_width = wx - leave_x7 - right_x7;//表格宽度
                    // Each half column is 620 / 2 = 310 dots, so the left boxes span x 10..320 and
                    // the right boxes span x 320..630.
                    int small_box_width = big_box_width / 2;//表格中间竖线的偏移
                    int y16 = 10;//文字和框的起始y坐标

                    // The 2-dot inset keeps text off the box border lines.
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
                    // Size, gap and clear must come first so the layout is set and the buffer
                    // emptied before any drawing. `p1` is reused for later commands, which is fine
                    // because its clear command is already in the list.
                    list.add(sizeX);
                    list.add(p0);
                    list.add(p1);



                    Company company = MyApplication.getInstance().getCompany();
                    //居中拿到第一个字符的x位置，根据汉字个数从中算出第一个汉字的开始x位置
                    int text_x3 = middle_x - (CommonUtil.calChineseNums(company.getName()) * 24);
                    p1 = DataForSendToPrinterTSC.text(text_x3, y16, fm1, 0, 2, 2, company.getName());
                    list.add(p1);


                    //绘制左右两个框
                    y16 += 24 + 34;
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x10, y16, huilog_right_x10, y16 + 44, 1);
                    list.add(p1);
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x11, y16, huilog_right_x11, y16 + 44, 1);
                    list.add(p1);

                    // In this first row only the right cell has text; the left box stays empty.
                    p1 = DataForSendToPrinterTSC.text(text_x18, y16 + 10, fm1, 0, 1, 1, "开单时间:" + billPrintFormat.getBillDate());
                    list.add(p1);

                    y16 += 44;
                    //绘制左右两个框
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x10, y16, huilog_right_x10, y16 + 44, 1);
                    list.add(p1);
                    // Every row is 44 dots high, with text 10 dots below the row's top edge.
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

                    // Empty or null values print only the label, never the word "null".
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
                    // The address gets one full-width box, since it is usually longer than half a
                    // row.
                    p1 = DataForSendToPrinterTSC.box(huilog_left_x10, y16, huilog_right_x11, y16 + 44, 1);
                    list.add(p1);
                    p1 = DataForSendToPrinterTSC.text(text_x17, y16 + 10, fm1, 0, 1, 1, "地址:" +
                            (!TextUtils.isEmpty(billPrintFormat.getGotterAddr()) ? billPrintFormat.getGotterAddr() : ""));
                    list.add(p1);

                    y16 += 44;
                    // The goods block is one box five rows tall (220 dots), spanning y 288..508.
                    // Its ten fields are placed at row offsets 0 to 4 inside it, with no inner
                    // lines.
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

                    // This must match the 44 * 5 box height above, or the following rows will
                    // overlap the goods block.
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

                    // After the remark row y is 684, so the operator line sits at y 694, within
                    // the 800-dot label. Adding rows risks running past the bottom edge.
                    y16 += 44;


                    //制单员靠右打印，根据汉字个数算出第一个汉字的开始x位置
                    String billPersonStr = "制单员:" + jzUser.getUserName();
                    // This right-aligns the operator text. Each Chinese character is allowed 24
                    // dots, and a fixed 100 dots covers the colon and any non-Chinese characters.
                    // For example, a 2-character name gives 5 * 24 + 100 = 220, so x = 640 - 10 -
                    // 220 = 410. jzUser must be set before printing.
                    int startx4 = (100 + (CommonUtil.calChineseNums(billPersonStr) * 24));


                    p1 = DataForSendToPrinterTSC.text(wx - right_x7 - startx4, y16 + 10, fm1, 0, 1, 1, billPersonStr);
                    list.add(p1);


                    // The print command goes last; it prints the buffered layout as one copy.
                    byte[] py1 = DataForSendToPrinterTSC.print(1);
                    list.add(py1);
                    return list;
                }

            });
        }
    }



}
