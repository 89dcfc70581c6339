/*
 * Binds Netdot rows to list items showing the address, the first listed phone, the first listed
 * contact and a region string built from province, city and area names. Each row has buttons to
 * call, delete after a confirm dialog, or edit. A confirmed delete sends a GET to
 * DELETE_NETDOTLIST with the institution id and the user captured in the constructor;
 * DeteleListHandler removes the row locally on ret 0 and redraws the list. Edit starts
 * AddNetdotActivity for a result through the hosting NetdotListActivity with request code 666.
 */
package com.norvario.wbj.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.activity.route.AddNetdotActivity;
import com.norvario.wbj.activity.route.NetdotListActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Netdot;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.ConfirmDialog;
import com.norvario.wbj.utils.PhoneUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 网点列表适配器
 */

public class NetdotListAdapter extends BaseAdapter {

    private List<Netdot> list;

    private Context context;

    /**
     * Read once at construction; delete reads its id and token, so it must be non-null by the time
     * a delete is confirmed.
     */
    private User user;

    public NetdotListAdapter(Context context, List<Netdot> list) {
        this.context = context;
        this.list = list;
        this.user = MyApplication.getInstance().getUser_2();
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
        return position;
    }

    public List<Netdot> getList() {
        return list;
    }

    /**
     * Replaces the backing list without notifying; later edits by DeteleListHandler apply to
     * whatever list is set here.
     */
    public void setList(List<Netdot> list) {
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_netdot, null);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Netdot netdot = list.get(position);
        if (netdot != null) {
            holder.addressTxt.setText("详细地址：" + netdot.getAddress());

            String phone = netdot.getContact_phone();

            // Only the first of several comma-separated numbers is shown, e.g. "a,b" shows "电话：a".
            if (!TextUtils.isEmpty(phone) && phone.contains(",")) {
                String[] key = phone.split(",");
                holder.phoneTxt.setText("电话：" + key[0]);
            } else {
                holder.phoneTxt.setText("电话：" + phone);
            }

            String contacts = netdot.getContacts();
            // Same rule as the phone: only the first comma-separated contact name is shown.
            if (!TextUtils.isEmpty(contacts) && contacts.contains(",")) {
                String[] keys = contacts.split(",");
                holder.tv.setText(keys[0]);
            } else {
                holder.tv.setText(contacts);
            }

            // Non-empty parts are concatenated with no separator, e.g. province "P", empty city
            // and area "A" give "PA".
            String address = "";
            if (!TextUtils.isEmpty(netdot.getProvinceName())) {
                address += netdot.getProvinceName();
            }
            if (!TextUtils.isEmpty(netdot.getCityName())) {
                address += netdot.getCityName();
            }
            if (!TextUtils.isEmpty(netdot.getAreaName())) {
                address += netdot.getAreaName();
            }
            holder.cityTxt.setText(address);

            holder.callTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Recomputed at click time with the same first-number rule, so the dialled
                    // number matches the one shown.
                    String phone = netdot.getContact_phone();
                    if (!TextUtils.isEmpty(phone) && phone.contains(",")) {
                        String[] key = phone.split(",");
                        phone = key[0];
                    } else {
                        phone = netdot.getContact_phone();
                    }
                    PhoneUtil.callToContact(context, phone);
                }
            });

            holder.deleteTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Deletion runs only from doConfirm; cancel just closes the dialog.
                    final ConfirmDialog commonDialog = new ConfirmDialog(context, "确定删除该网点吗？", "确定", "取消");
                    commonDialog.show();
                    commonDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                        @Override
                        public boolean doConfirm() {
                            commonDialog.dismiss();
                            delete(netdot);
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


            // The cast requires the adapter's context to be a NetdotListActivity, which receives
            // the result under request code 666.
            holder.editTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NetdotListActivity) context).startActivityForResult(new Intent(context, AddNetdotActivity.class)
                            .putExtra("netdot", netdot), 666);

                }
            });
        }
        return convertView;
    }


    private class ViewHolder {
        @ViewInject(R.id.item_address)
        TextView addressTxt;

        @ViewInject(R.id.delete_txt)
        TextView deleteTxt;

        @ViewInject(R.id.edit_txt)
        TextView editTxt;

        @ViewInject(R.id.item_city)
        TextView cityTxt;

        @ViewInject(R.id.netdot_call)
        TextView callTxt;

        @ViewInject(R.id.phone)
        TextView phoneTxt;

        @ViewInject(R.id.item_tv1)
        TextView tv;
    }


    /**
     * Keeps the exact Netdot that was deleted so the matching row can be removed once the server
     * confirms.
     */
    private class DeteleListHandler extends HttpResponseHandler {

        private Netdot netdot;

        public DeteleListHandler(Netdot netdot) {
            this.netdot = netdot;
        }

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int ret = object.optInt("ret");
            String message = object.optString("message");
            switch (ret) {
                case 0:
                    BaseActivity.showSuccessToast("已删除");
                    // List.remove(Object) drops the first element equal to netdot, and
                    // notifyDataSetChanged redraws without reloading from the server.
                    list.remove(netdot);
                    notifyDataSetChanged();
                    break;
                default:
                    // Any non-zero code shows the server's message and leaves the list unchanged.
                    BaseActivity.showInfoToast(message);
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A network failure only shows a toast; the row stays in the list.
            BaseActivity.showErrorToast("网络异常");
        }
    }


    private void delete(Netdot netdot) {

        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("institutionId", netdot.getInstitution_id());
        requestMap.put("userId", user.getUser_id());
        requestMap.put("token", user.getToken());

        // The map is sent with a GET request, and the handler keeps the netdot for removal on
        // success.
        HttpUtil.get(context, ActionURL.DELETE_NETDOTLIST, requestMap, new DeteleListHandler(netdot));
    }


}
