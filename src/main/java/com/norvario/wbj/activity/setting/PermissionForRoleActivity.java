/*
 * Shows the permission modules of one role, which arrives as an intent extra, with a toggle on
 * each row. Each load from the server replaces the list and copies every module's status into
 * statusTemp. Toggles change statusTemp only, while the loaded objects keep the server's status.
 * Save compares the two, posts only the rows that differ, then reloads. Tapping a row opens
 * SubPermissionForRoleActivity for that module.
 */
package com.norvario.wbj.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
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
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.view.YYListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionForRoleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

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

    /**
     * Extra key under which PermissionManagerActivity passes the selected PermissionRoleInfo.
     */
    public static final String ROLR_INFO = "ROLR_INFO";

    private User user;
    private PermissionRoleInfo roleInfo;
    private List<RoleModule> datas = new ArrayList<>();
    private MyAdapter mAdapter;
    /**
     * Indexed like datas: entry i is the toggle state shown for datas.get(i), and true means on.
     * It is rebuilt on every successful load, so toggles that were not saved are dropped by a
     * refresh.
     */
    private boolean[] statusTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_permission_for_role);
        ViewUtils.inject(this);
        setImmersiveBar();
        init();
        initData();
        // Order matters: init reads roleInfo and initData reads user and sets the adapter, and the
        // request below uses both.
        getRolrSingletonList();
    }

    private void init() {
        // When the extra is absent, the title, save button and swipe refresh listener are left
        // unset.
        roleInfo = (PermissionRoleInfo) getIntent().getSerializableExtra(ROLR_INFO);
        if (roleInfo != null) {
            titleTv.setText(roleInfo.getName() + "权限");
            saveTv.setText("保存");
            saveTv.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    private void initData() {
        user = MyApplication.getInstance().getUser_2();
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        // The list's own pull gestures are turned off; refreshing comes from the surrounding
        // SwipeRefreshLayout instead.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
    }

    private void getRolrSingletonList() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", user.getUser_id());
        hashMap.put("token", user.getToken());
        hashMap.put("companyId", roleInfo.getCompany_id());
        hashMap.put("roleId", roleInfo.getRole_id());
        HttpUtil.post(this, ActionURL.GET_PERMISSION_SINGLETON_ROLE_INFO, hashMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                // The spinner is stopped before ret is checked, so it stops for error replies as
                // well.
                swipeRefreshLayout.setRefreshing(false);
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                if (responseData.getRet() == 0) {
                    datas.clear();
                    datas.addAll(responseData.parseData("result", new TypeToken<List<RoleModule>>() {
                    }));
                    // A status of 1 maps to true and any other value to false. The array is sized
                    // to the new list before the adapter is told to redraw, so getView never
                    // indexes past its end.
                    statusTemp = new boolean[datas.size()];
                    for (int i = 0; i < datas.size(); i++) {
                        statusTemp[i] = datas.get(i).getPermission_status() == 1;
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @OnClick(R.id.title_sure_tv)
    private void saveRoleInfo(View v) {
        String selectString = selectStatus();
        // selectStatus returns null when no row differs, or when the list is empty.
        if (selectString == null) {
            showInfoToast("当前权限没有改变");
            return;
        }
        // The string has the form "ids@statuses", for example "5,9@0,1", so part 0 holds the
        // comma-joined ids and part 1 the matching statuses.
        String[] tempS = selectString.split("@");
        String ids = tempS[0];
        String status = tempS[1];
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("rolePermissionId", ids);
        hashMap.put("permissionStatus", status);
        HttpUtil.post(mContext, ActionURL.UPDATA_PERMISSION_ROLE_INFO, hashMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                if (responseData.getRet() == 0) {
                    showInfoToast(responseData.getMessage());
                    // Reloading after a successful save makes the loaded status and statusTemp
                    // match the server again.
                    onRefresh();
                }
            }
        }, "正在保存...");
    }

    /**
     * For each row whose loaded status differs from its toggle, it appends the row's
     * role_permission_id and the new status. A row loaded as 1 can only differ when its toggle is
     * off, so it sends "0"; a row loaded as anything else sends "1". Example: id 5 loaded 1 and
     * toggled off, id 7 unchanged, id 9 loaded 0 and toggled on, gives "5,9@0,1".
     */
    private String selectStatus() {
        StringBuilder builderId = new StringBuilder();
        StringBuilder builderStatus = new StringBuilder();
        for (int i = 0; i < datas.size(); i++) {
            boolean temp = false;
            if (datas.get(i).getPermission_status() == 1) {
                temp = true;
            }
            if (temp != statusTemp[i]) {
                builderId.append(datas.get(i).getRole_permission_id() + ",");
                if (temp) {
                    builderStatus.append("0,");
                } else {
                    builderStatus.append("1,");
                }
            }
        }
        String s = null;
        if (builderId.length() > 0) {
            // Drops the trailing comma from each list; both end in one because they grow together,
            // one entry per changed row.
            builderId.deleteCharAt(builderId.length() - 1);
            builderStatus.deleteCharAt(builderStatus.length() - 1);
            s = builderId.toString() + "@" + builderStatus.toString();
        }
        return s;
    }

    @Override
    public void onRefresh() {
        getRolrSingletonList();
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
                convertView = LayoutInflater.from(PermissionForRoleActivity.this).inflate(R.layout.item_permission_singleton_role_info, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RoleModule info = datas.get(position);
            if (info != null) {
                holder.nameTv.setText(info.getName());
                // The listener is replaced before setChecked. Otherwise a recycled row's old
                // listener would catch this setChecked and write into the previous position's
                // entry. The new listener only rewrites the same value into this row's own entry.
                holder.statusBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        statusTemp[position] = isChecked;
                    }
                });
                holder.statusBtn.setChecked(statusTemp[position]);
                // For a role of type 3 the item with sort 11 cannot be toggled; every other row is
                // enabled again, so a recycled row does not carry the disabled state over.
                holder.statusBtn.setEnabled(!(roleInfo.getType() == 3 && info.getSort() == 11));
                holder.permissionRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Row taps, as opposed to toggle taps, open the sub-permission screen with
                        // the role under "ROLE_INFO" and this module under "PERMISSION_INFO"; the
                        // module is cast to Serializable for the extra.
                        startActivity(new Intent(PermissionForRoleActivity.this, SubPermissionForRoleActivity.class).putExtra("ROLE_INFO", roleInfo).putExtra("PERMISSION_INFO", (Serializable) datas.get(position)));
                    }
                });
            }
            return convertView;
        }

        /**
         * Holds one row's views after xUtils has bound them from the inflated item layout, and is
         * kept as the row's tag so recycled rows skip the lookups.
         */
        class ViewHolder {
            @ViewInject(R.id.item_permission_singleton_role_info_tv)
            TextView nameTv;
            @ViewInject(R.id.item_permission_singleton_role_info_tb)
            ToggleButton statusBtn;
            @ViewInject(R.id._item_rl_permission)
            RelativeLayout permissionRl;

        }
    }
}
