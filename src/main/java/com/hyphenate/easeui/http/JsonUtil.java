/*
 * Converts objects to and from JSON with Gson, reading and writing dates as "yyyy-MM-dd HH:mm:ss".
 */
package com.hyphenate.easeui.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

	
	public static <T> T fromJson(String json,Class<T> clazz){
		Gson gson = getGson();
		T t = gson.fromJson(json, clazz);
		return t;
	}
	public static <T> String  toJson(T t){
		Gson gson = getGson();
		String json = gson.toJson(t);
		return json;
	}
	/**
	 * Serialises the given list into a JSON array string.
	 */
	public static <T> String  fromJsonArray(List<T> datas){
		Gson gson = getGson();
		Type type = new TypeToken<ArrayList<T>>(){}.getType();  
		String json = gson.toJson(datas, type);
		return json;
	}
	/**
	 * A new Gson is built on every call, so all three methods share the same date format.
	 */
	private static Gson getGson(){
		GsonBuilder builder = new GsonBuilder();
		// "HH" is the 24-hour clock, so 13:05 and 01:05 format as "13:05" and "01:05".
		builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		Gson gson = builder.create();
		return gson;
	}
	
}
