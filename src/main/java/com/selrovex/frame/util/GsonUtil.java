/*
 * Converts between JSON text and objects with one shared Gson instance, and rebuilds org.json
 * objects with upper-cased keys. Both parse methods return null for null, empty or literal "null"
 * input and, in most cases, on a parse failure, logging the error. The Class overload also turns a
 * top-level JSON array into a List of that class.
 */
package com.selrovex.frame.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * Gson相关的工具方法
 */
public class GsonUtil {

    private static final String TAG = "GsonUtil";

    /**
     * Gson can be used from several threads at once, so all calls share one instance.
     */
    private static final Gson gson = new Gson();

    /**
     * json转为对象；null、""、"null"或无法解析时返回null。
     * String类型时，不是json字符串的文本原样返回。
     */
    @SuppressWarnings("unchecked")
    public static <T> T jsonToObject(String json, TypeToken<T> type) {
        if (StringUtil.isEmpty(json) || "null".equals(json)) return null;
        try {
            return gson.fromJson(json, type.getType());
        } catch (Exception e) {
            // An identity check against String.class; text that is not valid JSON, with a String
            // target, comes back unchanged instead of null.
            if (type.getType() == String.class) {
                return (T) json;
            }
            Log.e(TAG, "jsonToObject: " + e.toString());
            return null;
        }
    }

    /**
     * json转为对象；json为数组时转为该类型的List
     */
    @SuppressWarnings("unchecked")
    public static <T> T jsonToObject(String json, Class<T> cls) {
        if (StringUtil.isEmpty(json) || "null".equals(json)) return null;
        try {
            if (json.trim().startsWith("[")) {
                // For "[...]" input the result is a List of cls even though the declared type is
                // T, so callers must treat it as a List; the trim allows leading whitespace.
                List<T> list = gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
                return (T) list;
            }
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            Log.e(TAG, "jsonToObject: " + e.toString());
            return null;
        }
    }

    /**
     * 对象转为json
     */
    public static String objectToJson(Object o) {
        return gson.toJson(o);
    }

    /**
     * 把json对象的键(含嵌套的对象和数组中的对象)转为大写
     */
    public static JSONObject transToUpperObject(JSONObject o) {
        JSONObject result = new JSONObject();
        try {
            // Keys are upper-cased with the default locale; keys that differ only in case collapse
            // into one, and the last one iterated wins.
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key.toUpperCase(), transToUpper(o.get(key)));
            }
        } catch (JSONException e) {
            // On error the partly filled result is still returned.
            Log.e(TAG, "transToUpperObject: " + e.toString());
        }
        return result;
    }

    /**
     * Recurses into objects and rebuilds arrays element by element, so objects nested at any depth
     * inside arrays are converted too; all other values, including JSONObject.NULL, pass through
     * unchanged.
     */
    private static Object transToUpper(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return transToUpperObject((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JSONArray result = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                result.put(transToUpper(array.get(i)));
            }
            return result;
        }
        return value;
    }
}
