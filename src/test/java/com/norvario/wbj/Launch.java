/*
 * Runs the login screen under Robolectric and records what it shows. It starts the Server, brings
 * LoginActivity through its lifecycle, and prints the wbj.server property and every visible text
 * or hint. It then applies a status-bar inset, lays the decor view out at 720 by 1280 pixels and
 * saves a PNG.
 */
package com.norvario.wbj;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import com.norvario.wbj.activity.LoginActivity;
import com.norvario.wbj.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 启动命令（见 README）：启动替代服务器，在 Robolectric 下打开启动页（登录页），
 * 打印它显示的文字，并把它的画面（给出状态栏的 inset 后）存到 target/login.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Server.start();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("服务器: " + System.getProperty("wbj.server"));
        System.out.println("画面: " + activity.getClass().getSimpleName());
        printTexts(root);
        // Robolectric 不给 inset：像手机那样给出状态栏的高度（24dp）再画
        int statusBar = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        // Dispatched before measure and layout so views that react to insets are padded by then.
        // At density 2.0 the 24dp inset is 48 pixels.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, statusBar, 0, 0)).build());
        // The exact 720 by 1280 size matches the bitmap, so the drawing fills the whole image.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Relative path resolved against the working directory; FileOutputStream throws if the
        // target directory does not exist.
        File file = new File("target/login.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("截图: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Empty fields fall back to their hint, so input boxes still show their placeholder;
            // the null check covers a missing hint.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
