/*
 * Wraps a parsed JSON response object. The constructor reads ret and message with fallbacks.
 * parseData converts any other key on demand with a Gson that reads dates as "yyyy-MM-dd
 * HH:mm:ss". Instances are created only through parseJsonString.
 */
package com.norvario.wbj.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

/**
 * 服务器应答：{"ret":0,"message":"...","result":...}。
 * ret 为 0 表示成功，message 是给用户看的提示，其余数据按键名用 parseData 取出。
 */
public class YYResponseData {

    private int ret;
    private String message;
    private JsonObject json;

    private YYResponseData(JsonObject json) {
        this.json = json;
        JsonElement retElement = json.get("ret");
        // 没有 ret 时当作失败
        this.ret = isNull(retElement) ? -1 : retElement.getAsInt();
        JsonElement messageElement = json.get("message");
        // An absent or JSON-null message becomes "", so getMessage never returns null.
        this.message = isNull(messageElement) ? "" : messageElement.getAsString();
    }

    /**
     * 解析应答文本；不是 JSON 对象时抛出异常（由 HttpUtil 转到 onFailure）
     */
    public static YYResponseData parseJsonString(String content) {
        // Malformed text makes JsonParser throw; valid JSON that is an array or a primitive is
        // rejected just below.
        JsonElement element = JsonParser.parseString(content);
        if (!element.isJsonObject()) {
            throw new IllegalArgumentException("response is not a json object: " + content);
        }
        return new YYResponseData(element.getAsJsonObject());
    }

    public int getRet() {
        return ret;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 把应答里 key 对应的数据转为 typeToken 指定的类型；没有这个键或值为 null 时返回 null
     */
    public <T> T parseData(String key, TypeToken<T> typeToken) {
        JsonElement element = json.get(key);
        if (isNull(element)) {
            return null;
        }
        // The element is converted to the full generic type of the TypeToken; for example,
        // TypeToken<List<Item>> yields Item objects rather than raw maps.
        return getGson().fromJson(element, typeToken.getType());
    }

    /**
     * Both an absent key and an explicit JSON null count as no value.
     */
    private static boolean isNull(JsonElement element) {
        return element == null || element.isJsonNull();
    }

    private static Gson getGson() {
        // A new Gson is built on each call, so every parseData call configures its own instance.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }
}
