/*
 * Builds a full-width list dialog of text items, anchored to the bottom of the screen, with a
 * cancel button. The constructor only captures the display. builder inflates the layout and
 * creates the Dialog, so it must run before setCancelable, setCanceledOnTouchOutside or show,
 * which all use that Dialog. addSheetItem only queues items; show turns them into TextViews via
 * setSheetItems and then displays the dialog. Tapping an item calls its listener with the item's
 * 1-based position and then dismisses the dialog.
 */
package com.norvario.wbj.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvario.wbj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 仿iOS的底部操作菜单：builder()之后依次addSheetItem，最后show()
 */
public class ActionSheetDialog {
	/** 条目多于该数量时，列表限制为半屏高度并可滚动 */
	private static final int MAX_VISIBLE_ITEMS = 7;

	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;
	private ScrollView sLayout_content;
	private List<SheetItem> sheetItemList;
	private Display display;

	public ActionSheetDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public ActionSheetDialog builder() {
		// 获取Dialog布局，宽度为屏幕宽度
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_actionsheet, null);
		// The minimum width is set to the display width, so the sheet spans the screen even when
		// its content is narrower.
		view.setMinimumWidth(display.getWidth());

		sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 定义Dialog布局和参数，贴在屏幕底部
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Bottom-left gravity with zero x and y offsets pins the window to the bottom edge of the
		// screen.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * @param strItem  条目名称
	 * @param color    条目字体颜色
	 * @param listener 点击回调，参数为条目序号（从1开始）
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		// The list is created lazily. With no items added, setSheetItems returns early and the
		// sheet shows only the cancel button.
		if (sheetItemList == null) {
			sheetItemList = new ArrayList<SheetItem>();
		}
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	/** 设置条目布局 */
	private void setSheetItems() {
		if (sheetItemList == null || sheetItemList.size() <= 0) {
			return;
		}
		int size = sheetItemList.size();
		// 条目过多时限制高度
		if (size >= MAX_VISIBLE_ITEMS) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayout_content
					.getLayoutParams();
			// This applies with seven or more items. For example, a 1920 px display caps the
			// scroll area at 960 px, and the remaining items scroll.
			params.height = display.getHeight() / 2;
			sLayout_content.setLayoutParams(params);
		}

		float scale = context.getResources().getDisplayMetrics().density;
		// Each row is 45 dp high, e.g. 135 px at density 3.
		int height = (int) (45 * scale + 0.5f);
		// The loop counts from 1, so index is the 1-based position passed to the listener, and
		// item i is read from list position i - 1.
		for (int i = 1; i <= size; i++) {
			final int index = i;
			SheetItem sheetItem = sheetItemList.get(i - 1);
			final OnSheetItemClickListener listener = sheetItem.itemClickListener;

			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);

			// 按位置设置背景：唯一、顶部、中间、底部
			if (size == 1) {
				// The background depends on position so the group gets rounded ends. A single item
				// uses the single shape, and three items get top, middle and bottom in that order.
				textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
			} else if (i == 1) {
				textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
			} else if (i < size) {
				textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
			} else {
				textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
			}

			// The enum holds a hex colour string, which Color.parseColor turns into the int
			// colour.
			textView.setTextColor(Color.parseColor(sheetItem.color.getName()));
			textView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));

			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss, so the dialog is still showing when it is
					// called.
					listener.onClick(index);
					dialog.dismiss();
				}
			});
			lLayout_content.addView(textView);
		}
	}

	public void show() {
		setSheetItems();
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color,
				OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		Blue("#037BFF");

		private String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
