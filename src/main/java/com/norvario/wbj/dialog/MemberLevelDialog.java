/*
 * A dialog lists member levels with checkboxes and works in three models: 0 and 2 allow many
 * choices, and 1 keeps at most one. Selection lives in selectSet, apart from datas, so rows are
 * checked by set membership and the result follows the order of datas. refreshView redraws the
 * title, select-all visibility and list; setModel, showSelectAllTextView and onStart call it, and
 * it does nothing until onCreate has found the views. The confirm button closes the dialog and
 * gives the listener the selected levels.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.R;
import com.norvario.wbj.bean.MemberLevelInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 会员等级选择框
 * model 0：按等级筛选会员（可多选）
 * model 1：给选中的会员设置等级（单选）
 * model 2：优惠券领取设置的等级（可多选，可全选）
 */
public class MemberLevelDialog extends Dialog implements AdapterView.OnItemClickListener {

    public interface ReturnSelectResultListener {
        void onCallBack(List<MemberLevelInfo> list);
    }

    private Context context;
    /**
     * 调用方持有同一个列表并原地刷新，这里不复制
     */
    private List<MemberLevelInfo> datas;
    /**
     * Membership uses the levels' equals and hashCode, so two equal level objects count as one
     * selection; the set lasts across dismiss and reshow until clearCheckBox is called.
     */
    private Set<MemberLevelInfo> selectSet = new HashSet<>();
    /**
     * Only 1 changes behaviour (single choice, no select-all); 0 and any other value differ only
     * in the title.
     */
    private int model;
    /**
     * Select-all shows only when this is true and the model is not 1.
     */
    private boolean showSelectAll = false;
    private ReturnSelectResultListener listener;

    private TextView titleTv;
    private TextView selectAllTv;
    private ListView listView;
    private MyAdapter mAdapter;

    public MemberLevelDialog(Context context, int themeResId, List<MemberLevelInfo> datas, int model) {
        super(context, themeResId);
        this.context = context;
        this.datas = datas;
        this.model = model;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_member_level_select);
        titleTv = (TextView) findViewById(R.id.dialog_member_title_tv);
        selectAllTv = (TextView) findViewById(R.id.dialog_member_selectall_tv);
        listView = (ListView) findViewById(R.id.dialog_memeber_level_lv);
        Button sureBt = (Button) findViewById(R.id.dialog_member_lever_bt);

        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        selectAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已全选时再点一次取消全选
                if (selectSet.size() == datas.size()) {
                    selectSet.clear();
                } else {
                    // addAll skips levels already in the set, so afterwards every level is
                    // selected.
                    selectSet.addAll(datas);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // getSelectList builds a new list each time, so with nothing selected the
                    // listener gets an empty list, not null.
                    listener.onCallBack(getSelectList());
                }
            }
        });
        // Runs once the views exist, so a model or flag set before show takes effect.
        refreshView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 等级列表可能在创建对话框之后才加载完成
        refreshView();
    }

    private void refreshView() {
        // Before onCreate the views are null, so setModel and showSelectAllTextView then only
        // store their values for later.
        if (titleTv == null) {
            return;
        }
        switch (model) {
            case 0:
                titleTv.setText("按会员等级筛选");
                break;
            case 1:
                titleTv.setText("设置会员等级");
                break;
            default:
                titleTv.setText("选择会员等级");
                break;
        }
        selectAllTv.setVisibility(showSelectAll && model != 1 ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 按列表顺序返回选中的等级
     */
    private List<MemberLevelInfo> getSelectList() {
        List<MemberLevelInfo> list = new ArrayList<>();
        // Walks datas rather than the set, so a selected level no longer in datas is left out and
        // the order matches the screen.
        for (MemberLevelInfo info : datas) {
            if (selectSet.contains(info)) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain ListView with no header, so position indexes datas directly.
        MemberLevelInfo info = datas.get(position);
        // A second tap on a selected level deselects it, so in model 1 no level may end up
        // selected.
        if (selectSet.contains(info)) {
            selectSet.remove(info);
        } else {
            // 设置等级时只能选一个
            if (model == 1) {
                selectSet.clear();
            }
            selectSet.add(info);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setReturnSelectResultListener(ReturnSelectResultListener listener) {
        this.listener = listener;
    }

    public void setModel(int model) {
        this.model = model;
        // Changing the model keeps the selection, so switching to 1 can leave several levels
        // selected until the next tap.
        refreshView();
    }

    public int getModel() {
        return model;
    }

    public void clearCheckBox() {
        selectSet.clear();
        // The adapter refresh is skipped while it is null, so this also works before the dialog is
        // created.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void showSelectAllTextView(boolean show) {
        this.showSelectAll = show;
        refreshView();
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
                // Inflating against the parent without attaching lets the row keep its layout
                // params.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_member_level_select, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MemberLevelInfo info = datas.get(position);
            holder.levelTv.setText(info.getMember_level_name());
            // The check state comes from selectSet each time, so a recycled row never keeps a
            // stale check.
            holder.levelCb.setChecked(selectSet.contains(info));
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.item_dialog_member_level_tv)
            TextView levelTv;
            @ViewInject(R.id.item_dialog_member_level_cb)
            CheckBox levelCb;
        }
    }
}
