/*
 * Shows a company's members in a pull-to-refresh list that grows by a page size on
 * scroll-to-bottom, with a radio switch between all users and mini-program users. It can filter by
 * member level, assign a level to several checked members at once, and delete a member on long
 * press. One MemberLevelDialog is reused in two modes: 0 filters the list and 1 assigns a level to
 * the checked rows. Both modes report back through onCallBack. Every list request goes through
 * loadData, which reads the shared isRefresh, pageNumber, isMiniProgram and currentLevelId fields,
 * and MemberListHandler replaces the whole list with each reply.
 */
package com.norvario.wbj.activity.member;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.MemberListAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.MemberInfo;
import com.norvario.wbj.bean.MemberLevelInfo;
import com.norvario.wbj.bean.ResponeControl;
import com.norvario.wbj.bean.ResponeHandler;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.MemberLevelDialog;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.widget.AlertDialog;
import com.norvario.wbj.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MemberManageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MemberLevelDialog.ReturnSelectResultListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private Resources mResource;
    private BitmapUtils bitmapUtils;
    private User user;

    @ViewInject(R.id.activity_title)
    TextView titleTv;
    private MemberListAdapter mAdapter;

    /**
     * This is how many rows to ask for, not a page index. The server returns up to this many rows
     * from the start, and the list is replaced each time. For example, after two load-mores it is
     * 30.
     */
    private int pageNumber = 10;
    private final int INCREMENT = 10;
    /**
     * Set before each loadData call. True restarts at one page of rows. False grows the request by
     * INCREMENT.
     */
    private boolean isRefresh = false;

    private List<MemberInfo> mList = new ArrayList<>();
    /**
     * The rows checked in batch mode, kept in list order. onItemClick rebuilds it and
     * memberLevelPush reads it.
     */
    private List<MemberInfo> selectList = new ArrayList<>();

    @ViewInject(R.id.member_listView)
    RefreshListView memberListView;

    @ViewInject(R.id.member_SRFL)
    SwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.title_right_tv02)
    TextView titleRightTv;

    @ViewInject(R.id.title_sure_tv)
    TextView title_sureTv;

    @ViewInject(R.id.title_right_ibtn01)
    ImageButton titleRightIBtn;

    private MemberLevelDialog dialog;
    /**
     * Filled by MemberLevelRespone with clear and addAll so the same list object that is handed to
     * MemberLevelDialog stays in use.
     */
    private List<MemberLevelInfo> levelInfos = new ArrayList<>();

    @ViewInject(R.id.btn_add)
    TextView mBtnAdd;

    @ViewInject(R.id.rg)
    RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_member_manage);
        ViewUtils.inject(this);
        setImmersiveBar();
        mResource = getResources();
        bitmapUtils = new BitmapUtils(this);
        user = MyApplication.getInstance().getUser_2();
        initView();
        initData();
    }

    private void initView() {
        titleTv.setText(mResource.getString(R.string.member_manage));
        titleRightTv.setText(mResource.getString(R.string.member_batch_manage));
        // Either tab resets paging, empties the list at once and reloads with no level filter. The
        // add button is shown only on the mini-program tab.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_mini_program) {
                    isMiniProgram = "1";
                    pageNumber = 10;
                    mAdapter.setUserType("1");
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    isRefresh = true;
                    swipeRefreshLayout.setRefreshing(true);
                    loadData(null);
                    mBtnAdd.setVisibility(View.VISIBLE);
                } else {
                    isMiniProgram = "";
                    pageNumber = 10;
                    mAdapter.setUserType("");
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    isRefresh = true;
                    swipeRefreshLayout.setRefreshing(true);
                    loadData(null);
                    mBtnAdd.setVisibility(View.GONE);
                }
            }
        });
        titleRightIBtn.setVisibility(View.VISIBLE);
        titleRightTv.setVisibility(View.VISIBLE);
        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, AddMiniProgramUserActivity.class));
            }
        });
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new MemberListAdapter(this, mList, bitmapUtils);
        memberListView.setAdapter(mAdapter);
        memberListView.setOnItemClickListener(this);
        memberListView.setOnItemLongClickListener(this);
        // SwipeRefreshLayout holds a single listener, so this one replaces the activity set just
        // above. It also shows the spinner while reloading.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isRefresh = true;
                swipeRefreshLayout.setRefreshing(true);
                loadData(null);

            }
        });
        memberListView.setInterface(new RefreshListView.IonLoadListener() {

            @Override
            public void onLoad() {
                isRefresh = false;
                loadData(currentLevelId);
            }
        });
        onRefresh();
    }

    private void initData() {
        loadData(null);
        getMemberLevel();
    }

    /**
     * Sent as isMiniProgram on every list request: "1" for the mini-program tab, empty for all
     * users.
     */
    private String isMiniProgram = "";

    private String currentLevelId;

    /**
     * Stores levelId so a later load-more keeps the same filter, then sends the user, tab and
     * optional comma-joined level ids.
     */
    private void loadData(String levelId) {
        currentLevelId = levelId;
        HashMap<String, Object> entity = new HashMap<>();
        entity.put("userId", user.getUser_id());
        entity.put("token", user.getToken());
        entity.put("companyId", user.getCompany_id());
        entity.put("isMiniProgram", isMiniProgram);
        if (levelId != null) {
            entity.put("searchItem", levelId);
        }
        // Example: three load-mores from a refresh send 20, 30 and 40. The next refresh sends 10
        // again.
        if (!isRefresh) {
            pageNumber += INCREMENT;
            entity.put("pageNumber", pageNumber);
        } else {
            pageNumber = INCREMENT;
            entity.put("pageNumber", pageNumber);
        }
        HttpUtil.post(this, ActionURL.MEMBER_LIST, entity, new MemberListHandler());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
        // The map captures the customer at position i when the dialog opens. Confirming posts the
        // delete, and on success the list reloads without a level filter.
        final HashMap<String, String> map = new HashMap<>();
        map.put("companyId", user.getCompany_id());
        map.put("customerId", mList.get(i).getCustomer_id());
        alertDialog = new AlertDialog(this).builder()
                .setTitle("提示")
                .setMsg("是否删除用户")
                .setPositiveButton("确定", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HttpUtil.post(MemberManageActivity.this, ActionURL.MEMBER_DELETE, map, new HttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) throws Exception {
                                ResponeHandler responeHandler = JsonUtil.fromJson(content, ResponeHandler.class);
                                if (responeHandler.getRet() == 0) {
                                    BaseActivity.showSuccessToast("删除成功");
                                    loadData(null);
                                } else {
                                    BaseActivity.showErrorToast(responeHandler.getMessage());
                                }
                            }
                        });
                    }
                }).setNegativeButton("取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        }).setCancelable(true);
        alertDialog.show();
        return false;
    }

    private AlertDialog alertDialog;


    private void getMemberLevel() {
        HashMap<String, Object> entity = new HashMap<>();
        entity.put("userId", user.getUser_id());
        entity.put("token", user.getToken());
        entity.put("companyId", user.getCompany_id());
        HttpUtil.post(this, ActionURL.MEMBER_LEVEL, entity, new MemberLevelRespone());
    }

    private class MemberLevelRespone extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            YYResponseData responseData = YYResponseData.parseJsonString(content);
            List<MemberLevelInfo> tempInfos = responseData.parseData(
                    "result",
                    new TypeToken<List<MemberLevelInfo>>() {
                    });
            levelInfos.clear();
            levelInfos.addAll(tempInfos);
        }
    }

    /**
     * Opens the shared dialog in filter mode (0), with its checkboxes cleared each time.
     */
    @OnClick(R.id.title_right_ibtn01)
    private void select(View view) {
        if (dialog == null) {
            dialog = new MemberLevelDialog(this, R.style.confirm_dialog, levelInfos, 0);
            dialog.setReturnSelectResultListener(this);
        } else {
            dialog.setModel(0);
        }
        dialog.clearCheckBox();
        dialog.show();
    }

    @OnClick(value = R.id.title_right_tv02)
    private void batchManage(View view) {
        selectStatus = true;
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setSelect(true);
        }
        mAdapter.notifyDataSetChanged();
        title_sureTv.setVisibility(View.VISIBLE);
        titleRightIBtn.setVisibility(View.GONE);
        titleRightTv.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(false);
    }

    @OnClick(R.id.title_sure_tv)
    private void showDialog(View view) {
        if (dialog == null) {
            dialog = new MemberLevelDialog(this, R.style.confirm_dialog, levelInfos, 1);
            dialog.setReturnSelectResultListener(this);
        } else {
            dialog.setModel(1);
        }
        dialog.clearCheckBox();
        dialog.show();
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        loadData(null);
    }

    @Override
    public void onCallBack(List<MemberLevelInfo> list) {
        // Any dialog result ends batch mode and turns pull refresh back on.
        swipeRefreshLayout.setEnabled(true);
        selectStatus = false;
        if (dialog.getModel() == 0) {
            // Joins the chosen level ids with commas. For example, levels 3 and 5 give "3,5", and
            // an empty choice gives an empty filter string.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                if (i < list.size() - 1) {
                    builder.append(list.get(i).getMember_level_id() + ",");
                } else {
                    builder.append(list.get(i).getMember_level_id());
                }
            }
            loadData(builder.toString());
        } else {
            title_sureTv.setVisibility(View.GONE);
            titleRightIBtn.setVisibility(View.VISIBLE);
            titleRightTv.setVisibility(View.VISIBLE);
            // Only the first chosen level is assigned. Choosing none clears the select flag on
            // every row and sends nothing.
            if (list.size() > 0) {
                memberLevelPush(list.get(0).getMember_level_id());
            } else {
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).setSelect(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 会员等级推送
     *
     * @param levelId
     */
    private void memberLevelPush(String levelId) {
        // Joins the checked customers' ids with commas, in the order they appear in the list.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selectList.size(); i++) {
            if (i < selectList.size() - 1) {
                builder.append(selectList.get(i).getCustomer_id() + ",");
            } else {
                builder.append(selectList.get(i).getCustomer_id());
            }
        }
        // The list reloads unticked after the push, so the next batch starts from no selection.
        selectList.clear();
        HashMap<String, Object> entity = new HashMap<>();
        entity.put("userId", user.getUser_id());
        entity.put("token", user.getToken());
        entity.put("memberLevelId", levelId);
        entity.put("customerIds", builder.toString());
        HttpUtil.post(this, ActionURL.MEMBER_UPDATA, entity, new LevelPushResponeHandler());
    }

    private class LevelPushResponeHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            // Whatever the outcome, the server's message is shown and the list reloads unfiltered.
            ResponeControl control = JsonUtil.fromJson(content, ResponeControl.class);
            showInfoToast(control.getMessage());
            loadData(null);
        }
    }

    /**
     * True between batchManage and onCallBack. It makes row taps toggle checks and makes reloads
     * keep the select flag on.
     */
    private boolean selectStatus = false;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (selectStatus) {
            // Toggles the tapped row, then rebuilds selectList from every checked row, so repeated
            // taps cannot leave duplicates.
            mList.get(i).setCheck(!mList.get(i).isCheck());
            selectList.clear();
            for (int j = 0; j < mList.size(); j++) {
                if (mList.get(j).isCheck()) {
                    selectList.add(mList.get(j));
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private class MemberListHandler extends HttpResponseHandler {

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess(String content) throws Exception {
            swipeRefreshLayout.setRefreshing(false);
            ResponeHandler responeHandler = JsonUtil.fromJson(content, ResponeHandler.class);
            List<MemberInfo> memberInfos = responeHandler.getResult();
            // Fewer rows than requested means the end was reached, so load-more is switched off.
            // For example, 25 rows for a request of 30. The done toast shows only for load-more. A
            // null result leaves load-more on and empties the list.
            if (memberInfos != null && memberInfos.size() < pageNumber) {
                memberListView.setPullOnLoading(false);
                if (!isRefresh) showSuccessToast("已全部加载完成");
            } else {
                memberListView.setPullOnLoading(true);
            }
            mList.clear();
            if (memberInfos != null) {
                mList.addAll(memberInfos);
            }
            // Fresh rows come without the select flag, so it is set again while batch mode is on.
            if (selectStatus) {
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).setSelect(true);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
