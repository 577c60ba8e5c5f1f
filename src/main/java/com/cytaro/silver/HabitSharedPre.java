/*
 * Gives one access point to the private "habit" preferences file. instance() lazily builds one
 * shared wrapper. The getters return fixed defaults: 0, null, false, or true for
 * getBooleanDefTrue. Each setter writes one key with apply, which returns before the write reaches
 * disk. logout wipes account data but keeps the device settings.
 */
package com.cytaro.silver;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * The app's preferences, read through Application.sContext.
 */
public class HabitSharedPre {

    private static final String NAME = "habit";
    // Device settings that survive logout; keys starting with "widget_" stay too.
    private static final List<String> KEEP_ON_LOGOUT = Arrays.asList("is_first_open_731", "show_agreement",
            "sound_open", "exp_open", "userAccount");

    private static HabitSharedPre instance;
    private SharedPreferences sp;

    private HabitSharedPre(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Needs Application.sContext to be set, so the first call must come after
     * Application.onCreate; with a null context the constructor throws. It is synchronized so two
     * threads cannot build two wrappers.
     */
    public static synchronized HabitSharedPre instance() {
        if (instance == null) {
            instance = new HabitSharedPre(Application.sContext);
        }
        return instance;
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean getBooleanDefTrue(String key) {
        return sp.getBoolean(key, true);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void setLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    /**
     * 退出登录：clears the account's data and keeps the device settings and the last account name.
     */
    public void logout() {
        SharedPreferences.Editor editor = sp.edit();
        // The editor buffers removals until apply, so removing while walking the key set from
        // getAll is allowed. For example, keys isVip, sound_open and widget_1 are left as
        // sound_open and widget_1.
        for (String key : sp.getAll().keySet()) {
            if (!key.startsWith("widget_") && !KEEP_ON_LOGOUT.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
