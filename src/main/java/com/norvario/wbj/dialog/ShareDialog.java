/*
 * Builds and shows an alert dialog at once, puts the share layout into its window, then fills the
 * grid with four platform cells. Each cell is built from three parallel arrays read by the same
 * index. Callers reach the QR code view through getDialogWindow, attach the grid's click handler
 * with setOnItemClickListener, and close the dialog with dismiss.
 */
package com.norvario.wbj.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.norvario.wbj.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享二维码对话框：创建即显示，上方为二维码（R.id.share_qrcode），下方为分享平台表格。
 * 表格每项是一个HashMap，"ItemText"为平台标识：MOMENTS、WECHAT、QQ、QZONE。
 */
public class ShareDialog {

	private AlertDialog dialog;
	private GridView gridView;

	private final int[] images = {R.drawable.ssdk_oks_classic_wechatmoments,
			R.drawable.ssdk_oks_classic_wechat, R.drawable.ssdk_oks_classic_qq,
			R.drawable.ssdk_oks_classic_qzone};
	private final String[] names = {"朋友圈", "微信好友", "QQ好友", "QQ空间"};
	private final String[] keys = {"MOMENTS", "WECHAT", "QQ", "QZONE"};

	public ShareDialog(Context context) {
		dialog = new AlertDialog.Builder(context).create();
		// The custom layout is set after show(), because AlertDialog installs its own content when
		// first shown and would replace a layout set earlier; findViewById below depends on this
		// order.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.share_dialog);
		gridView = (GridView) window.findViewById(R.id.share_gridView);

		ArrayList<HashMap<String, Object>> shareList = new ArrayList<HashMap<String, Object>>();
		// The loop runs to images.length, so names and keys need at least as many entries. Index
		// 0, for example, pairs the moments icon, 朋友圈 and MOMENTS.
		for (int i = 0; i < images.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", images[i]);
			map.put("ItemName", names[i]);
			map.put("ItemText", keys[i]);
			shareList.add(map);
		}
		// Only ItemImage and ItemName are bound to views. ItemText stays in each map so a click
		// handler can read the platform key from the clicked item.
		SimpleAdapter adapter = new SimpleAdapter(context, shareList,
				R.layout.share_item, new String[]{"ItemImage", "ItemName"},
				new int[]{R.id.imageView1, R.id.textView1});
		gridView.setAdapter(adapter);
	}

	/** 对话框所在窗口，用来找到其中的控件（如二维码图片） */
	public Window getDialogWindow() {
		return dialog.getWindow();
	}

	/**
	 * Until this is called, taps on the grid do nothing.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		gridView.setOnItemClickListener(listener);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
