/*
 * Shows a version-upgrade dialog with a title, an optional message and a download progress bar.
 * builder() inflates the layout, creates the Dialog and registers a DownloadUtil loading callback
 * that moves the bar, so builder() must run before any setter, show() or dismiss(). Until then
 * every view field and the dialog are null.
 */
package com.norvario.wbj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvario.wbj.R;
import com.norvario.wbj.utils.http.DownloadUtil;

/**
 * 版本升级提示框：标题、更新内容和下载进度
 */
public class UpdateAlertDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView txt_title;
    private TextView txt_msg;
    private ProgressBar updateProgress;
    private TextView percentageTv;

    public UpdateAlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Inflates the views, creates the Dialog, sizes the background and registers the download
     * callback, then returns this so the setters can be chained.
     */
    public UpdateAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_update_alertdialog, null);

        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        updateProgress = (ProgressBar) view.findViewById(R.id.update_progress);
        percentageTv = (TextView) view.findViewById(R.id.percentage);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The content is 85% of the screen width, so a screen 1080 px wide gives a panel 918 px
        // wide; the height wraps the content.
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (dm.widthPixels * 0.85),
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // 下载进度回到这个对话框
        DownloadUtil.setOnLoadingCallBack(new DownloadUtil.OnLoadingCallBack() {
            @Override
            public void onStart() {
                setProgress(0);
            }

            @Override
            public void onUpdate(long total, long current, boolean isUploading) {
                // A total of zero or less is skipped, which avoids dividing by zero. The multiply
                // runs in long before the cast: 500000 of 2000000 bytes gives 50000000 / 2000000 =
                // 25, shown as "25%".
                if (total > 0) {
                    setProgress((int) (current * 100 / total));
                }
            }
        });
        return this;
    }

    /**
     * Keeps the bar and the percentage label in step.
     */
    private void setProgress(int percent) {
        updateProgress.setProgress(percent);
        percentageTv.setText(percent + "%");
    }

    public UpdateAlertDialog setTitle(String title) {
        // A null or empty title falls back to the default upgrade title, so the title row is
        // always shown.
        txt_title.setText(TextUtils.isEmpty(title) ? "升级提示" : title);
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    public UpdateAlertDialog setMsg(String msg) {
        txt_msg.setText(msg);
        // An empty message hides its row instead of leaving a blank gap.
        txt_msg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        return this;
    }

    public UpdateAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
