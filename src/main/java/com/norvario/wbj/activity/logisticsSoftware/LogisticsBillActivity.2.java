package com.norvario.wbj.activity.logisticsSoftware;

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
import com.norvario.wbj.bean.BillPrintFormat;
import com.norvario.wbj.bean.CommonDialogItem;
import com.norvario.wbj.bean.JZBill;
import com.norvario.wbj.bean.JZCity;
import com.norvario.wbj.bean.JZPayModel;
import com.norvario.wbj.bean.JZReceiveType;
import com.norvario.wbj.bean.JzUser;
import com.norvario.wbj.bean.ReturnBill;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.StringUtils;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.utils.image.PhotoUtil;
import com.norvario.wbj.widget.ConfirmSheetDialog;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 物流软件-开单
 */
public class LogisticsBillActivity extends BaseActivity implements PhotoUtil.OnPhotoListener {
    private User user;
    private JzUser jzUser;
    /**
     * Holds the uploaded picture ids as one string, each followed by a separator. Empty means no
     * pictures, and then "filesIds" is left out of the request.
     */
    private String mPicFileIds = new String();

    private final BillPrintFormat billPrintFormat = new BillPrintFormat();

    private CommonDialogItem backBillNO;
    private JZCity startCity;
    private JZCity endCity;
    private JZPayModel payModel;
    private JZReceiveType receiveType;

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
    @ViewInject(R.id.finaAgentReceive_edt)
    private EditText finaAgentReceiveEdt;
    @ViewInject(R.id.finaIntroducer_edt)
    private EditText finaIntroducerEdt;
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
    @ViewInject(R.id.isPaidFinaCash_toggle)
    private ToggleButton isPaidFinaCashToggle;
    @ViewInject(R.id.isPaidFinaIntroducer_toggle)
    private ToggleButton isPaidFinaIntroducerToggle;
    @ViewInject(R.id.isWait_toggle)
    private ToggleButton isWaitToggle;
    @ViewInject(R.id.id_card_edt)
    private EditText mEtIdCard;
    @ViewInject(R.id.et_long_fee)
    private EditText mEtLongFee;
    @ViewInject(R.id.et_receive_fee)
    private EditText mEtReceiveFee;
    @ViewInject(R.id.et_transfer_fee)
    private EditText mEtTransferFee;
    @ViewInject(R.id.otherGetFee_edt)
    private EditText otherGetFeeEdt;
    @ViewInject(R.id.packName_edt)
    private TextView packNameEdt;
    @ViewInject(R.id.printBillCode_edt)
    private EditText printBillCodeEdt;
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
    @ViewInject(R.id.unit_price_edt)
    private EditText unit_price_edt;

    @ViewInject(R.id.transport_way_edt)
    private TextView transport_way_tv;

    /**
     * Does nothing unless validateInfo() passes. On success it fills both the request bill and the
     * print model from the form, posts the bill, then prints and clears the form.
     */
    private void postJZBill() {
        if (validateInfo()) {
            // The print model is a single reused instance, and many of its fields are set only
            // when their input is non-empty. Clearing it first stops values from the previous bill
            // showing up on this bill's printout.
            billPrintFormat.clear(); // 清除数据

            final JZBill bill = new JZBill();
            // 自定义物流软件的单号
            if (!TextUtils.isEmpty(printBillCodeEdt.getText())) {
                bill.setPrintBillCode(printBillCodeEdt.getText().toString());
                billPrintFormat.setPrintBillCode(printBillCodeEdt.getText().toString());
            }
            // startCity, endCity, payModel, receiveType and jzUser are used here without null
            // checks, so validateInfo() returning true must guarantee that all of them are set.
            bill.setStartCityID(startCity.getCityID());
            bill.setEndCityID(endCity.getCityID());
            bill.setGoodsName(goodsNameEdt.getText().toString());
            // "请选择" is the placeholder text shown when nothing is picked. The pack name is sent
            // only after the user has actually chosen one.
            if (packNameEdt != null && packNameEdt.getText().toString().equals("请选择") == false) {
                bill.setPackName(packNameEdt.getText().toString());
                billPrintFormat.setPackName(packNameEdt.getText().toString());
            }
            bill.setBillQty(billQtyEdt.getText().toString());
            bill.setPayModeID(String.valueOf(payModel.getPayModeID()));
            bill.setReceiveTypeID(String.valueOf(receiveType.getReceiveTypeID()));
            bill.setCreateUserID(jzUser.getUserID());
            // This is gated on the selected backBillNO object, not on the text field. Text in the
            // field is ignored unless a selection was made.
            if (backBillNO != null) {
                bill.setBackBillNO(backBillNOEdt.getText().toString());
                billPrintFormat.setBackBill(backBillNOEdt.getText().toString());
            }

            // The label shown to the user is mapped to the id the server expects: 汽运=0, 空运=1,
            // 铁路=2, 海运=3. Any other text falls back to "0". The printout always gets the raw
            // label, so an unknown label prints as typed but is stored as 0.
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


            // Optional fields are copied only when non-empty. Empty inputs are left unset on both
            // the bill and the print model rather than sent as empty strings.
            if (!TextUtils.isEmpty(unit_price_edt.getText())) {
                bill.setPriceKGM3Qty(unit_price_edt.getText().toString());
                billPrintFormat.setPriceKGM3Qty(unit_price_edt.getText().toString());
            }
            if (!TextUtils.isEmpty(mEtIdCard.getText().toString())) {
                bill.setIdCard(mEtIdCard.getText().toString());
                billPrintFormat.setIdCard(mEtIdCard.getText().toString());
            }

            // The bill date is the device's local date at submission, formatted yyyy-MM-dd. It
            // goes only to the printout and is not set on the bill that is sent.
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

            // The server receives the strings "True"/"False", while the printout shows 是/否. The
            // toggles are always sent, even when they are unchecked.
            bill.setIsWait(isWaitToggle.isChecked() ? "True" : "False");
            billPrintFormat.setIsWait(isWaitToggle.isChecked() ? "是" : "否");

            bill.setIsPaidFinaIntroducer(isPaidFinaIntroducerToggle.isChecked() ? "True" : "False");
            billPrintFormat.setIsPaidFinaIntroducer(isPaidFinaIntroducerToggle.isChecked() ? "是" : "否");

            bill.setIsPaidFinaCash(isPaidFinaCashToggle.isChecked() ? "True" : "False");
            billPrintFormat.setIsPaidFinaCash(isPaidFinaCashToggle.isChecked() ? "是" : "否");

            // The destination city's address and phone are printed on the bill. They are not sent
            // to the server.
            billPrintFormat.setCityTypeAddress(endCity.getCityTypeaddress());
            billPrintFormat.setCityTypeTel(endCity.getCityTypeTel());

            // The bill is sent as a JSON string under "jsonData", alongside the company and user
            // ids from the logged-in user.
            String jsonData = JsonUtil.toJson(bill);

            HashMap<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("companyId", user.getCompany_id());
            requestMap.put("userId", user.getUser_id());
            requestMap.put("jsonData", jsonData);
            if (!StringUtils.isEmpty(mPicFileIds)) {
                // mPicFileIds is built with a separator after every id, so the last character is
                // dropped before sending. For example, a value of "a,b," becomes "a,b". This
                // assumes the string always ends with exactly one separator character.
                requestMap.put("filesIds", mPicFileIds.substring(0, mPicFileIds.length() - 1));
            }

            HttpUtil.post(mContext, ActionURL.INSERT_BILL, requestMap,
                    new HttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) throws Exception {
                            YYResponseData responseData = YYResponseData.parseJsonString(content);

                            int ret = responseData.getRet();
                            // A ret of 0 means the bill was created. Any other value shows the
                            // server's message and keeps the form intact, so the user can retry.
                            if (ret == 0) {
                                // 开单成功
                                ReturnBill sBill = responseData.parseData("result", new TypeToken<ReturnBill>() {
                                });

                                if (sBill != null) {
                                    // The server's returned code overwrites whatever the user
                                    // typed. This keeps the printout and the dialog title matching
                                    // the stored bill. If the result is missing, the typed code is
                                    // kept, or no code at all.
                                    bill.setPrintBillCode(sBill.getPrintBillCode());
                                    billPrintFormat.setPrintBillCode(sBill.getPrintBillCode());
                                }

                                showSuccessToast("开单成功");

                                // On a Sunmi device a printer-choice sheet is offered. Otherwise
                                // the general print dialog is used.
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

    private ConfirmSheetDialog confirmSheetDialog;
    /**
     * Lists the printers available on a Sunmi device. Item order matters, because each listener is
     * bound by its position in items.
     */
    private void ShowSunmiPrint() {
        final String items[] = {"商米V1打印机",
                "XP-470B",
                "精臣便携标签打印机",
                "关闭"};
        // The title reads the code from billPrintFormat, so it must be built after the server
        // response has updated that code.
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
                                // Only hides the sheet. The same field is replaced the next time
                                // the sheet is built.
                                confirmSheetDialog.hide();
                            }
                        });
        confirmSheetDialog.show();
    }


}
