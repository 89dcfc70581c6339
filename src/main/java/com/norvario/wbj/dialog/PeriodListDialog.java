/*
 * A dialog lists periods for the user to pick one; the pick goes to a callback and the dialog
 * closes. setDatas copies options into datas, which the adapter shows, and onItemClick turns a
 * list position into an index into datas by skipping the first row. The list view and adapter are
 * built in onCreate, so options may be set before the dialog is shown.
 */
package com.norvario.wbj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.R;
import com.norvario.wbj.bean.Period;
import com.norvario.wbj.view.YYListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位周期选择
 */
public class PeriodListDialog extends Dialog implements AdapterView.OnItemClickListener {

    private List<Period> datas = new ArrayList<>();
    private Context context;
    private YYListView listView;
    private MyAdapter mAdapter;
    /**
     * Optional receiver of the chosen period.
     */
    private OnItemOnClickListener listener;

    public interface OnItemOnClickListener {
        void onCallBack(Period info);
    }

    public void setOnItemOnClickListener(OnItemOnClickListener listener) {
        this.listener = listener;
    }

    public PeriodListDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_period_select);
        init();
    }

    private void init() {
        listView = (YYListView) findViewById(R.id.dialog_period_lv);
        // 固定的几项，不需要刷新和加载
        listView.setPullLoadEnable(false, true);
        listView.setPullRefreshEnable(false);
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 设置可选的周期；空列表不替换原有数据
     */
    public void setDatas(List<Period> data) {
        // Null or empty input is ignored and the current options stay.
        if (data == null || data.size() < 1)
            return;
        this.datas.clear();
        // Items are copied into the dialog's own list.
        this.datas.addAll(data);
        // mAdapter is set only in onCreate; before that the copy waits in datas.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 第一行是刷新头，数据从 position 1 开始
        if (position < 1 || position > datas.size())
            return;
        // Valid positions run from 1 to datas.size(); with 3 periods, position 3 gives
        // datas.get(2), while position 0 or 4 returns before this line.
        dismiss();
        if (listener != null)
            listener.onCallBack(datas.get(position - 1));
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // The row layout is inflated only when there is nothing to recycle, and the holder
                // is saved in the tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_period_select, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Period info = datas.get(position);
            // A null entry skips setText, so the recycled row keeps its old text.
            if (info != null) {
                // The row text is the period's getName.
                holder.periodTv.setText(info.getName());
            }
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.period_tv)
            TextView periodTv;
        }
    }
}
