/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvario.wbj.app.ActionURL;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * 公司接口：公司详情、公司图片、小程序二维码
 */
class CompanyApi {

    static void addTo(Map<String, Handler> routes) {
        routes.put(Server.path(ActionURL.COMPANYDETAIL), CompanyApi::detail);
        routes.put(Server.path(ActionURL.DETAILIMG), CompanyApi::detailImg);
        routes.put(Server.path(ActionURL.GET_COMPANY_QR_CODE_URL), CompanyApi::qrCodeUrl);
    }

    /** 登录用户的公司：result 是只含这家公司的数组 */
    static JsonObject detail(Request request) throws ApiException {
        return Server.ok("获取成功", Collections.singletonList(request.company()));
    }

    /** 公司图片：result 是 imageType 类的图片数组（没传 imageType 时为全部） */
    static JsonObject detailImg(Request request) throws ApiException {
        Db.Company company = request.company();
        String imageType = request.param("imageType");
        List<Db.Image> result = new ArrayList<>();
        for (Db.Image image : Db.images) {
            if (image.company_id.equals(company.company_id)
                    && (imageType == null || imageType.equals(image.image_type))) {
                result.add(image);
            }
        }
        return Server.ok("获取成功", result);
    }

    /**
     * 公司的小程序码：第一次请求时生成图片，result 是 {"qrcode_src": 相对根地址的图片路径} 的 JSON 文本
     */
    static JsonObject qrCodeUrl(Request request) throws ApiException {
        String companyId = request.required("companyId", "缺少公司ID");
        if (!Db.companies.containsKey(companyId)) {
            throw new ApiException("公司不存在");
        }
        String src = "miniprogram/qrcode/" + companyId + ".png";
        if (!Db.files.containsKey(src)) {
            Db.files.put(src, qrPng("pages/index/index?companyId=" + companyId));
        }
        JsonObject result = new JsonObject();
        result.addProperty("qrcode_src", src);
        return Server.ok("获取成功", result.toString());
    }

    /** 二维码图片：黑白 PNG，每个模块 8 像素 */
    private static byte[] qrPng(String content) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        int scale = 8;
        int width = matrix.getWidth() * scale;
        int height = matrix.getHeight() * scale;
        try {
            // 8 位灰度，每行前面一个过滤字节 0
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    deflater.write(0);
                    for (int x = 0; x < width; x++) {
                        deflater.write(matrix.get(x / scale, y / scale) ? 0 : 255);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(header);
            data.writeInt(width);
            data.writeInt(height);
            data.write(new byte[]{8, 0, 0, 0, 0});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(content.length);
        out.write(typeBytes);
        out.write(content);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        out.writeInt((int) crc.getValue());
    }
}
