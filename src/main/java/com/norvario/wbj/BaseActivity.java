/*
 * Base class for the app's screens. Each instance is locked to portrait, registered with
 * AppManager on creation and removed from it on destruction. It adds shared helpers for toasts, a
 * single reusable loading dialog, a double-press back exit and a tinted translucent status bar.
 * setImmersiveBar needs setContentView to have run first, because it changes the first child of
 * the content view.
 */
package com.norvario.wbj;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.norvario.wbj.app.AppManager;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.utils.Toasty;
import com.norvario.wbj.utils.http.LoadingDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 所有页面的基类：竖屏、入栈管理、沉浸式状态栏、提示和加载框
 */
public class BaseActivity extends FragmentActivity {

    protected Context mContext;

    private LoadingDialog loadingDialog;

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet, so the first press
     * always counts as a first press.
     */
    private long firstime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        mContext = this;
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes away so the dialog is not left showing on a destroyed
        // window.
        hideLoadingDialog();
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * 标题栏返回按钮（布局里 android:onClick="onBack"）：关闭当前页面
     */
    public void onBack(View view) {
        finish();
    }

    /**
     * 连按两次返回键（3 秒内）退出应用，其他按键照常处理
     */
    public boolean exit(int keyCode, KeyEvent event) {
        // Returns what onKeyDown should return: true for the back key, which is always consumed,
        // and otherwise the result of the default handling.
        boolean flag = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 判断是按下的是否为返回键
            // Only the initial press counts; auto-repeats from a held key and key-up events are
            // ignored.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                long secondtime = System.currentTimeMillis();
                // Example: a first press at t=10000 with firstime 0 gives 10000 > 3000, so the
                // hint shows and firstime becomes about 10000; a second press at t=12000 gives
                // 2000, so every registered activity is finished.
                if ((secondtime - firstime) > 3000) {// 判断两次按键的间隔时间是否大于3秒
                    showInfoToast("再按一次返回键退出");
                    firstime = System.currentTimeMillis();
                } else {// 否则结束活动，退出应用程序
                    finish();// 结束活动
                    AppManager.getAppManager().finishAllActivity();
                }
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    // 提示用应用的 Context，页面、Fragment、适配器里都可以直接调用

    public static void showToast(String toast) {
        // Uses the application context, so it works without an activity instance and after the
        // calling page has closed.
        Toast.makeText(MyApplication.getInstance(), toast, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorToast(String toast) {
        Toasty.error(MyApplication.getInstance(), toast, Toast.LENGTH_SHORT, true).show();
    }

    public static void showSuccessToast(String toast) {
        Toasty.success(MyApplication.getInstance(), toast, Toast.LENGTH_SHORT, true).show();
    }

    public static void showInfoToast(String toast) {
        Toasty.info(MyApplication.getInstance(), toast, Toast.LENGTH_SHORT, true).show();
    }

    /**
     * 显示加载框（同一页面只有一个）
     */
    protected void showLoadingDialog() {
        // Created once per activity and reused, so repeated calls never stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        // Nothing is shown on a finishing activity, and an already visible dialog is left as it
        // is.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 关闭加载框
     */
    protected void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 沉浸式状态栏，颜色同标题栏
     */
    protected void setImmersiveBar() {
        setImmersiveBar(R.color.title_bg);
    }

    /**
     * 首页的沉浸式状态栏
     */
    protected void setIndexImmersiveBar() {
        setImmersiveBar(R.color.index_bg);
    }

    private void setImmersiveBar(int colorRes) {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19; on older versions only the tint view is
        // added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(colorRes);
        // 状态栏半透明后页面从屏幕顶端画起：根布局让出状态栏的高度
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(true);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears just that one bit and keeps the window's other flags.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
