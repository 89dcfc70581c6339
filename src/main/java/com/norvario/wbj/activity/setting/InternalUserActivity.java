/*
 * Shows internal users in three tabs, each list loaded from the same endpoint with a different
 * type code (1, 2 or 3) and shown in its own pull-to-refresh list inside a pager. onCreate injects
 * the views, reads the current user and builds the pages and list wiring. onResume then requests
 * all three lists, so they reload each time the screen comes back to the front. Tapping a row or
 * the title action opens the logon screen; a row tap also passes that row's user id. The first two
 * lists have a swipe delete that posts to a delete endpoint and then reloads the matching list.
 */
package com.norvario.wbj.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.InternalUserAdapter;
import com.norvario.wbj.adapter.ViewPagerAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.InternalUserInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.YYUtils;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.view.CustomViewPager;
import com.norvario.wbj.view.YYListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.belletia.view.swipemenulistview.SwipeMenu;
import org.belletia.view.swipemenulistview.SwipeMenuCreator;
import org.belletia.view.swipemenulistview.SwipeMenuItem;
import org.belletia.view.swipemenulistview.SwipeMenuListView;
import org.ql.views.listview.QLXListView;

/**
 * @description 内部用户 页面
 */
public class InternalUserActivity extends BaseActivity {

    @ViewInject(R.id.activity_title)
    TextView titleTv;
    @ViewInject(R.id.viewPager)
    CustomViewPager viewPager;
    @ViewInject(R.id.employee_tv)
    TextView employeeTv;
    @ViewInject(R.id.employee_iv)
    ImageView employeeIv;
    @ViewInject(R.id.director_tv)
    TextView directorTv;
    @ViewInject(R.id.director_iv)
    ImageView directorIv;
    @ViewInject(R.id.boss_tv)
    TextView bossTv;
    @ViewInject(R.id.boss_iv)
    ImageView bossIv;
    @ViewInject(R.id.title_sure_tv)
    TextView userLogonTv;

    /**
     * Pages inflated in initView; initChildView later finds each page's list inside them, so these
     * must be set before it runs.
     */
    private View                    employeeView;
    private View                    directorView;
    private View                    bossView;
    /**
     * views, mTvsList and mIvList share indexes. Index 0, 1 and 2 are the same tab in each list,
     * and changeView and the pager both depend on that.
     */
    private List<View>              views      = new ArrayList<>();
    private List<TextView>          mTvsList   = new ArrayList<>();
    private List<ImageView>         mIvList    = new ArrayList<>();
    private ViewPagerAdapter        mAdapter;
    private YYListView         empLv;
    private YYListView         dirLv;
    private YYListView         bosLv;
    private InternalUserAdapter employeeAdapter;
    private InternalUserAdapter directorAdapter;
    private InternalUserAdapter bossAdapter;

    /**
     * Logged-in user read once in onCreate. Its company id, token and user id go into every
     * request, so it must be set before onResume starts loading.
     */
    private User    user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android rejects the window
        // feature.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_internal_user);
        // Injection must follow setContentView so the annotated fields resolve against the
        // inflated layout, and it must precede initView, which uses those fields at once.
        ViewUtils.inject(this);
        setImmersiveBar();
        user = MyApplication.getInstance().getUser_2();
        initView();
        // Runs after initView because it searches the pages that initView inflated.
        initChildView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        titleTv.setText(R.string.internal_user);

        userLogonTv.setText(R.string.logon);
        userLogonTv.setVisibility(View.VISIBLE);

        // Inflating the same layout three times gives three separate view trees, so each page's
        // yy_listview lookup returns a different list.
        employeeView = LayoutInflater.from(this).inflate(R.layout.view_internal_user_employee, null);
        directorView = LayoutInflater.from(this).inflate(R.layout.view_internal_user_employee, null);
        bossView = LayoutInflater.from(this).inflate(R.layout.view_internal_user_employee, null);

        views.add(employeeView);
        views.add(directorView);
        views.add(bossView);

        mTvsList.add(employeeTv);
        mTvsList.add(directorTv);
        mTvsList.add(bossTv);

        mIvList.add(employeeIv);
        mIvList.add(directorIv);
        mIvList.add(bossIv);

        mAdapter = new ViewPagerAdapter();
        mAdapter.setViewList(views);
        viewPager.setAdapter(mAdapter);
        // With paging turned off on the pager, pages change only through the tab click handlers,
        // which call setCurrentItem.
        viewPager.setPagingEnabled(false);

        //设置默认选中
        changeView(0);
        // Starts on the first tab; changeView(0) above highlights the matching label and
        // indicator.
        viewPager.setCurrentItem(0);
    }

    @OnClick(R.id.employee_ll)
    private void employeeOnClick(View v) {
        // Each tab handler passes the same index to changeView and setCurrentItem, so the
        // highlight and the page stay in step.
        changeView(0);
        viewPager.setCurrentItem(0);
    }

    @OnClick(R.id.director_ll)
    private void directorOnClick(View v) {
        changeView(1);
        viewPager.setCurrentItem(1);
    }

    @OnClick(R.id.boss_ll)
    private void bossOnClick(View v) {
        changeView(2);
        viewPager.setCurrentItem(2);
    }

    @OnClick(R.id.title_sure_tv)
    private void logonUser(View v) {
        // Opens the logon screen with no extra, unlike a row tap, which adds USER_ID.
        startActivity(new Intent(this, InternalUserLogonActivity.class));
    }


    private void changeView(int position) {
        // For position 1, the director label and indicator get the system color, while the other
        // labels get system_text and the other indicators white.
        for (int i = 0; i < mTvsList.size(); i++) {
            if (i == position) {
                mTvsList.get(i).setTextColor(getResources().getColor(R.color.system));
                mIvList.get(i).setBackgroundColor(getResources().getColor(R.color.system));
            } else {
                mTvsList.get(i).setTextColor(getResources().getColor(R.color.system_text));
                mIvList.get(i).setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    private void initChildView() {
        empLv = (YYListView) employeeView.findViewById(R.id.yy_listview);
        dirLv = (YYListView) directorView.findViewById(R.id.yy_listview);
        bosLv = (YYListView) bossView.findViewById(R.id.yy_listview);

        // Listeners and swipe menus are wired here, before the adapters are attached below.
        setRefresh();
        onItemClickListener();
        createSwipeMenu();

        employeeAdapter = new InternalUserAdapter(this);
        directorAdapter = new InternalUserAdapter(this);
        bossAdapter = new InternalUserAdapter(this);
        empLv.setAdapter(employeeAdapter);
        dirLv.setAdapter(directorAdapter);
        bosLv.setAdapter(bossAdapter);
    }

    private void initChildData() {
        // Three independent posts. Responses can arrive in any order, and each callback touches
        // only its own list and adapter.
        getEmployeeList();
        getDirectorList();
        getBossList();
    }

    private void getEmployeeList() {
        // Type 1 feeds the employee page; the director request sends 2 and the boss request sends
        // 3.
        HashMap<String, Object> hashMap = reHashMap(1);
        HttpUtil.post(InternalUserActivity.this, ActionURL.INTERNAL_USER, hashMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                // The refresh indicator is stopped before the ret check, so it ends even when the
                // server reports an error.
                stopRefresh(empLv);
                // Only ret 0 replaces the adapter data with the result list; any other ret leaves
                // the rows already shown.
                if (responseData.getRet() == 0) {
                    List<InternalUserInfo> empInfos = responseData.parseData("result",
                            new TypeToken<List<InternalUserInfo>>() {
                            });
                    employeeAdapter.setDatas(empInfos);
                }
            }
        });
    }

    private void getDirectorList() {
        HashMap<String, Object> hashMap = reHashMap(2);
        HttpUtil.post(InternalUserActivity.this, ActionURL.INTERNAL_USER, hashMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                stopRefresh(dirLv);
                if (responseData.getRet() == 0) {
                    List<InternalUserInfo> empInfos = responseData.parseData("result", new TypeToken<List<InternalUserInfo>>() {
                    });
                    directorAdapter.setDatas(empInfos);
                }
            }
        });
    }

    private void getBossList() {
        HashMap<String, Object> hashMap = reHashMap(3);
        HttpUtil.post(InternalUserActivity.this, ActionURL.INTERNAL_USER, hashMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                stopRefresh(bosLv);
                if (responseData.getRet() == 0) {
                    List<InternalUserInfo> empInfos = responseData.parseData("result", new TypeToken<List<InternalUserInfo>>() {
                    });
                    bossAdapter.setDatas(empInfos);
                }
            }
        });
    }

    /**
     * 使用HashMap设置http参数
     */
    private HashMap<String, Object> reHashMap(int type) {
        // Common parameters for the list requests: company, token and user id come from the stored
        // user, and only type differs between the three calls.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("companyId", user.getCompany_id());
        hashMap.put("token", user.getToken());
        hashMap.put("userId", user.getUser_id());
        hashMap.put("type", String.valueOf(type));
        // pageNumber is sent as the fixed string "1000" on every list request.
        hashMap.put("pageNumber", "1000");
        return hashMap;
    }

    private void onItemClickListener() {
        empLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is reduced by one before the adapter lookup, so position 1
                // reads item 0; a null item starts nothing.
                InternalUserInfo info = (InternalUserInfo) employeeAdapter.getItem(position - 1);
                if (info != null) {
                    startActivity(new Intent(InternalUserActivity.this, InternalUserLogonActivity.class).putExtra("USER_ID", info.getUser_id()));
                }
            }
        });

        dirLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InternalUserInfo info = (InternalUserInfo) directorAdapter.getItem(position - 1);
                if (info != null) {
                    startActivity(new Intent(InternalUserActivity.this, InternalUserLogonActivity.class).putExtra("USER_ID", info.getUser_id()));
                }
            }
        });

        bosLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InternalUserInfo info = (InternalUserInfo) bossAdapter.getItem(position - 1);
                if (info != null) {
                    startActivity(new Intent(InternalUserActivity.this, InternalUserLogonActivity.class).putExtra("USER_ID", info.getUser_id()));
                }
            }
        });
    }

    /**
     * 从新加载数据
     */
    private void setRefresh() {
        // Each list allows pull-down refresh but has pull-up loading turned off.
        empLv.setPullRefreshEnable(true);//下拉刷新是否可用
        empLv.setPullLoadEnable(false, true);//上拉加载是否可用, 是否自动加载
        dirLv.setPullRefreshEnable(true);//下拉刷新是否可用
        dirLv.setPullLoadEnable(false, true);//上拉加载是否可用, 是否自动加载
        bosLv.setPullRefreshEnable(true);//下拉刷新是否可用
        bosLv.setPullLoadEnable(false, true);//上拉加载是否可用, 是否自动加载

        //设置刷新监听
        empLv.setXListViewListener(new QLXListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A pull-down on this list re-requests only the employee list.
                getEmployeeList();
            }

            @Override
            public void onLoadMore() {
                // Load-more is ended at once without fetching, since these lists load everything
                // in one request.
                empLv.stopLoadMore();
            }
        });

        dirLv.setXListViewListener(new QLXListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                getDirectorList();
            }

            @Override
            public void onLoadMore() {
                dirLv.stopLoadMore();
            }
        });

        bosLv.setXListViewListener(new QLXListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                getBossList();
            }

            @Override
            public void onLoadMore() {
                bosLv.stopLoadMore();
            }
        });
    }

    /**
     * 停止刷新
     */
    private void stopRefresh(YYListView lv) {
        // Clears both the refresh state and the load-more state, whichever one the list is in.
        lv.stopRefresh();
        lv.stopLoadMore();
    }

    private void createSwipeMenu() {
        // One creator is shared by both lists; it builds a single delete item, 80 dp wide, for
        // each row.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(InternalUserActivity.this);
                openItem.setBackground(R.drawable.menu_delete_bg);
                openItem.setWidth(YYUtils.dp2px(80, InternalUserActivity.this));
                openItem.setTitle("删除");
                openItem.setTitleSize(16);
                openItem.setTitleColor(0xfffcfcfc);
                menu.addMenuItem(openItem);
            }
        };

        // Only the employee and director lists get the swipe menu; the boss list has none.
        empLv.setMenuCreator(creator);
        dirLv.setMenuCreator(creator);

        empLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Uses the menu position as given, with no one-position offset like the row taps
                // apply.
                InternalUserInfo info = (InternalUserInfo) employeeAdapter.getItem(position);
                if (info != null) {
                    deleteUser(1, info.getUser_id());
                    // Reloads straight away without waiting for the delete response; the delete
                    // callback reloads the same list again when ret is 0.
                    getEmployeeList();
                }
            }
        });

        dirLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                InternalUserInfo info = (InternalUserInfo) directorAdapter.getItem(position);
                if (info != null) {
                    deleteUser(2,info.getUser_id());
                    getDirectorList();
                }
            }
        });
    }

    /**
     * 删除账号
     */
    private void deleteUser(final int lv,String userId) {
        // userId and token identify the caller, while tUserId is the account to delete.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", user.getUser_id());
        hashMap.put("token", user.getToken());
        hashMap.put("tUserId", userId);
        HttpUtil.post(InternalUserActivity.this, ActionURL.DELETE_USER, hashMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                // A non-zero ret shows the server message through showSuccessToast and leaves the
                // list as it is.
                if (responseData.getRet() != 0) {
                    showSuccessToast(responseData.getMessage());
                } else {
                    // lv selects the list to reload: 1 employee, 2 director, and any other value
                    // boss.
                    if (lv == 1) {
                        getEmployeeList();
                    } else if (lv == 2) {
                        getDirectorList();
                    } else {
                        getBossList();
                    }
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads all three lists each time the screen resumes, including the first show after
        // onCreate and each return from the logon screen.
        initChildData();
    }
}
