/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvario.wbj.app.ActionURL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 线路、网点接口：省市区、网点（联系人、辐射区域）、线路、线路上已受理的订单、今日发车
 */
class RouteApi {

    /** 地区列表没有下一级时的 ret：选地区的页面据此结束选择 */
    static final int NO_LOWER_LEVEL = 9999;
    private static final int ROUND_TRIP = 1;
    private static final int ONE_WAY = 2;
    private static final int ACCEPTED = 1;
    private static final int DEFAULT_PAGE = 10;

    /** 地区ID -> 地区、上级地区ID（省的上级为 null）、等级（1 省 2 市 3 区） */
    private static Map<String, Reference.Region> regions;
    private static Map<String, String> parents;
    private static Map<String, Integer> levels;

    static void addTo(Map<String, Handler> routes) {
        routes.put(Server.path(ActionURL.AREALIST), RouteApi::areaList);
        routes.put(Server.path(ActionURL.NETDOTLIST), RouteApi::institutionList);
        routes.put(Server.path(ActionURL.GETINSTITUTION), RouteApi::institutionChoices);
        routes.put(Server.path(ActionURL.ADDINSTITUTION), RouteApi::addInstitution);
        routes.put(Server.path(ActionURL.UPDATEINSTITUTION), RouteApi::updateInstitution);
        routes.put(Server.path(ActionURL.DELETE_NETDOTLIST), RouteApi::deleteInstitution);
        routes.put(Server.path(ActionURL.GETRACITY), RouteApi::radiation);
        routes.put(Server.path(ActionURL.ADDRADIATION), RouteApi::saveRadiation);
        routes.put(Server.path(ActionURL.LINELIST), RouteApi::lineList);
        routes.put(Server.path(ActionURL.SEARCHLINELIST), RouteApi::lineList);
        routes.put(Server.path(ActionURL.ADDLINE), RouteApi::addLine);
        routes.put(Server.path(ActionURL.UPDATELINE), RouteApi::updateLine);
        routes.put(Server.path(ActionURL.DELETE_LINELIST), RouteApi::deleteLine);
        routes.put(Server.path(ActionURL.GETLINE), RouteApi::companyLines);
        routes.put(Server.path(ActionURL.LINEORDER), RouteApi::lineOrders);
        routes.put(Server.path(ActionURL.GETTODAY), RouteApi::today);
        routes.put(Server.path(ActionURL.ADDORUPDATETODAY), RouteApi::saveToday);
    }

    // ---------------- 地区 ----------------

    /**
     * 地区列表：没传 regionId 时是全部省，否则是该地区的下一级，result 为 [{region_id, name}]；
     * 该地区没有下一级时 ret 9999
     */
    static JsonObject areaList(Request request) throws ApiException {
        request.user();
        String regionId = request.param("regionId");
        List<Reference.Region> children;
        if (regionId == null) {
            children = Reference.get().regions;
        } else {
            Reference.Region region = region(regionId);
            if (region == null) {
                throw new ApiException("地区不存在");
            }
            children = region.children;
        }
        if (children == null || children.isEmpty()) {
            throw new ApiException(NO_LOWER_LEVEL, "没有下一级地区");
        }
        JsonArray result = new JsonArray();
        for (Reference.Region child : children) {
            JsonObject item = new JsonObject();
            item.addProperty("region_id", child.region_id);
            item.addProperty("name", child.name);
            result.add(item);
        }
        return Server.ok("获取成功", result);
    }

    // ---------------- 网点 ----------------

    /**
     * 公司的网点，新加的在前；searchItem 按省市区、地址、联系人、电话筛选；
     * pageNumber 是要的条数（加载更多时一次要到第几条），默认 10
     */
    static JsonObject institutionList(Request request) throws ApiException {
        Db.Company company = request.company();
        String search = request.param("searchItem");
        int count = DEFAULT_PAGE;
        if (request.param("pageNumber") != null) {
            try {
                count = Integer.parseInt(request.param("pageNumber"));
            } catch (NumberFormatException e) {
                throw new ApiException("分页参数不正确");
            }
        }
        List<Db.Institution> result = new ArrayList<>();
        for (Db.Institution institution : companyInstitutions(company.company_id)) {
            if (search == null || matches(institution, search)) {
                result.add(institution);
            }
        }
        return Server.ok("获取成功", result.subList(0, Math.max(0, Math.min(count, result.size()))));
    }

    /** 添加线路时选择发站、到站的网点：result 为 {"institutionMsg": [{institution_id, region}]} */
    static JsonObject institutionChoices(Request request) throws ApiException {
        Db.User user = request.user();
        JsonArray list = new JsonArray();
        for (Db.Institution institution : companyInstitutions(user.company_id)) {
            JsonObject item = new JsonObject();
            item.addProperty("institution_id", institution.institution_id);
            item.addProperty("region", institution.region);
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("institutionMsg", list);
        return Server.ok("获取成功", result);
    }

    /**
     * 添加网点：provinceRegionId、cityRegionId（可带 areaRegionId）、address、contacts 和 contactPhone
     * （逗号分隔、个数相同），可带辐射区域 regionIds（逗号分隔）
     */
    static JsonObject addInstitution(Request request) throws ApiException {
        Db.Company company = request.company();
        Db.Institution institution = new Db.Institution();
        if (request.param("cityRegionId") == null) {
            throw new ApiException("请选择城市");
        }
        setRegion(institution, request);
        institution.address = request.required("address", "请填写详细地址");
        setContacts(institution, request);
        if (request.param("regionIds") != null) {
            institution.radiations = regionIds(request.param("regionIds"));
        }
        institution.institution_id = Db.newId();
        institution.company_id = company.company_id;
        institution.create_time = System.currentTimeMillis();
        Db.institutions.put(institution.institution_id, institution);
        return Server.ok("添加成功");
    }

    /** 修改网点：institutionId；地区、地址没传时不变，联系人和电话照添加的规则 */
    static JsonObject updateInstitution(Request request) throws ApiException {
        Db.Institution institution = ownInstitution(request, request.param("institutionId"));
        Db.Institution changed = new Db.Institution();
        if (request.param("cityRegionId") != null) {
            setRegion(changed, request);
        }
        setContacts(changed, request);
        if (changed.city_region_id != null) {
            institution.province_region_id = changed.province_region_id;
            institution.city_region_id = changed.city_region_id;
            institution.area_region_id = changed.area_region_id;
            institution.provinceName = changed.provinceName;
            institution.cityName = changed.cityName;
            institution.areaName = changed.areaName;
            institution.region = changed.region;
        }
        if (request.param("address") != null) {
            institution.address = request.param("address");
        }
        institution.contacts = changed.contacts;
        institution.contact_phone = changed.contact_phone;
        return Server.ok("修改成功");
    }

    /** 删除网点：还有线路用它作发站或到站时拒绝 */
    static JsonObject deleteInstitution(Request request) throws ApiException {
        Db.Institution institution = ownInstitution(request, request.param("institutionId"));
        for (Db.Line line : Db.lines.values()) {
            if (line.is_delete == 0 && (institution.institution_id.equals(line.start_institution_id)
                    || institution.institution_id.equals(line.stop_institution_id))) {
                throw new ApiException("该网点还有线路，请先删除线路");
            }
        }
        Db.institutions.remove(institution.institution_id);
        return Server.ok("删除成功");
    }

    /**
     * 网点的辐射区域：result 为省的数组，省带 "city" 数组，市带 "area" 数组（只有选了的地区；
     * 选了下级地区时其上级也列出；整个选了的省、市，即没选它的下级，列出它下面的全部市、区，
     * app 只读回 省-市-区 齐全的）
     */
    static JsonObject radiation(Request request) throws ApiException {
        Db.Institution institution = ownInstitution(request, request.param("institutionId"));
        Set<String> shown = new LinkedHashSet<>();
        // 选了下级地区的省、市
        Set<String> partly = new LinkedHashSet<>();
        for (String id : institution.radiations) {
            for (String up = id; up != null; up = parents().get(up)) {
                shown.add(up);
                partly.add(parents().get(up));
            }
        }
        JsonArray result = new JsonArray();
        for (Reference.Region province : Reference.get().regions) {
            if (!shown.contains(province.region_id)) {
                continue;
            }
            boolean wholeProvince = !partly.contains(province.region_id);
            JsonArray cities = new JsonArray();
            for (Reference.Region city : children(province)) {
                if (!wholeProvince && !shown.contains(city.region_id)) {
                    continue;
                }
                boolean wholeCity = !partly.contains(city.region_id);
                JsonArray areas = new JsonArray();
                for (Reference.Region area : children(city)) {
                    if (wholeCity || shown.contains(area.region_id)) {
                        areas.add(regionJson(area));
                    }
                }
                JsonObject cityJson = regionJson(city);
                cityJson.add("area", areas);
                cities.add(cityJson);
            }
            JsonObject provinceJson = regionJson(province);
            provinceJson.add("city", cities);
            result.add(provinceJson);
        }
        return Server.ok("获取成功", result);
    }

    /** 保存网点的辐射区域：regionId 为逗号分隔的地区ID，替换原来的 */
    static JsonObject saveRadiation(Request request) throws ApiException {
        Db.Institution institution = ownInstitution(request, request.param("institutionId"));
        institution.radiations = regionIds(request.required("regionId", "请选择辐射区域"));
        return Server.ok("保存成功");
    }

    // ---------------- 线路 ----------------

    /**
     * 公司的线路（不含已删除的），新加的在前；带 search 时（搜索线路）只列发站或到站名称含它的。
     * result 为 {"lineMsg": [...]}，每条带发站、到站网点（联系人、电话、地址）和已受理、评价的数目
     */
    static JsonObject lineList(Request request) throws ApiException {
        Db.User user = request.user();
        String search = request.param("search");
        JsonArray list = new JsonArray();
        for (Db.Line line : companyLines(user.company_id)) {
            if (search == null || line.start_name.contains(search) || line.stop_name.contains(search)) {
                list.add(lineJson(line));
            }
        }
        JsonObject result = new JsonObject();
        result.add("lineMsg", list);
        return Server.ok("获取成功", result);
    }

    /**
     * 添加线路：startInstitutionId、stopInstitutionId（本公司的两个不同网点），可带 startName、stopName
     * （默认网点的地区名称）；status 1 往返 2 单程；lightCargo、heavyCargo 为运价，不填即面议
     */
    static JsonObject addLine(Request request) throws ApiException {
        Db.User user = request.user();
        Db.Line line = new Db.Line();
        line.company_id = user.company_id;
        setCargo(line, request);
        Db.Institution start = ownInstitution(request, request.required("startInstitutionId", "请选择发站网点"));
        Db.Institution stop = ownInstitution(request, request.required("stopInstitutionId", "请选择到站网点"));
        setStart(line, start, request.param("startName"));
        setStop(line, stop, request.param("stopName"));
        checkStations(line);
        line.line_id = Db.newId();
        line.create_time = System.currentTimeMillis();
        line.modify_time = line.create_time;
        Db.lines.put(line.line_id, line);
        return Server.ok("添加成功");
    }

    /** 修改线路：lineId；运价、往返照添加的规则，发站、到站没传时不变 */
    static JsonObject updateLine(Request request) throws ApiException {
        Db.Line line = ownLine(request);
        Db.Line changed = new Db.Line();
        changed.line_id = line.line_id;
        changed.company_id = line.company_id;
        setCargo(changed, request);
        changed.start_institution_id = line.start_institution_id;
        changed.start_name = line.start_name;
        changed.stop_institution_id = line.stop_institution_id;
        changed.stop_name = line.stop_name;
        if (request.param("startInstitutionId") != null) {
            setStart(changed, ownInstitution(request, request.param("startInstitutionId")), request.param("startName"));
        }
        if (request.param("stopInstitutionId") != null) {
            setStop(changed, ownInstitution(request, request.param("stopInstitutionId")), request.param("stopName"));
        }
        checkStations(changed);
        line.status = changed.status;
        line.light_cargo = changed.light_cargo;
        line.heavy_cargo = changed.heavy_cargo;
        line.start_institution_id = changed.start_institution_id;
        line.start_name = changed.start_name;
        line.stop_institution_id = changed.stop_institution_id;
        line.stop_name = changed.stop_name;
        line.modify_time = System.currentTimeMillis();
        return Server.ok("修改成功");
    }

    /** 删除线路（lineId）：打删除标记，之后不再列出 */
    static JsonObject deleteLine(Request request) throws ApiException {
        Db.Line line = ownLine(request);
        line.is_delete = 1;
        line.modify_time = System.currentTimeMillis();
        return Server.ok("删除成功");
    }

    /**
     * 公司全部线路（companyId，选择内部用户的归属线路用）：result 为 [{webID: 线路ID, custName: "发站-到站"}]
     */
    static JsonObject companyLines(Request request) throws ApiException {
        String companyId = request.required("companyId", "公司不存在");
        if (!Db.companies.containsKey(companyId)) {
            throw new ApiException("公司不存在");
        }
        JsonArray result = new JsonArray();
        for (Db.Line line : companyLines(companyId)) {
            JsonObject item = new JsonObject();
            item.addProperty("webID", line.line_id);
            item.addProperty("custName", line.start_name + "-" + line.stop_name);
            result.add(item);
        }
        return Server.ok("获取成功", result);
    }

    /** 线路上某个状态（status，已受理为 1）的订单，新下的在前 */
    static JsonObject lineOrders(Request request) throws ApiException {
        Db.Line line = ownLine(request);
        int status;
        try {
            status = Integer.parseInt(request.required("status", "订单状态不正确"));
        } catch (NumberFormatException e) {
            throw new ApiException("订单状态不正确");
        }
        List<Db.Order> result = new ArrayList<>();
        for (Db.Order order : Db.orders.values()) {
            if (line.line_id.equals(order.line_id) && order.status == status) {
                result.add(0, order);
            }
        }
        return Server.ok("获取成功", result);
    }

    // ---------------- 今日发车 ----------------

    /**
     * 线路的今日发车（lineId）：还没有时 result 为 null。带线路的运价；province_code 是车型名称
     * （页面把它显示在车型一栏）
     */
    static JsonObject today(Request request) throws ApiException {
        Db.Line line = ownLine(request);
        Db.LineDepart depart = Db.lineDeparts.get(line.line_id);
        if (depart == null) {
            return Server.ok("获取成功", null);
        }
        JsonObject result = new Gson().toJsonTree(depart).getAsJsonObject();
        Reference.VehicleType type = Reference.get().vehicleType(depart.motorcycle_type_id);
        result.addProperty("province_code", type == null ? null : type.motorcycle_type_name);
        result.addProperty("light_cargo", line.light_cargo);
        result.addProperty("heavy_cargo", line.heavy_cargo);
        return Server.ok("获取成功", result);
    }

    /**
     * 保存今日发车（lineId；每条线路一条，已有时覆盖）：deparTime、lightCargo、heavyCargo（缺的轻货、
     * 重货重量）、provinceCode（车型ID，修改时可不传）、vehicleLength（整数米）、vehicleWeight、memo
     */
    static JsonObject saveToday(Request request) throws ApiException {
        Db.Line line = ownLine(request);
        Db.LineDepart old = Db.lineDeparts.get(line.line_id);
        Db.LineDepart depart = new Db.LineDepart();
        depart.departure_time = request.required("deparTime", "请选择日期");
        depart.d_light_cargo = request.required("lightCargo", "请输入轻货缺少的重量");
        depart.d_heavy_cargo = request.required("heavyCargo", "请输入重货缺少的重量");
        String typeId = request.param("provinceCode");
        if (typeId == null && old == null) {
            throw new ApiException("请选择车型");
        }
        if (typeId != null && Reference.get().vehicleType(typeId) == null) {
            throw new ApiException("车型不存在");
        }
        depart.motorcycle_type_id = typeId != null ? typeId : old.motorcycle_type_id;
        try {
            depart.vehicle_length = Integer.parseInt(request.required("vehicleLength", "请输入车长"));
        } catch (NumberFormatException e) {
            throw new ApiException("车长请填写整数（米）");
        }
        if (depart.vehicle_length <= 0) {
            throw new ApiException("车长请填写整数（米）");
        }
        depart.vehicle_weight = request.required("vehicleWeight", "请输入配载车重量");
        depart.memo = request.required("memo", "请输入备注");
        depart.line_id = line.line_id;
        depart.lineDepartId = old != null ? old.lineDepartId : Db.newId();
        Db.lineDeparts.put(line.line_id, depart);
        return Server.ok(old != null ? "修改成功" : "发布成功");
    }

    // ---------------- 帮助 ----------------

    private static synchronized void indexRegions() {
        if (regions != null) {
            return;
        }
        Map<String, Reference.Region> byId = new HashMap<>();
        Map<String, String> up = new HashMap<>();
        Map<String, Integer> depth = new HashMap<>();
        for (Reference.Region province : Reference.get().regions) {
            index(province, null, 1, byId, up, depth);
        }
        parents = up;
        levels = depth;
        regions = byId;
    }

    private static void index(Reference.Region region, String parentId, int level, Map<String, Reference.Region> byId,
                              Map<String, String> up, Map<String, Integer> depth) {
        byId.put(region.region_id, region);
        up.put(region.region_id, parentId);
        depth.put(region.region_id, level);
        for (Reference.Region child : children(region)) {
            index(child, region.region_id, level + 1, byId, up, depth);
        }
    }

    private static Reference.Region region(String id) {
        indexRegions();
        return regions.get(id);
    }

    private static Map<String, String> parents() {
        indexRegions();
        return parents;
    }

    private static List<Reference.Region> children(Reference.Region region) {
        return region.children == null ? Collections.<Reference.Region>emptyList() : region.children;
    }

    private static JsonObject regionJson(Reference.Region region) {
        JsonObject json = new JsonObject();
        json.addProperty("region_id", region.region_id);
        json.addProperty("name", region.name);
        return json;
    }

    /** 逗号分隔的地区ID（去重），每个都须存在 */
    private static Set<String> regionIds(String ids) throws ApiException {
        Set<String> result = new LinkedHashSet<>();
        for (String id : ids.split(",")) {
            id = id.trim();
            if (id.isEmpty()) {
                continue;
            }
            if (region(id) == null) {
                throw new ApiException("地区不存在");
            }
            result.add(id);
        }
        if (result.isEmpty()) {
            throw new ApiException("请选择辐射区域");
        }
        return result;
    }

    /** 网点所在省、市、区：市须在省下，区（可不传）须在市下；名称取自地区 */
    private static void setRegion(Db.Institution institution, Request request) throws ApiException {
        String provinceId = request.required("provinceRegionId", "请选择城市");
        String cityId = request.required("cityRegionId", "请选择城市");
        String areaId = request.param("areaRegionId");
        indexRegions();
        if (levels.get(provinceId) == null || levels.get(provinceId) != 1
                || !provinceId.equals(parents.get(cityId))
                || (areaId != null && !cityId.equals(parents.get(areaId)))) {
            throw new ApiException("所选城市不正确");
        }
        institution.province_region_id = provinceId;
        institution.city_region_id = cityId;
        institution.area_region_id = areaId;
        institution.provinceName = regions.get(provinceId).name;
        institution.cityName = regions.get(cityId).name;
        institution.areaName = areaId == null ? null : regions.get(areaId).name;
        institution.region = institution.cityName + (areaId == null ? "" : institution.areaName);
    }

    /** 联系人和电话：逗号分隔，个数相同，至少一个，都不能为空 */
    private static void setContacts(Db.Institution institution, Request request) throws ApiException {
        String contacts = request.required("contacts", "请填写联系人");
        String phones = request.required("contactPhone", "请填写联系电话");
        String[] names = contacts.split(",", -1);
        String[] numbers = phones.split(",", -1);
        if (names.length != numbers.length) {
            throw new ApiException("联系人和联系电话个数不一致");
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].trim().isEmpty()) {
                throw new ApiException("联系人未填写完整");
            }
            if (numbers[i].trim().isEmpty()) {
                throw new ApiException("联系电话未填写完整");
            }
        }
        institution.contacts = contacts;
        institution.contact_phone = phones;
    }

    private static boolean matches(Db.Institution institution, String search) {
        for (String field : new String[]{institution.provinceName, institution.cityName, institution.areaName,
                institution.address, institution.contacts, institution.contact_phone}) {
            if (field != null && field.contains(search)) {
                return true;
            }
        }
        return false;
    }

    /** 公司的网点，新加的在前 */
    private static List<Db.Institution> companyInstitutions(String companyId) {
        List<Db.Institution> list = new ArrayList<>();
        for (Db.Institution institution : Db.institutions.values()) {
            if (institution.company_id.equals(companyId)) {
                list.add(0, institution);
            }
        }
        return list;
    }

    /** 登录用户公司的网点（id）；不存在或不是本公司的拒绝 */
    private static Db.Institution ownInstitution(Request request, String id) throws ApiException {
        Db.User user = request.user();
        Db.Institution institution = id == null ? null : Db.institutions.get(id);
        if (institution == null || !institution.company_id.equals(user.company_id)) {
            throw new ApiException("网点不存在");
        }
        return institution;
    }

    /** 公司的线路（不含已删除的），新加的在前 */
    private static List<Db.Line> companyLines(String companyId) {
        List<Db.Line> list = new ArrayList<>();
        for (Db.Line line : Db.lines.values()) {
            if (line.company_id.equals(companyId) && line.is_delete == 0) {
                list.add(0, line);
            }
        }
        return list;
    }

    /** 登录用户公司的线路（lineId），已删除的算不存在 */
    private static Db.Line ownLine(Request request) throws ApiException {
        Db.User user = request.user();
        String lineId = request.required("lineId", "请选择线路");
        Db.Line line = Db.lines.get(lineId);
        if (line == null || line.is_delete != 0 || !line.company_id.equals(user.company_id)) {
            throw new ApiException("线路不存在");
        }
        return line;
    }

    /** 运价和往返：运价不填为 0（面议），不能为负；status 须是 1 往返或 2 单程 */
    private static void setCargo(Db.Line line, Request request) throws ApiException {
        line.light_cargo = price(request.param("lightCargo"));
        line.heavy_cargo = price(request.param("heavyCargo"));
        String status = request.param("status");
        if (!String.valueOf(ROUND_TRIP).equals(status) && !String.valueOf(ONE_WAY).equals(status)) {
            throw new ApiException("请选择往返或单程");
        }
        line.status = Integer.parseInt(status);
    }

    private static double price(String value) throws ApiException {
        if (value == null) {
            return 0;
        }
        try {
            double price = Double.parseDouble(value);
            if (price >= 0 && !Double.isInfinite(price)) {
                return price;
            }
        } catch (NumberFormatException e) {
            // 下面统一拒绝
        }
        throw new ApiException("运价格式不正确");
    }

    private static void setStart(Db.Line line, Db.Institution start, String name) {
        line.start_institution_id = start.institution_id;
        line.start_name = name != null ? name : start.region;
    }

    private static void setStop(Db.Line line, Db.Institution stop, String name) {
        line.stop_institution_id = stop.institution_id;
        line.stop_name = name != null ? name : stop.region;
    }

    /** 发站、到站不能是同一个网点；同一公司不能有两条发站、到站都相同的线路 */
    private static void checkStations(Db.Line line) throws ApiException {
        if (line.start_institution_id.equals(line.stop_institution_id)) {
            throw new ApiException("发站和到站不能是同一个网点");
        }
        for (Db.Line other : companyLines(line.company_id)) {
            if (!other.line_id.equals(line.line_id)
                    && other.start_institution_id.equals(line.start_institution_id)
                    && other.stop_institution_id.equals(line.stop_institution_id)) {
                throw new ApiException("该线路已存在");
            }
        }
    }

    /** 线路的应答：带发站、到站网点和已受理订单、评价的数目 */
    private static JsonObject lineJson(Db.Line line) {
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(line).getAsJsonObject();
        json.add("start_institution", gson.toJsonTree(Db.institutions.get(line.start_institution_id)));
        json.add("stop_institution", gson.toJsonTree(Db.institutions.get(line.stop_institution_id)));
        int accepted = 0;
        for (Db.Order order : Db.orders.values()) {
            if (line.line_id.equals(order.line_id) && order.status == ACCEPTED) {
                accepted++;
            }
        }
        int evaluations = 0;
        for (Db.Evaluation evaluation : Db.evaluations) {
            if (line.line_id.equals(evaluation.line_id)) {
                evaluations++;
            }
        }
        json.addProperty("acceptedCount", accepted);
        json.addProperty("evaluateCount", String.valueOf(evaluations));
        return json;
    }
}
