/*
 * Shows a list of RoleInfo entries in a dialog and passes the tapped one to a registered callback.
 * onCreate inflates the layout and connects a YYListView to an inner adapter that renders each
 * entry's name from the shared datas list, and setDatas refills that list by copying. A tap closes
 * the dialog first and then invokes the listener.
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
import com.norvario.wbj.bean.RoleInfo;
import com.norvario.wbj.view.YYListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色选择
 */

public class InternalRoleListDialog extends Dialog implements AdapterView.OnItemClickListener {

    private List<RoleInfo> datas = new ArrayList<>();
    private Context context;
    private YYListView listView;
    private MyAdapter mAdapter;
    private OnItemOnClickListener listener;

    public interface OnItemOnClickListener {
        void onCallBack(RoleInfo pos);
    }

    public void setOnItemOnClickListener(OnItemOnClickListener listener) {
        this.listener = listener;
    }

    public InternalRoleListDialog(Context context) {
        super(context);
        this.context = context;
    }

    public InternalRoleListDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_role_select);
        init();
    }

    private void init() {
        listView = (YYListView) findViewById(R.id.dialog_role_lv);
        listView.setPullLoadEnable(false, true);
        listView.setPullRefreshEnable(false);
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    public void setDatas(List<RoleInfo> data) {
        if (data == null || data.size() < 1)
            return;
        this.datas.clear();
        this.datas.addAll(data);
        // mAdapter is null before onCreate, so no refresh happens then. The adapter reads datas
        // directly, so entries copied earlier appear once it is attached, and null or empty input
        // above leaves the old entries in place.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // The index is position minus one, so position 2 returns datas.get(1), and position 0
        // would index -1 and throw. The listener is used without a null check and must be set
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
            // Uses the position itself as the id, so ids do not stay tied to an entry when the
            // list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflation and field injection happen only when no recycled view is offered; the
            // holder is stored in the view's tag, so reused rows skip the lookup.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_role_select, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RoleInfo info = datas.get(position);
            if (info != null) {
                holder.roleNameTv.setText(info.getName());
            }
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.item_dialog_role_tv)
            TextView roleNameTv;
        }
    }
}
