/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norvario.wbj.app.ActionURL;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * 替代 app 后台的服务器：只监听 127.0.0.1，端口取系统属性 wbj.port（没有时取 wbj.server 的端口），
 * 每个 JVM 启动一次。按路径分派到各接口（路径即 ActionURL 常量去掉 ActionURL.URL 的部分；地理编码替身在
 * v3/geocode/geo），app 打开或分享的网页（H5Pages）每次按请求生成，其他 GET 路径送出服务器生成的文件。
 * <p>
 * 服务器自己的调用（lastCode、publishVersion、withdrawVersion）走 _server/ 下的路径，所以在另一个类加载器里
 * （例如 Robolectric 的另一个沙箱）调用也能到达正在运行的这一个服务器。
 */
public final class Server {

    private static final String CONTROL = "_server/";
    private static final Gson GSON = new Gson();
    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static final Map<String, H5Pages.Page> PAGES = new HashMap<>();
    /** 服务器内各接口共用的锁：一次只处理一个请求 */
    private static final Object LOCK = new Object();

    static {
        UserApi.addTo(ROUTES);
        CompanyApi.addTo(ROUTES);
        LogisticsApi.addTo(ROUTES);
        VehicleApi.addTo(ROUTES);
        RouteApi.addTo(ROUTES);
        SettingApi.addTo(ROUTES);
        OrderApi.addTo(ROUTES);
        MemberApi.addTo(ROUTES);
        MarketingApi.addTo(ROUTES);
        H5Pages.addTo(PAGES);
        GeocodeApi.addTo(ROUTES);
    }

    private static HttpServer httpServer;
    private static boolean started;

    private Server() {
    }

    /** 接口的路径：ActionURL 常量去掉根地址 */
    static String path(String actionUrl) {
        return actionUrl.substring(ActionURL.URL.length());
    }

    /** 启动服务器；已在运行（本类加载器或别的类加载器里）时什么也不做 */
    public static synchronized void start() {
        if (started) {
            return;
        }
        int port = port();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", Server::serve);
            // 派发线程从启动它的线程继承 daemon：在 daemon 线程里启动，服务器不会拖住 JVM 退出
            Thread starter = new Thread(server::start, "wbj-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            httpServer = server;
            System.out.println("wbj server listening on " + baseUrl());
        } catch (BindException e) {
            // 端口被占：是另一个类加载器里的本服务器就直接用它
            if (!"wbj".equals(control("ping"))) {
                throw new IllegalStateException("port " + port + " is taken by something else", e);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot start the server on port " + port, e);
        }
        started = true;
    }

    /** 最近一次发给该手机号的短信验证码（没有时为 null） */
    public static String lastCode(String mobile) {
        start();
        return control("lastCode?mobile=" + encode(mobile));
    }

    /**
     * 发布一个新版本（之后 CHECKVERSION 首先列出它），服务器留下安装包 apk 的内容，在版本的 url 送出；返回它的 version_id
     */
    public static String publishVersion(double version, String content, boolean force, File apk) {
        start();
        return control("publishVersion?version=" + version + "&content=" + encode(content) + "&force=" + force
                + "&apk=" + encode(apk.getAbsolutePath()));
    }

    /** 撤回 publishVersion 发布的版本 */
    public static void withdrawVersion(String versionId) {
        start();
        control("withdrawVersion?versionId=" + encode(versionId));
    }

    /**
     * 客户访问一次公司的小程序（客户那一边，不在这个 app 里），成为公司的会员。参数名、值交替：companyId、mobile，
     * 可带 name、companyName、time（毫秒）。返回客户ID；违反规则时返回 "error: 原因"
     */
    public static String visit(String... namesAndValues) {
        return customerCall("visit", namesAndValues);
    }

    /**
     * 客户在小程序上下单。参数名、值交替：companyId、mobile、sender、lineId、startCityName、stopCityName、goods，
     * 可带 volume、weight、quantity、address、receiver、receiverPhone、remarks、time（毫秒）。
     * 返回订单ID；违反规则时返回 "error: 原因"
     */
    public static String placeOrder(String... namesAndValues) {
        return customerCall("placeOrder", namesAndValues);
    }

    /** 客户取消订单（受理前），返回订单ID；违反规则时返回 "error: 原因" */
    public static String cancelOrder(String orderId) {
        return customerCall("cancelOrder", "orderId", orderId);
    }

    /** 客户评价已受理的订单（level 1~5），返回评价ID；违反规则时返回 "error: 原因" */
    public static String evaluate(String orderId, int level, String content) {
        return customerCall("evaluate", "orderId", orderId, "level", String.valueOf(level), "content", content);
    }

    /**
     * 客户在小程序上的营销操作（不在这个 app 里）。参数名、值交替，都带 companyId、mobile，可带 name：
     * signIn 每天签到得积分（返回积分余额）；claimCoupon 领券（couponId，返回券码ID）；useCoupon 用券
     * （couponCodeId）；draw 抽奖（drawId，中奖返回中奖记录ID，没中返回空串）；exchangeGoods 用积分兑换商品
     * （exchangeGoodsId，返回兑换记录ID）。违反规则时返回 "error: 原因"
     */
    public static String marketing(String action, String... namesAndValues) {
        return customerCall(action, namesAndValues);
    }

    private static String customerCall(String name, String... namesAndValues) {
        start();
        StringBuilder call = new StringBuilder(name);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            call.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=').append(encode(namesAndValues[i + 1]));
        }
        return control(call.toString());
    }

    /** 单独运行：java ... com.norvario.wbj.server.Server [端口] */
    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) {
            System.setProperty("wbj.port", args[0]);
        }
        start();
        Thread.currentThread().join();
    }

    static JsonObject ok(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        answer.addProperty("message", message);
        return answer;
    }

    /** 成功应答，result 按字段名转成 JSON（null 即 JSON null） */
    static JsonObject ok(String message, Object result) {
        JsonObject answer = ok(message);
        answer.add("result", GSON.toJsonTree(result));
        return answer;
    }

    private static JsonObject fail(ApiException e) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", e.getRet());
        answer.addProperty("message", e.getMessage());
        return answer;
    }

    private static int port() {
        Integer port = Integer.getInteger("wbj.port");
        if (port != null) {
            return port;
        }
        String server = System.getProperty("wbj.server");
        if (server != null && URI.create(server.trim()).getPort() > 0) {
            return URI.create(server.trim()).getPort();
        }
        throw new IllegalStateException("set the system property wbj.port (or wbj.server)");
    }

    private static String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            // 像 web 服务器那样把连着的斜杠当作一个（app 拼出 URL + "/upload/…"）
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            String root = URI.create(ActionURL.URL).getPath();
            path = path.startsWith(root) ? path.substring(root.length()) : path.substring(1);
            Handler handler = ROUTES.get(path);
            if (handler != null) {
                Request request = Request.read(exchange);
                JsonObject answer;
                synchronized (LOCK) {
                    try {
                        answer = handler.handle(request);
                    } catch (ApiException e) {
                        answer = fail(e);
                    }
                }
                System.out.println("wbj server: " + path + " " + request.paramNames() + " -> ret " + answer.get("ret"));
                send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (PAGES.containsKey(path)) {
                Request request = Request.read(exchange);
                int status = 200;
                String html;
                synchronized (LOCK) {
                    try {
                        html = PAGES.get(path).html(request);
                    } catch (ApiException e) {
                        // 未登录或令牌失效 403，其他（不存在、无权）404
                        status = e.getRet() == ApiException.NOT_LOGGED_IN ? 403 : 404;
                        html = H5Pages.refused(e.getMessage());
                    }
                }
                System.out.println("wbj server: " + path + " " + request.paramNames() + " -> " + status);
                send(exchange, status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(CONTROL)) {
                Request request = Request.read(exchange);
                String answer;
                synchronized (LOCK) {
                    answer = control(path.substring(CONTROL.length()), request);
                }
                if (answer == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                byte[] file;
                synchronized (LOCK) {
                    file = Db.files.get(path);
                }
                if (file == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, contentType(path), file);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** 服务器自己的调用，在服务器所在的类加载器里执行 */
    private static String control(String name, Request request) throws IOException {
        switch (name) {
            case "ping":
                return "wbj";
            case "lastCode":
                return Db.lastCodes.get(request.param("mobile"));
            case "publishVersion":
                Db.Version version = new Db.Version();
                version.version_id = Db.newId();
                version.version = Double.parseDouble(request.param("version"));
                version.code = request.param("version");
                version.content = request.param("content");
                version.is_force = Boolean.parseBoolean(request.param("force"));
                version.create_date = System.currentTimeMillis();
                version.modify_date = version.create_date;
                version.url = "apk/wbj-" + version.code + ".apk";
                Db.files.put(version.url, Files.readAllBytes(Paths.get(request.param("apk"))));
                Db.versions.add(version);
                return version.version_id;
            case "withdrawVersion":
                Db.versions.removeIf(v -> v.version_id.equals(request.param("versionId")));
                return "";
            case "visit":
            case "placeOrder":
            case "cancelOrder":
            case "evaluate":
                return OrderApi.customer(name, request);
            case "signIn":
            case "claimCoupon":
            case "useCoupon":
            case "draw":
            case "exchangeGoods":
                return MarketingApi.customer(name, request);
            default:
                return null;
        }
    }

    /** 向正在运行的服务器发一个自己的调用；404 时返回 null */
    private static String control(String call) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + CONTROL + call).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (path.endsWith(".html")) {
            return "text/html; charset=UTF-8";
        }
        return "application/octet-stream";
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
