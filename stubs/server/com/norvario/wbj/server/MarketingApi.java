/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norvario.wbj.app.ActionURL;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 营销接口：优惠券与券码、抽奖活动与中奖记录、积分兑换商品与兑换记录、积分规则。
 * 客户那一边（小程序里签到、领券、用券、抽奖、兑换，不在这个 app 里）由 customer 处理，走服务器自己的调用。
 */
class MarketingApi {

    private static final int ON = 1;
    private static final int OFF = -1;
    /** 抽奖活动已开启 */
    private static final int STARTED = 2;
    /** 奖品、兑换商品未领取 / 已领取 */
    private static final int UNCLAIMED = 1;
    private static final int CLAIMED = 2;
    private static final int PRIZES = 8;

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int orderSeq;

    static void addTo(Map<String, Handler> routes) {
        routes.put(Server.path(ActionURL.ADD_COUPON_INFO), MarketingApi::saveCoupon);
        routes.put(Server.path(ActionURL.GET_COUPON_LIST), MarketingApi::couponList);
        routes.put(Server.path(ActionURL.GET_COUPON_INFO), MarketingApi::couponInfo);
        routes.put(Server.path(ActionURL.UPDATA_COUPON_INFO), MarketingApi::couponStatus);
        routes.put(Server.path(ActionURL.GET_COUPON_CODE_LIST), MarketingApi::couponCodeList);
        routes.put(Server.path(ActionURL.UPDATA_COUPON_CODE_INFO), MarketingApi::useCouponCode);
        routes.put(Server.path(ActionURL.ADD_DRAW_INFO), MarketingApi::addDraw);
        routes.put(Server.path(ActionURL.GET_DRAW_LIST), MarketingApi::drawList);
        routes.put(Server.path(ActionURL.GET_DRAW_DETAILS), MarketingApi::drawDetails);
        routes.put(Server.path(ActionURL.UPDATA_DRAW_INFO), MarketingApi::updateDraw);
        routes.put(Server.path(ActionURL.UPDATA_DRAW_STATUS), MarketingApi::drawStatus);
        routes.put(Server.path(ActionURL.GET_DRAWORDER_LIST), MarketingApi::drawOrderList);
        routes.put(Server.path(ActionURL.GET_DRAWORDER_INFO), MarketingApi::drawOrderInfo);
        routes.put(Server.path(ActionURL.UPDATA_DRAWORDER), MarketingApi::claimDrawOrder);
        routes.put(Server.path(ActionURL.POST_GOODS_IMAGEVIEW), MarketingApi::uploadImage);
        routes.put(Server.path(ActionURL.ADD_GOODS), MarketingApi::saveGoods);
        routes.put(Server.path(ActionURL.GET_EXCHANGE_GOODS_LIST), MarketingApi::goodsList);
        routes.put(Server.path(ActionURL.GET_GOODS_DETAILS), MarketingApi::goodsDetails);
        routes.put(Server.path(ActionURL.GOODS_FAILURE), MarketingApi::goodsFailure);
        routes.put(Server.path(ActionURL.GOODS_EXCHANGE), MarketingApi::exchangeByUser);
        routes.put(Server.path(ActionURL.GET_EXCHANGEGOODSORDER_LIST), MarketingApi::exchangeOrderList);
        routes.put(Server.path(ActionURL.GET_EXCHANGEGOODSORDER_INFO), MarketingApi::exchangeOrderInfo);
        routes.put(Server.path(ActionURL.UPDATA_EXCHANGEGOODSORDER), MarketingApi::claimExchangeOrder);
        routes.put(Server.path(ActionURL.GET_POINTS_RULE), MarketingApi::pointsRule);
        routes.put(Server.path(ActionURL.UPDATA_POINTS_RULE), MarketingApi::updatePointsRule);
        // 默认奖品“谢谢参与”的图片和分享用的应用图标是服务器自带的（同目录下的 draw_default_prize.png、app_icon.png）
        try (InputStream in = MarketingApi.class.getResourceAsStream("draw_default_prize.png");
             InputStream icon = MarketingApi.class.getResourceAsStream("app_icon.png")) {
            Db.files.put(Reference.get().draw_default_prize.path.substring(1), in.readAllBytes());
            Db.files.put(Server.path(ActionURL.APP_ICON), icon.readAllBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------- 优惠券 ----------------

    /**
     * 添加优惠券；带 couponId 时是修改（只改发放量、提醒、满减金额和使用说明，发放量不能少于已领取的）
     */
    static JsonObject saveCoupon(Request request) throws ApiException {
        Db.User user = loggedIn(request);
        int totalNum = number(request, "totalNum", "发放量不正确");
        int isRemind = request.param("isRemind") == null ? 0 : number(request, "isRemind", "提醒设置不正确", -1);
        int limitMoney = number(request, "limitMoney", "使用金额不正确");
        String instructions = request.required("instructions", "请填写使用说明");
        String couponId = request.param("couponId");
        if (couponId != null) {
            Db.Coupon coupon = coupon(user, couponId);
            if (status(coupon) != ON) {
                throw new ApiException("优惠券已失效，不能修改");
            }
            if (totalNum < coupon.take_num) {
                throw new ApiException("发放量不能少于已领取的数量（" + coupon.take_num + "张）");
            }
            coupon.total_num = totalNum;
            coupon.is_remind = isRemind;
            coupon.limit_money = limitMoney;
            coupon.instructions = instructions;
            coupon.modify_time = System.currentTimeMillis();
            return Server.ok("修改成功");
        }
        Db.Coupon coupon = new Db.Coupon();
        coupon.name = request.required("name", "请填写优惠券名称");
        coupon.face_value = number(request, "faceValue", "面值不正确");
        LocalDate effect = date(request.required("effectTimeStr", "请设置生效时间"));
        LocalDate expire = date(request.required("expireTimeStr", "请设置过期时间"));
        if (expire.isBefore(effect)) {
            throw new ApiException("过期时间不能低于生效时间");
        }
        String levelIds = request.required("memberLevelId", "请设置领取的会员等级");
        for (String levelId : levelIds.split(",")) {
            if (Reference.get().memberLevel(levelId.trim()) == null) {
                throw new ApiException("会员等级不存在");
            }
        }
        coupon.coupon_id = Db.newId();
        coupon.company_id = user.company_id;
        coupon.total_num = totalNum;
        coupon.limit_number = number(request, "limitNumber", "每人限领数量不正确");
        coupon.limit_money = limitMoney;
        coupon.member_level_id = levelIds;
        coupon.is_remind = isRemind;
        coupon.instructions = instructions;
        coupon.status = ON;
        coupon.effect_time = millis(effect);
        coupon.expire_time = millis(expire.plusDays(1));
        coupon.effect_time1 = effect.toString();
        coupon.expire_time1 = expire.toString();
        coupon.create_time = System.currentTimeMillis();
        coupon.modify_time = coupon.create_time;
        Db.coupons.put(coupon.coupon_id, coupon);
        return Server.ok("添加成功");
    }

    /**
     * 公司的优惠券，新的在前：status 1 发放中，-1 已失效（含已过期的）；每张带领取人数 userCount、
     * 领取次数 count、已使用张数 useCoupon
     */
    static JsonObject couponList(Request request) throws ApiException {
        Db.User user = loggedIn(request);
        int status = number(request, "status", "状态不正确", OFF);
        List<JsonObject> list = new ArrayList<>();
        for (Db.Coupon coupon : Db.coupons.values()) {
            if (coupon.company_id.equals(user.company_id) && status(coupon) == status) {
                JsonObject item = couponJson(coupon);
                Set<String> customers = new HashSet<>();
                int count = 0;
                int used = 0;
                for (Db.CouponCode code : Db.couponCodes.values()) {
                    if (code.coupon_id.equals(coupon.coupon_id)) {
                        customers.add(code.customer_id);
                        count++;
                        used += code.status == 1 ? 1 : 0;
                    }
                }
                item.addProperty("userCount", customers.size());
                item.addProperty("count", count);
                item.addProperty("useCoupon", used);
                list.add(0, item);
            }
        }
        return Server.ok("获取成功", limit(request, list));
    }

    /** 一张优惠券的详情 */
    static JsonObject couponInfo(Request request) throws ApiException {
        Db.User user = loggedIn(request);
        return Server.ok("获取成功", couponJson(coupon(user, request.required("couponId", "优惠券不存在"))));
    }

    /** 优惠券状态：status -1 使之失效（不再发放，已领的券照常可用），1 恢复发放（未过期的） */
    static JsonObject couponStatus(Request request) throws ApiException {
        Db.User user = loggedIn(request);
        Db.Coupon coupon = coupon(user, request.required("couponId", "优惠券不存在"));
        int status = number(request, "status", "状态不正确", OFF);
        if (status != ON && status != OFF) {
            throw new ApiException("状态不正确");
        }
        if (status == ON && System.currentTimeMillis() >= coupon.expire_time) {
            throw new ApiException("优惠券已过期");
        }
        coupon.status = status;
        coupon.modify_time = System.currentTimeMillis();
        return Server.ok(status == OFF ? "已失效" : "已恢复发放");
    }

    /** 公司客户领到的券码，新领的在前：status 0 未使用，1 已使用 */
    static JsonObject couponCodeList(Request request) throws ApiException {
        Db.User user = loggedIn(request);
        int status = number(request, "status", "状态不正确");
        List<JsonObject> list = new ArrayList<>();
        for (Db.CouponCode code : Db.couponCodes.values()) {
            if (code.company_id.equals(user.company_id) && code.status == status) {
                list.add(0, couponCodeJson(code));
            }
        }
        return Server.ok("获取成功", limit(request, list));
    }

    /** 核销一张券码（客户到店使用） */
    static JsonObject useCouponCode(Request request) throws ApiException {
        Db.User user = loggedIn(request);
        Db.CouponCode code = Db.couponCodes.get(request.required("couponCodeId", "优惠券不存在"));
        if (code == null || !code.company_id.equals(user.company_id)) {
            throw new ApiException("优惠券不存在");
        }
        use(code);
        return Server.ok("使用成功");
    }

    // ---------------- 抽奖 ----------------

    /** 添加抽奖活动（未开启）：8 个奖品的名称、权重、图片各以逗号分隔 */
    static JsonObject addDraw(Request request) throws ApiException {
        Db.User user = loggedIn(request);
        Db.Draw draw = new Db.Draw();
        draw.draw_id = Db.newId();
        draw.company_id = user.company_id;
        fillDraw(draw, request);
        List<Db.DrawPrize> prizes = prizes(request);
        for (Db.DrawPrize prize : prizes) {
            prize.draw_prize_id = Db.newId();
            prize.draw_id = draw.draw_id;
        }
        draw.drawPrizeResult = prizes;
        draw.status = 1;
        draw.create_time = Db.now();
        draw.modify_time = draw.create_time;
        Db.draws.put(draw.draw_id, draw);
        return Server.ok("添加成功");
    }

    /** 公司的抽奖活动（不含已移除的），新的在前；app 只传 companyId 和 token */
    static JsonObject drawList(Request request) throws ApiException {
        Db.User user = loggedIn(request);
        List<Db.Draw> list = new ArrayList<>();
        for (Db.Draw draw : Db.draws.values()) {
            if (draw.company_id.equals(user.company_id) && draw.status != OFF) {
                list.add(0, draw);
            }
        }
        return Server.ok("获取成功", limit(request, list));
    }

    /** 抽奖活动详情，drawPrizeResult 是 8 个奖品 */
    static JsonObject drawDetails(Request request) throws ApiException {
        return Server.ok("获取成功", draw(loggedIn(request), request.required("drawId", "抽奖活动不存在")));
    }

    /** 修改未开启的抽奖活动；drawPrizeIds 是这 8 个奖品各自的ID，顺序与名称等一致 */
    static JsonObject updateDraw(Request request) throws ApiException {
        Db.User user = loggedIn(request);
        Db.Draw draw = draw(user, request.required("drawId", "抽奖活动不存在"));
        if (draw.status == STARTED) {
            throw new ApiException("已经开始抽奖，不能编辑");
        }
        List<Db.DrawPrize> prizes = prizes(request);
        String[] prizeIds = request.required("drawPrizeIds", "奖品不存在").split(",", -1);
        if (prizeIds.length != PRIZES) {
            throw new ApiException("奖品须为" + PRIZES + "个");
        }
        for (int i = 0; i < PRIZES; i++) {
            Db.DrawPrize old = prize(draw, prizeIds[i].trim());
            if (old == null) {
                throw new ApiException("奖品不存在");
            }
            prizes.get(i).draw_prize_id = old.draw_prize_id;
            prizes.get(i).draw_id = draw.draw_id;
        }
        fillDraw(draw, request);
        draw.drawPrizeResult = prizes;
        draw.modify_time = Db.now();
        return Server.ok("修改成功");
    }

    /** 抽奖活动状态：2 开启，1 关闭，-1 移除（开启中的不能移除） */
    static JsonObject drawStatus(Request request) throws ApiException {
        Db.User user = loggedIn(request);
        Db.Draw draw = draw(user, request.required("drawId", "抽奖活动不存在"));
        int status = number(request, "status", "状态不正确", OFF);
        if (status != 1 && status != STARTED && status != OFF) {
            throw new ApiException("状态不正确");
        }
        if (status == OFF && draw.status == STARTED) {
            throw new ApiException("已经开始抽奖，不能删除");
        }
        draw.status = status;
        draw.modify_time = Db.now();
        return Server.ok(status == STARTED ? "已开启" : status == 1 ? "已关闭" : "已移除");
    }

    /** 公司的中奖记录，新的在前 */
    static JsonObject drawOrderList(Request request) throws ApiException {
        Db.User user = loggedIn(request);
        List<JsonObject> list = new ArrayList<>();
        for (Db.DrawOrder order : Db.drawOrders.values()) {
            if (order.company_id.equals(user.company_id)) {
                list.add(0, drawOrderJson(order));
            }
        }
        return Server.ok("获取成功", limit(request, list));
    }

    /** 一条中奖记录：result 是只含它的数组 */
    static JsonObject drawOrderInfo(Request request) throws ApiException {
        Db.DrawOrder order = drawOrder(loggedIn(request), request.required("drawOrderId", "中奖记录不存在"));
        return Server.ok("获取成功", Collections.singletonList(drawOrderJson(order)));
    }

    /** 客户领走了奖品 */
    static JsonObject claimDrawOrder(Request request) throws ApiException {
        Db.DrawOrder order = drawOrder(loggedIn(request), request.required("drawOrderId", "中奖记录不存在"));
        if (order.exchange_status != UNCLAIMED) {
            throw new ApiException("该奖品已领取");
        }
        order.exchange_status = CLAIMED;
        return Server.ok("领取成功");
    }

    // ---------------- 兑换商品 ----------------

    /** 上传商品、奖品图片（path 下的文件）：result 是 [{files_id, path}]，path 相对根地址 */
    static JsonObject uploadImage(Request request) throws ApiException {
        loggedIn(request);
        List<Request.Upload> uploads = request.files("path");
        if (uploads.isEmpty()) {
            throw new ApiException("请选择图片");
        }
        List<JsonObject> result = new ArrayList<>();
        for (Request.Upload upload : uploads) {
            String name = upload.filename.toLowerCase(Locale.ROOT);
            String ext = name.endsWith(".png") ? ".png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? ".jpg" : null;
            if (ext == null && upload.contentType.startsWith("image/")) {
                ext = upload.contentType.contains("png") ? ".png" : ".jpg";
            }
            if (ext == null) {
                throw new ApiException("只能上传图片");
            }
            String filesId = Db.newId();
            String path = "upload/marketing/" + filesId + ext;
            Db.files.put(path, upload.bytes);
            Db.marketingFiles.put(filesId, path);
            JsonObject item = new JsonObject();
            item.addProperty("files_id", filesId);
            item.addProperty("path", path);
            result.add(item);
        }
        return Server.ok("上传成功", result);
    }

    /**
     * 添加兑换商品（filesId 是上传的图片）；带 exchangeGoodsId 时是修改有效的商品，filesId 为空时不换图片
     */
    static JsonObject saveGoods(Request request) throws ApiException {
        Db.User user = loggedIn(request);
        String goodsId = request.param("exchangeGoodsId");
        Db.Goods goods;
        if (goodsId != null) {
            goods = goods(user, goodsId);
            if (goods.status != ON) {
                throw new ApiException("商品已失效，不能修改");
            }
        } else {
            goods = new Db.Goods();
        }
        String title = request.required("title", "请填写商品名称");
        int needPoints = number(request, "needPoints", "所需积分不正确");
        String introduction = request.required("introduction", "请填写商品介绍");
        String process = request.required("processDescription", "请填写兑换流程");
        String notice = request.required("notice", "请填写注意事项");
        String filesId = request.param("filesId");
        if (filesId == null && goodsId == null) {
            throw new ApiException("请上传商品图片");
        }
        if (filesId != null && !Db.marketingFiles.containsKey(filesId)) {
            throw new ApiException("图片不存在，请重新上传");
        }
        goods.title = title;
        goods.need_points = needPoints;
        goods.introduction = introduction;
        goods.process_description = process;
        goods.notice = notice;
        if (filesId != null) {
            goods.files_id = filesId;
            goods.exchange_goods_img_id = filesId;
            goods.path = Db.marketingFiles.get(filesId);
        }
        if (goodsId != null) {
            return Server.ok("修改成功");
        }
        goods.exchange_goods_id = Db.newId();
        goods.company_id = user.company_id;
        goods.status = ON;
        goods.create_time = System.currentTimeMillis();
        Db.goods.put(goods.exchange_goods_id, goods);
        return Server.ok("添加成功");
    }

    /** 公司的兑换商品，新的在前 */
    static JsonObject goodsList(Request request) throws ApiException {
        Db.User user = loggedIn(request);
        List<Db.Goods> list = new ArrayList<>();
        for (Db.Goods goods : Db.goods.values()) {
            if (goods.company_id.equals(user.company_id)) {
                list.add(0, goods);
            }
        }
        return Server.ok("获取成功", limit(request, list));
    }

    /** 一个兑换商品：result 是只含它的数组 */
    static JsonObject goodsDetails(Request request) throws ApiException {
        Db.Goods goods = goods(loggedIn(request), request.required("exchangeGoodsId", "商品不存在"));
        return Server.ok("获取成功", Collections.singletonList(goods));
    }

    /** 使商品失效：不能再兑换 */
    static JsonObject goodsFailure(Request request) throws ApiException {
        Db.Goods goods = goods(loggedIn(request), request.required("exchangeGoodsId", "商品不存在"));
        if (goods.status != ON) {
            throw new ApiException("该商品已失效");
        }
        goods.status = OFF;
        return Server.ok("已失效");
    }

    /** 登录的账号自己（以其手机号作为公司的会员）兑换商品：app 把商品ID放在 exchangeGoodsOrderId 里 */
    static JsonObject exchangeByUser(Request request) throws ApiException {
        Db.User user = loggedIn(request);
        Db.Goods goods = goods(user, request.required("exchangeGoodsOrderId", "商品不存在"));
        Db.Customer customer = MemberApi.customerByMobile(user.company_id, user.mobile);
        if (customer == null) {
            customer = MemberApi.newCustomer(Db.companies.get(user.company_id), user.mobile, user.name);
        }
        exchange(goods, customer);
        return Server.ok("兑换成功");
    }

    /** 公司的兑换记录，新的在前 */
    static JsonObject exchangeOrderList(Request request) throws ApiException {
        Db.User user = loggedIn(request);
        List<JsonObject> list = new ArrayList<>();
        for (Db.ExchangeOrder order : Db.exchangeOrders.values()) {
            if (order.company_id.equals(user.company_id)) {
                list.add(0, exchangeOrderJson(order));
            }
        }
        return Server.ok("获取成功", limit(request, list));
    }

    /** 一条兑换记录：result 是只含它的数组 */
    static JsonObject exchangeOrderInfo(Request request) throws ApiException {
        Db.ExchangeOrder order = exchangeOrder(loggedIn(request), request.required("exchangeGoodsOrderId", "兑换记录不存在"));
        return Server.ok("获取成功", Collections.singletonList(exchangeOrderJson(order)));
    }

    /** 客户领走了兑换的商品 */
    static JsonObject claimExchangeOrder(Request request) throws ApiException {
        Db.ExchangeOrder order = exchangeOrder(loggedIn(request), request.required("exchangeGoodsOrderId", "兑换记录不存在"));
        if (order.exchange_status != UNCLAIMED) {
            throw new ApiException("该商品已领取");
        }
        order.exchange_status = CLAIMED;
        return Server.ok("领取成功");
    }

    // ---------------- 积分规则 ----------------

    /** 公司的积分规则：result 是只含它的数组（还没设置过时各项为 0） */
    static JsonObject pointsRule(Request request) throws ApiException {
        return Server.ok("获取成功", Collections.singletonList(rule(loggedIn(request).company_id)));
    }

    /** 修改积分规则：各项是非负整数 */
    static JsonObject updatePointsRule(Request request) throws ApiException {
        Db.User user = loggedIn(request);
        Db.PointsRule rule = rule(user.company_id);
        if (!rule.points_rule_id.equals(request.param("pointsRuleId"))) {
            throw new ApiException("积分规则不存在");
        }
        int sign = number(request, "pointsSign", "签到积分不正确");
        int exchange = number(request, "pointsExchange", "兑换积分不正确");
        int lv1 = number(request, "pointsShareLv1", "一级会员积分不正确");
        int lv2 = number(request, "pointsShareLv2", "二级会员积分不正确");
        int lv3 = number(request, "pointsShareLv3", "三级会员积分不正确");
        rule.points_sign = sign;
        rule.points_exchange = exchange;
        rule.points_share_lv1 = lv1;
        rule.points_share_lv2 = lv2;
        rule.points_share_lv3 = lv3;
        rule.modify_time = Db.now();
        return Server.ok("修改成功");
    }

    // ---------------- 客户那一边 ----------------

    /**
     * 客户在小程序上的营销操作（服务器自己的调用），都带 companyId、mobile（可带 name）：
     * signIn 每天签到得积分，返回积分余额；claimCoupon 领券（couponId），返回券码ID；
     * useCoupon 用券（couponCodeId），返回券码ID；draw 抽奖（drawId），中奖返回中奖记录ID，没中返回空串；
     * exchangeGoods 兑换商品（exchangeGoodsId），返回兑换记录ID。违反规则时返回 "error: 原因"
     */
    static String customer(String name, Request request) {
        try {
            Db.Company company = Db.companies.get(request.required("companyId", "公司不存在"));
            if (company == null) {
                throw new ApiException("公司不存在");
            }
            String mobile = request.mobile("mobile");
            Db.Customer customer = MemberApi.customerByMobile(company.company_id, mobile);
            if (customer == null) {
                customer = MemberApi.newCustomer(company, mobile, request.param("name") == null ? mobile : request.param("name"));
            }
            switch (name) {
                case "signIn":
                    return signIn(customer);
                case "claimCoupon":
                    return claimCoupon(customer, request.required("couponId", "优惠券不存在"));
                case "useCoupon":
                    Db.CouponCode code = Db.couponCodes.get(request.required("couponCodeId", "优惠券不存在"));
                    if (code == null || !code.customer_id.equals(customer.customer_id)) {
                        throw new ApiException("优惠券不存在");
                    }
                    use(code);
                    return code.coupon_code_id;
                case "draw":
                    return draw(customer, request.required("drawId", "抽奖活动不存在"));
                case "exchangeGoods":
                    Db.Goods goods = Db.goods.get(request.required("exchangeGoodsId", "商品不存在"));
                    if (goods == null || !goods.company_id.equals(company.company_id)) {
                        throw new ApiException("商品不存在");
                    }
                    return exchange(goods, customer).exchange_goods_order_id;
                default:
                    return null;
            }
        } catch (ApiException e) {
            return "error: " + e.getMessage();
        }
    }

    /** 每天签到一次，得积分规则的签到积分 */
    private static String signIn(Db.Customer customer) throws ApiException {
        String today = LocalDate.now().toString();
        if (today.equals(Db.signIns.get(customer.customer_id))) {
            throw new ApiException("今天已签到");
        }
        Db.signIns.put(customer.customer_id, today);
        customer.points += rule(customer.company_id).points_sign;
        return String.valueOf(customer.points);
    }

    /** 领券：发放中、未过期、还有余量、会员等级可领、未超过每人限领（0 为不限） */
    private static String claimCoupon(Db.Customer customer, String couponId) throws ApiException {
        Db.Coupon coupon = Db.coupons.get(couponId);
        if (coupon == null || !coupon.company_id.equals(customer.company_id)) {
            throw new ApiException("优惠券不存在");
        }
        if (status(coupon) != ON) {
            throw new ApiException("优惠券已失效");
        }
        if (coupon.take_num >= coupon.total_num) {
            throw new ApiException("优惠券已领完");
        }
        if (!Arrays.asList(coupon.member_level_id.split(",")).contains(customer.member_level_id)) {
            throw new ApiException("您的会员等级不能领取该优惠券");
        }
        int taken = 0;
        for (Db.CouponCode code : Db.couponCodes.values()) {
            if (code.coupon_id.equals(couponId) && code.customer_id.equals(customer.customer_id)) {
                taken++;
            }
        }
        if (coupon.limit_number > 0 && taken >= coupon.limit_number) {
            throw new ApiException("每人限领" + coupon.limit_number + "张");
        }
        Db.CouponCode code = new Db.CouponCode();
        code.coupon_code_id = Db.newId();
        code.coupon_id = coupon.coupon_id;
        code.company_id = coupon.company_id;
        code.customer_id = customer.customer_id;
        code.code = newCouponCode();
        code.status = 0;
        code.create_time = System.currentTimeMillis();
        Db.couponCodes.put(code.coupon_code_id, code);
        coupon.take_num++;
        return code.coupon_code_id;
    }

    /** 用券：未使用，且在生效时间和过期时间之间 */
    private static void use(Db.CouponCode code) throws ApiException {
        Db.Coupon coupon = Db.coupons.get(code.coupon_id);
        if (code.status != 0) {
            throw new ApiException("该优惠券已使用");
        }
        long now = System.currentTimeMillis();
        if (now < coupon.effect_time) {
            throw new ApiException("优惠券还未生效");
        }
        if (now >= coupon.expire_time) {
            throw new ApiException("优惠券已过期");
        }
        code.status = 1;
        code.use_time = now;
    }

    /** 抽奖：活动已开启，扣投入积分，按权重抽一个奖品；抽中“谢谢参与”不算中奖 */
    private static String draw(Db.Customer customer, String drawId) throws ApiException {
        Db.Draw draw = Db.draws.get(drawId);
        if (draw == null || !draw.company_id.equals(customer.company_id) || draw.status == OFF) {
            throw new ApiException("抽奖活动不存在");
        }
        if (draw.status != STARTED) {
            throw new ApiException("抽奖活动未开启");
        }
        double total = 0;
        for (Db.DrawPrize prize : draw.drawPrizeResult) {
            total += prize.odds;
        }
        if (total <= 0) {
            throw new ApiException("抽奖活动没有可抽的奖品");
        }
        if (customer.points < draw.input_points) {
            throw new ApiException("积分不足");
        }
        customer.points -= draw.input_points;
        draw.counts++;
        double pick = RANDOM.nextDouble() * total;
        Db.DrawPrize won = null;
        for (Db.DrawPrize prize : draw.drawPrizeResult) {
            won = prize;
            pick -= prize.odds;
            if (prize.odds > 0 && pick < 0) {
                break;
            }
        }
        if (Reference.get().draw_default_prize.prize_name.equals(won.prize_name)) {
            return "";
        }
        draw.win_counts++;
        Db.DrawOrder order = new Db.DrawOrder();
        order.draw_order_id = Db.newId();
        order.order_no = orderNo();
        order.company_id = draw.company_id;
        order.draw_id = draw.draw_id;
        order.draw_prize_id = won.draw_prize_id;
        order.customer_id = customer.customer_id;
        order.create_time = System.currentTimeMillis();
        order.exchange_status = UNCLAIMED;
        Db.drawOrders.put(order.draw_order_id, order);
        return order.draw_order_id;
    }

    /** 兑换：商品有效，积分够，扣积分，记一条未领取的兑换记录 */
    private static Db.ExchangeOrder exchange(Db.Goods goods, Db.Customer customer) throws ApiException {
        if (goods.status != ON) {
            throw new ApiException("商品已失效");
        }
        if (customer.points < goods.need_points) {
            throw new ApiException("积分不足");
        }
        customer.points -= goods.need_points;
        Db.ExchangeOrder order = new Db.ExchangeOrder();
        order.exchange_goods_order_id = Db.newId();
        order.order_no = orderNo();
        order.company_id = goods.company_id;
        order.exchange_goods_id = goods.exchange_goods_id;
        order.customer_id = customer.customer_id;
        order.create_time = System.currentTimeMillis();
        order.exchange_status = UNCLAIMED;
        Db.exchangeOrders.put(order.exchange_goods_order_id, order);
        return order;
    }

    // ---------------- 共用 ----------------

    /** 登录用户：带 userId 时按 userId + token；只带 token（和 companyId）时按令牌找该公司的登录用户 */
    private static Db.User loggedIn(Request request) throws ApiException {
        Db.User user = null;
        if (request.param("userId") != null) {
            user = request.user();
        } else if (request.param("token") != null) {
            for (Db.User u : Db.users.values()) {
                if (request.param("token").equals(u.token)) {
                    user = u;
                }
            }
        }
        if (user == null) {
            throw new ApiException(ApiException.NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        String companyId = request.param("companyId");
        if (companyId != null && !companyId.equals(user.company_id)) {
            throw new ApiException("无权操作该公司");
        }
        return user;
    }

    private static Db.Coupon coupon(Db.User user, String couponId) throws ApiException {
        Db.Coupon coupon = Db.coupons.get(couponId);
        if (coupon == null || !coupon.company_id.equals(user.company_id)) {
            throw new ApiException("优惠券不存在");
        }
        return coupon;
    }

    private static Db.Draw draw(Db.User user, String drawId) throws ApiException {
        Db.Draw draw = Db.draws.get(drawId);
        if (draw == null || !draw.company_id.equals(user.company_id) || draw.status == OFF) {
            throw new ApiException("抽奖活动不存在");
        }
        return draw;
    }

    private static Db.DrawPrize prize(Db.Draw draw, String prizeId) {
        for (Db.DrawPrize prize : draw.drawPrizeResult) {
            if (prize.draw_prize_id.equals(prizeId)) {
                return prize;
            }
        }
        return null;
    }

    private static Db.DrawOrder drawOrder(Db.User user, String orderId) throws ApiException {
        Db.DrawOrder order = Db.drawOrders.get(orderId);
        if (order == null || !order.company_id.equals(user.company_id)) {
            throw new ApiException("中奖记录不存在");
        }
        return order;
    }

    private static Db.Goods goods(Db.User user, String goodsId) throws ApiException {
        Db.Goods goods = Db.goods.get(goodsId);
        if (goods == null || !goods.company_id.equals(user.company_id)) {
            throw new ApiException("商品不存在");
        }
        return goods;
    }

    private static Db.ExchangeOrder exchangeOrder(Db.User user, String orderId) throws ApiException {
        Db.ExchangeOrder order = Db.exchangeOrders.get(orderId);
        if (order == null || !order.company_id.equals(user.company_id)) {
            throw new ApiException("兑换记录不存在");
        }
        return order;
    }

    /** 公司的积分规则，第一次用到时建立（各项为 0） */
    private static Db.PointsRule rule(String companyId) {
        Db.PointsRule rule = Db.pointsRules.get(companyId);
        if (rule == null) {
            rule = new Db.PointsRule();
            rule.points_rule_id = Db.newId();
            rule.company_id = companyId;
            rule.create_time = Db.now();
            rule.modify_time = rule.create_time;
            Db.pointsRules.put(companyId, rule);
        }
        return rule;
    }

    /** 抽奖活动的主题、投入积分、规则描述、兑换流程 */
    private static void fillDraw(Db.Draw draw, Request request) throws ApiException {
        String name = request.required("name", "请填写抽奖主题");
        int inputPoints = number(request, "inputPoints", "投入积分不正确");
        String ruleDesc = request.required("ruleDesc", "请填写规则描述");
        String process = request.required("processDescription", "请填写兑换流程");
        draw.name = name;
        draw.input_points = inputPoints;
        draw.rule_desc = ruleDesc;
        draw.process_description = process;
    }

    /** 8 个奖品：prizeNames、odds（非负的权重）、filesId（上传的图片或默认奖品的图片）各以逗号分隔 */
    private static List<Db.DrawPrize> prizes(Request request) throws ApiException {
        String[] names = request.required("prizeNames", "请设置奖品").split(",", -1);
        String[] odds = request.required("odds", "请设置奖品").split(",", -1);
        String[] files = request.required("filesId", "请设置奖品").split(",", -1);
        if (names.length != PRIZES || odds.length != PRIZES || files.length != PRIZES) {
            throw new ApiException("奖品须为" + PRIZES + "个");
        }
        Db.DrawPrize blank = Reference.get().draw_default_prize;
        List<Db.DrawPrize> prizes = new ArrayList<>();
        for (int i = 0; i < PRIZES; i++) {
            Db.DrawPrize prize = new Db.DrawPrize();
            prize.prize_name = names[i].trim();
            if (prize.prize_name.isEmpty()) {
                throw new ApiException("请填写奖品名称");
            }
            try {
                prize.odds = Double.parseDouble(odds[i].trim());
            } catch (NumberFormatException e) {
                prize.odds = -1;
            }
            if (!(prize.odds >= 0)) {
                throw new ApiException("奖品权重不正确");
            }
            prize.files_id = files[i].trim();
            prize.path = blank.files_id.equals(prize.files_id) ? blank.path : Db.marketingFiles.get(prize.files_id);
            if (prize.path == null) {
                throw new ApiException("奖品图片不存在，请重新上传");
            }
            prizes.add(prize);
        }
        return prizes;
    }

    /** 优惠券的应答：状态按过期时间算（过期的为 -1） */
    private static JsonObject couponJson(Db.Coupon coupon) {
        JsonObject item = GSON.toJsonTree(coupon).getAsJsonObject();
        item.addProperty("status", status(coupon));
        return item;
    }

    /** 券码的应答（CouponCodeInfo 的键）：带优惠券的名称、面值、使用条件、时间和领取人 */
    private static JsonObject couponCodeJson(Db.CouponCode code) {
        Db.Coupon coupon = Db.coupons.get(code.coupon_id);
        Db.Customer customer = Db.customers.get(code.customer_id);
        JsonObject item = new JsonObject();
        item.addProperty("coupon_code_id", code.coupon_code_id);
        item.addProperty("code", code.code);
        item.addProperty("name", coupon.name);
        item.addProperty("face_value", coupon.face_value);
        item.addProperty("limit_money", coupon.limit_money);
        item.addProperty("effect_time", coupon.effect_time1);
        item.addProperty("expire_time", coupon.expire_time1);
        item.addProperty("instructions", coupon.instructions);
        item.addProperty("nick_name", customer == null ? null : customer.customerName);
        item.addProperty("mobile", customer == null ? null : customer.mobile);
        item.addProperty("status", code.status);
        return item;
    }

    /** 中奖记录的应答（DrawOrderInfo 的键） */
    private static JsonObject drawOrderJson(Db.DrawOrder order) {
        Db.Draw draw = Db.draws.get(order.draw_id);
        Db.DrawPrize prize = prize(draw, order.draw_prize_id);
        Db.Customer customer = Db.customers.get(order.customer_id);
        JsonObject item = new JsonObject();
        item.addProperty("draw_order_id", order.draw_order_id);
        item.addProperty("order_no", order.order_no);
        item.addProperty("name", draw.name);
        item.addProperty("prize_name", prize == null ? null : prize.prize_name);
        item.addProperty("path", prize == null ? null : prize.path);
        item.addProperty("nick_name", customer == null ? null : customer.customerName);
        item.addProperty("mobile", customer == null ? null : customer.mobile);
        item.addProperty("create_time", order.create_time);
        item.addProperty("exchange_status", order.exchange_status);
        return item;
    }

    /** 兑换记录的应答（DJCXExpiryInfo 的键） */
    private static JsonObject exchangeOrderJson(Db.ExchangeOrder order) {
        Db.Goods goods = Db.goods.get(order.exchange_goods_id);
        Db.Customer customer = Db.customers.get(order.customer_id);
        JsonObject item = new JsonObject();
        item.addProperty("exchange_goods_order_id", order.exchange_goods_order_id);
        item.addProperty("order_no", order.order_no);
        item.addProperty("title", goods.title);
        item.addProperty("path", goods.path);
        item.addProperty("nick_name", customer == null ? null : customer.customerName);
        item.addProperty("mobile", customer == null ? null : customer.mobile);
        item.addProperty("create_time", order.create_time);
        item.addProperty("exchange_status", order.exchange_status);
        return item;
    }

    /** 优惠券的状态：使之失效或已过期的为 -1 */
    static int status(Db.Coupon coupon) {
        return coupon.status == ON && System.currentTimeMillis() < coupon.expire_time ? ON : OFF;
    }

    /** 前 pageNumber 条（app 用它要条数；没传时全部） */
    private static <T> List<T> limit(Request request, List<T> list) throws ApiException {
        if (request.param("pageNumber") == null) {
            return list;
        }
        int count = number(request, "pageNumber", "条数不正确");
        return list.subList(0, Math.min(count, list.size()));
    }

    /** 非负整数参数 */
    private static int number(Request request, String name, String message) throws ApiException {
        return number(request, name, message, 0);
    }

    /** 不小于 min 的整数参数 */
    private static int number(Request request, String name, String message, int min) throws ApiException {
        try {
            int value = Integer.parseInt(request.required(name, message));
            if (value >= min) {
                return value;
            }
        } catch (NumberFormatException e) {
            // 下面统一拒绝
        }
        throw new ApiException(message);
    }

    private static LocalDate date(String value) throws ApiException {
        try {
            return LocalDate.parse(value);
        } catch (DateTimeParseException e) {
            throw new ApiException("日期格式不正确");
        }
    }

    private static long millis(LocalDate date) {
        return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** 12 位数字券码，不与已有的重复 */
    private static String newCouponCode() {
        while (true) {
            String code = String.format("%012d", Math.abs(RANDOM.nextLong()) % 1_000_000_000_000L);
            boolean taken = false;
            for (Db.CouponCode existing : Db.couponCodes.values()) {
                taken |= existing.code.equals(code);
            }
            if (!taken) {
                return code;
            }
        }
    }

    /** 兑换号：时间加序号 */
    private static String orderNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq % 10000);
    }
}
