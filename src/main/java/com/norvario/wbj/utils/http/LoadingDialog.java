/*
 * A dialog styled by MyDialogStyle that shows the loading_dialog layout and does not close when
 * the user touches outside it.
 */
package com.norvario.wbj.utils.http;

import android.app.Dialog;
import android.content.Context;

import com.norvario.wbj.R;

/**
 * 网络请求时显示的加载框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.loading_dialog);
        // 加载过程中点击外部不消失，返回键可取消
        setCanceledOnTouchOutside(false);
    }
}
