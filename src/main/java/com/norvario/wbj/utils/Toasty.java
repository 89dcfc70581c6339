/*
 * Builds styled Toast objects from one shared layout. Each public factory picks an icon and a tint
 * color and delegates to custom. custom inflates the layout, tints a private copy of the frame
 * drawable, shows or hides the icon and sets white text. The Toast is returned unshown, so callers
 * must call show().
 */
package com.norvario.wbj.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvario.wbj.R;

/**
 * 带颜色和图标的 Toast：错误、成功、提示、警告四种样式
 */
public class Toasty {

    /**
     * Colors are parsed once when the class loads; a malformed color string would make parseColor
     * throw during class initialization.
     */
    private static final int ERROR_COLOR = Color.parseColor("#D50000");
    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");
    private static final int INFO_COLOR = Color.parseColor("#3F51B5");
    private static final int WARNING_COLOR = Color.parseColor("#FFA900");
    private static final int TEXT_COLOR = Color.parseColor("#FFFFFF");

    private Toasty() {
    }

    /**
     * error is the only style with an overload that defaults withIcon to true.
     */
    public static Toast error(Context context, String message, int duration) {
        return error(context, message, duration, true);
    }

    public static Toast error(Context context, String message, int duration, boolean withIcon) {
        return custom(context, message, R.drawable.ic_clear_white_48dp, ERROR_COLOR, duration, withIcon);
    }

    public static Toast success(Context context, String message, int duration, boolean withIcon) {
        return custom(context, message, R.drawable.ic_check_white_48dp, SUCCESS_COLOR, duration, withIcon);
    }

    public static Toast info(Context context, String message, int duration, boolean withIcon) {
        return custom(context, message, R.drawable.ic_info_outline_white_48dp, INFO_COLOR, duration, withIcon);
    }

    public static Toast warning(Context context, String message, int duration, boolean withIcon) {
        return custom(context, message, R.drawable.ic_error_outline_white_48dp, WARNING_COLOR, duration, withIcon);
    }

    /**
     * 用 toast_layout 做 Toast 的视图：背景着色、可选图标、白色文字
     */
    private static Toast custom(Context context, String message, int iconRes, int tintColor,
                                int duration, boolean withIcon) {
        // makeText 记下文字，再换成自定义视图
        Toast toast = Toast.makeText(context, message, duration);
        // The layout is inflated without a parent, so the root's XML layout params are not
        // applied.
        View toastLayout = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        ImageView toastIcon = (ImageView) toastLayout.findViewById(R.id.toast_icon);
        TextView toastText = (TextView) toastLayout.findViewById(R.id.toast_text);

        // mutate gives this Toast its own drawable state, so the color filter does not tint other
        // users of the same resource.
        Drawable frame = context.getResources().getDrawable(R.drawable.toast_frame).mutate();
        // SRC_IN keeps the frame's alpha outline and replaces its color; for example, ERROR_COLOR
        // gives a red frame of the same shape.
        frame.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        toastLayout.setBackgroundDrawable(frame);

        if (withIcon) {
            toastIcon.setImageResource(iconRes);
            toastIcon.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the text takes over the space the icon would use.
            toastIcon.setVisibility(View.GONE);
        }

        toastText.setTextColor(TEXT_COLOR);
        // Replacing the view discards the text that makeText set, so the message is set again on
        // the layout's own TextView.
        toastText.setText(message);

        toast.setView(toastLayout);
        return toast;
    }
}
