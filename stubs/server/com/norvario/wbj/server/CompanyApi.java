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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * 公司接口：公司详情、完善公司资料、公司图片（上传、列表、删除）、小程序二维码，以及公司网页
 */
class CompanyApi {

    static void addTo(Map<String, Handler> routes) {
        routes.put(Server.path(ActionURL.COMPANYDETAIL), CompanyApi::detail);
        routes.put(Server.path(ActionURL.DETAILIMG), CompanyApi::detailImg);
        routes.put(Server.path(ActionURL.ADDCOMPANY), CompanyApi::add);
        routes.put(Server.path(ActionURL.MODIFYCOMPANY), CompanyApi::modify);
        routes.put(Server.path(ActionURL.DELIMG), CompanyApi::delImg);
        routes.put(Server.path(ActionURL.GET_COMPANY_QR_CODE_URL), CompanyApi::qrCodeUrl);
    }

    /** 完善公司资料的文字项（请求参数名）：传了哪项就保存哪项 */
    private static final List<String> TEXT_FIELDS = Arrays.asList("profile", "civilization", "notice",
            "operate", "microsignal", "linkman", "linkmanMobile", "lable");

    /** 只有一张的图片类型：logo（2）、微信二维码（3），再上传即替换 */
    private static final List<String> SINGLE_TYPES = Arrays.asList("2", "3");
    /** 图片类型：1 企业照片，2 logo，3 微信二维码，4 轮播，5 合作伙伴，6 资质证件 */
    private static final List<String> IMAGE_TYPES = Arrays.asList("1", "2", "3", "4", "5", "6");

    /**
     * 登录用户的公司：result 是只含这家公司的数组；带上公司网页地址 qr_link 与网页二维码 qr_code
     */
    static JsonObject detail(Request request) throws ApiException {
        Db.Company company = request.company();
        publishPage(company);
        return Server.ok("获取成功", Collections.singletonList(company));
    }

    /**
     * 完善公司资料：传了的每项（name、profile、civilization、notice、operate、microsignal、linkman、
     * linkmanMobile、lable）都保存；企业名称不能为空，标签可以清空
     */
    static JsonObject add(Request request) throws ApiException {
        Db.Company company = request.company();
        boolean any = false;
        if (request.has("name")) {
            company.name = request.required("name", "企业名称不能为空");
            any = true;
        }
        for (String field : TEXT_FIELDS) {
            if (request.has(field)) {
                setField(company, field, request.param(field));
                any = true;
            }
        }
        if (!any) {
            throw new ApiException("没有要保存的资料");
        }
        company.modify_time = Db.now();
        publishPage(company);
        return Server.ok("保存成功");
    }

    /**
     * 上传公司图片：imageSrc 下的一个或多个文件，都归为 imageType 类；logo 与微信二维码只有一张，
     * 再上传即替换（imageId 指明被替换的那张）。logo 同时记为公司的 logo / logo_id
     */
    static JsonObject modify(Request request) throws ApiException {
        Db.Company company = request.company();
        String imageType = request.required("imageType", "缺少图片类型");
        if (!IMAGE_TYPES.contains(imageType)) {
            throw new ApiException("图片类型不正确");
        }
        List<Request.Upload> uploads = request.files("imageSrc");
        if (uploads.isEmpty()) {
            throw new ApiException("请选择要上传的图片");
        }
        String imageId = request.param("imageId");
        Db.Image replaced = null;
        if (imageId != null) {
            replaced = image(company, imageId);
            if (replaced == null || !imageType.equals(replaced.image_type)) {
                throw new ApiException("要替换的图片不存在");
            }
        } else if (SINGLE_TYPES.contains(imageType)) {
            for (Db.Image image : Db.images) {
                if (image.company_id.equals(company.company_id) && imageType.equals(image.image_type)) {
                    replaced = image;
                }
            }
        }
        for (Request.Upload upload : uploads) {
            if (upload.bytes.length == 0) {
                throw new ApiException("图片内容为空");
            }
        }
        if (replaced != null) {
            // 替换：同一个 image_id 换成新文件（只取第一张）
            Db.files.remove(replaced.image_src);
            replaced.image_src = store(company, replaced.image_id, uploads.get(0));
            if (replaced.image_type.equals("2")) {
                company.logo = replaced.image_src;
            }
        } else {
            for (Request.Upload upload : uploads) {
                Db.Image image = new Db.Image();
                image.image_id = Db.newId();
                image.company_id = company.company_id;
                image.image_type = imageType;
                image.image_src = store(company, image.image_id, upload);
                Db.images.add(image);
                if (imageType.equals("2")) {
                    company.logo = image.image_src;
                    company.logo_id = image.image_id;
                }
            }
        }
        company.modify_time = Db.now();
        publishPage(company);
        return Server.ok("上传成功");
    }

    /**
     * 删除公司图片：本公司的那张连同文件删去；没有这张（未上传的本地图片 imageId 为空，或已删过）
     * 时无需删除，也答成功；别家公司的图片不能删
     */
    static JsonObject delImg(Request request) throws ApiException {
        Db.Company company = request.company();
        String imageId = request.param("imageId");
        for (Db.Image image : Db.images) {
            if (image.image_id.equals(imageId)) {
                if (!image.company_id.equals(company.company_id)) {
                    throw new ApiException("无权删除该图片");
                }
                Db.images.remove(image);
                Db.files.remove(image.image_src);
                if (image.image_id.equals(company.logo_id)) {
                    company.logo = null;
                    company.logo_id = null;
                }
                publishPage(company);
                break;
            }
        }
        return Server.ok("删除成功");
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

    /** 本公司的图片；没有时为 null */
    private static Db.Image image(Db.Company company, String imageId) {
        for (Db.Image image : Db.images) {
            if (image.image_id.equals(imageId) && image.company_id.equals(company.company_id)) {
                return image;
            }
        }
        return null;
    }

    /** 保存上传的图片，返回它相对根地址的路径 */
    private static String store(Db.Company company, String imageId, Request.Upload upload) {
        String name = upload.filename == null ? "" : upload.filename.toLowerCase(Locale.ROOT);
        String ext = name.endsWith(".png") || upload.contentType.contains("png") ? ".png" : ".jpg";
        // 每次换个文件名，替换后的图片不会读到旧的缓存
        String src = "upload/company/" + company.company_id + "/" + imageId + "-" + Db.newId().substring(0, 8) + ext;
        Db.files.put(src, upload.bytes);
        return src;
    }

    private static void setField(Db.Company company, String field, String value) {
        switch (field) {
            case "profile": company.profile = value; break;
            case "civilization": company.civilization = value; break;
            case "notice": company.notice = value; break;
            case "operate": company.operate = value; break;
            case "microsignal": company.microsignal = value; break;
            case "linkman": company.linkman = value; break;
            case "linkmanMobile": company.linkman_mobile = value; break;
            case "lable": company.lable = value; break;
            default: throw new IllegalArgumentException(field);
        }
    }

    /**
     * 公司网页（h5/company/公司ID.html，图片以相对网页的路径引用）按公司现在的资料重新生成；第一次时记下网页地址 qr_link
     * 并生成网页的二维码图片 qr_code
     */
    private static void publishPage(Db.Company company) {
        String page = "h5/company/" + company.company_id + ".html";
        if (company.qr_link == null) {
            company.qr_link = ActionURL.URL + page;
            company.qr_code = "company/qrcode/" + company.company_id + ".png";
            Db.files.put(company.qr_code, qrPng(company.qr_link));
        }
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>")
                .append(escape(company.name)).append("</title></head><body>");
        if (company.logo != null) {
            html.append("<img class=\"logo\" src=\"../../").append(escape(company.logo)).append("\">");
        }
        html.append("<h1>").append(escape(company.name)).append("</h1>");
        String[][] sections = {{"企业简介", company.profile}, {"企业文化", company.civilization},
                {"企业公告", company.notice}, {"经营理念", company.operate}, {"企业标签", company.lable},
                {"联系人", company.linkman}, {"联系电话", company.linkman_mobile}, {"微信号", company.microsignal}};
        for (String[] section : sections) {
            if (section[1] != null) {
                html.append("<h2>").append(section[0]).append("</h2><p>").append(escape(section[1])).append("</p>");
            }
        }
        for (Db.Image image : Db.images) {
            if (image.company_id.equals(company.company_id) && !SINGLE_TYPES.contains(image.image_type)) {
                html.append("<img class=\"type").append(image.image_type).append("\" src=\"../../")
                        .append(escape(image.image_src)).append("\">");
            }
        }
        html.append("</body></html>");
        Db.files.put(page, html.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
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
