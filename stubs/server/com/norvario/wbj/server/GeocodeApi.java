/*
 * Plain stand-in for the map service's geocoding web API (v3/geocode/geo), for running under
 * Robolectric: served by the backend replacement's server at v3/geocode/geo, where the system
 * property wbj.geocode (pom.xml) points the app; it answers from the regions in reference.json.
 */
package com.norvario.wbj.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * 地理编码替身：address 点到的最细的地区（区（连同它的市），其次市，再次省）的中心点，按地图服务的格式应答
 * {"status":"1","geocodes":[{"location":"经度,纬度"}]}；没点到任何地区时 geocodes 为空。
 */
class GeocodeApi {

    static void addTo(Map<String, Handler> routes) {
        routes.put("v3/geocode/geo", GeocodeApi::geo);
    }

    static JsonObject geo(Request request) {
        String address = request.param("address");
        Reference.Region region = address == null ? null : find(Reference.get().regions, address, true);
        JsonArray geocodes = new JsonArray();
        if (region != null) {
            JsonObject geocode = new JsonObject();
            geocode.addProperty("location", region.location);
            geocodes.add(geocode);
        }
        JsonObject answer = new JsonObject();
        // Always "1" here, even with no address, where the map service answers "0"; its count,
        // info and address fields are omitted.
        answer.addProperty("status", "1");
        answer.add("geocodes", geocodes);
        return answer;
    }

    /**
     * regions 及其下级里地址点到的最细的一个；下级点到了就不用上级；区只在地址里它前面点到它的市
     * （带不带“市”都行）或没点到任何市时才算（省下的市总要看，provinces 为 true）；都没点到时为 null
     */
    private static Reference.Region find(List<Reference.Region> regions, String address, boolean provinces) {
        Reference.Region found = null;
        for (Reference.Region region : regions) {
            boolean named = address.contains(region.name);
            Reference.Region child = region.children == null ? null : find(region.children, address, false);
            String before = child == null ? "" : address.substring(0, address.indexOf(child.name));
            if (child != null && (provinces || before.contains(region.name.replaceAll("市$", "")) || !before.contains("市"))) {
                return child;
            }
            if (found == null && named) {
                found = region;
            }
        }
        return found;
    }
}
