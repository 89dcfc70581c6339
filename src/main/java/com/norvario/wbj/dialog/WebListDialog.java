/*
 * Dialog that lists routes by customer name and reports the one that is tapped. setDatas can be
 * called before or after the dialog is shown: it fills the shared datas list and notifies the
 * adapter only once onCreate has built it, and init binds that same list when the view is created.
 * A tap turns the list position into a datas index, closes the dialog, then hands the route to the
 * registered callback.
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
import com.norvario.wbj.bean.WebRoute;
import com.norvario.wbj.view.YYListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 归属线路选择
 */
public class WebListDialog extends Dialog implements AdapterView.OnItemClickListener {

    /**
     * Only ever refilled in place, so the adapter, which reads it directly, always sees the
     * current options.
     */
    private List<WebRoute> datas = new ArrayList<>();
    private Context context;
    private YYListView listView;
    private MyAdapter mAdapter;
    private OnItemOnClickListener listener;
    private TextView titleTv;
    private String title;


    public interface OnItemOnClickListener {
        void onCallBack(WebRoute web);
    }

    public void setOnItemOnClickListener(OnItemOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * themeResId goes to Dialog; the title is kept until onCreate puts it into the title view.
     */
    public WebListDialog(Context context, String title, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_select);
        init();
    }

    private void init() {
        titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(title);
        listView = (YYListView) findViewById(R.id.common_lv);
        // 选项一次给全，不需要刷新和加载更多
        listView.setPullLoadEnable(false, true);
        listView.setPullRefreshEnable(false);
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 为空时保留原来的选项
     */
    public void setDatas(List<WebRoute> data) {
        if (data == null || data.size() < 1)
            return;
        // The routes are copied into the dialog's own list, so later changes to the caller's list
        // do not reach the adapter.
        this.datas.clear();
        this.datas.addAll(data);
        // mAdapter is null until onCreate runs; data set before then is shown when the adapter is
        // first attached.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表头占了第 0 行
        int index = position - 1;
        // With three routes, positions 1 to 3 map to indices 0 to 2. Position 0 (the header) and
        // any position past the last route are ignored.
        if (index < 0 || index >= datas.size())
            return;
        // The dialog closes before the callback runs, so anything the callback opens appears after
        // this dialog is gone.
        dismiss();
        if (listener != null)
            listener.onCallBack(datas.get(index));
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_common_select, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WebRoute info = datas.get(position);
            if (info != null) {
                // Each row shows only the route's customer name.
                holder.nameTv.setText(info.getCustName());
            }
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.common_tv)
            TextView nameTv;
        }
    }
}
