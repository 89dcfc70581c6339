/*
 * Binds OrderMonitor records to item_monitor_order rows that show the vehicle number, name, order
 * number, mobile and last address. A status of -1 makes the row contact-only, with its two action
 * icons reused to call and to chat. Any other status shows the separate call and chat icons, an
 * end-order icon, and a request-position icon unless position_status is 1. Requesting a position
 * and ending an order each go through a confirm dialog and post to the server with the signed-in
 * user's token. Both then show the server's message and call refresh, which restarts the hosting
 * activity so the list reloads. Every row can open the position history for its order vehicle.
 */
package com.norvario.wbj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.activity.driver.PositionHistoryActivity;
import com.norvario.wbj.activity.vehicle.VehicleHomeActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.OrderMonitor;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.ConfirmDialog;
import com.norvario.wbj.utils.ChatUtil;
import com.norvario.wbj.utils.PhoneUtil;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.List;

public class OrderMonitorAdapter extends BaseAdapter{
    private Context context;

    private List<OrderMonitor> list;

    public OrderMonitorAdapter(Context context, List<OrderMonitor> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated and injected once; recycled rows get their holder back from the
        // tag.
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_monitor_order, null);
            ViewUtils.inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final OrderMonitor om = list.get(i);
        // A null entry leaves the recycled row's old contents and listeners in place.
        if (om != null) {

            holder.vehicleNumTv.setText(om.getVehicle_number());
            holder.nameTv.setText(om.getName());
            holder.noTv.setText("订单编号：" + om.getOrder_number());
            holder.mobileTv.setText("电话："+om.getMobile());
            // A null address and the literal string "null" both print as empty, so a last_address
            // of "null" shows only the "地址：" label.
            holder.addressTv.setText("地址："+((om.getLast_address() != null && !om.getLast_address().equals("null")) ? om.getLast_address() : ""));

            // Captured once so the call listeners in both branches dial this row's number.
            final String phone = om.getMobile();

            // Status -1 hides the separate call and chat icons and shows the request-position icon
            // and its divider, reusing them and the end-order icon for calling and chatting.
            if (om.getStatus() == -1) {
                holder.msgImg.setVisibility(View.GONE);
                holder.phoneImg.setVisibility(View.GONE);
                holder.jxdwImg.setVisibility(View.VISIBLE);
                holder.jxdwLine.setVisibility(View.VISIBLE);
                // The icons are swapped in for this branch; the else branch puts the defaults back.
                holder.jxdwImg.setImageResource(R.drawable.icon_sj_phone2);
                holder.jxdwImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhoneUtil.callToContact(context, phone);
                    }
                });
                holder.jsddImg.setImageResource(R.drawable.icon_sjb_conversation);
                holder.jsddImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatUtil.toChat(context, om.getHx_account(), om.getName());
                    }
                });
            } else {
                // Visibility and images are set back explicitly because this row may be recycled
                // from a status -1 row.
                holder.msgImg.setVisibility(View.VISIBLE);
                holder.phoneImg.setVisibility(View.VISIBLE);
                holder.jxdwImg.setImageResource(R.drawable.icon_sc_jxdw);
                holder.jsddImg.setImageResource(R.drawable.icon_sc_jsdd);
                holder.phoneImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhoneUtil.callToContact(context, phone);
                    }
                });
                holder.msgImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatUtil.toChat(context, om.getHx_account(), om.getName());
                    }
                });
                // position_status 1 hides the request-position icon and its divider; any old
                // listener stays attached but cannot be tapped while the icon is gone.
                if(om.getPosition_status() == 1) {
                    holder.jxdwImg.setVisibility(View.GONE);
                    holder.jxdwLine.setVisibility(View.GONE);
                } else {
                    holder.jxdwImg.setVisibility(View.VISIBLE);
                    holder.jxdwLine.setVisibility(View.VISIBLE);
                    holder.jxdwImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming calls requetPosition for this row; cancelling only
                            // dismisses the dialog.
                            final ConfirmDialog confirmDialog = new ConfirmDialog(context, "确定要请求上次定位?", "确定", "取消");
                            confirmDialog.show();
                            confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                                @Override
                                public boolean doConfirm() {
                                    confirmDialog.dismiss();
                                    requetPosition(om);
                                    return true;
                                }

                                @Override
                                public boolean doCancel() {
                                    confirmDialog.dismiss();
                                    return false;
                                }
                            });
                        }
                    });
                }
                // Ending the order also needs confirmation before finishOrderMonitor posts it.
                holder.jsddImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ConfirmDialog confirmDialog = new ConfirmDialog(context, "确定要结束订单?", "确定", "取消");
                        confirmDialog.show();
                        confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                            @Override
                            public boolean doConfirm() {
                                confirmDialog.dismiss();
                                finishOrderMonitor(om);
                                return true;
                            }

                            @Override
                            public boolean doCancel() {
                                confirmDialog.dismiss();
                                return false;
                            }
                        });
                    }
                });
            }

            // Set for every row whatever its status, passing the order-vehicle id to the position
            // history screen.
            holder.dwxqImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, PositionHistoryActivity.class)
                            .putExtra("orderVehicleId", om.getOrder_vehicle_id()));
                }
            });
        }
        return view;
    }

    /**
     * Posts to ActionURL.REQUEST_POSITION with the user's company id, user id and token, plus the
     * row's period and its driver-vehicle and order-vehicle ids. With no signed-in user nothing is
     * sent and nothing is shown. On success the server's message is toasted and refresh restarts
     * the screen, whatever that message says.
     */
    public void requetPosition(OrderMonitor mv) {
        User user = MyApplication.getInstance().getUser_2();
        if(user != null) {
            HashMap<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("companyId", user.getCompany_id());
            requestMap.put("userId", user.getUser_id());
            requestMap.put("period", mv.getPeriod());
            requestMap.put("driverVehicleId", mv.getDriver_vehicle_id());
            requestMap.put("orderVehicleId", mv.getOrder_vehicle_id());
            requestMap.put("token", user.getToken());
            HttpUtil.post(context, ActionURL.REQUEST_POSITION, requestMap, new HttpResponseHandler() {
                @Override
                public void onSuccess(String response) throws Exception {
                    YYResponseData responseData = YYResponseData.parseJsonString(response);
                    BaseActivity.showInfoToast(responseData.getMessage());
                    refresh();
                }
            },"");
        }
    }

    /**
     * Needs both a signed-in user and a current company, otherwise it does nothing. It sends the
     * company's name, not its id, with the two vehicle ids and the token, then toasts the reply
     * and calls refresh.
     */
    private void finishOrderMonitor(OrderMonitor om) {
        User user = MyApplication.getInstance().getUser_2();
        Company company = MyApplication.getInstance().getCompany();
        if(user != null && company != null) {
            HashMap<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("companyName", company.getName());
            requestMap.put("driverVehicleId", om.getDriver_vehicle_id());
            requestMap.put("orderVehicleId", om.getOrder_vehicle_id());
            requestMap.put("token", user.getToken());
            HttpUtil.post(context, ActionURL.FINISH_ORDER_MONITOR, requestMap, new HttpResponseHandler() {
                @Override
                public void onSuccess(String response) throws Exception {
                    YYResponseData responseData = YYResponseData.parseJsonString(response);
                    BaseActivity.showInfoToast(responseData.getMessage());
                    refresh();
                }
            },"");
        }
    }

    /**
     * Replaces VehicleHomeActivity with a new instance (opening on its first page); any other
     * screen, such as VehicleHistoryOrderActivity, is restarted with its own Intent.
     */
    public void refresh() {
        ((Activity) context).finish();
        // The cast requires context to be an Activity; finish() only schedules the close, so the
        // same context can still launch the replacement.
        context.startActivity(context instanceof VehicleHomeActivity ? new Intent(context, VehicleHomeActivity.class) : ((Activity) context).getIntent());
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the ListView to
     * redraw.
     */
    public void setList(List<OrderMonitor> list) {
        this.list = list;
    }

    private class ViewHolder {
        @ViewInject(R.id.tv_vehicle_num)
        TextView vehicleNumTv;
        @ViewInject(R.id.tv_name)
        TextView nameTv;
        @ViewInject(R.id.tv_no)
        TextView noTv;
        @ViewInject(R.id.img_go_phone)
        ImageView phoneImg;
        @ViewInject(R.id.img_go_msg)
        ImageView msgImg;
        @ViewInject(R.id.img_jxdw)
        ImageView jxdwImg;
        @ViewInject(R.id.img_jsdd)
        ImageView jsddImg;
        @ViewInject(R.id.img_dwxq)
        ImageView dwxqImg;
        /**
         * Divider shown and hidden together with jxdwImg.
         */
        @ViewInject(R.id.line_jxdw)
        View jxdwLine;
        @ViewInject(R.id.tv_mobile)
        TextView mobileTv;
        @ViewInject(R.id.tv_address)
        TextView addressTv;
    }
}
