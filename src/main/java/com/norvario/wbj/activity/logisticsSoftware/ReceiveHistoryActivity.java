/*
 * Fetches past receiver records for the receiver name and phone passed in the launching Intent,
 * lists them, and returns the tapped record to the calling activity. onCreate reads the cached
 * user and both extras, then posts the query. The parsed reply is stored in the shared
 * receiveHistory field. The adapter and the row click handlers read that field on every call, so
 * they always show the latest reply. A ret of "0" fills the list; any other ret shows a toast and
 * closes the screen. Tapping a row sets RESULT_OK with the record's fields as extras and finishes.
 */
package com.norvario.wbj.activity.logisticsSoftware;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.ReceiveHistory;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.StringUtils;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;

public class ReceiveHistoryActivity extends BaseActivity {
    @ViewInject(R.id.listView)
    private ListView mlistView;
    /**
     * It starts as an empty instance so the field is never null. The adapter is only created after
     * a successful reply has replaced it.
     */
    private ReceiveHistory receiveHistory = new ReceiveHistory();

    /**
     * All three fields are set once in onCreate and only read by getSendHistoryList. The name and
     * phone come from the "receiveName" and "receivePhone" extras and may be null if the caller
     * omitted them.
     */
    private User user;
    private String receiveName;
    private String receivePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.receive_history);
        user = MyApplication.getInstance().getUser_2();
        receiveName = getIntent().getStringExtra("receiveName");
        receivePhone = getIntent().getStringExtra("receivePhone");
        // The list view is only injected on the next line. It is read only inside the response
        // callback, never on this path.
        getSendHistoryList();
        ViewUtils.inject(this);
        setImmersiveBar();
    }

    /**
     * Posts company id, user id, receiver name, receiver mobile and type 2 to SEND_HISTORY. When
     * no user is cached, no request is made and the screen stays with an empty list.
     */
    private void getSendHistoryList() {
        if (user != null) {
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("companyId", user.getCompany_id());
            requestMap.put("userId", user.getUser_id());
            requestMap.put("name", receiveName);
            requestMap.put("mobile", receivePhone);
            requestMap.put("type", 2);
            HttpUtil.post(mContext, ActionURL.SEND_HISTORY, requestMap, new HttpResponseHandler() {
                @Override
                public void onSuccess(String content) throws Exception {
                    System.out.println("mzzzzzz " + content);
                    Gson gson = new Gson();
                    // Gson replaces the whole receiveHistory object, so every read in the adapter
                    // below comes from this reply.
                    receiveHistory = gson.fromJson(content, ReceiveHistory.class);

                    // The ret code is compared as a string, so only the exact text "0" counts as
                    // success.
                    if (receiveHistory.getRet().equals("0")) {
                        ListViewAdapter listViewAdapter = new ListViewAdapter(ReceiveHistoryActivity.this);
                        // The divider height is given in pixels and is set together with the
                        // adapter, only when there is data to show.
                        mlistView.setDividerHeight(20);
                        mlistView.setAdapter(listViewAdapter);
                    } else {
                        showToast("没有收货记录！");
                        // finish runs without setResult, so the caller gets the default cancelled
                        // result and no extras.
                        finish();
                    }
                }
            });
        }

    }

    /**
     * Holds no list of its own: count, items and rows are read straight from the outer
     * receiveHistory. For example, a reply with three records gives getCount 3 and positions 0 to
     * 2.
     */
    public class ListViewAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public ListViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return receiveHistory.getResult().getData().size();
        }

        @Override
        public Object getItem(int i) {
            return receiveHistory.getResult().getData().get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since records carry no stable id here.
            return i;
        }

        /**
         * Views are inflated once per row and their children cached in a ViewHolder stored as the
         * tag. A recycled row only looks them up from the tag and rebinds them, which is why every
         * field must be reset before it is written.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.send_history_activity_item, null);
                holder.ll_send_history = (LinearLayout) convertView.findViewById(R.id.ll_send_history);
                holder.start_city_tv = (TextView) convertView.findViewById(R.id.start_city_tv);
                holder.end_city_tv = (TextView) convertView.findViewById(R.id.end_city_tv);
                holder.shipping_address_tv = (TextView) convertView.findViewById(R.id.shipping_address_tv);
                holder.phone_num_tv = (TextView) convertView.findViewById(R.id.phone_num_tv);
                holder.addr_tv = (TextView) convertView.findViewById(R.id.addr_tv);
                holder.goods_name_tv = (TextView) convertView.findViewById(R.id.goods_name_tv);
                holder.package_tv = (TextView) convertView.findViewById(R.id.package_tv);
                holder.priceKGM3Qty = (TextView) convertView.findViewById(R.id.priceKGM3Qty);
                holder.pay_mode_tv = (TextView) convertView.findViewById(R.id.pay_mode_tv);
                holder.receiveTypeDP_tv = (TextView) convertView.findViewById(R.id.receiveTypeDP_tv);
                holder.transmitTypeID_tv = (TextView) convertView.findViewById(R.id.transmitTypeID_tv);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }
            // A new listener is set on each bind and captures the current position, so a recycled
            // row returns the record it now shows and not the one it showed before.
            holder.ll_send_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();

                            // The caller reads these keys from the result Intent. Extras for empty
                            // fields are still put, carrying whatever value the record holds.
                            intent.putExtra("GotterName", receiveHistory.getResult().getData().get(position).getGotterName());
                            intent.putExtra("GotterPhone", receiveHistory.getResult().getData().get(position).getGotterPhone());
                            intent.putExtra("GotterAddr", receiveHistory.getResult().getData().get(position).getGotterAddr());
                            intent.putExtra("GoodsName", receiveHistory.getResult().getData().get(position).getGoodsName());
                            intent.putExtra("PackName", receiveHistory.getResult().getData().get(position).getPackName());
                            intent.putExtra("PriceKGM3Qty", receiveHistory.getResult().getData().get(position).getPriceKGM3Qty());
                            intent.putExtra("PayModeID", receiveHistory.getResult().getData().get(position).getPayModeID());
                            intent.putExtra("ReceiveTypeID", receiveHistory.getResult().getData().get(position).getReceiveTypeID());
                            intent.putExtra("TransmitTypeID", receiveHistory.getResult().getData().get(position).getTransmitTypeID());
                    // setResult has to come before finish, so that RESULT_OK and these extras
                    // reach the calling activity.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
                // Every view is cleared first and then written only when its field is non-empty,
                // so an empty value leaves the view blank.
                holder.start_city_tv.setText("");
                holder.end_city_tv.setText("");
                holder.shipping_address_tv.setText("");
                holder.phone_num_tv.setText("");
                holder.addr_tv.setText("");
                holder.goods_name_tv.setText("");
                holder.package_tv.setText("");
                holder.priceKGM3Qty.setText("");
                holder.pay_mode_tv.setText("");
                holder.receiveTypeDP_tv.setText("");
                holder.transmitTypeID_tv.setText("");
                // Each field is tested again by index on the shared list, so the row shows the
                // record at this position in the latest reply.
                if (!StringUtils.isEmpty(receiveHistory.getResult().getData().get(position).getStartCityName())) {
                    holder.start_city_tv.setText(receiveHistory.getResult().getData().get(position).getStartCityName());
                }
                if (!StringUtils.isEmpty(receiveHistory.getResult().getData().get(position).getEndCityName())) {
                    holder.end_city_tv.setText(receiveHistory.getResult().getData().get(position).getEndCityName());
                }
                if (!StringUtils.isEmpty(receiveHistory.getResult().getData().get(position).getGotterName())) {
                    holder.shipping_address_tv.setText(receiveHistory.getResult().getData().get(position).getGotterName());
                }
                if (!StringUtils.isEmpty(receiveHistory.getResult().getData().get(position).getGotterPhone())) {
                    holder.phone_num_tv.setText(receiveHistory.getResult().getData().get(position).getGotterPhone());
                }
                if (!StringUtils.isEmpty(receiveHistory.getResult().getData().get(position).getGotterAddr())) {
                    holder.addr_tv.setText(receiveHistory.getResult().getData().get(position).getGotterAddr());
                }
                if (!StringUtils.isEmpty(receiveHistory.getResult().getData().get(position).getGoodsName())) {
                    holder.goods_name_tv.setText(receiveHistory.getResult().getData().get(position).getGoodsName());
                }
                if (!StringUtils.isEmpty(receiveHistory.getResult().getData().get(position).getPackName())) {
                    holder.package_tv.setText(receiveHistory.getResult().getData().get(position).getPackName());
                }
                if (!StringUtils.isEmpty(receiveHistory.getResult().getData().get(position).getBillQty())) {
                    holder.priceKGM3Qty.setText(receiveHistory.getResult().getData().get(position).getPriceKGM3Qty());
                }
                // The pay mode code is shown as text. For example, a code of "2" ends in 2 and
                // shows 月结.
                if (!StringUtils.isEmpty(receiveHistory.getResult().getData().get(position).getPayModeID())) {
                    // Matches on the last character only, so "10" is also treated as 0; codes
                    // ending in 3 or other digits leave the view blank.
                    if (receiveHistory.getResult().getData().get(position).getPayModeID().endsWith("0")) {
                        holder.pay_mode_tv.setText("现付");
                    } else if (receiveHistory.getResult().getData().get(position).getPayModeID().endsWith("1")) {
                        holder.pay_mode_tv.setText("提付");
                    } else if (receiveHistory.getResult().getData().get(position).getPayModeID().endsWith("2")) {
                        holder.pay_mode_tv.setText("月结");
                    } else if (receiveHistory.getResult().getData().get(position).getPayModeID().endsWith("4")) {
                        holder.pay_mode_tv.setText("回单付");
                    }
                }
                if (!StringUtils.isEmpty(receiveHistory.getResult().getData().get(position).getReceiveTypeID())) {
                    // Only codes ending in 0 or 1 are mapped; any other code leaves the view
                    // blank.
                    if (receiveHistory.getResult().getData().get(position).getReceiveTypeID().endsWith("0")) {
                        holder.receiveTypeDP_tv.setText("送货");
                    } else if (receiveHistory.getResult().getData().get(position).getReceiveTypeID().endsWith("1")) {
                        holder.receiveTypeDP_tv.setText("自提");
                    }
                }
                if (!StringUtils.isEmpty(receiveHistory.getResult().getData().get(position).getTransmitTypeID())) {
                    // Codes ending in 0 to 3 are mapped; any other code leaves the view blank.
                    if (receiveHistory.getResult().getData().get(position).getTransmitTypeID().endsWith("0")) {
                        holder.transmitTypeID_tv.setText("汽运");
                    } else if (receiveHistory.getResult().getData().get(position).getTransmitTypeID().endsWith("1")) {
                        holder.transmitTypeID_tv.setText("空运");
                    } else if (receiveHistory.getResult().getData().get(position).getTransmitTypeID().endsWith("2")) {
                        holder.transmitTypeID_tv.setText("铁路");
                    } else if (receiveHistory.getResult().getData().get(position).getTransmitTypeID().endsWith("3")) {
                        holder.transmitTypeID_tv.setText("海运");
                    }
                }


            return convertView;
        }

    }

    /**
     * Static so it keeps no reference to the activity. Its fields are filled once in getView when
     * a row is inflated and then reused on every later bind of that row.
     */
    static class ViewHolder {
        public LinearLayout ll_send_history;
        public TextView start_city_tv;
        public TextView end_city_tv;
        public TextView shipping_address_tv;
        public TextView phone_num_tv;
        public TextView addr_tv;
        public TextView goods_name_tv;
        public TextView package_tv;
        public TextView priceKGM3Qty;
        public TextView pay_mode_tv;
        public TextView receiveTypeDP_tv;
        public TextView transmitTypeID_tv;
    }
}
