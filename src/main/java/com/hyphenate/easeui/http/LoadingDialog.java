/*
 * Lets callers replace the hint on the app's loading dialog: once the base dialog is built, the
 * constructor searches the window's view tree depth-first and sets the given text on the first
 * TextView it finds. The TextView is left unchanged when the text is null or empty, or when the
 * tree has no TextView.
 */
package com.hyphenate.easeui.http;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 请求时显示的加载框，显示调用方给的提示文字（如"请稍后..."）
 */
public class LoadingDialog extends com.norvario.wbj.utils.http.LoadingDialog {

    public LoadingDialog(Context context, String hintText) {
        super(context);
        if (!TextUtils.isEmpty(hintText)) {
            TextView hintTv = findTextView(getWindow().getDecorView());
            if (hintTv != null) {
                hintTv.setText(hintText);
            }
        }
    }

    /**
     * 加载框布局里的提示文字
     */
    private static TextView findTextView(View view) {
        // Children are visited in index order, so the first TextView in layout order wins.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView textView = findTextView(group.getChildAt(i));
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }
}
