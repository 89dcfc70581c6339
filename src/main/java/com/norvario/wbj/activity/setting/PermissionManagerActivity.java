/*
 * Lists the roles of the logged-in user's company. On create it posts the user id, token and
 * company id, and on ret 0 it replaces the list contents and redraws. Tapping a role opens
 * PermissionForRoleActivity with that role under its ROLR_INFO key.
 */
package com.norvario.wbj.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.PermissionRoleInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 权限管理列表界面
 */
public class PermissionManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    //标题
    @ViewInject(R.id.activity_title)
    TextView titleTv;
    @ViewInject(R.id.roleList_lv)
    RefreshListView listView;

    private User user;
    /**
     * Created in onCreate before init, so the adapter reads a non-null, empty list until the first
     * reply arrives.
     */
    private List<PermissionRoleInfo> datas;
    private MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_permission_role_list);
        ViewUtils.inject(this);
        setImmersiveBar();
        datas = new ArrayList<>();
        init();
        getRoleList();
    }

    private void init() {
        titleTv.setText(R.string.persmission_manager);
        // The cached user must be present, since getRoleList reads its id, token and company id
        // right after init.
        user = MyApplication.getInstance().getUser_2();
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        listView.setPullOnLoading(false);
        listView.setOnItemClickListener(this);
    }

    private void getRoleList() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", user.getUser_id());
        hashMap.put("token", user.getToken());
        hashMap.put("companyId", user.getCompany_id());
        HttpUtil.post(this, ActionURL.GET_PERMISSION_ROLE_LIST, hashMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                if (responseData.getRet() == 0) {
                    // The list is cleared and refilled in place because the adapter reads this
                    // same list object. Error replies leave the previous contents shown.
                    datas.clear();
                    datas.addAll(responseData.parseData("result", new TypeToken<List<PermissionRoleInfo>>() {
                    }));
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, "请稍后...");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used directly as the index into datas; only non-null entries open
        // the role screen.
        final PermissionRoleInfo info = datas.get(position);
        if (info != null) {
            //进入单角色权限界面
            startActivity(new Intent(this, PermissionForRoleActivity.class).putExtra(PermissionForRoleActivity.ROLR_INFO, info));
        }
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
            // Inflates and binds a holder only for a new row; a recycled row reuses the holder
            // kept in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(PermissionManagerActivity.this).inflate(R.layout.item_permission_role_list, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PermissionRoleInfo info = datas.get(position);
            if (info != null) {
                holder.rolaNameTv.setText(info.getName());
            }
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.item_role_tv)
            TextView rolaNameTv;
        }
    }
}
