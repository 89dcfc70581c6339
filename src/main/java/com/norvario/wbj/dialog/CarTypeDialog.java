/*
 * Shows a list of CradType entries inside a dialog and hands the tapped one to a registered
 * callback. onCreate inflates the layout and wires a YYListView to an inner adapter that reads the
 * shared datas list. setDatas can replace that list at any time and refreshes the adapter once it
 * exists, so entries given before the dialog is shown still appear when onCreate runs. A tap
 * dismisses the dialog and then calls the listener with the chosen entry.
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
import com.norvario.wbj.bean.CradType;
import com.norvario.wbj.view.YYListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型
 */

public class CarTypeDialog extends Dialog implements AdapterView.OnItemClickListener {

    private List<CradType> datas = new ArrayList<>();
    private Context context;
    private YYListView listView;
    private MyAdapter mAdapter;
    private OnItemOnClickListener listener;

    public interface OnItemOnClickListener {
        void onCallBack(CradType pos);
    }

    public void setOnItemOnClickListener(OnItemOnClickListener listener) {
        this.listener = listener;
    }

    public CarTypeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CarTypeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cartype_select);
        init();
    }

    private void init() {
        listView = (YYListView) findViewById(R.id.dialog_cartype_lv);
        listView.setPullLoadEnable(false, true);
        listView.setPullRefreshEnable(false);
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    public void setDatas(List<CradType> data) {
        // Null or empty input is ignored and the previous entries stay, so passing an empty list
        // cannot clear the dialog.
        if (data == null || data.size() < 1)
            return;
        this.datas.clear();
        this.datas.addAll(data);
        // The adapter is null until onCreate, so this refresh is skipped before the dialog is
        // first shown. The adapter reads datas directly, so the copied entries appear once it is
        // attached.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // The index is position minus one, so a tap at position 3 returns datas.get(2), and
        // position 0 would index -1 and throw. The listener has no null check and must be set
        // before any tap.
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
            // The row is inflated and its annotated field injected only when no recycled view is
            // offered; the holder is kept in the tag, so reused rows skip the lookup.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_cartype_select, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CradType info = datas.get(position);
            if (info != null) {
                holder.carTypeTv.setText(info.getMotorcycle_type_name());
            }
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.cartype_tv)
            TextView carTypeTv;
        }
    }
}
