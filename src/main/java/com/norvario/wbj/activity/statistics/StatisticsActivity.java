/*
 * Shows a summary screen with four counters, read from the result keys yesterCounts, allCounts,
 * yesterOrders and totalOrders, plus the company's logo and name in the header. onCreate binds the
 * annotated views, reads the logged-in user and posts one request. StatisticsHandler fills the
 * four number views from the reply and then fills the header from the company held by
 * MyApplication. Two clickable rows open VisitorStatisticsActivity and OrderStatisticsActivity,
 * which load their own charts.
 */
package com.norvario.wbj.activity.statistics;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.view.RoundedImageView;

import java.util.HashMap;

import org.json.JSONObject;

public class StatisticsActivity extends BaseActivity {
    /**
     * Set in onCreate before load runs; load reads its id and token.
     */
    private User user;

    @ViewInject(R.id.user_img)
    private RoundedImageView iv_user;
    @ViewInject(R.id.userName_tv)
    TextView userName_tv;

    @ViewInject(R.id.tv_yesterday_count)
    TextView yesterdayCountTv;
    @ViewInject(R.id.tv_total_count)
    TextView totalCountTv;
    @ViewInject(R.id.tv_yesterday_order)
    TextView yesterdayOrderTv;
    @ViewInject(R.id.tv_total_order)
    TextView totalOrderTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        // Also wires the @OnClick methods below to their rows, so it has to come after
        // setContentView.
        ViewUtils.inject(this);
        setImmersiveBar();
        user = MyApplication.getInstance().getUser_2();
        load();
    }

    private void load() {
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("userId", user.getUser_id());
        requestMap.put("token", user.getToken());
        // No day parameter is sent, unlike the chart screens; the reply carries a single result
        // object.
        HttpUtil.post(mContext, ActionURL.JIBENTONGJI, requestMap, new StatisticsHandler(), "获取中...");
    }

    private class StatisticsHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int ret = object.optInt("ret");
            String message = object.optString("message");
            switch (ret) {
                case 0:
                    JSONObject o = object.optJSONObject("result");
                    // optInt returns 0 for a missing or non-numeric key, so an absent figure shows
                    // as 0 instead of failing.
                    int yesterCounts = o.optInt("yesterCounts");
                    int allCounts = o.optInt("allCounts");
                    int yesterOrders = o.optInt("yesterOrders");
                    int totalOrders = o.optInt("totalOrders");

                    yesterdayCountTv.setText(String.valueOf(yesterCounts));
                    totalCountTv.setText(String.valueOf(allCounts));
                    yesterdayOrderTv.setText(String.valueOf(yesterOrders));
                    totalOrderTv.setText(String.valueOf(totalOrders));

                    // The header comes from the company cached in MyApplication, not from this
                    // reply; if there is no company, the header keeps the layout's defaults.
                    Company company = MyApplication.getInstance().getCompany();
                    if (company != null){
                        String cName = company.getName();
                        String logoURL = company.getLogo();
                        if (!TextUtils.isEmpty(logoURL)){
                            // The logo value is a path appended to ActionURL.URL; when it is
                            // empty, no image load starts and the view keeps what the layout set.
                            String imgURL = ActionURL.URL + logoURL;
                            // fit() waits for the view to be measured and centerCrop fills it; a
                            // failed load shows icon_index_user.
                            Picasso.with(mContext).load(imgURL).error(R.drawable.icon_index_user).fit().centerCrop().into(iv_user);
                        }

                        if (!TextUtils.isEmpty(cName)){
                            userName_tv.setText(cName);
                        }else{
                            // An empty company name falls back to the app name string.
                            userName_tv.setText(getResources().getString(R.string.app_name));
                        }
                    }

                    break;
                default:
                    showInfoToast(message);
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            // Shows its own toast only when HttpUtil has not already shown one for this error.
            if (!HttpUtil.hasShowErrorToast(error))
                showErrorToast("获取失败");
        }
    }

    /**
     * Bound by ViewUtils.inject in onCreate; each row only starts the chart screen, which fetches
     * its own data.
     */
    @OnClick(R.id.ll_ke)
    public void keOnClick(View v) {
        startActivity(new Intent(mContext, VisitorStatisticsActivity.class));
    }

    @OnClick(R.id.ll_order)
    public void orderOnClick(View v) {
        startActivity(new Intent(mContext, OrderStatisticsActivity.class));
    }
}
