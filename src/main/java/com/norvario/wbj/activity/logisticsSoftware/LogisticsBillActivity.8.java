package com.norvario.wbj.activity.logisticsSoftware;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.BillPrint;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.JZCity;
import com.norvario.wbj.bean.JZPayModel;
import com.norvario.wbj.bean.JZReceiveType;
import com.norvario.wbj.bean.JzUser;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.CommonUtil;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.utils.image.PhotoUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterTSC;

public class LogisticsBillActivity extends BaseActivity implements PhotoUtil.OnPhotoListener{

    public static IMyBinder binder;
    public static boolean isConnect;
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
    @ViewInject(R.id.getGoodsCarName_edt)
    private EditText getGoodsCarNameEdt;
    @ViewInject(R.id.goodsName_edt)
    private EditText goodsNameEdt;
    @ViewInject(R.id.gotterAddr_edt)
    private EditText gotterAddrEdt;
    @ViewInject(R.id.gotterName_edt)
    private EditText gotterNameEdt;
    @ViewInject(R.id.gotterPhone_edt)
    private EditText gotterPhoneEdt;
    @ViewInject(R.id.isWait_toggle)
    private ToggleButton isWaitToggle;
    @ViewInject(R.id.otherGetFee_edt)
    private EditText otherGetFeeEdt;
    @ViewInject(R.id.packName_edt)
    private TextView packNameEdt;
    @ViewInject(R.id.remark_edt)
    private EditText remarkEdt;
    @ViewInject(R.id.safeIncome_edt)
    private EditText safeIncomeEdt;
    @ViewInject(R.id.senderName_edt)
    private EditText senderNameEdt;
    @ViewInject(R.id.senderPhone_edt)
    private EditText senderPhoneEdt;
    @ViewInject(R.id.startCity_edt)
    private TextView startCityEdt;
    @ViewInject(R.id.sumBulkM3_edt)
    private EditText sumBulkM3Edt;
    @ViewInject(R.id.sumWeightKG_edt)
    private EditText sumWeightKGEdt;

    private User user;
    private JZCity startCity, endCity;
    private JZReceiveType receiveType;
    private JZPayModel payModel;
    private List<JZCity> jzStartCityList = new ArrayList<>();
    private JzUser jzUser;

    //标签纸打印
    private void printLabelPaper(){
        // Nothing is sent when the printer is not connected, and the user gets no message in that
        // case.
        if (isConnect) {
            binder.writeDataByYouself(
                    new UiExecute() {
                        @Override
                        public void onsucess() {

                        }

                        @Override
                        public void onfailed() {
                            // Only a failed send is reported. A successful send does nothing.
                            showErrorToast("发送失败");
                        }
                    },
                    new ProcessData() {

                        @Override
                        public List<byte[]> processDataBeforeSend() {
                            ArrayList<byte[]> list = new ArrayList<byte[]>();
                            //初始化一个容器盛放数据
                            DataForSendToPrinterTSC.setCharsetName("gbk");// 设置字符集
                            int labelWidth = 100, labelHeight = 200;//标签纸的宽高,单位mm
                            //设置标签纸的长宽
                            byte[] data0 = DataForSendToPrinterTSC.sizeBymm(labelWidth, labelHeight);
                            int bothSpaceDotX = 10;
                            // Dot values assume 8 dots per mm, so the 100×200 mm label is 800×1600
                            // dots, and each table row is 44 dots (about 5.5 mm) tall.
                            int listHeightDotY = 44, labelWidthDot = labelWidth*8,
                                    labelHeightDot = labelHeight*8;

                            int totalDotX = labelWidthDot; //画框和画线的整体的X范围
                            int bigBoxDotX = totalDotX - bothSpaceDotX * 2;
                            int bigCenterX = bigBoxDotX / 2;
                            int leftTextStartDotX = bothSpaceDotX + 2;
                            // The right column text is fixed at 402, which matches
                            // rightBoxStartDotX + 2 only while the label is 800 dots wide. If
                            // labelWidth changes, this value has to be changed with it.
                            int rightTextStartDotX = 400 + 2;
                            int leftBoxStartDotX = bothSpaceDotX;
                            // The two half-width boxes meet at the label centre, 400 dots. Rows
                            // that span the full width run from leftBoxStartDotX to
                            // rightBoxEndDotX, which is 10 to 790.
                            int leftBoxEndDotX = totalDotX/2;
                            int rightBoxStartDotX = leftBoxEndDotX;
                            int rightBoxEndDotX = totalDotX - bothSpaceDotX;

                            // A zero gap lets consecutive labels print back to back. The size and
                            // gap are added before cls so they are set before the buffer is
                            // cleared and drawn.
                            byte[] gap = DataForSendToPrinterTSC.gapBymm(0, 0);
                            list.add(data0);
                            list.add(gap);
                            list.add(DataForSendToPrinterTSC.cls());// 清除打印缓冲区

                            String fontName = "TSS24.BF2";
                            Date now = new Date();
                            SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            //BF2字体 放大两倍后每字48*48
                            Company company = MyApplication.getInstance().getCompany();
                            // Only Chinese characters are counted, at 48 dots each, because the
                            // BF2 font is doubled below. Latin letters or digits in the name add
                            // no width, so such a name drifts right of centre.
                            int companyNameWidth = CommonUtil.calChineseNums(company.getName()) * 48;
                            int companyTextUsableWidth = labelWidthDot - bothSpaceDotX*2;
                            // The company name is centred on the part of the label inside the side
                            // margins. With 800 dots wide, 10-dot margins and a four-character
                            // name (4×48 = 192), startX is (780-192)/2 = 294, so it prints at 304.
                            // A name wider than 780 dots makes startX negative.
                            int startX = (companyTextUsableWidth - companyNameWidth) / 2;
                            int startY = 10;
                            list.add(DataForSendToPrinterTSC.text(startX+bothSpaceDotX, startY, fontName,
                                    0, 2, 2, company.getName()));
                            // The name row is 58 dots tall, meaning 48 dots of doubled text plus
                            // 10 of spacing, so the first box starts below the title.
                            startY += 58;
                            list.add(DataForSendToPrinterTSC.box(leftBoxStartDotX, startY,
                                    leftBoxEndDotX, startY + listHeightDotY, 1));
                            list.add(DataForSendToPrinterTSC.box(rightBoxStartDotX, startY,
                                    rightBoxEndDotX, startY + listHeightDotY, 1));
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
                            // nowPosY carries the layout past the optional shipper-note block.
                            // When there is no note it stays at the current row.
                            int nowPosY = startY ;
                            BillPrint billPrint = MyApplication.getInstance().getBillPrint();
                            // The note is also skipped when it holds the literal text "null", as
                            // well as when it is null or empty.
                            if (billPrint != null && !"null".equals(billPrint.getShipper_note()) &&
                                    !TextUtils.isEmpty(billPrint.getShipper_note())) {
                                String note = billPrint.getShipper_note();
                                // The note is cut into 50-character lines. The box gets one row
                                // for the heading plus one per line, so a 120-character note
                                // yields 3 lines and a box 4×44 = 176 dots tall.
                                String[] outList = CommonUtil.splitStrToArray(note, 50);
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
                                nowPosY = newPosY;
                            }
                            // The pickup address is cut into 24-character lines to fit the left
                            // half-box.
                            String[] list2 = CommonUtil.splitStrToArray(endCity.getCityTypeaddress(), 24);
                            // The pickup block is a fixed 222 dots tall whatever the number of
                            // address lines. The heading, the address lines and the phone line
                            // share it, so about 4 address lines fill it and longer addresses
                            // print past its bottom edge.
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
                            if (!TextUtils.isEmpty(qrcodeUrl)) {
                                //右侧打印图片
                                Bitmap bitmap = HttpUtil.getBitmap(qrcodeUrl);
                                // The QR image is scaled to 150×150 dots, which is 150/8 ≈ 19 mm.
                                // It is placed at x=516, y 20 dots below the box top, inside the
                                // 390-dot right box.
                                bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                                list.add(DataForSendToPrinterTSC.box(rightBoxStartDotX, limitPosY - 222,
                                        rightBoxEndDotX, limitPosY, 1));
                                list.add(DataForSendToPrinterTSC.bitmap(516, limitPosY - 222 + 20, 0,
                                        bitmap, BitmapToByteData.BmpType.Threshold));
                                // The caption sits one row above limitPosY, below the 20 + 150
                                // dots of image.
                                list.add(DataForSendToPrinterTSC.text(494, limitPosY - listHeightDotY,
                                        fontName, 0, 1, 1, "微信扫码运单查询"));
                            }
                            String userName = "制单员:"+jzUser.getUserName();
                            // The width is counted at 24 dots per Chinese character since this
                            // text is not enlarged. The name is right-aligned with a 10-dot margin
                            // plus 100 dots of extra inset.
                            int userNameWidth = CommonUtil.calChineseNums(userName) * 24;
                            list.add(DataForSendToPrinterTSC.text(labelWidthDot - 10 - userNameWidth - 100,
                                    limitPosY + 10, fontName,
                                    0, 1, 1, userName));

                            //回到初始位置
                            list.add(DataForSendToPrinterTSC.initialPrinter());
                            // The argument passed to print is 1.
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


    private void getJzStartCityList() {
        // No request is made until user is set.
        if (user != null) {
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("userId", user.getUser_id());
            requestMap.put("companyId", user.getCompany_id());
            HttpUtil.post(mContext, ActionURL.GET_START_CITY, requestMap, new HttpResponseHandler() {
                @Override
                public void onSuccess(String content) throws Exception {
                    YYResponseData responseData = YYResponseData.parseJsonString(content);
                    // Only ret == 0 replaces the list. Any other value keeps the previous list and
                    // start city.
                    if (responseData.getRet() == 0) {
                        jzStartCityList = responseData.parseData("result",
                                new TypeToken<List<JZCity>>() {
                                });
                        // The start city is chosen as the one whose ID equals the user's city. If
                        // no item matches, the start city is left unchanged. If several match, the
                        // last one wins.
                        if (jzUser != null) {
                            for (JZCity item : jzStartCityList) {
                                // item.getCityID() must not be null here, otherwise equals throws.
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

}
