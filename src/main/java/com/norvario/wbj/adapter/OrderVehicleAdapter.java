/*
 * Binds OrderVehicle records to item_order_vehicle rows showing the company's logo and name, the
 * order number, and a contact name and mobile. Each row's icons call that mobile through
 * PhoneUtil, open a chat with the contact's chat account through ChatUtil, or open the position
 * history for the order vehicle. Logos are loaded by BitmapUtils from ActionURL.URL joined with
 * the stored path, with caching on disk only. The caller supplies the list and can replace it
 * through setList.
 */
package com.norvario.wbj.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.norvario.wbj.R;
import com.norvario.wbj.activity.driver.PositionHistoryActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.bean.OrderVehicle;
import com.norvario.wbj.utils.ChatUtil;
import com.norvario.wbj.utils.PhoneUtil;

import java.util.List;

/**
 * 联系货主
 */
public class OrderVehicleAdapter extends BaseAdapter{
    private Context context;

    private List<OrderVehicle> list;

    private BitmapUtils bitmapUtils;

    public OrderVehicleAdapter(Context context, List<OrderVehicle> list) {
        this.context = context;
        this.list = list;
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
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A new row is inflated and injected once; recycled rows get their holder back from the
        // tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_order_vehicle, null);
            ViewUtils.inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final OrderVehicle ov = list.get(i);
        if (ov != null) {
            // Only a non-empty logo is requested. The URL is plain concatenation, so a logo of
            // "a.png" loads ActionURL.URL followed directly by "a.png".
            if(!TextUtils.isEmpty(ov.getLogo())) {
                String url = ActionURL.URL + ov.getLogo();
                bitmapUtils.display(holder.logoImg, url);
            }
            holder.nameTv.setText(ov.getCompanyName());
            holder.noTv.setText("订单编号：" + ov.getOrder_number());
            holder.linkmanTv.setText(ov.getName());
            holder.linkmanMobileTv.setText("电话："+ov.getMobile());
            // Listeners are rebound on every call and close over this row's record, so a recycled
            // row acts on the order it now shows.
            holder.phoneImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhoneUtil.callToContact(context, ov.getMobile());
                }
            });
            holder.msgImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatUtil.toChat(context, ov.getHx_account(), ov.getName());
                }
            });
            holder.dwxqImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, PositionHistoryActivity.class)
                            .putExtra("orderVehicleId",ov.getOrder_vehicle_id()));
                }
            });
        }
        return view;
    }

    /**
     * Only swaps the reference; call notifyDataSetChanged afterwards so the ListView redraws.
     */
    public void setList(List<OrderVehicle> list) {
        this.list = list;
    }

    private class ViewHolder {
        @ViewInject(R.id.img_logo)
        ImageView logoImg;
        @ViewInject(R.id.tv_name)
        TextView nameTv;
        @ViewInject(R.id.tv_no)
        TextView noTv;
        @ViewInject(R.id.tv_linkman)
        TextView linkmanTv;
        @ViewInject(R.id.tv_linkman_mobile)
        TextView linkmanMobileTv;
        @ViewInject(R.id.img_phone)
        ImageView phoneImg;
        @ViewInject(R.id.img_msg)
        ImageView msgImg;
        @ViewInject(R.id.img_dwxq)
        ImageView dwxqImg;
    }
}
