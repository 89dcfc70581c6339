/*
 * Edits which sub-permissions one role has under one parent permission. getSubPermissionList loads
 * the rows into datas and copies each status into statusTemp. The switches read and write only
 * statusTemp, so datas keeps the loaded state. Saving compares the two position by position and
 * sends the changed ids and their new states as two comma-separated strings. On success it
 * reloads, which resets both to the server's state. Pull-to-refresh also reloads, discarding any
 * toggles not yet saved.
 */
package com.norvario.wbj.activity.setting;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.PermissionRoleInfo;
import com.norvario.wbj.bean.RoleModule;
import com.norvario.wbj.bean.SubPermission;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.view.YYListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单个角色某一权限下的子权限：每个子权限一个开关，保存时只提交开关状态与加载时不同的那些。
 * 由 PermissionForRoleActivity 打开，带 ROLE_INFO（角色）和 PERMISSION_INFO（上级权限）。
 */
public class SubPermissionForRoleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent keys under which the caller passes the role and parent permission as Serializable
     * extras.
     */
    public static final String ROLE_INFO = "ROLE_INFO";
    public static final String PERMISSION_INFO = "PERMISSION_INFO";

    //标题
    @ViewInject(R.id.activity_title)
    TextView titleTv;
    //保存
    @ViewInject(R.id.title_sure_tv)
    TextView saveTv;
    @ViewInject(R.id.role_lv)
    YYListView listView;
    @ViewInject(R.id.yx_SRFL)
    SwipeRefreshLayout swipeRefreshLayout;

    private User user;
    private PermissionRoleInfo roleInfo;
    private RoleModule permissionInfo;
    /**
     * Rows as loaded from the server; a permission_status of 1 means on, anything else off.
     * Toggling never changes them.
     */
    private List<SubPermission> datas = new ArrayList<>();
    private MyAdapter mAdapter;
    /**
     * 与 datas 一一对应，屏幕上开关的当前状态；datas 保留加载时的状态
     */
    private boolean[] statusTemp = new boolean[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subpermission_for_role);
        ViewUtils.inject(this);
        setImmersiveBar();
        user = MyApplication.getInstance().getUser_2();
        // Either extra may be missing; getSubPermissionList then sends nothing.
        roleInfo = (PermissionRoleInfo) getIntent().getSerializableExtra(ROLE_INFO);
        permissionInfo = (RoleModule) getIntent().getSerializableExtra(PERMISSION_INFO);
        init();
        getSubPermissionList();
    }

    private void init() {
        if (permissionInfo != null) {
            titleTv.setText(permissionInfo.getName() + "权限");
        }
        saveTv.setText("保存");
        saveTv.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        // The list's own pull actions are off; refreshing goes through the SwipeRefreshLayout
        // instead.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
    }

    /**
     * 取该角色在上级权限下的全部子权限（开启和关闭的），并按加载的状态重置开关
     */
    private void getSubPermissionList() {
        // Stops the spinner here so a pull-to-refresh does not keep spinning when there is nothing
        // to load.
        if (user == null || roleInfo == null || permissionInfo == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", user.getUser_id());
        hashMap.put("token", user.getToken());
        hashMap.put("permissionId", permissionInfo.getPermission_id());
        hashMap.put("roleId", roleInfo.getRole_id());
        HttpUtil.post(this, ActionURL.GET_SUBPERMISSION_SINGLETON_ROLE_INFO, hashMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                swipeRefreshLayout.setRefreshing(false);
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                if (responseData.getRet() == 0) {
                    List<SubPermission> list = responseData.parseData("result", new TypeToken<List<SubPermission>>() {
                    });
                    // A null result leaves an empty list.
                    datas.clear();
                    if (list != null) {
                        datas.addAll(list);
                    }
                    // Rebuilt at the new size so every index matches datas, e.g. loaded statuses
                    // 1, 0, 1 give true, false, true; any unsaved toggles are dropped.
                    statusTemp = new boolean[datas.size()];
                    for (int i = 0; i < datas.size(); i++) {
                        statusTemp[i] = datas.get(i).getPermission_status() == 1;
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // On a non-zero ret, datas and statusTemp keep their previous contents.
                    showInfoToast(responseData.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // Ends the spinner after the base handler has dealt with the error.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @OnClick(R.id.title_sure_tv)
    private void saveSubPermission(View v) {
        // Null means no switch differs from its loaded state, so nothing is sent.
        String[] changed = selectStatus();
        if (changed == null) {
            showInfoToast("当前权限没有改变");
            return;
        }
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", user.getUser_id());
        hashMap.put("token", user.getToken());
        // changed[0] holds the ids and changed[1] the new states, in the same order.
        hashMap.put("rolePermissionId", changed[0]);
        hashMap.put("permissionStatus", changed[1]);
        HttpUtil.post(mContext, ActionURL.UPDATA_PERMISSION_ROLE_INFO, hashMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                // The server message is shown for both success and failure.
                showInfoToast(responseData.getMessage());
                if (responseData.getRet() == 0) {
                    // 重新加载，让加载时的状态与服务器一致
                    onRefresh();
                }
            }
        }, "正在保存...");
    }

    /**
     * 没有改变时返回 null；否则返回 {改变的 role_permission_id 逗号列表, 对应的新状态（1 开 0 关）逗号列表}
     */
    private String[] selectStatus() {
        StringBuilder builderId = new StringBuilder();
        StringBuilder builderStatus = new StringBuilder();
        for (int i = 0; i < datas.size(); i++) {
            // E.g. rows with ids 11, 12, 13 loaded as 1, 0, 1 and switches now off, on, on give
            // ids "11,12" and states "0,1"; row 13 is unchanged and left out.
            boolean loaded = datas.get(i).getPermission_status() == 1;
            if (loaded != statusTemp[i]) {
                // A comma goes before every entry but the first, in both strings at once, so their
                // positions stay aligned.
                if (builderId.length() > 0) {
                    builderId.append(",");
                    builderStatus.append(",");
                }
                builderId.append(datas.get(i).getRole_permission_id());
                builderStatus.append(statusTemp[i] ? "1" : "0");
            }
        }
        // No differing rows means both strings are empty.
        if (builderId.length() == 0) {
            return null;
        }
        return new String[]{builderId.toString(), builderStatus.toString()};
    }

    @Override
    public void onRefresh() {
        getSubPermissionList();
    }

    private class MyAdapter extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SubPermissionForRoleActivity.this).inflate(R.layout.item_permission_singleton_role_info, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SubPermission info = datas.get(position);
            if (info != null) {
                holder.nameTv.setText(info.getName());
                // 先换监听再设状态，复用的行不会把状态写到别的位置
                holder.statusBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // position is captured for this row, and statusTemp is read when the
                        // switch changes, so toggles always land in the current array.
                        statusTemp[position] = isChecked;
                    }
                });
                // setChecked fires the listener set just above, which writes back the same value.
                holder.statusBtn.setChecked(statusTemp[position]);
            }
            return convertView;
        }

        /**
         * Fields are filled by ViewUtils.inject(holder, convertView) when a row is first inflated.
         */
        class ViewHolder {
            @ViewInject(R.id.item_permission_singleton_role_info_tv)
            TextView nameTv;
            @ViewInject(R.id.item_permission_singleton_role_info_tb)
            ToggleButton statusBtn;
        }
    }
}
