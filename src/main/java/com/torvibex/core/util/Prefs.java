/*
 * Singleton wrapper over the default shared preferences that stores and reads values of any
 * supported type by key. getInstance builds it on first use from the application, and every put
 * goes through the one shared editor created in the constructor, committing synchronously each
 * time.
 */
package com.torvibex.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torvibex.core.arch.BaseApplication;

import java.util.Set;

public final class Prefs extends AppHolder {

    /**
     * Both are created once; the editor is reused by every put and removeIfExists call.
     */
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;
    private static Prefs instance;

    @SuppressLint("CommitPrefEdits")
    private Prefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static Prefs getInstance() {
        if (instance == null) {
            instance = new Prefs(BaseApplication.getInstance());
        }

        return instance;
    }

    @SuppressWarnings("unchecked")
    public final void put(String key, Object value) {
        // An existing entry is removed and committed first, so a key can switch from one stored
        // type to another.
        removeIfExists(key);

        if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value));
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value));
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value));
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value));
        } else if (value instanceof String) {
            editor.putString(key, ((String) value));
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Any other type, including null (which matches none of the instanceof checks), throws
            // after the old value has already been removed.
            throw new RuntimeException("Attempting to save non-primitive preference");
        }

        editor.commit();
    }

    private void removeIfExists(String key) {
        if (contains(key)) {
            editor.remove(key).commit();
        }
    }

    private boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * The cast is unchecked, so a stored type that differs from the default's type surfaces as a
     * ClassCastException where the caller uses the result; for example, an Integer 5 read with
     * get(key, 0L) fails when assigned to a Long.
     */
    @SuppressWarnings("unchecked")
    public final <T> T get(String key, T defaultValue) {
        // Reading from getAll returns whatever type was stored, without per-type getters.
        final Object obj = prefs.getAll().get(key);

        return obj == null ? defaultValue : (T) obj;
    }

}
