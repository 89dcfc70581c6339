/*
 * Adds nothing of its own: the constructor passes the title and theme straight to the shared list
 * dialog.
 */
package com.norvario.wbj.dialog;

import android.content.Context;

/**
 * 运输方式选择：选项是 CommonDialogItem，与通用选择器相同
 */
public class TranspostWayDialog extends CommonListDialog {

    public TranspostWayDialog(Context context, String title, int themeResId) {
        super(context, title, themeResId);
    }
}
