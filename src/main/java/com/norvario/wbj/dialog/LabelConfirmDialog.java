/*
 * A confirm dialog with one text input whose two buttons forward clicks to a caller-set listener.
 * Button captions come from the constructor and are applied in onCreate, which also sizes the
 * window to 80% of the screen width. When a listener is set, neither button closes the dialog, so
 * the listener decides when to dismiss; without one, either button just dismisses. showKeyboard
 * does anything only after the dialog has been shown, since the input field is found in onCreate.
 */
package com.norvario.wbj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norvario.wbj.R;

/**
 * 输入标签的确认对话框：输入框R.id.hint_edt，确定/取消通过ClickListenerInterface回调
 */
public class LabelConfirmDialog extends Dialog {

	private Context context;
	private String confirmButtonText;
	private String cancelButtonText;
	/**
	 * Null until setClicklistener is called.
	 */
	private ClickListenerInterface clickListenerInterface;
	private EditText hintEdt;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	public LabelConfirmDialog(Context context, String confirmButtonText,
			String cancelButtonText) {
		// The style is fixed here; only the button texts vary per instance.
		super(context, R.style.label_confirm_dialog);
		this.context = context;
		this.confirmButtonText = confirmButtonText;
		this.cancelButtonText = cancelButtonText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.label_confirm_dialog);

		hintEdt = (EditText) findViewById(R.id.hint_edt);
		TextView confirmTv = (TextView) findViewById(R.id.confirm);
		TextView cancelTv = (TextView) findViewById(R.id.cancel);
		confirmTv.setText(confirmButtonText);
		cancelTv.setText(cancelButtonText);
		confirmTv.setOnClickListener(new ClickListener());
		cancelTv.setOnClickListener(new ClickListener());

		// 宽度为屏幕宽度的80%
		Window dialogWindow = getWindow();
		// Width is set after setContentView; on a 1080-pixel-wide screen it becomes 864 pixels.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		lp.width = (int) (d.widthPixels * 0.8);
		dialogWindow.setAttributes(lp);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/**
	 * 让输入框获得焦点并弹出软键盘；可在任意线程调用，实际操作投递到界面线程
	 */
	public void showKeyboard() {
		// hintEdt is assigned in onCreate, so a call before the dialog is first shown does
		// nothing.
		if (hintEdt == null) {
			return;
		}
		hintEdt.post(new Runnable() {
			@Override
			public void run() {
				// The focusable flags are set again before requestFocus, so the field can take
				// focus even if the layout turned them off.
				hintEdt.setFocusable(true);
				hintEdt.setFocusableInTouchMode(true);
				hintEdt.requestFocus();
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_IMPLICIT makes a soft request, which the system may decline.
				imm.showSoftInput(hintEdt, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// With no listener, either button simply closes the dialog.
			if (clickListenerInterface == null) {
				dismiss();
				return;
			}
			int id = v.getId();
			// The buttons are told apart by view id, because both use this listener class.
			if (id == R.id.confirm) {
				clickListenerInterface.doConfirm();
			} else if (id == R.id.cancel) {
				clickListenerInterface.doCancel();
			}
		}
	}
}
