/*
 * Shows the company's lottery draws in a pull-to-refresh list where each row toggles a draw on or
 * off, swipes to remove it, or opens it for editing. The list is reloaded from the server in
 * onResume and on each pull, replacing datas wholesale, and each successful status change reloads
 * it again. Status 2 marks a started draw, as the toasts say: its toggle shows checked, its name
 * uses the system color, and both removal and editing are refused for it. The title-bar action
 * opens EditDrawActivity to add a draw.
 */
package com.norvario.wbj.activity.marketing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.norvario.wbj.bean.DrawInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.YYUtils;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.view.YYListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.belletia.view.swipemenulistview.SwipeMenu;
import org.belletia.view.swipemenulistview.SwipeMenuCreator;
import org.belletia.view.swipemenulistview.SwipeMenuItem;
import org.belletia.view.swipemenulistview.SwipeMenuListView;

/**
 * 抽奖设置
 */
public class CJSZActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.activity_title)
    TextView titleTv;
    @ViewInject(R.id.title_sure_tv)
    TextView addTv;

    /**
     * Outer spinner that drives pull-to-refresh; the YYListView's own pull refresh and load-more
     * are switched off in init.
     */
    @ViewInject(R.id.yx_SRFL)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.yx_listView)
    YYListView listView;
    private MyAdapter mAdapter;

    /**
     * Rows backing both the adapter and the click handlers; replaced in full on each successful
     * load.
     */
    private List<DrawInfo> datas = new ArrayList<DrawInfo>();

    private User user;

    /**
     * Sent as the pageNumber string on each list request; nothing reassigns it.
     */
    private int pageNumber = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        setContentView(R.layout.activity_dhsz);
        setImmersiveBar();
        // Injection runs after setContentView, so the bound views exist before init uses them.
        ViewUtils.inject(this);

        init();

    }

    private void init() {

        titleTv.setText("抽奖设置");
        addTv.setText("添加");
        addTv.setVisibility(View.VISIBLE);

        user = MyApplication.getInstance().getUser_2();
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        swipeRefreshLayout.setOnRefreshListener(this);

        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        // Disabling the list's own pull gestures leaves the SwipeRefreshLayout as the only pull
        // trigger for reloads.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Every row gets the same single 移除 item, 80dp wide.
            @Override
            public void create(SwipeMenu menu) {
                // create the remove item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        CJSZActivity.this);
                openItem.setBackground(R.drawable.menu_delete_bg);
                // set item width
                openItem.setWidth(YYUtils.dp2px(80, CJSZActivity.this));
                // set item title
                openItem.setTitle("移除");
                // set item title fontsize
                openItem.setTitleSize(16);
                // set item title font color
                openItem.setTitleColor(0xfffcfcfc);
                // add to menu
                menu.addMenuItem(openItem);

            }
        };
        // set creator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                // A started draw (status 2) cannot be removed; otherwise removal is requested as
                // status -1 through the same call that toggles draws.
                DrawInfo drawInfo = datas.get(position);
                if(drawInfo != null) {
                    if(drawInfo.getStatus() == 2) {
                        showInfoToast("已经开始抽奖，不能删除");
                    } else {
                        changeDrawStaus(position, -1);
                    }
                }
            }
        });


    }

    /**
     * 添加抽奖
     * @param view
     */
    @OnClick(R.id.title_sure_tv)
    private void addDrawInfo(View view) {
        startActivity(new Intent(this, EditDrawActivity.class));
    }

    /**
     * 获取抽奖列表
     */
    private synchronized void getDrawList() {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("companyId", user.getCompany_id());
        params.put("token", user.getToken());
        params.put("pageNumber", String.valueOf(pageNumber));

        HttpUtil.post(this, ActionURL.GET_DRAW_LIST, params, new HttpResponseHandler() {

            @Override
            public void onSuccess(String content) throws Exception {
                // Stopped before parsing so the spinner ends even when ret is non-zero.
                swipeRefreshLayout.setRefreshing(false);

                YYResponseData responseData = YYResponseData.parseJsonString(content);

                if (responseData.getRet() == 0) {

                    List<DrawInfo> result = responseData.parseData("result", new TypeToken<List<DrawInfo>>() {
                    });

                    datas.clear();
                    datas.addAll(result);

                    mAdapter.notifyDataSetChanged();

                }

            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                swipeRefreshLayout.setRefreshing(false);
            }

        }, "获取中...");

    }

    @Override
    protected void onResume() {
        super.onResume();
        getDrawList();
    }

    @Override
    public void onRefresh() {
        getDrawList();
    }


    /**
     * Reads datas directly, so callers must call notifyDataSetChanged after changing it; an item's
     * id is just its position.
     */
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

            if(convertView == null) {

                holder = new ViewHolder();
                // Rows are inflated once and afterwards reused with the ViewHolder stored in the
                // tag.
                convertView = LayoutInflater.from(CJSZActivity.this).inflate(R.layout.item_yx_cjsz, null);
                ViewUtils.inject(holder, convertView);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            final DrawInfo drawInfo = datas.get(position);

            if(drawInfo != null) {
                holder.drawNameTv.setText(drawInfo.getName());

                // set the shown state without a listener so rendering sends no status update
                holder.drawTb.setOnCheckedChangeListener(null);
                holder.drawTb.setChecked(drawInfo.getStatus() == 2);

                // The new listener captures this row's position; checking sends status 2,
                // unchecking sends 1.
                holder.drawTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        changeDrawStaus(position, isChecked ? 2 : 1);
                    }
                });

                // Name color follows the same status 2 test as the toggle.
                holder.drawNameTv.setTextColor(drawInfo.getStatus() == 2 ? getResources().getColor(R.color.system) : getResources().getColor(R.color.gray));

            }

            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.item_yx_cjsz_tv)
            TextView drawNameTv;
            @ViewInject(R.id.item_yx_cjsz_tb)
            ToggleButton drawTb;
        }

    }


    /**
     * Sends the draw id at position with the new status (2 on, 1 off, -1 remove); on ret 0 the
     * whole list reloads so rows show the server state, otherwise the server message is shown.
     */
    private void changeDrawStaus(int position, final int status) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("drawId", datas.get(position).getDraw_id());
        params.put("companyId", user.getCompany_id());
        params.put("status", String.valueOf(status));
        params.put("userId", user.getUser_id());
        params.put("token", user.getToken());

        HttpUtil.post(this, ActionURL.UPDATA_DRAW_STATUS, params, new HttpResponseHandler() {

            @Override
            public void onSuccess(String content) throws Exception {

                YYResponseData yyResponseData = YYResponseData.parseJsonString(content);

                if (yyResponseData.getRet() == 0) {
                    getDrawList();
                } else {
                    showInfoToast(yyResponseData.getMessage());
                }

            }



        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The clicked position is shifted back by one before indexing datas, so position 1 opens
        // datas[0].
        DrawInfo drawInfo = datas.get(position - 1);

        if(drawInfo != null) {
            if(drawInfo.getStatus() == 2) { // 开启抽奖的都不让编辑
                showInfoToast("已经开始抽奖，不能编辑");
            } else {
                // Other draws open DrawDetailsActivity with their id under DRAW_ID.
                startActivity(new Intent(this, DrawDetailsActivity.class).putExtra("DRAW_ID", drawInfo.getDraw_id()));
            }
        }
    }

}
