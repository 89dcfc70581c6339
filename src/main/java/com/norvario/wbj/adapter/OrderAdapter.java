/*
 * Feeds a ListView with one row per Order, filling item_order through a view holder and loading
 * each sender's face image with xUtils BitmapUtils. The adapter's mode is fixed when it is built:
 * 0 lets the action label accept the order, 1 opens the evaluation list for the order's line, and
 * 2 marks rows as cancelled and hides the detail link. Each row's buttons can call the sender
 * after a confirm dialog, open the order details, or start a chat with the sender. Accepting sends
 * an HTTP request whose handler calls refresh on ret 0, which restarts OrderActivity so the list
 * reloads.
 */
package com.norvario.wbj.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.activity.message.ChatActivity;
import com.norvario.wbj.activity.order.EvaluateListActivity;
import com.norvario.wbj.activity.order.OrderActivity;
import com.norvario.wbj.activity.order.OrderDetailActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Order;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.ConfirmDialog;
import com.norvario.wbj.utils.CommonUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 显示所有的订单
 */
public class OrderAdapter extends BaseAdapter {
    private Context   context;
    private List<Order> list;
    /**
     * Row mode chosen by the caller and never changed afterwards: 0, 1 and 2 pick the action label
     * in getView and the action run by the hearTxt click. Any other value never sets the label, so
     * it keeps whatever text the layout or a recycled row had.
     */
    private int       falg;
    /**
     * Signed-in user, read once here: accept sends its id and token, and the chat button compares
     * its chat account with the sender's.
     */
    private User      user;
    private BitmapUtils bitmapUtils;

    public OrderAdapter(Context context, List<Order> list, int falg) {
        this.context = context;
        this.list = list;
        this.falg = falg;
        user = MyApplication.getInstance().getUser_2();
        // Bitmaps are cached on disk but not kept in memory by this instance.
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configMemoryCacheEnabled(false);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Order getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder pattern: a new row is inflated and its @ViewInject fields are filled by
        // ViewUtils.inject once, then the holder stays in the view's tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, null);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind because a recycled row may have had the link hidden; only mode 2
        // hides it again below.
        holder.detailTxt.setVisibility(View.VISIBLE);
        final Order order = list.get(position);
        // A null entry leaves the recycled row showing its previous contents and listeners.
        if (order != null) {
            // With no face image the picture is cleared, so a recycled row does not keep showing
            // the previous order's picture.
            if (!TextUtils.isEmpty(order.getFaceImage())) {
                // The stored path goes through CommonUtil.handleImgLink before BitmapUtils loads
                // it into the row's image.
                this.bitmapUtils.display(holder.img, CommonUtil.handleImgLink(order.getFaceImage()));
            } else {
                holder.img.setImageDrawable(null);
            }
            holder.startCity.setText(order.getStartCityName());
            holder.stopcity.setText(order.getStopCityName());
            holder.sender.setText("发货人：" + order.getSender());
            holder.senderPhone.setText("电话：" + order.getSender_phone());
            holder.goodsTxt.setText("货物：" + order.getGoods());
            holder.volumeTxt.setText("体积：" + order.getVolume());
            holder.weightTxt.setText("重量：" + order.getWeight());
            holder.quantityTxt.setText("件数：" + order.getQuantity());
            holder.addressTxt.setText("接货地址：" + order.getAddress());
            if (falg == 0) {
                holder.hearTxt.setText("受理");
            } else if (falg == 1) {
                holder.hearTxt.setText("评价");
            } else if (falg == 2) {
                holder.hearTxt.setText("已取消");
                holder.detailTxt.setVisibility(View.GONE);
            }
            // Listeners are set on every bind and close over the final order, so a recycled row
            // always acts on the order it now shows.
            holder.phoneTxt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final ConfirmDialog commonDialog = new ConfirmDialog(context, "是否拨打：" + order.getSender_phone(), "拨打", "取消");
                    commonDialog.show();
                    commonDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

                        @Override
                        public boolean doConfirm() {
                            commonDialog.dismiss();
                            // The empty check runs only after the dialog, so an order with no
                            // phone still offers the call and then shows a toast saying the number
                            // is empty.
                            if (!TextUtils.isEmpty(order.getSender_phone())) {
                                // ACTION_CALL dials at once, without the dialer screen, and needs
                                // the CALL_PHONE permission.
                                Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.getSender_phone()));
                                context.startActivity(call);
                            } else {
                                BaseActivity.showInfoToast("你所拨打的号码是空号");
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
            });
            holder.detailTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, OrderDetailActivity.class).putExtra("order", order));
                }
            });
            holder.hearTxt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Mode 2 has no case, so tapping the cancelled label does nothing.
                    switch (falg) {
                        case 0:
                            accept(order);
                            break;
                        case 1:
                            context.startActivity(new Intent(context, EvaluateListActivity.class).putExtra("lineId", order.getLine_id()));
                            break;
                    }
                }
            });
            holder.messageTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(order.getHx_account())) {
                        // Chatting with the signed-in user's own account is refused with a toast;
                        // an order with no chat account gets a user-does-not-exist toast instead.
                        if (user.getHx_account().equals(order.getHx_account())) {
                            BaseActivity.showInfoToast("不能和自己聊天");
                        } else {
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("userId", order.getHx_account());
                            intent.putExtra("userName", order.getSender());
                            context.startActivity(intent);
                        }
                    } else {
                        BaseActivity.showInfoToast("用户不存在");
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Requires context to be an OrderActivity: it is closed and a fresh instance is started, which
     * reloads the orders. finish() only requests the close, so context can still start the new
     * activity.
     */
    public void refresh() {
        ((OrderActivity) context).finish();
        context.startActivity(new Intent(context, OrderActivity.class));
    }

    /**
     * 受理
     */
    private void accept(Order o) {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("orderId", o.getOrder_id());
        // Status "1" marks the order as accepted; it goes to ActionURL.ACCEPT as a GET parameter
        // along with the order id, user id and token.
        requestMap.put("status", "1");
        requestMap.put("userId", user.getUser_id());
        requestMap.put("token", user.getToken());
        HttpUtil.get(context, ActionURL.ACCEPT, requestMap, new AcceptListHandler());
    }

    private class AcceptListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            // optInt yields 0 when "ret" is absent, so a body without it takes the success branch.
            int ret = object.optInt("ret");
            String message = object.optString("message");
            switch (ret) {
                case 0:
                    BaseActivity.showSuccessToast("已受理");
                    refresh();
                    break;
                default:
                    BaseActivity.showInfoToast(message);
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {

        }

    }

    private class ViewHolder {
        @ViewInject(R.id.img_head)
        ImageView img;
        @ViewInject(R.id.tv_startcity)
        TextView  startCity;
        @ViewInject(R.id.tv_stopcity)
        TextView  stopcity;
        @ViewInject(R.id.tv_sender)
        TextView  sender;
        @ViewInject(R.id.tv_sender_phone)
        TextView  senderPhone;
        @ViewInject(R.id.goods_txt)
        TextView  goodsTxt;
        @ViewInject(R.id.volume_txt)
        TextView  volumeTxt;
        @ViewInject(R.id.weight_txt)
        TextView  weightTxt;
        @ViewInject(R.id.quantity_txt)
        TextView  quantityTxt;
        @ViewInject(R.id.address_txt)
        TextView  addressTxt;
        @ViewInject(R.id.phone_txt)
        TextView  phoneTxt;
        @ViewInject(R.id.detail_txt)
        TextView  detailTxt;
        @ViewInject(R.id.hear_txt)
        TextView  hearTxt;
        @ViewInject(R.id.order_message_txt)
        TextView  messageTxt;
    }

}
