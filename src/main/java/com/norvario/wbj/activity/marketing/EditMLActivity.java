/*
 * Lets the user edit one text value and hands it back to the caller. The caller supplies a title
 * and optional current content as extras. On save, a non-empty entry is returned with RESULT_OK
 * together with the same title, so the caller can tell which field came back.
 */
package com.norvario.wbj.activity.marketing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;

public class EditMLActivity extends BaseActivity {

	/**
	 * Intent extra keys used both for the incoming request and for the returned result.
	 */
	public static final String TITLE_ID = "TITLE_ID";
	public static final String CONTENT_ID = "CONTENT_ID";
	public static final int RESULT_CODE_ML = 0x27;

	@ViewInject(R.id.activity_title)
	TextView titleTv;
	@ViewInject(R.id.edit_M_L_edt)
	EditText editText;
	private String titleString, contentString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_m_l);
		setImmersiveBar();
		ViewUtils.inject(this);
		init();
		updatatUI();
	}

	private void init() {
		titleString = getIntent().getStringExtra(TITLE_ID);
		contentString = getIntent().getStringExtra(CONTENT_ID);
	}

	/**
	 * Existing content is shown for editing; when there is none, the title is reused in the input
	 * hint instead.
	 */
	private void updatatUI() {
		titleTv.setText(!TextUtils.isEmpty(titleString) ? titleString : "");
		if (!TextUtils.isEmpty(contentString)) {
			editText.setText(contentString);
		} else {
			editText.setHint("请输入" + titleString);
		}
	}

	@OnClick(R.id.save_M_L_btn)
	private void saveContent(View v) {
		// Empty input is rejected with a toast, and the screen stays open.
		if (TextUtils.isEmpty(editText.getText().toString())) {
			showInfoToast("请填写完整信息");
		} else {
			Intent intent = new Intent();
			intent.putExtra(CONTENT_ID, editText.getText().toString());
			// The title is echoed back so one result handler can serve several fields.
			intent.putExtra(TITLE_ID, titleString);
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
		}
	}

}
