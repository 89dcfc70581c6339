/*
 * Helpers for Robolectric tests that talk to the server from Server.start() over HTTP, the way the
 * app does. registerNewAccount requests an SMS code, reads it back from Server.lastCode and
 * registers; login and loginNewUser build on it. post sends parameters in the query string and
 * parses the JSON answer. waitFor pumps the main looper until a condition holds.
 */
package com.norvario.wbj;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Account;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.server.Server;
import com.norvario.wbj.utils.UserUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * 测试共用：启动替代服务器（每个 JVM 一次），注册并登录一个新用户（像登录页那样保存），等待应答。
 */
public final class TestSupport {

    /**
     * Measured in real wall-clock time by waitFor.
     */
    private static final long TIMEOUT_MS = 30_000;
    private static final Random RANDOM = new Random();

    private TestSupport() {
    }

    public static void startServer() {
        Server.start();
    }

    /**
     * 用短信验证码注册一个新公司账号（手机号随机，避开已注册的），返回账号（手机号、密码）
     */
    public static Account registerNewAccount(String companyName) throws Exception {
        Server.start();
        while (true) {
            // "139" plus eight zero-padded digits: 4567 gives 13900004567.
            String mobile = String.format("139%08d", RANDOM.nextInt(100_000_000));
            JsonObject sent = post(ActionURL.SENGCODE, "mobile", mobile);
            // Any nonzero ret makes the loop try another random number.
            if (sent.get("ret").getAsInt() != 0) {
                // 已注册过，换一个手机号
                continue;
            }
            String password = String.format("pw%06d", RANDOM.nextInt(1_000_000));
            // The verify code is read from the server's record for this mobile, and the uuid from
            // the send-code answer's result.
            JsonObject registered = post(ActionURL.REISTER, "mobile", mobile, "password", password,
                    "companyName", companyName, "verifyCode", Server.lastCode(mobile),
                    "uuid", sent.get("result").getAsString());
            if (registered.get("ret").getAsInt() != 0) {
                throw new AssertionError("register refused: " + registered);
            }
            return new Account(mobile, password);
        }
    }

    /**
     * 以 account 登录，像登录页那样保存登录用户和账号，返回用户
     */
    public static User login(Account account) throws Exception {
        JsonObject answer = post(ActionURL.LOGIN, "mobile", account.getMobile(), "password", account.getPassword());
        if (answer.get("ret").getAsInt() != 0) {
            throw new AssertionError("login refused: " + answer);
        }
        // The whole answer is parsed as JSON text by UserUtil.parseUser; only the account is
        // stored on MyApplication here.
        User user = UserUtil.parseUser(answer.toString());
        MyApplication.getInstance().setAccount(account);
        return user;
    }

    /** 注册并登录一个新公司账号 */
    public static User loginNewUser(String companyName) throws Exception {
        return login(registerNewAccount(companyName));
    }

    /**
     * 让主线程消息循环前进，直到 condition 成立（请求在后台线程发出，应答回到主线程）；约 30 秒不成立则失败
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        // Each round advances Robolectric's main-looper clock by 50 ms, running due messages, then
        // sleeps 10 ms of real time so background threads can progress.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                // The deadline is in real time, so the wait fails after about 30 seconds however
                // far the looper clock moved.
                throw new AssertionError("condition not met within " + TIMEOUT_MS + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before failing.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** 像 WebView 那样取网页，返回 HTML；服务器拒绝（不是 200）时抛出 IOException */
    public static String page(String url) throws IOException {
        // URL.openStream throws IOException for HTTP error statuses, so a refused page surfaces as
        // an exception.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** 像 HttpUtil.post 那样把参数放在查询串里 POST，返回应答 */
    public static JsonObject post(String url, String... namesAndValues) throws IOException {
        StringBuilder query = new StringBuilder();
        // Names and values alternate, so an odd count throws ArrayIndexOutOfBoundsException on the
        // missing value. post(u, "mobile", "139") requests u?mobile=139; values are URL-encoded
        // but names are not.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            query.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
        }
        // The POST body is empty; every parameter travels in the URL.
        HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
        conn.setRequestMethod("POST");
        try (InputStream in = conn.getInputStream()) {
            // The answer must be a JSON object; getAsJsonObject throws otherwise.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
