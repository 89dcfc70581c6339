/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 服务器的全部数据，存在内存里。记录的字段名就是应答 JSON 的键（与 app 的 bean 一致），
 * transient 字段不发给 app。接口在 Server 的锁内读写这里。
 */
public class Db {

    /** 用户：公司账号（type company）或司机（type driver） */
    public static class User {
        String user_id;
        String company_id;
        String token;
        String mobile;
        String name;
        String type;
        String hx_account;
        String role_id;
        int role_type;
        String web_id;
        transient String salt;
        transient String password_hash;

        void setPassword(String password) {
            salt = newId();
            password_hash = hash(salt, password);
        }

        boolean passwordIs(String password) {
            return password_hash.equals(hash(salt, password));
        }
    }

    public static class Company {
        String company_id;
        String name;
        String logo;
        String referee;
        String create_time;
        String modify_time;
        int audit_status;
        int is_union;
        /** 企业资料（完善公司资料 ADDCOMPANY 保存） */
        String profile;
        String civilization;
        String notice;
        String operate;
        String microsignal;
        String linkman;
        String linkman_mobile;
        /** 企业标签，逗号分隔 */
        String lable;
        /** logo 图片的 image_id（logo 即该图片的 image_src） */
        String logo_id;
        /** 公司网页的完整地址、网页二维码图片的路径（相对根地址），公司详情应答时生成 */
        String qr_link;
        String qr_code;
    }

    /** 公司的角色；type 3 为老板 */
    public static class Role {
        String role_id;
        String company_id;
        String name;
        int type;
    }

    /** 角色对一个模块的权限，permission_status 1 为有权限 */
    public static class RolePermission {
        String role_permission_id;
        String role_id;
        String permission_id;
        int permission_status;
    }

    /** 公司图片：image_type 2 logo，3 二维码，4 轮播，5 合作伙伴，6 资质…… */
    public static class Image {
        String image_id;
        String company_id;
        String image_type;
        String image_src;
    }

    /** 公司绑定的物流系统 */
    public static class LogisticsBinding {
        String logistics_system_company_id;
        String system_id;
        String name;
        String web_id;
    }

    public static class Vehicle {
        String vehicle_id;
        String driver_id;
        String company_id;
        String name;
        String mobile;
        String vehicle_number;
        String motorcycle_type_id;
        String motorcycle_type_name;
        double length;
    }

    /** 公司的熟车：公司与司机车辆的关系；monitor_switch 1 司机允许该公司监控，-1 不允许 */
    public static class DriverVehicle {
        String driver_vehicle_id;
        String company_id;
        String driver_id;
        String vehicle_id;
        int monitor_switch;
        long create_time;
    }

    /**
     * 订单车辆：公司对熟车的一次定位请求，司机每 period 分钟上报一次位置。
     * position_status 1 定位中，2 未定位（司机关闭了监控）；status -1 订单已结束
     */
    public static class OrderVehicle {
        String order_vehicle_id;
        String order_number;
        String company_id;
        String driver_vehicle_id;
        String driver_id;
        String vehicle_id;
        /** 发起定位的公司账号（司机那边的联系人） */
        String request_user_id;
        int period;
        int position_status;
        int status;
        String last_address;
        long last_time;
        long create_time;
    }

    /** 司机上报的一个位置 */
    public static class Track {
        String order_vehicle_id;
        String address;
        double latitude;
        double longitude;
        long create_time;
    }

    /** 发给司机的位置消息（请求定位、结束定位） */
    public static class PositionMessage {
        String push_id;
        String driver_user_id;
        String from_user_id;
        String order_vehicle_id;
        String title;
        String content;
        int position_status;
        int period;
        int status;
        long create_time;
        long modify_time;
    }

    /** 用户的意见反馈 */
    public static class Feedback {
        String feedback_id;
        String user_id;
        String company_id;
        String mobile;
        String suggestion;
        String create_time;
    }

    /** 发布的版本；url 是相对服务器根地址的安装包路径，应答时拼成完整地址 */
    public static class Version {
        String version_id;
        double version;
        String code;
        String content;
        String url;
        boolean is_force;
        long create_date;
        long modify_date;
    }

    /**
     * 客户：在公司的小程序上访问、下单的人，即这家公司的会员（应答时按 MemberInfo / Info 的键拼出）。
     * mini_program 为 true 的是有小程序账号的用户（公司在 app 里添加的，可用手机号和密码登录小程序）
     */
    public static class Customer {
        String customer_id;
        String company_id;
        String mobile;
        String customerName;
        /** 客户自己的公司名 */
        String companyName;
        String image;
        String hx_account;
        String member_level_id;
        int points;
        long last_login_time;
        String create_time;
        boolean mini_program;
        String id_card;
        transient String salt;
        transient String password_hash;

        void setPassword(String password) {
            salt = newId();
            password_hash = hash(salt, password);
        }
    }

    /** 客户在线路上预约的订单：status 0 已预约，1 已受理，2 已取消（字段名即 Order 的键） */
    public static class Order {
        String order_id;
        String order_no;
        String company_id;
        String customer_id;
        String line_id;
        int status;
        String startCityName;
        String stopCityName;
        String sender;
        String sender_phone;
        String goods;
        String volume;
        String weight;
        String quantity;
        String address;
        String receiver;
        String receiver_phone;
        String remarks;
        long create_time;
        long accept_time;
    }

    /** 客户对一个已受理订单（其线路）的评价，level 1~5 */
    public static class Evaluation {
        String evaluate_id;
        String order_id;
        String line_id;
        String company_id;
        String customer_id;
        int level;
        String content;
        String create_time;
    }

    /** 客户访问一次公司的小程序 */
    public static class Visit {
        String company_id;
        String customer_id;
        long time;
    }

    /**
     * 网点：所在省市区（名称随地区ID保存）、详细地址，联系人和电话是逗号分隔、按位置对应的两个字符串；
     * region 是添加线路时选择发站、到站显示的名称
     */
    public static class Institution {
        String institution_id;
        String company_id;
        String province_region_id;
        String city_region_id;
        String area_region_id;
        String provinceName;
        String cityName;
        String areaName;
        String region;
        String address;
        String contacts;
        String contact_phone;
        long create_time;
        /** 辐射区域的地区ID（省、市、区混在一起） */
        transient Set<String> radiations = new LinkedHashSet<>();
    }

    /** 线路：发站网点到到站网点；status 1 往返，2 单程；运价为 0 即面议；删除只打标记 is_delete 1 */
    public static class Line {
        String line_id;
        String company_id;
        int status;
        double light_cargo;
        double heavy_cargo;
        String start_name;
        String stop_name;
        transient String start_institution_id;
        transient String stop_institution_id;
        long create_time;
        long modify_time;
        int is_delete;
    }

    /** 线路的今日发车（每条线路一条，保存时覆盖）；motorcycle_type_id 是车型 */
    public static class LineDepart {
        String lineDepartId;
        transient String line_id;
        transient String motorcycle_type_id;
        String departure_time;
        String d_light_cargo;
        String d_heavy_cargo;
        int vehicle_length;
        String vehicle_weight;
        String memo;
    }

    /** 用户在所绑定物流系统里的帐号（开单操作人），第一次检查 H5 权限时建立 */
    public static class JzAccount {
        String userID;
        String userName;
        String cityID;
        String cityName;
        transient String user_id;
    }

    /** 物流软件开的托运单：app 送来的 jsonData 各字段，加上单号、开单日期和城市名 */
    public static class Bill {
        String printBillCode;
        String billDate;
        String startCityID, startCityName, endCityID, endCityName;
        String senderName, senderPhone, gotterName, gotterPhone, gotterAddr, idCard;
        String goodsName, packName, billQty, sumBulkM3, sumWeightKG, priceKGM3Qty;
        String payModeID, receiveTypeID, transmitTypeID, backBillNO, isWait;
        String carryMoney, deliverFee, otherGetFee, customerSafeMoney, safeIncome, finaIntroducer;
        String finaAgentReceive, getGoodsCarName, getGoosFee, shortFee, loadFee;
        String isPaidFinaCash, isPaidFinaIntroducer, remark, createUserID;
        /** 合计费用：运费+送货费+服务费+保险费 */
        String getheringAmount;
        transient String company_id;
        transient List<String> files_ids;
    }

    /** 公司的托运单打印设置 */
    public static class BillPrint {
        String company_id;
        int bill_quantity;
        String shipper_note;
    }

    /** 上传的运单签收图片；path 是相对服务器根地址的路径 */
    public static class SignFile {
        String files_id;
        String path;
        transient String company_id;
    }

    /**
     * 优惠券：status 1 发放中，-1 已失效；effect_time / expire_time 是生效日 0 点、过期日 24 点（毫秒），
     * effect_time1 / expire_time1 是这两天的 yyyy-MM-dd；member_level_id 是可领取的会员等级ID（逗号分隔），
     * limit_number 每人限领张数，limit_money 满多少可用，take_num 已领取张数
     */
    public static class Coupon {
        String coupon_id;
        String company_id;
        String name;
        int face_value;
        int total_num;
        int take_num;
        int limit_number;
        int limit_money;
        String member_level_id;
        int is_remind;
        String instructions;
        int status;
        long effect_time;
        long expire_time;
        String effect_time1;
        String expire_time1;
        long create_time;
        long modify_time;
    }

    /** 客户领到的一张优惠券（券码）：status 0 未使用，1 已使用 */
    public static class CouponCode {
        String coupon_code_id;
        String coupon_id;
        String company_id;
        String customer_id;
        String code;
        int status;
        long create_time;
        long use_time;
    }

    /** 抽奖活动：status 1 未开启，2 已开启，-1 已移除；counts 抽奖次数，win_counts 中奖次数 */
    public static class Draw {
        String draw_id;
        String company_id;
        String name;
        String rule_desc;
        String process_description;
        int input_points;
        int status;
        int counts;
        int win_counts;
        String create_time;
        String modify_time;
        List<DrawPrize> drawPrizeResult = new ArrayList<>();
    }

    /** 抽奖活动的一个奖品（格子），odds 是权重 */
    public static class DrawPrize {
        String draw_prize_id;
        String draw_id;
        String files_id;
        String path;
        String prize_name;
        double odds;
    }

    /** 客户抽中的奖品：exchange_status 1 未领取，2 已领取 */
    public static class DrawOrder {
        String draw_order_id;
        String order_no;
        String company_id;
        String draw_id;
        String draw_prize_id;
        String customer_id;
        long create_time;
        int exchange_status;
    }

    /** 积分兑换的商品：status 1 有效，-1 已失效 */
    public static class Goods {
        String exchange_goods_id;
        String exchange_goods_img_id;
        String company_id;
        String title;
        int need_points;
        String files_id;
        String path;
        String introduction;
        String process_description;
        String notice;
        int status;
        long create_time;
    }

    /** 客户用积分兑换商品的订单：exchange_status 1 未领取，2 已领取 */
    public static class ExchangeOrder {
        String exchange_goods_order_id;
        String order_no;
        String company_id;
        String exchange_goods_id;
        String customer_id;
        long create_time;
        int exchange_status;
    }

    /** 公司的积分规则：每天签到、每元消费（兑换）、分享给一、二、三级会员所得积分 */
    public static class PointsRule {
        String points_rule_id;
        String company_id;
        int points_sign;
        int points_exchange;
        int points_share_lv1;
        int points_share_lv2;
        int points_share_lv3;
        String create_time;
        String modify_time;
    }

    /** 发出的短信验证码 */
    static class Code {
        String mobile;
        String code;
        String uuid;
        long sentAt;
    }

    static final Map<String, User> users = new HashMap<>();
    static final Map<String, Company> companies = new HashMap<>();
    static final Map<String, Role> roles = new HashMap<>();
    static final List<RolePermission> rolePermissions = new ArrayList<>();
    static final List<Image> images = new ArrayList<>();
    /** 公司ID -> 绑定的物流系统 */
    static final Map<String, LogisticsBinding> logisticsBindings = new HashMap<>();
    static final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    /** 熟车关系，先加的在前 */
    static final Map<String, DriverVehicle> driverVehicles = new LinkedHashMap<>();
    /** 订单车辆，先建的在前 */
    static final Map<String, OrderVehicle> orderVehicles = new LinkedHashMap<>();
    /** 司机上报的位置，先报的在前 */
    static final List<Track> tracks = new ArrayList<>();
    /** 位置消息，先发的在前 */
    static final Map<String, PositionMessage> positionMessages = new LinkedHashMap<>();
    /** 收到的意见反馈，先收到的在前 */
    static final List<Feedback> feedbacks = new ArrayList<>();
    /** 已发布的版本，旧的在前 */
    static final List<Version> versions = new ArrayList<>(Reference.get().versions);
    /** 用途（register / forget）+ 手机号 -> 最近发出的验证码 */
    static final Map<String, Code> codes = new HashMap<>();
    /** 最近发给每个手机号的验证码（任何用途） */
    static final Map<String, String> lastCodes = new HashMap<>();
    /** 网点，按网点ID，先加的在前 */
    static final Map<String, Institution> institutions = new LinkedHashMap<>();
    /** 线路（含已删除的），按线路ID，先加的在前 */
    static final Map<String, Line> lines = new LinkedHashMap<>();
    /** 线路ID -> 今日发车 */
    static final Map<String, LineDepart> lineDeparts = new HashMap<>();
    /** 服务器生成的文件（路径相对服务器根地址） */
    static final Map<String, byte[]> files = new HashMap<>();
    /** 用户ID -> 物流系统帐号 */
    static final Map<String, JzAccount> jzAccounts = new HashMap<>();
    /** 托运单，先开的在前 */
    static final List<Bill> bills = new ArrayList<>();
    /** 公司ID -> 托运单打印设置 */
    static final Map<String, BillPrint> billPrints = new HashMap<>();
    /** 运单签收图片ID -> 图片 */
    static final Map<String, SignFile> signFiles = new HashMap<>();

    /** 公司的客户（会员），按客户ID，先来的在前 */
    static final Map<String, Customer> customers = new LinkedHashMap<>();
    /** 订单，按订单ID，先下的在前 */
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final List<Evaluation> evaluations = new ArrayList<>();
    static final List<Visit> visits = new ArrayList<>();
    /** 用户ID + "/" + 对方（客户或用户）ID -> 该用户给对方的备注 */
    static final Map<String, String> memos = new HashMap<>();

    /** 营销：优惠券、券码、抽奖活动、中奖记录、兑换商品、兑换记录（按ID，先加的在前），公司ID -> 积分规则 */
    static final Map<String, Coupon> coupons = new LinkedHashMap<>();
    static final Map<String, CouponCode> couponCodes = new LinkedHashMap<>();
    static final Map<String, Draw> draws = new LinkedHashMap<>();
    static final Map<String, DrawOrder> drawOrders = new LinkedHashMap<>();
    static final Map<String, Goods> goods = new LinkedHashMap<>();
    static final Map<String, ExchangeOrder> exchangeOrders = new LinkedHashMap<>();
    static final Map<String, PointsRule> pointsRules = new HashMap<>();
    /** 上传的营销图片：files_id -> 路径（相对根地址，文件在 files 里） */
    static final Map<String, String> marketingFiles = new HashMap<>();
    /** 客户ID -> 最近签到的日期（yyyy-MM-dd） */
    static final Map<String, String> signIns = new HashMap<>();

    private static final SecureRandom RANDOM = new SecureRandom();

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    static RolePermission rolePermission(String roleId, String permissionId) {
        for (RolePermission permission : rolePermissions) {
            if (permission.role_id.equals(roleId) && permission.permission_id.equals(permissionId)) {
                return permission;
            }
        }
        return null;
    }

    /** 发一个新的 6 位验证码（顶替该用途下原来的），记日志，返回它 */
    static Code sendCode(String purpose, String mobile) {
        Code code = new Code();
        code.mobile = mobile;
        code.code = String.format("%06d", RANDOM.nextInt(1000000));
        code.uuid = newId();
        code.sentAt = System.currentTimeMillis();
        codes.put(purpose + ":" + mobile, code);
        lastCodes.put(mobile, code.code);
        System.out.println("sms code for " + mobile + ": " + code.code);
        return code;
    }

    /** 校验验证码：须是发给该手机号、该用途的最近一个，10 分钟内有效，用过即失效 */
    static void checkCode(String purpose, String mobile, String verifyCode, String uuid) throws ApiException {
        Code code = codes.get(purpose + ":" + mobile);
        if (code == null || uuid == null || !code.uuid.equals(uuid)) {
            throw new ApiException("请先获取验证码");
        }
        if (System.currentTimeMillis() - code.sentAt > 10 * 60 * 1000L) {
            codes.remove(purpose + ":" + mobile);
            throw new ApiException("验证码已过期，请重新获取");
        }
        if (!code.code.equals(verifyCode)) {
            throw new ApiException("验证码错误");
        }
        codes.remove(purpose + ":" + mobile);
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
