/*
 * Shows one order, read from the serializable "order" intent extra, as labelled text fields, and
 * handles three actions on it. Tapping the address geocodes the address text and opens
 * GPSNaviActivity with the first result's coordinates. The phone icon asks for confirmation and
 * then calls the sender. The chat button opens ChatActivity with the order's hx account, unless
 * that account is empty or belongs to the current user. order and user are read in onCreate, and
 * setData and every click handler depend on both.
 */
package com.norvario.wbj.activity.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.activity.message.ChatActivity;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Order;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.ConfirmDialog;
import com.norvario.wbj.utils.CommonUtil;
import com.norvario.wbj.utils.DateUtils;
import com.norvario.wbj.utils.UserUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {
    @ViewInject(R.id.img)
    ImageView img;
    @ViewInject(R.id.message_img)
    ImageView messageImg;
    @ViewInject(R.id.tv_sender)
    TextView sender;
    @ViewInject(R.id.tv_sender_phone)
    TextView senderPhone;
    @ViewInject(R.id.tv_startcity)
    TextView startCity;
    @ViewInject(R.id.tv_stopcity)
    TextView stopcity;
    @ViewInject(R.id.tv_status)
    TextView statusTxt;
    @ViewInject(R.id.tv_order_sn)
    TextView orderSnTxt;
    @ViewInject(R.id.tv_order_time)
    TextView timeTxt;
    @ViewInject(R.id.goods_txt)
    TextView goodsTxt;
    @ViewInject(R.id.volume_txt)
    TextView volumeTxt;
    @ViewInject(R.id.quantity_txt)
    TextView quantityTxt;
    @ViewInject(R.id.weight_txt)
    TextView weightTxt;
    @ViewInject(R.id.remarks_txt)
    TextView remarksTxt;
    @ViewInject(R.id.address_txt)
    TextView addressTxt;
    @ViewInject(R.id.tv_receiver)
    TextView receiverTxt;
    @ViewInject(R.id.tv_receiver_phone)
    TextView receiverPhoneTxt;

    private BitmapUtils bitmapUtils;
    private Order order;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = MyApplication.getInstance().getUser_2();
        // Must be non-null: setData reads from it right away.
        order = (Order) getIntent().getSerializableExtra("order");
        setContentView(R.layout.activity_order_detail);
        bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configMemoryCacheEnabled(false);
        // Runs after setContentView and before setData, because setData writes into the injected
        // views.
        ViewUtils.inject(this);
        setImmersiveBar();
        setData();
    }

    private void setData() {
        // The avatar is only loaded when there is a face image; otherwise the image from the
        // layout stays.
        if (!TextUtils.isEmpty(order.getFaceImage())) {
            UserUtil.setAvatar(mContext, img, CommonUtil.handleImgLink(order.getFaceImage()));
        }
        startCity.setText("始发地：" + order.getStartCityName());
        stopcity.setText("目的地：" + order.getStopCityName());
        sender.setText("发货人：" + order.getSender());
        senderPhone.setText("手机号：" + order.getSender_phone());
        // Any status other than 0, 1 or 2 leaves the status text as set in the layout.
        if (order.getStatus() == 0) {
            statusTxt.setText("已预约");
        } else if (order.getStatus() == 1) {
            statusTxt.setText("已受理");
        } else if (order.getStatus() == 2) {
            statusTxt.setText("已取消");
        }
        orderSnTxt.setText("订单号：" + order.getOrder_no());
        timeTxt.setText("订单时间：" + DateUtils.convert(order.getCreate_time()));
        goodsTxt.setText("货物：" + order.getGoods());
        volumeTxt.setText("体积：" + order.getVolume());
        weightTxt.setText("重量：" + order.getWeight());
        quantityTxt.setText("件数：" + order.getQuantity());
        addressTxt.setText("接货地址：" + order.getAddress());
        // The address is read back from the labelled text, so the click handler must strip the
        // label by splitting on the full-width colon. "接货地址：Main Rd 1" splits into two pieces, and
        // piece [1] is sent. An empty address leaves one piece, so no request is made. An address
        // that itself contains "：" sends only the text up to that colon.
        final String address = addressTxt.getText().toString();
        addressTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (address.split("：").length > 1) {
                    HashMap<String, Object> requestMap = new HashMap<String, Object>();
                    requestMap.put("address", address.split("：")[1]);
                    requestMap.put("key", "YOUR_AMAP_KEY");
                    // The endpoint comes from the "wbj.geocode" system property when it is set,
                    // otherwise the built-in default. The address and key go as body parameters.
                    HttpUtil.postBodyParam(mContext, System.getProperty("wbj.geocode", "http://restapi.amap.com/v3/geocode/geo"), requestMap, new HttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) throws Exception {
                            Log.e("json", content);
                            JSONObject object = new JSONObject(content);
                            // Only a reply whose status is "1" is acted on, and only its first
                            // geocode is used.
                            if ("1".equals(object.optString("status"))) {
                                JSONArray array = object.optJSONArray("geocodes");
                                if (array.length() > 0) {
                                    // location comes back as "lng,lat". For "116.4,39.9" the
                                    // extras become lng=116.4 and lat=39.9.
                                    String[] pointArr = array.optJSONObject(0).optString("location").split(",");
                                    // A location with no comma gives a single piece, and
                                    // navigation does not start.
                                    if (pointArr.length > 1) {
                                        startActivity(new Intent(mContext, GPSNaviActivity.class)
                                                .putExtra("lng", pointArr[0])
                                                .putExtra("lat", pointArr[1]));
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
        // Only the receiver fields pass through handleNullText; the other fields are concatenated
        // as returned.
        receiverTxt.setText("收货人：" + CommonUtil.handleNullText(order.getReceiver()));
        receiverPhoneTxt.setText("收货人电话：" + CommonUtil.handleNullText(order.getReceiver_phone()));
        // Remarks are shown without a label.
        remarksTxt.setText(order.getRemarks());
    }

    @OnClick(R.id.message_img)
    public void phoneImgOnClick(View v) {
        // The dialog only shows the number; the call is placed only on confirm.
        final ConfirmDialog commonDialog = new ConfirmDialog(mContext, "是否拨打：" + order.getSender_phone(), "拨打", "取消");
        commonDialog.show();
        commonDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public boolean doConfirm() {
                commonDialog.dismiss();
                // ACTION_CALL dials without further prompting and needs the CALL_PHONE permission.
                // An empty number shows a toast instead.
                if (!TextUtils.isEmpty(order.getSender_phone())) {
                    Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.getSender_phone()));
                    startActivity(call);
                } else {
                    OrderDetailActivity.this.showInfoToast("你所拨打的号码是空号");
                }
                return true;
            }

            @Override
            public boolean doCancel() {
                commonDialog.dismiss();
                return false;
            }
        });
    }

    @OnClick(R.id.chat_btn)
    public void chatOnClick(View v) {
        // Checked first, so an order without an hx account never reaches the comparison with the
        // current user.
        if (TextUtils.isEmpty(order.getHx_account())) {
            showErrorToast("用户不存在");
            return;
        }
        // The current user's hx account must be non-null here. A match shows an error instead of
        // opening a chat with oneself.
        if (user.getHx_account().equals(order.getHx_account())) {
            showErrorToast("不能和自己聊天");
            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
        } else {
            // ChatActivity receives the order's hx account as "userId" and the sender's name as
            // "userName".
            Intent intent = new Intent(mContext, ChatActivity.class);
            intent.putExtra("userId", order.getHx_account());
            intent.putExtra("userName", order.getSender());
            startActivity(intent);
        }
    }
}
