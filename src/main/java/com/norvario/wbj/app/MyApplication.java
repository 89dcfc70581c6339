/*
 * An Application subclass that initialises JPush and DemoHelper at launch, and connects the
 * printer service on devices that pass the brand check. Through the static getInstance it holds
 * per-session state for the rest of the app. The logged-in user and the last account are cached in
 * fields and persisted as JSON through PreferencesConfig, then read back lazily while the field is
 * null. The company, logistics and print data live only in memory. setUser clears that memory-only
 * data when the user changes, and removeAll clears both persisted entries.
 */
package com.norvario.wbj.app;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.norvario.wbj.bean.Account;
import com.norvario.wbj.bean.Area;
import com.norvario.wbj.bean.BillPrint;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.JzUser;
import com.norvario.wbj.bean.LogisticsSystemCompany;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.sunmi.AidlUtil;
import com.norvario.wbj.utils.DemoHelper;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.MyLog;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：保存登录用户和当前会话用到的公司、物流系统等数据
 */
public class MyApplication extends Application {

    /** 登录用户在 SharedPreferences 中的键（JSON） */
    private static final String KEY_USER = "users";
    /** 登录账号（手机号、密码）在 SharedPreferences 中的键（JSON） */
    private static final String KEY_ACCOUNT = "account";

    /** 是否为商米设备（带内置打印机） */
    public static boolean isSunmi = false;

    private static MyApplication instance;

    private PreferencesConfig preferencesConfig;

    private User user;
    private Account account;
    private Company company;
    private JzUser jzUser;
    private BillPrint billPrint;
    private LogisticsSystemCompany logisticsSystemCompany;
    /** 公司二维码图片地址：""表示还没取过，null 表示公司没有上传 */
    private String qrcode = "";
    /** 正在编辑的网点辐射区域 */
    private List<Area> radiations;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance works for code called later in onCreate; before onCreate
        // it returns null.
        instance = this;
        // Must exist before getUser_2 or getAccount runs, since readJson reads through it.
        preferencesConfig = new PreferencesConfig(this);

        // 极光推送
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        // 环信：新消息红点、来电广播
        DemoHelper.getInstance().init(this);

        // 商米设备连接内置打印服务
        isSunmi = "SUNMI".equalsIgnoreCase(Build.BRAND) || "SUNMI".equalsIgnoreCase(Build.MANUFACTURER);
        // isSunmi is set when either Build.BRAND or Build.MANUFACTURER matches, ignoring case, and
        // only then is the printer service connected.
        if (isSunmi) {
            connectPrinterService();
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public PreferencesConfig getPreferencesConfig() {
        return preferencesConfig;
    }

    /**
     * 连接商米内置打印服务（打印时服务未连上会再次调用）
     */
    public void connectPrinterService() {
        AidlUtil.getInstance().connectPrinterService(this);
    }

    /**
     * 当前登录用户；应用重启后从 SharedPreferences 恢复，未登录时为 null
     */
    public User getUser_2() {
        // While nothing is stored, the field stays null, so every call reads preferences again and
        // gets null.
        if (user == null) {
            user = readJson(KEY_USER, User.class);
        }
        return user;
    }

    /**
     * 保存登录用户（同时写入 SharedPreferences），传 null 为退出登录
     */
    public void setUser(User user) {
        // 换了用户（或退出登录）：上一个用户的公司、二维码、物流绑定等会话数据不再用
        if (user == null || this.user == null || !TextUtils.equals(user.getUser_id(), this.user.getUser_id())) {
            // The check uses the cached field, not getUser_2, so a stored user that was never
            // loaded counts as a change. Two users with equal user_id keep the data, and
            // TextUtils.equals also treats two null ids as equal. qrcode returns to "", which
            // means not yet fetched.
            company = null;
            jzUser = null;
            billPrint = null;
            logisticsSystemCompany = null;
            qrcode = "";
            radiations = null;
        }
        this.user = user;
        // null is stored as an empty string, which readJson treats as absent, so the user stays
        // logged out after a restart.
        writeJson(KEY_USER, user);
    }

    /**
     * 上次登录的账号，登录页用来回填
     */
    public Account getAccount() {
        if (account == null) {
            // Uses the same lazy read as getUser_2; it returns null until an account has been
            // stored.
            account = readJson(KEY_ACCOUNT, Account.class);
        }
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
        // Passing null stores "", so getAccount after a restart returns null.
        writeJson(KEY_ACCOUNT, account);
    }

    public Company getCompany() {
        // This and the fields below are memory-only and are null after a process restart until
        // they are set again.
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public JzUser getJzUser() {
        return jzUser;
    }

    public void setJzUser(JzUser jzUser) {
        this.jzUser = jzUser;
    }

    public BillPrint getBillPrint() {
        return billPrint;
    }

    public void setBillPrint(BillPrint billPrint) {
        this.billPrint = billPrint;
    }

    public LogisticsSystemCompany getLogisticsSystemCompany() {
        return logisticsSystemCompany;
    }

    public void setLogisticsSystemCompany(LogisticsSystemCompany logisticsSystemCompany) {
        this.logisticsSystemCompany = logisticsSystemCompany;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public List<Area> getRadiations() {
        return radiations;
    }

    public void setRadiations(List<Area> radiations) {
        this.radiations = radiations;
    }

    /**
     * 退出登录、修改密码后清除登录用户、账号和会话数据
     */
    public static void removeAll() {
        // Does nothing if onCreate has not run. Otherwise it clears the user first, which also
        // drops the session data, and then the account.
        MyApplication app = instance;
        if (app == null) {
            return;
        }
        app.setUser(null);
        app.setAccount(null);
    }

    private <T> T readJson(String key, Class<T> clazz) {
        String json = preferencesConfig.getString(key);
        // A missing or empty entry gives null, and a JsonSyntaxException from parsing is logged
        // and also gives null, so a corrupt entry behaves like no saved user.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonUtil.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            MyLog.e(e);
            return null;
        }
    }

    private void writeJson(String key, Object value) {
        // An empty string stands for null here, matching the TextUtils.isEmpty check in readJson.
        preferencesConfig.setString(key, value == null ? "" : JsonUtil.toJson(value));
    }
}
