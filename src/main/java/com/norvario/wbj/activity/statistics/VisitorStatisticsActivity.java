/*
 * Shows a bar chart of per-day counts fetched from ActionURL.FANGKE, for a span of 7 or 30 days
 * picked with two tappable text views. onCreate requests 7 days right away. Each tap first swaps
 * which indicator view gets the tab drawable and which turns white, then calls load with its day
 * count. StatisticsHandler rebuilds the shared strList and dataList from the reply, and initView
 * passes them to BarChartManager, which keeps labels and bars paired by index.
 */
package com.norvario.wbj.activity.statistics;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jn.chart.charts.BarChart;
import com.jn.chart.data.BarEntry;
import com.jn.chart.manager.BarChartManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Statitics;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.TimeUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 访客统计
 */
public class VisitorStatisticsActivity extends BaseActivity {
    /**
     * Only this field is injected; the four TextViews are found by hand after setContentView.
     */
    @ViewInject(R.id.barChart)
    private BarChart barChart;
    TextView tv_yue;
    TextView tv_zhou;
    TextView qitianyanse;
    /**
     * Holds the view with id R.id.sanshitianyanse.
     */
    TextView sanshitianyanshei;

    private User user;

    /**
     * Parallel lists rebuilt on each successful reply: the label at index i goes with the bar
     * whose x index is i.
     */
    private ArrayList<String> strList = new ArrayList<>();
    private ArrayList<BarEntry> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_visitor);
        ViewUtils.inject(this);
        // Read before load(7) below, which needs the user's id and token.
        user = MyApplication.getInstance().getUser_2();

        tv_zhou = (TextView) findViewById(R.id.tv_zhou);
        tv_yue = (TextView) findViewById(R.id.tv_yue);
        qitianyanse=(TextView)findViewById(R.id.qitianyanse);
        sanshitianyanshei=(TextView)findViewById(R.id.sanshitianyanse);
        // load(7) then starts the first request without touching the indicators, so they keep
        // their layout state until a tab is tapped.
        setImmersiveBar();
        load(7);


        tv_zhou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qitianyanse.setBackgroundResource(R.drawable.tab);
                sanshitianyanshei.setBackgroundColor(getResources().getColor(R.color.white));
                load(7);
            }
        });

        tv_yue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sanshitianyanshei.setBackgroundResource(R.drawable.tab);
                qitianyanse.setBackgroundColor(getResources().getColor(R.color.white));
                load(30);
            }
        });
    }

    private void load(long day) {
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("userId", user.getUser_id());
        requestMap.put("token", user.getToken());
        // day is posted as-is; this screen passes only 7 or 30.
        requestMap.put("day", day);
        HttpUtil.post(mContext, ActionURL.FANGKE, requestMap, new StatisticsHandler(), "获取中...");
    }

    private void initView() {
        barChart.setDescription("");
        BarChartManager.setUnit("访问量");
        barChart.setNoDataText("O__O …");
        // With no entries, initBarChart is skipped, so the chart is not rebuilt from the emptied
        // lists.
        if (strList != null && strList.size() > 0) {
            BarChartManager.initBarChart(mContext, barChart, strList, dataList);
        }

    }

    private class StatisticsHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int ret = object.optInt("ret");
            String message = object.optString("message");
            // Only ret 0 rebuilds the chart; any other value shows the server's message and leaves
            // the lists as they were.
            switch (ret) {
                case 0:
                    // An empty array still clears both lists, but initView then skips the rebuild.
                    JSONArray result = object.optJSONArray("result");
                    strList.clear();
                    dataList.clear();
                    for (int i = 0; i < result.length(); i++) {
                        Statitics sta = JsonUtil.fromJson(result.get(i).toString(), Statitics.class);
                        // day_now is parsed as a millisecond timestamp; a non-numeric value makes
                        // parseLong throw out of onSuccess.
                        long timestamp = Long.parseLong(sta.getDay_now());
                        Date date = new java.util.Date(timestamp);
                        strList.add(TimeUtil.timesToDateString(date));
                        // statistics_num gives the bar height, so "5" becomes a bar of 5.0 at x
                        // index i, matching the label added just above.
                        dataList.add(new BarEntry(Float.parseFloat(sta.getStatistics_num()), i));
                    }
                    initView();
                    break;
                default:
                    showInfoToast(message);
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            // The generic toast appears only when HttpUtil has not already shown one for this
            // error.
            if (!HttpUtil.hasShowErrorToast(error))
                showErrorToast("网络异常");
        }

    }
}
