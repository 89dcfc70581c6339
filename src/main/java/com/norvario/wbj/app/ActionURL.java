/*
 * Holds the server endpoint addresses as public static strings. The base address is resolved once
 * when the class is initialised: it comes from the wbj.server system property if that is set and
 * non-blank, and from ActionUrl.BASE_URL otherwise. Every other field is that base followed by a
 * relative path. Most paths end in .action, those under h5/ name .html pages, and APP_ICON names
 * an image file.
 */
package com.norvario.wbj.app;

import com.hyphenate.easeui.http.ActionUrl;

/**
 * 服务器接口地址
 */
public class ActionURL {

    /**
     * 服务器根地址：设置了系统属性 wbj.server 时用它，否则用 ActionUrl.BASE_URL；
     * 图片等相对路径也拼在它后面
     */
    public static String URL = baseUrl();

    /**
     * Trims the wbj.server property and appends a slash when it has none, so the relative paths
     * below join directly; for example, " abc " becomes "abc/" and "abc/" is kept. A missing or
     * blank value, such as "   ", falls back to ActionUrl.BASE_URL, which is returned unchanged.
     */
    private static String baseUrl() {
        // Read once, during class initialisation; setting the property after this class has loaded
        // changes none of the fields.
        String server = System.getProperty("wbj.server");
        if (server == null || server.trim().length() == 0) {
            return ActionUrl.BASE_URL;
        }
        server = server.trim();
        return server.endsWith("/") ? server : server + "/";
    }

    // ---------------- 用户 ----------------
    public static String LOGIN = URL + "user/login.action";//登录
    /**
     * Each endpoint is concatenated during static initialisation in textual order, so URL must
     * stay declared above them. The strings are fixed at that point, and assigning a new value to
     * URL later leaves LOGOUT and every other field unchanged.
     */
    public static String LOGOUT = URL + "user/logout.action";//退出登录
    public static String REISTER = URL + "user/register.action";//注册
    public static String SENGCODE = URL + "user/sendRegisterCode.action";//发送注册验证码
    public static String SENGCODE1 = URL + "user/sendForgetCode.action";//发送找回密码验证码
    public static String SENGCODE2 = URL + "user/sendMobileCode.action";//发送修改手机号验证码
    public static String UPDATEPASS = URL + "user/forgetPassword.action";//找回密码
    public static String UPDATEPWD = URL + "user/updatePassword.action";//修改密码
    public static String UPDATEMOBILE = URL + "user/updateMobile.action";//修改手机号
    public static String USERINFO = URL + "user/getUserMessage.action";//个人信息
    public static String SETREMARK = URL + "user/setRemark.action";//设置备注
    public static String FEEDBACK = URL + "user/feedback.action";//意见反馈
    /**
     * ABOUTUS, CHECKVERSION and INDEXMODULE sit under the system/ segment, although they are
     * listed among the user endpoints.
     */
    public static String ABOUTUS = URL + "system/aboutUs.action";//关于我们
    public static String CHECKVERSION = URL + "system/checkVersion.action";//检查版本更新
    public static String INDEXMODULE = URL + "system/indexModule.action";//首页模块

    // ---------------- 公司（我的镖局） ----------------
    public static String COMPANYDETAIL = URL + "company/detail.action";//公司详情
    /**
     * The fields are public and not final, so any class may reassign one, and that change affects
     * only that field.
     */
    public static String ADDCOMPANY = URL + "company/add.action";//完善公司资料
    public static String MODIFYCOMPANY = URL + "company/modify.action";//上传公司图片（资质、轮播等）
    public static String DETAILIMG = URL + "company/detailImg.action";//公司图片列表
    public static String DELIMG = URL + "company/delImg.action";//删除公司图片
    public static String GET_COMPANY_QR_CODE_URL = URL + "company/getQrCodeUrl.action";//小程序二维码
    public static String COOPERATE_COMPANY = URL + "company/cooperateList.action";//合作公司
    /**
     * TOGGLE_MONITOR sits under company/, whereas ORDER_MONITOR and FINISH_ORDER_MONITOR further
     * down sit under vehicle/.
     */
    public static String TOGGLE_MONITOR = URL + "company/toggleMonitor.action";//开关合作公司的监控

    // ---------------- 线路、网点、辐射区域 ----------------
    public static String LINELIST = URL + "line/list.action";//线路列表
    /**
     * Line, outlet and area endpoints are split across three path segments: line/, institution/
     * and area/.
     */
    public static String SEARCHLINELIST = URL + "line/search.action";//搜索线路
    public static String ADDLINE = URL + "line/add.action";//添加线路
    public static String UPDATELINE = URL + "line/update.action";//修改线路
    public static String DELETE_LINELIST = URL + "line/delete.action";//删除线路
    /**
     * GETLINE and LINELIST are separate actions, getLine and list, under the same line/ segment.
     */
    public static String GETLINE = URL + "line/getLine.action";//公司全部线路
    public static String LINEORDER = URL + "line/acceptedLine.action";//已受理线路
    /**
     * LINESHARE names an .html page under h5/ rather than an .action endpoint, as do the other h5/
     * fields below.
     */
    public static String LINESHARE = URL + "h5/lineShare.html";//线路分享页面（H5）
    public static String NETDOTLIST = URL + "institution/list.action";//网点列表
    /**
     * GETINSTITUTION differs from NETDOTLIST only by its action name, get instead of list.
     */
    public static String GETINSTITUTION = URL + "institution/get.action";//网点选择
    public static String ADDINSTITUTION = URL + "institution/add.action";//添加网点
    public static String UPDATEINSTITUTION = URL + "institution/update.action";//修改网点
    public static String DELETE_NETDOTLIST = URL + "institution/delete.action";//删除网点
    public static String GET_INSTITUTION_CITY = URL + "institution/getCity.action";//网点所在城市（到达站）
    public static String AREALIST = URL + "area/list.action";//省市区列表
    /**
     * GETRACITY and ADDRADIATION sit under area/ beside AREALIST, not under institution/.
     */
    public static String GETRACITY = URL + "area/getRadiation.action";//辐射区域
    public static String ADDRADIATION = URL + "area/addRadiation.action";//保存辐射区域

    // ---------------- 今日发车 ----------------
    public static String TODAYTYPE = URL + "today/carType.action";//车型
    public static String GETTODAY = URL + "today/get.action";//今日发车
    public static String ADDORUPDATETODAY = URL + "today/addOrUpdate.action";//保存今日发车

    // ---------------- 订单 ----------------
    public static String ORDERLIST = URL + "order/list.action";//订单列表
    public static String ACCEPT = URL + "order/accept.action";//受理订单
    public static String EVALUATELIST = URL + "order/evaluateList.action";//评价列表

    // ---------------- 统计 ----------------
    public static String JIBENTONGJI = URL + "statistics/basic.action";//基本统计
    /**
     * JIBENTONGJI, Dingdan and FANGKE all use the statistics/ segment, with the basic, order and
     * visitor actions.
     */
    public static String Dingdan = URL + "statistics/order.action";//订单统计
    public static String FANGKE = URL + "statistics/visitor.action";//访客统计

    // ---------------- 车辆、司机 ----------------
    public static String MYVEHICLE_LIST = URL + "vehicle/list.action";//我的车辆
    /**
     * Vehicle endpoints use vehicle/, while MYVEHICLEINFO and the fields after it use driver/.
     */
    public static String ADD_VEHICLE = URL + "vehicle/add.action";//添加车辆
    /**
     * REGISTER_VEHICLE and ADD_VEHICLE are separate actions, register and add, under vehicle/.
     */
    public static String REGISTER_VEHICLE = URL + "vehicle/register.action";//注册车辆（司机账号）
    public static String CHECK_VEHICLE = URL + "vehicle/check.action";//审核车辆
    public static String REQUEST_POSITION = URL + "vehicle/requestPosition.action";//请求车辆位置
    public static String ORDER_MONITOR = URL + "vehicle/orderMonitor.action";//订单监控
    public static String FINISH_ORDER_MONITOR = URL + "vehicle/finishOrderMonitor.action";//结束订单监控
    /**
     * VEHICLE_HISTORY_ORDER and DRIVER_HISTORY_ORDER both end in historyOrder.action but sit under
     * vehicle/ and driver/ respectively, so they are separate endpoints.
     */
    public static String VEHICLE_HISTORY_ORDER = URL + "vehicle/historyOrder.action";//车辆历史订单
    public static String MYVEHICLEINFO = URL + "driver/vehicleInfo.action";//司机车辆信息
    public static String MODMYCAR = URL + "driver/modifyVehicle.action";//修改司机车辆
    public static String ORDERVEHICLE = URL + "driver/orderVehicle.action";//司机当前派车单
    public static String DRIVER_HISTORY_ORDER = URL + "driver/historyOrder.action";//司机历史订单
    public static String HEART_BEAT = URL + "driver/heartBeat.action";//司机位置上报
    public static String POSITIONHISTORY = URL + "driver/positionHistory.action";//位置记录
    public static String POSITION_MESSAGE = URL + "driver/positionMessage.action";//位置消息
    public static String DELETE_MESSAGE = URL + "driver/deleteMessage.action";//删除位置消息

    // ---------------- 会员 ----------------
    public static String MEMBER_LIST = URL + "member/list.action";//会员列表
    /**
     * All member endpoints, MINIPROGRAM_ADD included, use the member/ segment.
     */
    public static String MEMBER_LEVEL = URL + "member/level.action";//会员等级
    public static String MEMBER_UPDATA = URL + "member/update.action";//修改会员等级
    public static String MEMBER_DELETE = URL + "member/delete.action";//删除会员
    public static String MINIPROGRAM_ADD = URL + "member/addMiniProgramUser.action";//添加小程序用户

    // ---------------- 营销：优惠券 ----------------
    public static String GET_COUPON_LIST = URL + "coupon/list.action";//优惠券列表
    public static String GET_COUPON_INFO = URL + "coupon/info.action";//优惠券详情
    public static String ADD_COUPON_INFO = URL + "coupon/add.action";//添加优惠券
    public static String UPDATA_COUPON_INFO = URL + "coupon/update.action";//修改优惠券
    public static String GET_COUPON_CODE_LIST = URL + "coupon/codeList.action";//优惠券使用记录
    public static String UPDATA_COUPON_CODE_INFO = URL + "coupon/updateCode.action";//核销优惠码
    /**
     * YHQ_SHARE already ends in "?", so a caller appends a query string directly; for example,
     * YHQ_SHARE + "a=1" gives the page path followed by "?a=1".
     */
    public static String YHQ_SHARE = URL + "h5/couponShare.html?";//优惠券分享页面（H5），后接参数
    /**
     * APP_ICON is an image file under images/ on the same base, not an action.
     */
    public static String APP_ICON = URL + "images/app_icon.png";//分享用的应用图标

    // ---------------- 营销：抽奖、积分、兑换 ----------------
    public static String GET_DRAW_LIST = URL + "draw/list.action";//抽奖活动列表
    /**
     * Draw, points and goods endpoints each use their own segment: draw/, points/ and goods/.
     */
    public static String GET_DRAW_DETAILS = URL + "draw/details.action";//抽奖活动详情
    public static String ADD_DRAW_INFO = URL + "draw/add.action";//添加抽奖活动
    public static String UPDATA_DRAW_INFO = URL + "draw/update.action";//修改抽奖活动
    public static String UPDATA_DRAW_STATUS = URL + "draw/updateStatus.action";//开启/关闭抽奖活动
    public static String GET_DRAWORDER_LIST = URL + "draw/orderList.action";//中奖记录
    public static String GET_DRAWORDER_INFO = URL + "draw/orderInfo.action";//中奖记录详情
    public static String UPDATA_DRAWORDER = URL + "draw/updateOrder.action";//兑奖
    public static String GET_POINTS_RULE = URL + "points/getRule.action";//积分规则
    public static String UPDATA_POINTS_RULE = URL + "points/updateRule.action";//修改积分规则
    public static String GET_EXCHANGE_GOODS_LIST = URL + "goods/list.action";//兑换商品列表
    public static String GET_GOODS_DETAILS = URL + "goods/details.action";//兑换商品详情
    public static String ADD_GOODS = URL + "goods/add.action";//添加兑换商品
    public static String GOODS_FAILURE = URL + "goods/failure.action";//下架兑换商品
    public static String GOODS_EXCHANGE = URL + "goods/exchange.action";//兑换商品
    /**
     * POST_GOODS_IMAGEVIEW is the only upload action among the draw, points and goods endpoints.
     */
    public static String POST_GOODS_IMAGEVIEW = URL + "goods/uploadImage.action";//上传商品、奖品图片
    public static String GET_EXCHANGEGOODSORDER_LIST = URL + "goods/orderList.action";//兑换记录
    public static String GET_EXCHANGEGOODSORDER_INFO = URL + "goods/orderInfo.action";//兑换记录详情
    public static String UPDATA_EXCHANGEGOODSORDER = URL + "goods/updateOrder.action";//核销兑换

    // ---------------- 内部用户、权限 ----------------
    public static String INTERNAL_USER = URL + "internal/list.action";//内部用户列表
    /**
     * Internal user endpoints use internal/, and role endpoints use permission/.
     */
    public static String GET_INTERNAL_USER_INFO = URL + "internal/info.action";//内部用户详情
    public static String INTERNAL_USER_LOGON = URL + "internal/add.action";//添加内部用户
    public static String INTERNAL_USER_UPDATA = URL + "internal/update.action";//修改内部用户
    public static String DELETE_USER = URL + "internal/delete.action";//删除内部用户
    public static String GET_ROLE_LIST = URL + "permission/roleList.action";//角色列表
    public static String GET_PERMISSION_ROLE_LIST = URL + "permission/permissionRoleList.action";//权限角色列表
    public static String GET_PERMISSION_SINGLETON_ROLE_INFO = URL + "permission/roleInfo.action";//角色权限
    /**
     * Differs from GET_PERMISSION_SINGLETON_ROLE_INFO only by the subRoleInfo action.
     */
    public static String GET_SUBPERMISSION_SINGLETON_ROLE_INFO = URL + "permission/subRoleInfo.action";//角色的子权限
    public static String UPDATA_PERMISSION_ROLE_INFO = URL + "permission/updateRoleInfo.action";//修改角色权限

    // ---------------- 物流软件 ----------------
    public static String GETSYSCOMPANY = URL + "logistics/getSysCompany.action";//公司绑定的物流系统
    /**
     * Logistics-system endpoints all use logistics/, while their pages below use h5/.
     */
    public static String ADDSYSCOMPANY = URL + "logistics/addSysCompany.action";//绑定物流系统
    public static String GETLOGISTICSSYSTEM = URL + "logistics/getSystem.action";//物流系统列表
    public static String CHECK_H5_PERMISSION = URL + "logistics/checkH5Permission.action";//物流系统登录（H5权限）
    public static String SELECT_BILL_PRINT = URL + "logistics/selectBillPrint.action";//运单打印设置
    public static String MODIFY_BILL_PRINT = URL + "logistics/modifyBillPrint.action";//修改运单打印设置
    public static String GET_START_CITY = URL + "logistics/getStartCity.action";//始发站
    public static String PAY_MODEL_LIST = URL + "logistics/payModelList.action";//付款方式
    public static String RECEIVE_TYPE_LIST = URL + "logistics/receiveTypeList.action";//收货方式
    public static String INSERT_BILL = URL + "logistics/insertBill.action";//开单
    public static String SEND_HISTORY = URL + "logistics/sendHistory.action";//发货、收货记录
    public static String WAYBILL_SIGN_UPLOAD = URL + "logistics/waybillSignUpload.action";//运单签收上传图片
    /**
     * The H5_ pages share the h5/ segment with LINESHARE and YHQ_SHARE.
     */
    public static String H5_ORDER_SEARCH = URL + "h5/orderSearch.html";//运单查询页面（H5）
    public static String H5_ORDER_RECEIVE = URL + "h5/orderReceive.html";//运单签收页面（H5）
    public static String H5_ORDER_MANAGE = URL + "h5/orderManage.html";//运单管理检索页面（H5）
    public static String H5_SINGLE_CAR_PROFIT = URL + "h5/singleCarProfit.html";//单车利润页面（H5）
    public static String H5_WDCZ = URL + "h5/outletOutput.html";//网点产值页面（H5）

    // ---------------- 镖车 ----------------
    public static String H5_DART_CAR_LIST = URL + "h5/dartCarList.html";//镖车列表页面（H5）

}
