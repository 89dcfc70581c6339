/*
 * Binds a list of MyVehicle rows to familiar-vehicle list items and reuses recycled row views
 * through a ViewHolder stored in each view's tag. Each row offers actions: call the driver, open a
 * chat, open the driver's history orders, open the vehicle detail screen, and request location
 * tracking. A location request goes through a period dialog, then a confirm dialog, then
 * requetPosition, which posts to the server and calls refresh to restart VehicleHomeActivity.
 * vehicleDetail posts the driver's mobile and opens AddVehicleActivity with the first returned
 * VehicleInfo. Both network paths read the current user from MyApplication and send nothing when
 * it is null.
 */
package com.norvario.wbj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.activity.vehicle.AddVehicleActivity;
import com.norvario.wbj.activity.vehicle.VehicleHistoryOrderActivity;
import com.norvario.wbj.activity.vehicle.VehicleHomeActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.MyVehicle;
import com.norvario.wbj.bean.Period;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.bean.VehicleInfo;
import com.norvario.wbj.dialog.ConfirmDialog;
import com.norvario.wbj.dialog.PeriodListDialog;
import com.norvario.wbj.utils.ChatUtil;
import com.norvario.wbj.utils.PhoneUtil;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我熟悉的车辆数据集
 */

public class MyVehicleAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing rows read by getCount, getItem and getView; setList replaces the reference without
     * calling notifyDataSetChanged, so the list view only sees the change once that is called.
     */
    private List<MyVehicle> list;

    public MyVehicleAdapter(Context context, List<MyVehicle> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows are inserted or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // the tag is reused, which avoids repeated findViewById work.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_familiar_vehicle, null);
            // Fills every @ViewInject field of the holder from the inflated row; the tag set next
            // is what the else branch reads back on reuse.
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MyVehicle mv = list.get(position);
        if (mv != null) {
            //设置车牌号
            holder.vehicleNumTv.setText(mv.getVehicle_number());
            //设置姓名
            holder.nameTv.setText(mv.getName());
            //设置电话
            holder.mobileTv.setText("电话:" + mv.getMobile());

            // Type name and length are joined with a colon and a metre suffix, e.g. type "T" with
            // length 9.6 shows "T:9.6米".
            holder.vehicleTv.setText(mv.getMotorcycle_type_name() + ":" + mv.getLength() + "米");

            //点击拨打电话
            holder.phoneImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneUtil.callToContact(context, mv.getMobile());
                }
            });
            //跳转到聊天界面
            holder.msgImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatUtil.toChat(context, mv.getHx_account(), mv.getName());
                }
            });
            //防止item滚动引起的错位，设置图片资源时需要判断赋值
            if (mv.getMonitor_switch() == 1) {
                //可以请求定位
                holder.qqdwImg.setImageResource(R.drawable.icon_sc_kqdwxz);
            } else {
                //不可以请求定位
                holder.qqdwImg.setImageResource(R.drawable.icon_sc_kqdw);
            }
            //请求定位
            holder.qqdwImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch is read again at click time from the same mv object, so only a
                    // value of 1 opens the period dialog.
                    if (mv.getMonitor_switch() == 1) {
                        PeriodListDialog dialog = new PeriodListDialog(context, R.style.confirm_dialog);
                        // Six choices in minutes; each becomes a Period whose label is the number
                        // plus the minute suffix and whose value is the number, e.g. 30 gives
                        // label "30分钟" and value 30.
                        int periodArray[] = {10, 20, 30, 60, 120, 180};
                        List<Period> periodList = new ArrayList<>();
                        for (int i : periodArray) {
                            Period period = new Period(i + "分钟", i);
                            periodList.add(period);
                        }
                        dialog.setDatas(periodList);
                        dialog.setOnItemOnClickListener(new PeriodListDialog.OnItemOnClickListener() {
                            @Override
                            public void onCallBack(final Period info) {
                                info.getPeriod();
                                // Choosing a period opens a second dialog, so a request is sent
                                // only after both a period pick and a confirm.
                                final ConfirmDialog confirmDialog = new ConfirmDialog(context, "确定要请求定位?", "确定", "取消");
                                confirmDialog.show();
                                confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                                    @Override
                                    public boolean doConfirm() {
                                        confirmDialog.dismiss();
                                        // The dialog is dismissed first, then the chosen Period
                                        // and this row's vehicle are passed to the request.
                                        requetPosition(info, mv);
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
                        dialog.show();
                    } else {
                        // Any switch value other than 1 only shows a toast and sends nothing.
                        BaseActivity.showInfoToast("该司机设置不允许监控,请打电话联系司机");
                    }
                }
            });

            //点击item跳转到车辆信息详细界面
            holder.rlChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vehicleDetail(mv.getMobile());
                }
            });


            //点击历史订单跳转到历史订单页面
            holder.lsddImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the driver's user id under the "driverUserId" extra for the history
                    // screen.
                    context.startActivity(new Intent(context, VehicleHistoryOrderActivity.class)
                            .putExtra("driverUserId", mv.getUser_id()));
                }
            });


        }
        return convertView;
    }

    /**
     * Plain holder filled by ViewUtils.inject, which matches each field to the view id in its
     * annotation.
     */
    private class ViewHolder {
        //车牌号
        @ViewInject(R.id.tv_vehicle_num)
        TextView vehicleNumTv;
        //车型
        @ViewInject(R.id.vehicle_type_length)
        TextView vehicleTv;
        //司机姓名
        @ViewInject(R.id.tv_name)
        TextView nameTv;
        //手机号
        @ViewInject(R.id.tv_mobile)
        TextView mobileTv;
        //拨打电话
        @ViewInject(R.id.img_go_phone)
        ImageView phoneImg;
        //聊天
        @ViewInject(R.id.img_go_msg)
        ImageView msgImg;
        //请求定位
        @ViewInject(R.id.img_request_position)
        ImageView qqdwImg;
        //item布局
        @ViewInject(R.id.rl_child)
        RelativeLayout rlChild;

        /**
         * Button that opens the driver's history orders.
         */
        @ViewInject(R.id.img_lsdd)
        ImageView lsddImg;


    }


    /**
     * Sends the company id, user id, chosen period in minutes, driverVehicleId and token to
     * REQUEST_POSITION; with no logged-in user nothing is sent.
     */
    public void requetPosition(Period period, MyVehicle mv) {
        User user = MyApplication.getInstance().getUser_2();
        if (user != null) {
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("companyId", user.getCompany_id());
            requestMap.put("userId", user.getUser_id());
            requestMap.put("period", period.getPeriod());
            requestMap.put("driverVehicleId", mv.getDriver_vehicle_id());
            requestMap.put("token", user.getToken());
            HttpUtil.post(context, ActionURL.REQUEST_POSITION, requestMap, new HttpResponseHandler() {
                @Override
                public void onSuccess(String content) throws Exception {
                    YYResponseData responseData = YYResponseData.parseJsonString(content);
                    BaseActivity.showInfoToast(responseData.getMessage());
                    // Runs after any parsed response, not only a success code, so the server
                    // message is shown and the screen reloads in both cases.
                    refresh();
                }
            }, "");


        }
    }

    //刷新页面
    public void refresh() {
        ((VehicleHomeActivity) context).finish();
        // The cast above requires the adapter's context to be a VehicleHomeActivity; finishing it
        // and starting a fresh one reloads the vehicle list from scratch.
        context.startActivity(new Intent(context, VehicleHomeActivity.class));
    }


    public void setList(List<MyVehicle> list) {
        this.list = list;
    }

    //查询车辆详细信息
    private void vehicleDetail(final String mobile) {
        // Looks up the vehicle by the driver's mobile, sending user id, mobile and token to
        // CHECK_VEHICLE.
        User user = MyApplication.getInstance().getUser_2();
        if (user != null) {
            String token = user.getToken();
            String userId = user.getUser_id();
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("userId", userId);
            requestMap.put("mobile", mobile);
            requestMap.put("token", token);
            HttpUtil.post(context, ActionURL.CHECK_VEHICLE, requestMap, new HttpResponseHandler() {
                @Override
                public void onSuccess(String content) throws Exception {
                    YYResponseData responseData = YYResponseData.parseJsonString(content);
                    // Only ret 0 opens the detail screen; any other code is ignored with no
                    // message.
                    if (responseData.getRet() == 0) {
                        List<VehicleInfo> vehicleInfoList = responseData.parseData("result",
                                new TypeToken<List<VehicleInfo>>() {
                                });
                        // Stays null when "result" is missing or empty, so AddVehicleActivity then
                        // receives only the mobile and mode 2.
                        VehicleInfo vehicleInfo = null;
                        if (vehicleInfoList != null && vehicleInfoList.size() > 0) {
                            vehicleInfo = vehicleInfoList.get(0);
                        }
                        context.startActivity(new Intent(context, AddVehicleActivity.class)
                                .putExtra("vehicleInfo", vehicleInfo)
                                .putExtra("mobile", mobile)
                                .putExtra(AddVehicleActivity.model, 2));
                    }
                }
            }, "");
        }
    }


}
