/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一次请求：参数（查询串、form-urlencoded 或 multipart 请求体，三处都读）、上传的文件，
 * 以及由 userId + token 确定的登录用户。
 */
public class Request {

    /** 上传的一个文件 */
    public static class Upload {
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    private final Map<String, String> params = new HashMap<>();
    private final Map<String, List<Upload>> files = new HashMap<>();

    static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.addEncoded(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (body.length > 0 && contentType != null) {
            String type = contentType.toLowerCase(Locale.ROOT);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                request.addEncoded(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                request.addMultipart(contentType, body);
            }
        }
        return request;
    }

    /** 参数值（去掉首尾空白）；没有或为空时返回 null */
    public String param(String name) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return value.trim();
    }

    /** 必填参数；没有时以 message 拒绝 */
    public String required(String name, String message) throws ApiException {
        String value = param(name);
        if (value == null) {
            throw new ApiException(message);
        }
        return value;
    }

    /** 手机号参数，必须是 11 位手机号 */
    public String mobile(String name) throws ApiException {
        String mobile = required(name, "请填写手机号码");
        if (!MOBILE.matcher(mobile).matches()) {
            throw new ApiException("手机号码格式不正确");
        }
        return mobile;
    }

    /** 是否传了这个参数（值可以为空，例如清空企业标签） */
    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** 上传到 name 下的文件（没有时为空列表） */
    public List<Upload> files(String name) {
        List<Upload> list = files.get(name);
        return list == null ? new ArrayList<Upload>() : list;
    }

    /** 登录用户：userId 与 token 须与最近一次登录相符 */
    public Db.User user() throws ApiException {
        String userId = param("userId");
        String token = param("token");
        Db.User user = userId == null ? null : Db.users.get(userId);
        if (user == null || user.token == null || !user.token.equals(token)) {
            throw new ApiException(ApiException.NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        return user;
    }

    /** 登录用户所在的公司；传了 companyId 时须是这家公司 */
    public Db.Company company() throws ApiException {
        Db.User user = user();
        String companyId = param("companyId");
        if (companyId != null && !companyId.equals(user.company_id)) {
            throw new ApiException("无权操作该公司");
        }
        Db.Company company = Db.companies.get(user.company_id);
        if (company == null) {
            throw new ApiException("公司不存在");
        }
        return company;
    }

    /** 日志用：参数名（不含值，免得记下密码） */
    String paramNames() {
        return params.keySet().toString();
    }

    private void addEncoded(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data：按分隔线切开，文字部分进参数，带 filename 的进文件 */
    private void addMultipart(String contentType, byte[] body) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) {
            return;
        }
        // ISO-8859-1 把每个字节对应一个字符，切开后再按字节还原
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + m.group(1);
        for (String part : text.split(Pattern.quote(delimiter))) {
            if (part.startsWith("--") || !part.startsWith("\r\n")) {
                continue;
            }
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String header = part.substring(2, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(header, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            String filename = headerValue(header, "filename");
            if (filename == null) {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            } else {
                Matcher type = Pattern.compile("(?i)Content-Type:\\s*([^\r\n]+)").matcher(header);
                Upload upload = new Upload(new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                        type.find() ? type.group(1).trim() : "application/octet-stream", bytes);
                files.computeIfAbsent(name, k -> new ArrayList<>()).add(upload);
            }
        }
    }

    private static String headerValue(String header, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }
}
