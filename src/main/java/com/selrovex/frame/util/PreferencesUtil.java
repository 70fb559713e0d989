/*
 * Persists an object's public instance fields of type String, boolean, int and long into a private
 * SharedPreferences file named after the object's runtime class, so all instances of one class
 * share one store. save writes those fields, loadData copies stored values back into fields that
 * have a key, and clear removes the key of each public instance field. The put/get helpers read
 * and write single named keys in that same file. Field names are the keys, so a helper key equal
 * to a field name is overwritten by save and removed by clear.
 */
package com.selrovex.frame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 把对象的公有字段(String、boolean、int、long)保存到SharedPreferences，文件名为对象的类名。
 * putLong/putBoolean等单独的键存在同一文件中，clear只删除字段对应的键，不影响它们。
 */
public class PreferencesUtil {

    private static final String TAG = "PreferencesUtil";

    /**
     * getName gives the fully qualified class name, so a subclass gets a separate file from its
     * parent.
     */
    private static SharedPreferences getPreferences(Object obj, Context ctx) {
        return ctx.getSharedPreferences(obj.getClass().getName(), Context.MODE_PRIVATE);
    }

    /**
     * 保存对象的公有字段，值为null的String字段删除其键
     */
    public static void save(Object obj, Context ctx) {
        SharedPreferences.Editor editor = getPreferences(obj, ctx).edit();
        try {
            // getFields returns public fields, inherited ones included; fields of other types are
            // skipped.
            for (Field field : obj.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                Class<?> type = field.getType();
                String key = field.getName();
                if (type == String.class) {
                    String value = (String) field.get(obj);
                    // Removing instead of storing null lets loadData's contains check skip the
                    // field later, so the field keeps its current value.
                    if (value == null) editor.remove(key);
                    else editor.putString(key, value);
                } else if (type == boolean.class) {
                    editor.putBoolean(key, field.getBoolean(obj));
                } else if (type == int.class) {
                    editor.putInt(key, field.getInt(obj));
                } else if (type == long.class) {
                    editor.putLong(key, field.getLong(obj));
                }
            }
        } catch (IllegalAccessException e) {
            // A failing field ends the loop, but commit still runs, so fields handled before it
            // are saved.
            Log.e(TAG, "save: " + e.toString());
        }
        editor.commit();
    }

    /**
     * 读取保存的字段值，没有保存过的字段保持原值
     */
    public static void loadData(Object obj, Context ctx) {
        SharedPreferences sp = getPreferences(obj, ctx);
        try {
            for (Field field : obj.getClass().getFields()) {
                // Final fields are written by save but never loaded back here.
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                Class<?> type = field.getType();
                String key = field.getName();
                // A key that was never saved leaves the field's current value, which acts as its
                // default.
                if (!sp.contains(key)) continue;
                if (type == String.class) {
                    field.set(obj, sp.getString(key, null));
                } else if (type == boolean.class) {
                    field.setBoolean(obj, sp.getBoolean(key, false));
                } else if (type == int.class) {
                    field.setInt(obj, sp.getInt(key, 0));
                } else if (type == long.class) {
                    field.setLong(obj, sp.getLong(key, 0L));
                }
            }
        } catch (Exception e) {
            // Catching Exception also covers e.g. a ClassCastException when a key holds a
            // different type, which stops loading the remaining fields.
            Log.e(TAG, "loadData: " + e.toString());
        }
    }

    /**
     * 删除save写入的键
     */
    public static void clear(Object obj, Context ctx) {
        SharedPreferences.Editor editor = getPreferences(obj, ctx).edit();
        for (Field field : obj.getClass().getFields()) {
            // Uses the same field set as save, final fields included, so every key save could
            // write is removed.
            if (Modifier.isStatic(field.getModifiers())) continue;
            editor.remove(field.getName());
        }
        editor.commit();
    }

    /**
     * Each put commits on its own, so writing several keys costs one synchronous write each.
     */
    public static void putLong(Object obj, Context ctx, String key, long value) {
        getPreferences(obj, ctx).edit().putLong(key, value).commit();
    }

    public static long getLong(Object obj, Context ctx, String key, long def) {
        return getPreferences(obj, ctx).getLong(key, def);
    }

    public static void putBoolean(Object obj, Context ctx, String key, boolean value) {
        getPreferences(obj, ctx).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Object obj, Context ctx, String key, boolean def) {
        return getPreferences(obj, ctx).getBoolean(key, def);
    }
}
