/*
 * Shows a titled list of CommonDialogItem entries in a dialog and hands the tapped one to a
 * registered callback. The title is stored at construction and written to its TextView only in
 * onCreate, which also wires a YYListView to an inner adapter that reads the shared datas list.
 * setDatas copies new entries into that list and refreshes the adapter once it exists; a tap
 * dismisses the dialog and then reports the entry.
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
import com.norvario.wbj.bean.CommonDialogItem;
import com.norvario.wbj.view.YYListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用选择器
 */

public class CommonListDialog extends Dialog implements AdapterView.OnItemClickListener {

    private List<CommonDialogItem> datas = new ArrayList<>();
    private Context context;
    private YYListView listView;
    private MyAdapter mAdapter;
    private OnItemOnClickListener listener;
    private TextView titleTv;
    /**
     * Has no setter, so the shown title is always the constructor argument, applied when onCreate
     * runs.
     */
    private String title;


    public interface OnItemOnClickListener {
        void onCallBack(CommonDialogItem pos);
    }

    public void setOnItemOnClickListener(OnItemOnClickListener listener) {
        this.listener = listener;
    }

    public CommonListDialog(Context context, String title) {
        super(context);
        this.context = context;
        this.title = title;
    }

    public CommonListDialog(Context context, String title, int themeResId) {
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
        listView.setPullLoadEnable(false, true);
        listView.setPullRefreshEnable(false);
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    public void setDatas(List<CommonDialogItem> data) {
        // Null or empty input returns early and keeps the current entries, so the list cannot be
        // emptied through this method.
        if (data == null || data.size() < 1)
            return;
        this.datas.clear();
        this.datas.addAll(data);
        // Skipped while mAdapter is still null before onCreate; the adapter reads datas directly,
        // so entries copied earlier still appear once it is attached.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // Position is reduced by one before indexing: position 1 yields the first entry, and
        // position 0 would index -1 and throw. The listener is called without a null check and
        // must be set first.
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
            CommonDialogItem info = datas.get(position);
            // A null entry leaves the row's text untouched, so a recycled row keeps the text it
            // showed before.
            if (info != null) {
                holder.commonTv.setText(info.getName());
            }
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.common_tv)
            TextView commonTv;
        }
    }
}
