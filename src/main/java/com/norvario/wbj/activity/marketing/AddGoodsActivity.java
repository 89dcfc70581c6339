/*
 * Lets a user create a new exchange item or edit an existing one, choosing the mode by whether an
 * ExpiryInfo arrived in the intent. In add mode the title-bar button copies the form into an
 * ExpiryInfo for a preview screen, and the bottom button requires every field plus a picked photo,
 * uploads the photo, then posts the form with the returned file id. In edit mode the title-bar
 * button saves, uploading only when a new photo was picked, and the bottom button marks the item
 * invalid. The picked photo's file path is kept in tempFilePath by onPhotoSuccess, and each
 * successful save or invalidation goes to DHSZActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.norvario.wbj.activity.marketing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.norvario.wbj.bean.ExpiryInfo;
import com.norvario.wbj.bean.UploadingPhotoInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.UriUtil;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.utils.image.PhotoUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 *  兑换商品的添加和编辑
 */
public class AddGoodsActivity extends BaseActivity implements PhotoUtil.OnPhotoListener {

    /**
     * Intent extra key under which an existing ExpiryInfo is passed in for editing, and under
     * which the filled-in ExpiryInfo is passed on to GoodsDetailsActivity for preview.
     */
    public static final String GOODS_INFO = "GOODS_INFO";

    @ViewInject(R.id.activity_title)
    TextView titleTv;
    /**
     * Title-bar action reads 预览 in add mode and 保存 in edit mode; openBrowseAct branches on model
     * to match.
     */
    @ViewInject(R.id.title_sure_tv)
    TextView browseTv;

    @ViewInject(R.id.add_goods_title_edt)
    EditText goodsTitleEdt;
    @ViewInject(R.id.add_goods_jifen_edt)
    EditText goodsJiFenEdt;
    @ViewInject(R.id.add_goods_iv)
    ImageView goodsIv;


    @ViewInject(R.id.add_goods_introduction_edt)
    EditText goodsIntroductionEdt;
    /**
     * Each counter shows the current length of its EditText, e.g. 37/100 字; init sets it for edit
     * mode and the watchers from changeListener keep it current.
     */
    @ViewInject(R.id.add_goods_count_introduction_tv)
    TextView goodsCountIntroductionTv;

    @ViewInject(R.id.add_goods_liucheng_edt)
    EditText goodsLiuchengEdt;
    @ViewInject(R.id.add_goods_count_liucheng_tv)
    TextView goodsCountLiuchengTv;

    @ViewInject(R.id.add_goods_notice_edt)
    EditText goodsNoticeEdt;
    @ViewInject(R.id.add_goods_count_notice_tv)
    TextView goodsCountNoticeTv;

    /**
     * Reads 使之失效 in edit mode, where saveOrFailure invalidates the item instead of saving.
     */
    @ViewInject(R.id.add_goods_save_btn)
    Button saveBtn;

    /**
     * In edit mode this is the passed-in item whose ids are sent on save and invalidation; in add
     * mode init replaces null with a blank instance that openBrowseAct fills for preview.
     */
    private ExpiryInfo expiryInfo;

    /**
     * Stays -1 until onCreate sets 0 for add or 1 for edit; the click handlers test these two
     * values explicitly.
     */
    private int model = -1; // 1为编辑

    /**
     * Logged-in user whose ids and token go into the requests.
     */
    private User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        setContentView(R.layout.activity_add_goods);
        // Binds the @ViewInject fields, so it must run before init touches any of them.
        ViewUtils.inject(this);
        setImmersiveBar();

        expiryInfo = (ExpiryInfo) getIntent().getSerializableExtra(GOODS_INFO);

        // A missing extra means add mode (0), a present one edit mode (1).
        model = expiryInfo == null ? 0 : 1;
        user = MyApplication.getInstance().getUser_2();

        // Registers this activity as PhotoUtil's OnPhotoListener, whose onPhotoSuccess records the
        // picked image.
        PhotoUtil.setOnPhotoListener(this);

        init();

        // Watchers are attached after init, so init's setText calls do not fire them and init
        // writes the starting counts itself.
        changeListener();

    }

    /**
     * 初始化
     */
    private void init() {

        if(model == 0) {
            expiryInfo = new ExpiryInfo();
            titleTv.setText("添加兑换商品");
            browseTv.setText("预览");
            browseTv.setVisibility(View.VISIBLE);
        } else { // 编辑
            titleTv.setText("编辑商品");
            browseTv.setText("保存");
            browseTv.setVisibility(View.VISIBLE);

            // Fills the form from the passed item; the photo loads from the server path prefixed
            // with ActionURL.URL, while tempFilePath stays null until a new photo is picked.
            goodsTitleEdt.setText(expiryInfo.getTitle());
            goodsJiFenEdt.setText(String.valueOf(expiryInfo.getNeed_points()));
            Picasso.with(this).load(ActionURL.URL + expiryInfo.getPath()).fit().centerInside().into(goodsIv);
            goodsIntroductionEdt.setText(expiryInfo.getIntroduction());
            goodsCountIntroductionTv.setText(goodsIntroductionEdt.getText().toString().length() + "/100 字");
            goodsLiuchengEdt.setText(expiryInfo.getProcess_description());
            goodsCountLiuchengTv.setText(goodsLiuchengEdt.getText().toString().length() + "/100 字");
            goodsNoticeEdt.setText(expiryInfo.getNotice());
            goodsCountNoticeTv.setText(goodsNoticeEdt.getText().toString().length() + "/100 字");
            saveBtn.setText("使之失效");

        }

    }

    /**
     * 预览
     * @param view
     */
    @OnClick(R.id.title_sure_tv)
    private void openBrowseAct(View view) {

        // Add mode: copy the form into expiryInfo and open the preview; nothing is sent to the
        // server here.
        if(model == 0) {

            expiryInfo.setTitle(goodsTitleEdt.getText().toString());
            // An empty points field becomes 0, e.g. an empty field gives 0 and 30 gives 30, so
            // preview works without points.
            expiryInfo.setNeed_points(TextUtils.isEmpty(goodsJiFenEdt.getText().toString()) ? 0 : Integer.parseInt(goodsJiFenEdt.getText().toString()));
            // The preview receives the local file path of the picked photo, or null if none was
            // picked.
            expiryInfo.setPath(tempFilePath);
            expiryInfo.setProcess_description(goodsLiuchengEdt.getText().toString());
            expiryInfo.setIntroduction(goodsIntroductionEdt.getText().toString());
            expiryInfo.setNotice(goodsNoticeEdt.getText().toString());

            startActivity(new Intent(this, GoodsDetailsActivity.class).putExtra(GOODS_INFO, expiryInfo));

        } else if(model == 1) {


            // Edit mode requires all five text fields; the photo is uploaded only if a new one was
            // picked, otherwise saveGoods gets an empty file id and the request still carries the
            // existing exchangeGoodsImgId.
            if(checkFullInfo()) {
                if (tempFilePath != null) {
                    uploaingImageView(tempFilePath);
                } else {
                    saveGoods("");
                }
            } else {
                showInfoToast("请输入完整信息");
            }

        }

    }

    /**
     * 弹出上传框
     * @param view
     */
    @OnClick(R.id.add_goods_iv)
    private void openPhotoUtils(View view) {
        PhotoUtil.showImagePickDialog(AddGoodsActivity.this);
    }


    /**
     * 保存商品或者使之失效
     * @param view
     */
    @OnClick(R.id.add_goods_save_btn)
    private void saveOrFailure(View view) {

        // Edit mode invalidates the item without checking the form.
        if(model == 1) {
            changeGoodsfailure();
        } else if(model == 0) {

            // Unlike edit mode, add mode also requires a picked photo before anything is sent.
            if(checkFullInfo() && tempFilePath != null) {
                uploaingImageView(tempFilePath);
            } else {
                showInfoToast("请输入完整信息");
            }

        }

    }


    /**
     * 验证信息完整性
     * @return
     */
    private boolean checkFullInfo() {

        // True only when none of title, points, introduction, process and notice is empty; the
        // photo is checked by the callers.
        return !TextUtils.isEmpty(goodsTitleEdt.getText().toString()) &&
                !TextUtils.isEmpty(goodsJiFenEdt.getText().toString()) &&
                !TextUtils.isEmpty(goodsIntroductionEdt.getText().toString()) &&
                !TextUtils.isEmpty(goodsLiuchengEdt.getText().toString()) &&
                !TextUtils.isEmpty(goodsNoticeEdt.getText().toString());

    }

    /**
     * 上传图片
     * @param tempPhotoPath
     */
    private void uploaingImageView(String tempPhotoPath) {

        // Shows the loading dialog, then posts the file under the field name path with userId and
        // token; on ret 0 it chains into saveGoods, which hides the dialog when that request
        // answers, and on any other ret it hides the dialog without a message.
        if (tempPhotoPath != null) {
            File file = new File(tempPhotoPath);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("userId", user.getUser_id());
            params.put("token", user.getToken());

            showLoadingDialog();
            HttpUtil.post(AddGoodsActivity.this, ActionURL.POST_GOODS_IMAGEVIEW, "path", file, params, new HttpResponseHandler() {

                @Override
                public void onSuccess(String content) throws Exception {

                    final YYResponseData responseData = YYResponseData.parseJsonString(content);

                    if (responseData.getRet() == 0) {

                        // Takes the files_id of the first entry, so the result list must hold at
                        // least one item.
                        List<UploadingPhotoInfo> uploadingPhotoInfoList = responseData.parseData("result", new TypeToken<List<UploadingPhotoInfo>>(){});
                        saveGoods(uploadingPhotoInfoList.get(0).getFiles_id());

                    } else {
                        hideLoadingDialog();
                    }

                }

            }, null);
        }
    }


    /**
     * 保存商品信息
     */
    private void saveGoods(String files_id) {

        // Every form value is sent as its raw text, including needPoints, unlike the integer
        // parsed for preview.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("companyId", user.getCompany_id());
        params.put("title", goodsTitleEdt.getText().toString());
        params.put("filesId", files_id);
        params.put("introduction", goodsIntroductionEdt.getText().toString());
        params.put("needPoints", goodsJiFenEdt.getText().toString());
        params.put("processDescription", goodsLiuchengEdt.getText().toString());
        params.put("notice", goodsNoticeEdt.getText().toString());
        params.put("token", user.getToken());
        params.put("userId", user.getUser_id());

        // Only edit mode sends the existing item and image ids; add mode posts the form without
        // them.
        if(model == 1) {
            params.put("exchangeGoodsId", expiryInfo.getExchange_goods_id());
            params.put("exchangeGoodsImgId", expiryInfo.getExchange_goods_img_id());
        }

        HttpUtil.post(this, ActionURL.ADD_GOODS, params, new HttpResponseHandler() {

            @Override
            public void onSuccess(String content) throws Exception {

                // Hides the dialog shown by uploaingImageView before parsing, so it closes
                // whatever ret is.
                hideLoadingDialog();

                YYResponseData responseData = YYResponseData.parseJsonString(content);

                if(responseData.getRet() == 0) {

                    showSuccessToast(responseData.getMessage());

                    // CLEAR_TOP brings back a DHSZActivity already in the task and closes the
                    // activities above it, this screen included.
                    startActivity(new Intent(AddGoodsActivity.this, DHSZActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                } else {
                    showInfoToast(responseData.getMessage());
                }

            }

        });
    }


    /**
     * 使商品失效
     */
    private void changeGoodsfailure() {

        // Sends only the credentials and the item id; a non-zero ret is dropped without a message.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", user.getUser_id());
        params.put("token", user.getToken());
        params.put("exchangeGoodsId", expiryInfo.getExchange_goods_id());

        HttpUtil.post(this, ActionURL.GOODS_FAILURE, params, new HttpResponseHandler() {

            @Override
            public void onSuccess(String content) throws Exception {

                YYResponseData responseData = YYResponseData.parseJsonString(content);

                if (responseData.getRet() == 0) {
                    showSuccessToast(responseData.getMessage());

                    startActivity(new Intent(AddGoodsActivity.this, DHSZActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                }

            }

        }, "处理中...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to PhotoUtil after the base class handles it.
        PhotoUtil.onActivityResult(this, requestCode, resultCode, data);
    }


    /**
     * Local file path of the last picked photo; null until one is picked, and a later null Uri
     * does not reset it.
     */
    private String tempFilePath;

    @Override
    public void onPhotoSuccess(Uri imageUri) {
        hideLoadingDialog();
        // A null Uri only restores the default icon.
        if (imageUri == null) {
            goodsIv.setImageDrawable(getResources().getDrawable(R.drawable.icon_002));
        } else {
            // The Uri is turned into a file path for upload, while the preview loads from the Uri
            // itself and falls back to the default icon on error.
            String imagePath = UriUtil.getRealFilePath(this, imageUri);
            tempFilePath = imagePath;
            Picasso.with(this).load(imageUri).error(getResources().getDrawable(R.drawable.icon_002)).fit().centerInside().into(goodsIv);
        }
    }




    /**
     * Attaches the same counter logic to the three long text fields; each recomputes from the full
     * text on every change, e.g. typing the 12th character shows 12/100 字, and nothing here stops
     * input past 100.
     */
    private void changeListener() {
        goodsIntroductionEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                goodsCountIntroductionTv.setText(String.valueOf(s.toString().length()) + "/100 字");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        goodsLiuchengEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                goodsCountLiuchengTv.setText(String.valueOf(s.toString().length()) + "/100 字");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        goodsNoticeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                goodsCountNoticeTv.setText(String.valueOf(s.toString().length()) + "/100 字");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}
