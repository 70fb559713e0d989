/*
 * Stores values under string keys in a private SharedPreferences file: put Java-serializes the
 * value, Base64-encodes the bytes and saves the text, and get reverses those steps. Because of
 * this, a value comes back as the same runtime type it was saved as. Every public method goes
 * through getPreferences, which opens the file on first use if init was never called. Writes use
 * commit, so they finish before returning and report whether the write succeeded.
 */
package com.selrovex.frame.util.savadata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.selrovex.frame.application.WhawkApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 简单的键值存储。值用Java序列化后存入SharedPreferences，取出时保持原来的类型
 * (List&lt;UserInfo&gt;、Map中的Integer等)。
 */
public class Hawk {

    private static final String TAG = "Hawk";

    private static final String NAME = "Hawk";

    private static SharedPreferences preferences;

    /**
     * 初始化，可重复调用
     */
    public static void init(Context ctx) {
        preferences = ctx.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPreferences() {
        // Lazy setup from the global application object lets callers skip init.
        if (preferences == null) init(WhawkApplication.application);
        return preferences;
    }

    /**
     * 保存，value为null时删除该键
     */
    public static <T> boolean put(String key, T value) {
        if (value == null) {
            return getPreferences().edit().remove(key).commit();
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // A value that is not Serializable fails this cast, and one holding non-serializable
            // fields fails inside writeObject. Both land in the catch and return false, and the
            // stored entry is left untouched.
            oos.writeObject((Serializable) value);
            oos.close();
            // NO_WRAP gives one line with no breaks, and get decodes with the same flag.
            String data = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
            return getPreferences().edit().putString(key, data).commit();
        } catch (Exception e) {
            Log.e(TAG, "put: " + key + ", " + e.toString());
            return false;
        }
    }

    /**
     * 读取，没有该键或无法读取时返回defaultValue
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        String data = getPreferences().getString(key, null);
        if (data == null) return defaultValue;
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
            // The cast is unchecked because of erasure. A stored type that differs from T is not
            // caught here; it surfaces as a ClassCastException where the caller uses the result.
            T value = (T) ois.readObject();
            ois.close();
            // Text that is corrupt or not Base64, or a class that no longer deserializes, ends in
            // the catch and yields defaultValue without removing the entry.
            return value == null ? defaultValue : value;
        } catch (Exception e) {
            Log.e(TAG, "get: " + key + ", " + e.toString());
            return defaultValue;
        }
    }

    /**
     * 删除所有的键
     */
    public static boolean clear() {
        return getPreferences().edit().clear().commit();
    }
}
