package com.norvario.wbj.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonUtil {
    /**
     * 把JSON文本parse为JavaBean
     * @param json
     * @param clazz
     * @return
     */
    public static <T> T fromJson(String json,Class<T> clazz) {
        Gson gson=getGson();
        T ob=gson.fromJson(json,clazz);
        return ob;
    }

    /**
     * 把JavaBean转换为JSON文本
     * @param clazz
     * @return
     */
    public static <T> String toJson(T clazz) {
        Gson gson=getGson();
        String json=gson.toJson(clazz);
        return json;
    }

    /**
     * 把列表转换为JSON文本
     * @param list
     * @return
     */
    public static <T> String fromJsonArray(List<T> list) {
        Gson gson=getGson();
        // T is erased at runtime, so the list is serialised using the runtime type of each
        // element.
        Type listType = new TypeToken<ArrayList<T>>(){}.getType();
        String json=gson.toJson(list,listType);
        return json;
    }

    /**
     * 获取Gson对象
     * @return
     */
    private static Gson getGson(){
        GsonBuilder gsonBuilder=new GsonBuilder();
        // HH is a 24-hour field, so dates are written and parsed without AM/PM. A new Gson is
        // built on every call.
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        Gson gson=gsonBuilder.create();
        return gson;
    }
}
