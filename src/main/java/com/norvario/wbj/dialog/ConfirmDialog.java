/*
 * A themed dialog with one prompt line and confirm and cancel buttons whose texts are given to the
 * constructor. Views are bound in onCreate, which runs on the first show. The listener can be set
 * at any time, because each click reads the field when it happens. A listener that returns false,
 * or no listener at all, closes the dialog; returning true keeps it open for the listener to
 * handle.
 */
package com.norvario.wbj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvario.wbj.R;

/**
 * 确认对话框：一句提示，一个确定按钮，一个取消按钮
 */
public class ConfirmDialog extends Dialog {

    private String title;
    private String confirmButtonText;
    private String cancelButtonText;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {

        /**
         * @return true 表示已自行处理；false 时对话框自己关闭
         */
        boolean doConfirm();

        /**
         * Same rule as doConfirm: true keeps the dialog open, and false lets it close itself.
         */
        boolean doCancel();
    }

    public ConfirmDialog(Context context, String title, String confirmButtonText, String cancelButtonText) {
        // The confirm_dialog style sets the window's look; the layout is only inflated later, in
        // onCreate.
        super(context, R.style.confirm_dialog);
        this.title = title;
        this.confirmButtonText = confirmButtonText;
        this.cancelButtonText = cancelButtonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog);

        TextView titleTv = (TextView) findViewById(R.id.title);
        TextView confirmTv = (TextView) findViewById(R.id.confirm);
        TextView cancelTv = (TextView) findViewById(R.id.cancel);

        titleTv.setText(title);
        confirmTv.setText(confirmButtonText);
        cancelTv.setText(cancelButtonText);

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 监听在show()之后才设置，所以点击时再取
                if (clickListenerInterface == null || !clickListenerInterface.doConfirm()) {
                    dismiss();
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface == null || !clickListenerInterface.doCancel()) {
                    dismiss();
                }
            }
        });
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
