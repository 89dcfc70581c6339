/*
 * Logs a user in with phone and password, then sets up the chat account and push alias and tags
 * before opening the home screen for the user's type. `initView` prefills the form from the last
 * saved `Account`. `LoginOnClick` validates the input and posts it to `LoginHandler`. On ret 0,
 * the handler parses the user, saves the account, and starts an asynchronous chat login through
 * `EMClient`. It then queues alias and tag messages on `mHandler`, which passes them to
 * `JPushInterface`. The two JPush callbacks re-queue the same message after 60 seconds when the
 * result is 6002 and the network is connected. Toast and status-bar helpers are defined here
 * because the class extends JPush's `InstrumentedActivity`.
 */
package com.norvario.wbj.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.norvario.wbj.R;
import com.norvario.wbj.activity.driver.DriverMainActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.AppManager;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Account;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.ExampleUtil;
import com.norvario.wbj.utils.PhoneUtil;
import com.norvario.wbj.utils.Toasty;
import com.norvario.wbj.utils.UserUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Extends `InstrumentedActivity` rather than `BaseActivity`, so it keeps its own `mContext`, toast
 * helpers and immersive-bar setup, and registers itself with `AppManager` directly.
 */
public class LoginActivity extends InstrumentedActivity {


    @ViewInject(R.id.phone_edt)
    EditText phoneEdt;
    @ViewInject(R.id.pass_edt)
    EditText passEdt;

    /**
     * Set to this activity in `onCreate`; used by the toasts and intents.
     */
    protected Context mContext;
    private static final String TAG = "JPush";
    /**
     * `MSG_SET_TAGS` and `MSG_SET_ALIAS` are the `what` codes `mHandler` switches on. Both first
     * attempts and timed retries arrive under these codes.
     */
    private static final int MSG_SET_TAGS = 1002;

    /**
     * 消息句柄，处理设置别名和标签
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each branch passes null for the part it is not setting, so one message sets only the
            // alias and the other only the tags. Each branch has its own callback for retries.
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    Log.d(TAG, "Set tags in handler.");
                    // `msg.obj` must be a `Set<String>`, as sent by `LoginHandler` and by the tag
                    // retry.
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * 设置标签的回调，超时且有网络时60秒后重试
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            String logs;

            switch (responseCode) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;
                // The log text names 6002 as a timeout. With a network connection, the same tags
                // are queued again after 60 seconds, and this repeats on each further 6002.
                // Without a network, it only logs.
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        // 1000 * 60 gives a 60 000 ms delay.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + responseCode;
                    Log.e(TAG, logs);
            }

        }

    };
    /**
     * Declared after `mHandler` uses it; as a compile-time constant it is still valid as a case
     * label there.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * 设置别名的回调，超时且有网络时60秒后重试
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            String logs;
            switch (responseCode) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        // Retries with the alias string handed back to the callback.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + responseCode;
                    Log.e(TAG, logs);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before `super.onCreate` and before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registration lets `finishAllActivity` in `exit` close this screen along with the others.
        // `onDestroy` calls `finishActivity` for it.
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        setImmersiveBar();
        initView();
    }

    private void initView() {
        // Prefills both fields from the account `LoginHandler` saved after the last ret 0. Without
        // a stored account, both fields stay empty.
        Account account = MyApplication.getInstance().getAccount();
        if (account != null) {
            phoneEdt.setText(account.getMobile());
            passEdt.setText(account.getPassword());
        }
    }

    @OnClick(R.id.for_get_txt)
    public void forGetTxtOnClick(View view) {
        startActivity(new Intent(mContext, ForGetPassActivity.class));
    }

    @OnClick(R.id.register_txt)
    public void registerOnClick(View view) {
        startActivity(new Intent(mContext, RegisterActivity.class));
    }

    @OnClick(R.id.login_txt)
    public void LoginOnClick(View view) {
        final String phone = phoneEdt.getText().toString().trim();
        final String password = passEdt.getText().toString().trim();
        // Checks in order: empty phone, invalid phone, empty password. Only when all three pass is
        // the login posted.
        if (TextUtils.isEmpty(phone)) {
            showInfoToast("请填写手机号码");
        } else if (!PhoneUtil.checkMobile(phone)) {
            showInfoToast("请输入有效的手机号码");
        } else if (TextUtils.isEmpty(password)) {
            showInfoToast("请填写密码");
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("mobile", phone);
            map.put("password", password);
            HttpUtil.post(mContext, ActionURL.LOGIN, map, new LoginHandler(), "请稍后...");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * Time of the last back press that showed the hint. Starting at 0 means the first press always
     * shows it.
     */
    private long firstime = 0;

    /**
     * Two back presses within 3 seconds close the app. For example, with a first press at t=10000,
     * a press at 12500 (2500 ms later) finishes this and every activity `AppManager` closes. A
     * press at 14000 (4000 ms later) only shows the hint again. Only an `ACTION_DOWN` with repeat
     * count 0 counts. Other back events return true with no effect, and other keys go to
     * `onKeyDown`.
     */
    public boolean exit(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 判断是按下的是否为返回键
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                long secondtime = System.currentTimeMillis();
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


    protected void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    protected void showErrorToast(String toast) {
        Toasty.error(mContext, toast, Toast.LENGTH_SHORT, true).show();
    }

    protected void showSuccessToast(String toast) {
        Toasty.success(mContext, toast, Toast.LENGTH_SHORT, true).show();
    }

    protected void showInfoToast(String toast) {
        Toasty.info(mContext, toast, Toast.LENGTH_SHORT, true).show();
    }

    protected void showWarningToast(String toast) {
        Toasty.warning(mContext, toast, Toast.LENGTH_SHORT, true).show();
    }

    protected void showLongToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
    }

    /**
     * On API 19 and above, makes the status bar translucent and tints it with `title_bg` through
     * `SystemBarTintManager`.
     */
    protected void setImmersiveBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.title_bg);
        // 状态栏半透明后页面从屏幕顶端画起：根布局让出状态栏的高度
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(true);

    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit, leaving the other window flags as they
        // are.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Only ret 0 logs the user in. Any other ret shows the server message and keeps the form open.
     */
    private class LoginHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String responseStr) throws Exception {
            JSONObject responseObject = new JSONObject(responseStr);
            int ret = responseObject.optInt("ret");
            String message = responseObject.optString("message");

            switch (ret) {
                case 0:
                    LoginActivity.this.showSuccessToast(message);
                    // `parseUser` runs before `getUser_2` reads the user from the application.
                    UserUtil.parseUser(responseStr);
                    User user = MyApplication.getInstance().getUser_2();
                    // The account is saved with the fields as they read when the response arrives,
                    // trimmed.
                    String phone = phoneEdt.getText().toString().trim();
                    String password = passEdt.getText().toString().trim();

                    Account account = new Account(phone, password);
                    MyApplication.getInstance().setAccount(account);
                    //调用环信登录
                    try {
                        // The chat login runs in the background. The flow below continues without
                        // waiting for it, so alias, tags and navigation do not depend on its
                        // result.
                        EMClient.getInstance().login(user.getHx_account(), "HX_PASSWORD_PLACEHOLDER", new EMCallBack() {

                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                                // Loads stored conversations once the chat login has succeeded.
                                EMClient.getInstance().chatManager().loadAllConversations();
                            }

                            @Override
                            public void onError(int errorCode, final String errorMsg) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This runs inside `runOnUiThread` because the chat
                                        // callback is not on the main thread.
                                        showErrorToast("环信登录失败"+errorMsg);

                                    }
                                });
                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // A user whose id is empty skips alias, tags and navigation, leaving this
                    // screen open.
                    if (user != null && TextUtils.isEmpty(user.getUser_id())) {
                        break;
                    }
                    String userId = user.getUser_id();
                    // When `isValidTagAndAlias` returns false for a non-null id, the screen for
                    // the user's type is started here and again at the end of this case.
                    if (userId != null && !ExampleUtil.isValidTagAndAlias(userId)) {
                        if (user.getType().equals("driver")) {
                            startActivity(new Intent(mContext, DriverMainActivity.class));
                        } else {
                            startActivity(new Intent(mContext, MainActivity.class));
                        }
                    }
                    //设置标签
                    Set<String> tagSet = new HashSet<>();
                    // The tag set holds only the user's mobile number.
                    tagSet.add(user.getMobile());
                    //设置alias
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, userId));
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
                    // Type "driver" opens `DriverMainActivity`; any other type opens
                    // `MainActivity`.
                    if (user.getType().equals("driver")) {
                        startActivity(new Intent(mContext, DriverMainActivity.class));
                    } else {
                        startActivity(new Intent(mContext, MainActivity.class));
                    }
                    break;
                default:
                    LoginActivity.this.showInfoToast(message);
                    break;
            }

        }

        @Override
        public void onFailure(Throwable error) {
            // The generic login-failure toast appears only when `hasShowErrorToast` returns false
            // for this error.
            super.onFailure(error);
            if (!HttpUtil.hasShowErrorToast(error)) {
                LoginActivity.this.showErrorToast("登录失败");
            }
        }
    }

}
