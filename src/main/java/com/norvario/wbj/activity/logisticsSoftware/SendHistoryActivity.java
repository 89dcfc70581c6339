/*
 * Shows a list of past shipments for one sender and lets the user pick one to send back to the
 * screen that opened it. On create it reads the logged-in user, plus the sender name and phone
 * from the launching intent. It posts them to the send-history endpoint and parses the JSON reply
 * with Gson into the shared sendHistory field. When the reply's ret is "0", an adapter over that
 * field's data list is attached to the list view; any other ret shows a toast and closes the
 * screen. Tapping a row puts that record's fields into a result intent with RESULT_OK and
 * finishes.
 */
package com.norvario.wbj.activity.logisticsSoftware;

import android.app.Activity;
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
import com.norvario.wbj.bean.SendHistory;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.StringUtils;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;

public class SendHistoryActivity extends BaseActivity {
    /**
     * Logged-in user taken from the application singleton; when it is null no request is made and
     * the list stays empty.
     */
    private User user;
    /**
     * Sender filters read from the launching intent extras of the same names; each is null when
     * its extra is absent and is then sent as null in the request.
     */
    private String senderName;
    private String senderPhone;
    /**
     * Starts as an empty object so it is never null, then is replaced wholesale by the parsed
     * reply; the adapter reads this field on every call rather than holding its own copy.
     */
    private SendHistory sendHistory=new SendHistory();

    /**
     * Filled by ViewUtils.inject in onCreate; it is read only inside the response callback.
     */
    @ViewInject(R.id.listView)
    private ListView mlistView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.send_history);
        user = MyApplication.getInstance().getUser_2();
        senderName=getIntent().getStringExtra("senderName");
        senderPhone=getIntent().getStringExtra("senderPhone");
        // The request is started before ViewUtils.inject fills mlistView; the list view is touched
        // only later, inside the success callback.
        getSendHistoryList();
        ViewUtils.inject(this);
        setImmersiveBar();
    }
    /**
     * Builds the filter map from the user's company and id and the sender's name and phone, posts
     * it, and wires the list to the parsed reply.
     */
    private void getSendHistoryList() {
        if (this.user != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("companyId", this.user.getCompany_id());
            params.put("userId", this.user.getUser_id());
            params.put("name", senderName);
            params.put("mobile", senderPhone);
            // The type filter is always sent as the fixed value 1.
            params.put("type", 1);
            HttpUtil.post(mContext, ActionURL.SEND_HISTORY,
                    params, new HttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) throws Exception {
                            System.out.println("mzzzzzz "+content);
                            Gson gson=new Gson();
                            // Overwrites the shared field, so the adapter created below reads this
                            // reply's data list.
                            sendHistory=gson.fromJson(content,SendHistory.class);
                            // Any ret other than "0" counts as no records: a toast says there is
                            // no shipment record and the screen closes without setResult, so the
                            // caller gets the default canceled result.
                            if (sendHistory.getRet().equals("0")){
                                ListViewAdapter listViewAdapter= new ListViewAdapter(SendHistoryActivity.this);
                                // Sets 20 pixels of spacing between rows before the adapter is
                                // attached.
                                mlistView.setDividerHeight(20);
                                mlistView.setAdapter(listViewAdapter);
                            }else {
                                showToast("没有发货记录！");
                                finish();
                            }
                        }
                    });
        }

    }
    /**
     * Caches the row's child views in the row's tag so findViewById runs only when a row is first
     * inflated, not on every scroll.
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
    /**
     * Serves rows straight from sendHistory's result data list; it holds no list of its own, so
     * counts and items always reflect whatever the field holds at call time.
     */
    public class ListViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        public ListViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The adapter is only built after ret is "0", and the count is the size of that
            // reply's data list.
            return sendHistory.getResult().getData().size();
        }

        @Override
        public Object getItem(int position) {
            return sendHistory.getResult().getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position; no record field is used as an id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means a fresh row: inflate it, look up every child once and store
            // the holder as its tag; otherwise reuse the holder from the recycled row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.send_history_activity_item, null);
                holder.ll_send_history = (LinearLayout) convertView.findViewById(R.id.ll_send_history);
                holder.start_city_tv = (TextView) convertView.findViewById(R.id.start_city_tv);
                holder.end_city_tv = (TextView) convertView.findViewById(R.id.end_city_tv);
                holder.shipping_address_tv = (TextView) convertView.findViewById(R.id.shipping_address_tv);
                holder.phone_num_tv= (TextView) convertView.findViewById(R.id.phone_num_tv);
                holder.addr_tv= (TextView) convertView.findViewById(R.id.addr_tv);
                holder.goods_name_tv= (TextView) convertView.findViewById(R.id.goods_name_tv);
                holder.package_tv= (TextView) convertView.findViewById(R.id.package_tv);
                holder.priceKGM3Qty= (TextView) convertView.findViewById(R.id.priceKGM3Qty);
                holder.pay_mode_tv= (TextView) convertView.findViewById(R.id.pay_mode_tv);
                holder.receiveTypeDP_tv= (TextView) convertView.findViewById(R.id.receiveTypeDP_tv);
                holder.transmitTypeID_tv= (TextView) convertView.findViewById(R.id.transmitTypeID_tv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is set again on every bind so it captures this call's position rather
            // than the position the recycled row was first built for.
            holder.ll_send_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    // Copies the chosen record's receiver, goods, packaging, price, payment,
                    // receive and transport fields, plus its sender name and phone, into the
                    // result intent under these exact keys.
                    i.putExtra("GotterName",sendHistory.getResult().getData().get(position).getGotterName());
                    i.putExtra("GotterPhone",sendHistory.getResult().getData().get(position).getGotterPhone());
                    i.putExtra("GotterAddr",sendHistory.getResult().getData().get(position).getGotterAddr());
                    i.putExtra("GoodsName",sendHistory.getResult().getData().get(position).getGoodsName());
                    i.putExtra("PackName",sendHistory.getResult().getData().get(position).getPackName());
                    i.putExtra("PriceKGM3Qty",sendHistory.getResult().getData().get(position).getPriceKGM3Qty());
                    i.putExtra("PayModeID",sendHistory.getResult().getData().get(position).getPayModeID());
                    i.putExtra("ReceiveTypeID",sendHistory.getResult().getData().get(position).getReceiveTypeID());
                    i.putExtra("TransmitTypeID",sendHistory.getResult().getData().get(position).getTransmitTypeID());
                    i.putExtra("senderName",sendHistory.getResult().getData().get(position).getSenderName());
                    i.putExtra("senderPhone",sendHistory.getResult().getData().get(position).getSenderPhone());
                    // The result is set before finish so the opening activity receives RESULT_OK
                    // with the extras above.
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            });
            // Every view is cleared first and then written only when its field is non-empty, so
            // an empty value leaves the view blank.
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
            // Each text field is written only when StringUtils.isEmpty is false, which leaves the
            // cleared blank in place otherwise; for example, a record with an empty end city shows
            // the start city and a blank end city.
            if (!StringUtils.isEmpty(sendHistory.getResult().getData().get(position).getStartCityName())){
                holder.start_city_tv.setText(sendHistory.getResult().getData().get(position).getStartCityName());
            }
            if (!StringUtils.isEmpty(sendHistory.getResult().getData().get(position).getEndCityName())){
                holder.end_city_tv.setText(sendHistory.getResult().getData().get(position).getEndCityName());
            }
            if (!StringUtils.isEmpty(sendHistory.getResult().getData().get(position).getGotterName())){
                holder.shipping_address_tv.setText(sendHistory.getResult().getData().get(position).getGotterName());
            }
            if (!StringUtils.isEmpty(sendHistory.getResult().getData().get(position).getGotterPhone())){
                holder.phone_num_tv.setText(sendHistory.getResult().getData().get(position).getGotterPhone());
            }
            if (!StringUtils.isEmpty(sendHistory.getResult().getData().get(position).getGotterAddr())){
                holder.addr_tv.setText(sendHistory.getResult().getData().get(position).getGotterAddr());
            }
            if (!StringUtils.isEmpty(sendHistory.getResult().getData().get(position).getGoodsName())){
                holder.goods_name_tv.setText(sendHistory.getResult().getData().get(position).getGoodsName());
            }
            if (!StringUtils.isEmpty(sendHistory.getResult().getData().get(position).getPackName())){
                holder.package_tv.setText(sendHistory.getResult().getData().get(position).getPackName());
            }
            if (!StringUtils.isEmpty(sendHistory.getResult().getData().get(position).getBillQty())){
                holder.priceKGM3Qty.setText(sendHistory.getResult().getData().get(position).getPriceKGM3Qty());
            }
            if (!StringUtils.isEmpty(sendHistory.getResult().getData().get(position).getPayModeID())){
                // Codes are matched by their last character, so "10" is shown the same as "0" and
                // "12" the same as "2". Codes ending in "3" or other digits leave the view
                // blank.
                if (sendHistory.getResult().getData().get(position).getPayModeID().endsWith("0")){
                    // The labels shown are cash on shipment for "0", pay on pickup for "1",
                    // monthly settlement for "2" and pay on receipt return for "4"; only the first
                    // matching ending in this chain is used.
                    holder.pay_mode_tv.setText("现付");
                }else  if (sendHistory.getResult().getData().get(position).getPayModeID().endsWith("1")){
                    holder.pay_mode_tv.setText("提付");
                }else  if (sendHistory.getResult().getData().get(position).getPayModeID().endsWith("2")){
                    holder.pay_mode_tv.setText("月结");
                }else  if (sendHistory.getResult().getData().get(position).getPayModeID().endsWith("4")){
                    holder.pay_mode_tv.setText("回单付");
                }
            }
            if (!StringUtils.isEmpty(sendHistory.getResult().getData().get(position).getReceiveTypeID())){
                // Only endings "0" and "1" are mapped here; any other code leaves the view
                // blank.
                if (sendHistory.getResult().getData().get(position).getReceiveTypeID().endsWith("0")){
                    // The labels are delivery for an ending of "0" and self pickup for an ending
                    // of "1"; a code such as "01" ends in "1" and so shows self pickup.
                    holder.receiveTypeDP_tv.setText("送货");
                }else  if (sendHistory.getResult().getData().get(position).getReceiveTypeID().endsWith("1")){
                    holder.receiveTypeDP_tv.setText("自提");
                }

            }
            if (!StringUtils.isEmpty(sendHistory.getResult().getData().get(position).getTransmitTypeID())){
                // Endings "0" to "3" map to the four transport modes; other codes leave the view
                // blank.
                if (sendHistory.getResult().getData().get(position).getTransmitTypeID().endsWith("0")){
                    // The labels are road for "0", air for "1", rail for "2" and sea for "3"; for
                    // example, code "13" ends in "3" and shows sea.
                    holder.transmitTypeID_tv.setText("汽运");
                }else  if (sendHistory.getResult().getData().get(position).getTransmitTypeID().endsWith("1")){
                    holder.transmitTypeID_tv.setText("空运");
                }else  if (sendHistory.getResult().getData().get(position).getTransmitTypeID().endsWith("2")){
                    holder.transmitTypeID_tv.setText("铁路");
                }else  if (sendHistory.getResult().getData().get(position).getTransmitTypeID().endsWith("3")){
                    holder.transmitTypeID_tv.setText("海运");
                }
            }
            // Returns the same view object that was passed in whenever it was recycled, now filled
            // with this position's data.
            return convertView;

        }
    }

}
