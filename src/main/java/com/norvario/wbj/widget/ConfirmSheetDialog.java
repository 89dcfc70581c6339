/*
 * Bottom action sheet with an optional title row. Callers chain builder(), then setters and
 * addSheetItem, then show(). builder() must run first because it creates the Dialog used by
 * setCancelable, setCanceledOnTouchOutside, show and hide. Items become rows on the first show()
 * only, so items added later never appear. Item clicks run the listener but leave the sheet open;
 * the cancel row dismisses it.
 */
package com.norvario.wbj.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
 * 底部操作菜单（带标题），用于开单成功后选择打印方式。
 * 与 ActionSheetDialog 不同：点击条目后菜单不关闭，可以接着选别的打印方式；
 * 只有“取消”、返回键或调用方 hide() 才收起。hide() 之后可以再 show()。
 */
public class ConfirmSheetDialog {
	/** 条目多于该数量时，列表限制为半屏高度并可滚动 */
	private static final int MAX_VISIBLE_ITEMS = 7;

	private Context context;
	/**
	 * Created in builder(); null until then.
	 */
	private Dialog dialog;
	/** 标题，作为菜单最上面不可点击的一行 */
	private String title;
	private LinearLayout lLayout_content;
	private ScrollView sLayout_content;
	/**
	 * Items in the order added; their 1-based position is what listeners receive.
	 */
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();
	/** 条目只生成一次，再次 show() 时不重复添加 */
	private boolean itemsAdded = false;
	/**
	 * Default display, whose width and height size the sheet and the scroll cap.
	 */
	private Display display;

	public ConfirmSheetDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public ConfirmSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		// A minimum width of the full screen width makes the sheet span the bottom edge.
		view.setMinimumWidth(display.getWidth());

		sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses rather than hides, and no item listener is told about the cancel.
				dialog.dismiss();
			}
		});

		// 贴在屏幕底部，宽度为屏幕宽度
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// LEFT|BOTTOM with zero x and y offsets anchors the window at the bottom-left corner.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ConfirmSheetDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * Needs builder() to have run; dialog is null before that.
	 */
	public ConfirmSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ConfirmSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * @param strItem  条目名称
	 * @param color    条目字体颜色
	 * @param listener 点击回调，参数为条目序号（从1开始）
	 */
	public ConfirmSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	private void setSheetItems() {
		int size = sheetItemList.size();
		// With no items nothing is added, not even the title.
		if (size <= 0) {
			return;
		}
		// At seven or more items the scroll view is capped at half the screen height, so the list
		// scrolls instead of growing.
		if (size >= MAX_VISIBLE_ITEMS) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayout_content.getLayoutParams();
			params.height = display.getHeight() / 2;
			sLayout_content.setLayoutParams(params);
		}

		float scale = context.getResources().getDisplayMetrics().density;
		// 45dp row height rounded to the nearest pixel: at density 2.0 it is 90.5, stored as 90.
		// The title row uses the same height.
		int height = (int) (45 * scale + 0.5f);
		boolean hasTitle = !TextUtils.isEmpty(title);
		if (hasTitle) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(13);
			titleView.setTextColor(Color.parseColor("#8F8F8F"));
			titleView.setGravity(Gravity.CENTER);
			titleView.setBackgroundResource(R.drawable.actionsheet_top_selector);
			titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			lLayout_content.addView(titleView);
		}
		// Rows are numbered from 1, so the listener index matches the item's position in adding
		// order.
		for (int i = 1; i <= size; i++) {
			final int index = i;
			SheetItem sheetItem = sheetItemList.get(i - 1);
			final OnSheetItemClickListener listener = sheetItem.itemClickListener;

			// Backgrounds go by position. Without a title, a lone item gets the single shape and
			// the first of several gets the top shape. Items before the last get middle and the
			// last gets bottom. With a title and one item, that item falls through to the bottom
			// shape because the title holds the top.
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			// 按位置设置背景：有标题时标题在顶部
			if (size == 1 && !hasTitle) {
				textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
			} else if (i == 1 && !hasTitle) {
				textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
			} else if (i < size) {
				textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
			} else {
				textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
			}
			// Text color comes from the enum's hex string via Color.parseColor.
			textView.setTextColor(Color.parseColor(sheetItem.color.getName()));
			textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener leaves the row clickable but with no effect.
					if (listener != null) {
						listener.onClick(index);
					}
				}
			});
			lLayout_content.addView(textView);
		}
	}

	public void show() {
		// Rows are built once; a second show() reuses the same views instead of appending
		// duplicates.
		if (!itemsAdded) {
			setSheetItems();
			itemsAdded = true;
		}
		dialog.show();
	}

	/**
	 * 暂时收起，之后可以再 show()
	 */
	public void hide() {
		// Dialog.hide keeps the window and its views, so show() can bring the same sheet back.
		dialog.hide();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	/**
	 * Each constant carries the hex color string applied to a row's text.
	 */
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
