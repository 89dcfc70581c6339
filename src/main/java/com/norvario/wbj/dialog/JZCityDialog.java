/*
 * Shows a searchable list of cities in a dialog and hands the tapped city to a callback before
 * closing. Two lists are kept: list is the full search pool set by setList, and datas is what the
 * adapter draws, set directly by setDatas or rebuilt by filter on every change to the search box.
 * The adapter reads datas live, so each change to datas is followed by notifyDataSetChanged. The
 * views and adapter exist only after onCreate, which runs when the dialog is first shown.
 */
package com.norvario.wbj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.R;
import com.norvario.wbj.bean.JZCity;
import com.norvario.wbj.view.YYListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流软件网点城市选择（始发站、到达站），可按城市名搜索
 */
public class JZCityDialog extends Dialog implements AdapterView.OnItemClickListener {

    /**
     * 全部城市，搜索在这里面找
     */
    private List<JZCity> list = new ArrayList<>();
    /**
     * 当前显示的城市
     */
    private List<JZCity> datas = new ArrayList<>();
    /**
     * Kept for inflating row views in the adapter.
     */
    private Context context;
    private YYListView listView;
    private EditText searchEdt;
    private MyAdapter mAdapter;
    /**
     * Receives the chosen city; if it stays null, a tap only closes the dialog.
     */
    private OnItemOnClickListener listener;

    public interface OnItemOnClickListener {
        void onCallBack(JZCity city);
    }

    public void setOnItemOnClickListener(OnItemOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * themeResId goes straight to Dialog to style the window.
     */
    public JZCityDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_city_select);
        init();
    }

    private void init() {
        searchEdt = (EditText) findViewById(R.id.search_edt);
        listView = (YYListView) findViewById(R.id.city_lv);
        // Pull-to-load and pull-to-refresh are turned off because the whole city list is supplied
        // at once.
        listView.setPullLoadEnable(false, true);
        listView.setPullRefreshEnable(false);
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // Only afterTextChanged does any work, so each edit re-runs the filter once with the final
        // text.
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a key of only spaces count as empty, which brings back the full
                // list.
                filter(s.toString().trim());
            }
        });
    }

    /**
     * 设置可搜索的全部城市
     */
    public void setList(List<JZCity> list) {
        // The caller's items are copied into this field, so later changes to the caller's list do
        // not reach the search pool.
        this.list.clear();
        if (list != null)
            this.list.addAll(list);
    }

    /**
     * 设置显示的城市；为空时保留原来的
     */
    public void setDatas(List<JZCity> data) {
        // This does not fill the search pool, so until setList has been called any search empties
        // the shown list.
        if (data == null || data.size() < 1)
            return;
        this.datas.clear();
        this.datas.addAll(data);
        // mAdapter is null before onCreate; the stored rows appear when the adapter is first
        // attached.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * 按城市名过滤；关键字为空时显示全部
     */
    private void filter(String key) {
        datas.clear();
        for (JZCity city : list) {
            // Matching is a case-sensitive substring test, so key "an" keeps "Lanzhou" but not
            // "ANSHAN"; a city with a null name is kept only when the key is empty.
            if (TextUtils.isEmpty(key) || (city.getCityName() != null && city.getCityName().contains(key))) {
                datas.add(city);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表头占了第 0 行
        int index = position - 1;
        // Position 0 and positions past the data are ignored; with 3 cities, positions 1 to 3 map
        // to indices 0 to 2.
        if (index < 0 || index >= datas.size())
            return;
        // The dialog is dismissed first, then the callback gets the city at the adjusted index.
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
                // A row is inflated only when there is no view to recycle; the holder kept in the
                // tag lets later calls skip the xUtils injection.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_city_select, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JZCity info = datas.get(position);
            // A null entry leaves the recycled row showing its previous text.
            if (info != null) {
                holder.cityTv.setText(info.getCityName());
            }
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.city_tv)
            TextView cityTv;
        }
    }
}
