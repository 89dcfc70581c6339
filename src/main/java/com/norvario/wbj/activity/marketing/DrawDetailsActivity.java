/*
 * Shows one lottery draw's settings: theme, points input, rule and process text, and up to eight
 * prize images with names. It runs in one of two modes, chosen by the launching intent. With a
 * DRAW_ID extra it fetches the draw from the server and shows an edit button that opens
 * EditDrawActivity for that id. Without that extra it renders the DrawInfo passed under DRAW_INFO
 * as a preview and makes no request. Both paths end in updataUi, which reads the drawInfo field.
 */
package com.norvario.wbj.activity.marketing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.DrawInfo;
import com.norvario.wbj.bean.DrawPrizeResult;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 浏览设置界面
 */
public class DrawDetailsActivity extends BaseActivity {
    /**
     * Intent extra keys; whether DRAW_ID is present is the only thing that chooses view mode over
     * preview mode.
     */
    public static final String DRAW_ID = "DRAW_ID";
    public static final String DRAW_INFO = "DRAW_INFO";

    @ViewInject(R.id.activity_title)
    TextView titleTv;
    @ViewInject(R.id.title_sure_tv)
    TextView editTv;
    @ViewInject(R.id.draw_theme_tv)
    TextView drawThemeTv;
    @ViewInject(R.id.draw_mcjftr_tv)
    TextView drawJFTRTv;
    @ViewInject(R.id.draw_gzms_tv)
    TextView drawGZMSTv;
    @ViewInject(R.id.draw_dhlc_tv)
    TextView drawDHLCTv;

    private String draw_id;
    private DrawInfo drawInfo;

    private User user;
    /**
     * Stays -1 until init runs, then becomes 0 for view-by-id mode or 1 for preview mode; only
     * mode 0 lets the edit button act.
     */
    private int openModel = -1;

    private ImageView[] drawIvs;
    private TextView[] drawTvs;
    /**
     * Slot i pairs the i-th text id with the i-th image id. Both arrays must keep the same length
     * and order, because init sizes both view arrays from them but loops on the image count.
     */
    private int[] idsTv = new int[]{R.id.yx_textView01, R.id.yx_textView02, R.id.yx_textView03, R.id.yx_textView04,
            R.id.yx_textView05, R.id.yx_textView06, R.id.yx_textView07, R.id.yx_textView08};
    private int[] ids = new int[]{R.id.yx_imageView01, R.id.yx_imageView02, R.id.yx_imageView03, R.id.yx_imageView04,
            R.id.yx_imageView05, R.id.yx_imageView06, R.id.yx_imageView07, R.id.yx_imageView08};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_draw);
        ViewUtils.inject(this);
        setImmersiveBar();
        // Read before init because the mode-0 request needs the user id and token.
        user = MyApplication.getInstance().getUser_2();
        init();
    }

    private void init() {
        drawIvs = new ImageView[ids.length];
        drawTvs = new TextView[idsTv.length];
        for (int i = 0; i < drawIvs.length; i++) {
            drawIvs[i] = (ImageView) findViewById(ids[i]);
            drawTvs[i] = (TextView) findViewById(idsTv[i]);
        }
        draw_id = getIntent().getStringExtra(DRAW_ID);
        // Only a null extra selects preview; an empty string still counts as an id and triggers a
        // fetch.
        openModel = (draw_id != null) ? 0 : 1;
        if (openModel == 0) {
            titleTv.setText("浏览设置");
            editTv.setText("编辑");
            editTv.setVisibility(View.VISIBLE);
            getDrawDefails();
        } else {
            // In preview the object comes from the intent, and the edit button's visibility is not
            // changed here.
            drawInfo = (DrawInfo) getIntent().getSerializableExtra(DRAW_INFO);
            titleTv.setText("预览设置");
            updataUi();
        }
    }

    private void updataUi() {
        // A null drawInfo, such as from a missing preview extra, leaves the layout's default text
        // in place.
        if (drawInfo != null) {
            drawThemeTv.setText(drawInfo.getName());
            drawJFTRTv.setText(String.valueOf(drawInfo.getInput_points()));
            drawGZMSTv.setText(drawInfo.getRule_desc());
            drawDHLCTv.setText(drawInfo.getProcess_description());
            List<DrawPrizeResult> results = drawInfo.getDrawPrizeResult();
            if (results != null) {
                // Fills the eight slots in order, stopping early when the prize list is shorter
                // than eight.
                for (int i = 0; i < drawIvs.length && i < results.size(); i++) {
                    Picasso.with(this)
                            .load(ActionURL.URL + results.get(i).getPath())
                            .error(R.drawable.icon_yx_xxhg)
                            .fit()
                            .centerInside()
                            .into(drawIvs[i]);
                    drawTvs[i].setText(results.get(i).getPrize_name());
                }
            }
        }
    }

    @OnClick(R.id.title_sure_tv)
    private void editDrawInfo(View view) {
        if (openModel == 0) {
            startActivity(new Intent(this, EditDrawActivity.class).putExtra("DRAWINFO_ID", draw_id));
        }
    }

    @OnClick({R.id.yx_imageView01, R.id.yx_imageView02, R.id.yx_imageView03, R.id.yx_imageView04,
            R.id.yx_imageView05, R.id.yx_imageView06, R.id.yx_imageView07, R.id.yx_imageView08})
    private void editDrawPrizeResult(View v) {
        switch (v.getId()) {
            case R.id.yx_imageView01:

                break;
            case R.id.yx_imageView02:

                break;
            case R.id.yx_imageView03:

                break;
            case R.id.yx_imageView04:

                break;
            case R.id.yx_imageView05:

                break;
            case R.id.yx_imageView06:

                break;
            case R.id.yx_imageView07:

                break;
            case R.id.yx_imageView08:

                break;
        }
    }

    /**
     * Posts the draw id with the user's credentials; only a ret of 0 stores the parsed result in
     * drawInfo and redraws, and any other ret code leaves the screen unchanged.
     */
    private void getDrawDefails() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("drawId", draw_id);
        hashMap.put("userId", user.getUser_id());
        hashMap.put("token", user.getToken());

        HttpUtil.post(this, ActionURL.GET_DRAW_DETAILS, hashMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                if (responseData.getRet() == 0) {
                    drawInfo = responseData.parseData("result", new TypeToken<DrawInfo>() {
                    });
                    updataUi();
                }
            }
        });
    }

}
