/*
 * Shows a bar chart of per-day counts fetched from ActionURL.Dingdan, for a span of 7 or 30 days
 * chosen with two tappable text views. onCreate sends the 7-day request at once. Each tap calls
 * load with its day count and swaps which indicator view gets the tab drawable and which is reset
 * to white. StatisticsHandler rebuilds the shared strList and dataList from the reply, and
 * initView passes them to BarChartManager. user must be set before the first load, because load
 * reads its id and token.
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
 * 订单统计
 */
public class OrderStatisticsActivity extends BaseActivity {
    /**
     * Filled by ViewUtils.inject in onCreate; the TextViews below are looked up by hand instead.
     */
    @ViewInject(R.id.barChart)
    private BarChart barChart;
    private TextView sanshitianyanse;
    private TextView qitianyanse;
    private TextView tv_zhou;
    private TextView tv_yue;
    private User user;

    /**
     * Parallel lists rebuilt on each successful reply: the label at index i belongs to the bar
     * whose x index is i.
     */
    private ArrayList<String> strList = new ArrayList<>();
    private ArrayList<BarEntry> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_order);
        // Injection has to follow setContentView, because the annotated field is looked up in that
        // layout.
        ViewUtils.inject(this);
        setImmersiveBar();

        user = MyApplication.getInstance().getUser_2();

        tv_yue = (TextView) findViewById(R.id.tv_yue);
        tv_zhou = (TextView)findViewById(R.id.tv_zhou);
        sanshitianyanse=(TextView)findViewById(R.id.sanshitianyanse);
        qitianyanse=(TextView)findViewById(R.id.qitianyanse);


        load(7);

        tv_zhou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(7);
                // The request is sent before the highlight changes, and the highlight does not
                // wait for the reply.
                qitianyanse.setBackgroundResource(R.drawable.tab);
                sanshitianyanse.setBackgroundColor(getResources().getColor(R.color.white));

            }
        });
        tv_yue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(30);
                sanshitianyanse.setBackgroundResource(R.drawable.tab);
                qitianyanse.setBackgroundColor(getResources().getColor(R.color.white));
            }
        });
    }

    /**
     * day is posted as-is in the form; callers here pass only 7 or 30.
     */
    private void load(long day) {
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("userId", user.getUser_id());
        requestMap.put("token", user.getToken());
        requestMap.put("day", day);
        HttpUtil.post(mContext, ActionURL.Dingdan, requestMap, new StatisticsHandler(), "获取中...");
    }

    private void initView() {
        barChart.setDescription("");
        BarChartManager.setUnit("访问量");

        barChart.setNoDataText("O__O …");

        // With no entries, initBarChart is skipped, so the chart is not rebuilt from the emptied
        // lists; strList cannot be null here because it is assigned where it is declared.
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
            // ret 0 is the only success path; any other value shows the server's message and
            // leaves the lists and the chart untouched.
            switch (ret) {
                case 0:
                    JSONArray result = object.optJSONArray("result");
                    strList.clear();
                    dataList.clear();

                    for (int i = 0; i < result.length(); i++) {
                        Statitics sta = JsonUtil.fromJson(result.get(i).toString(), Statitics.class);
                        // day_now is read as a millisecond timestamp string; a non-numeric value
                        // makes parseLong throw out of onSuccess.
                        long timestamp = Long.parseLong(sta.getDay_now());
                        Date date = new java.util.Date(timestamp);
                        strList.add(TimeUtil.timesToDateString(date));
                        // statistics_num becomes the bar height, so "12" gives a bar of 12.0 at x
                        // index i, paired with the label added just above.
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
            // The generic toast is shown only when HttpUtil reports that it has not already shown
            // one for this error.
            if (!HttpUtil.hasShowErrorToast(error))
                showErrorToast("网络异常");
        }
    }
}
