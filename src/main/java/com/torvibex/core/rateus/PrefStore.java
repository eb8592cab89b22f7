/*
 * Wraps a Prefs instance for integer storage and offers a static text lookup for opaque Key
 * objects. The text comes from a string resource when the key is mapped to one and otherwise from
 * a defaults map. Both maps are static and shared by every instance.
 */
package com.torvibex.core.rateus;

import com.torvibex.core.util.Prefs;
import com.torvibex.core.util.Strings;

import java.util.HashMap;
import java.util.Map;

public class PrefStore {

    //<editor-fold desc="Interfaces">

    public interface Key {
    }

    //</editor-fold>

    //<editor-fold desc="Fields">

    protected static final Map<Key, Integer> keyToResId = new HashMap<>();

    public static final Map<Key, String> defaults = new HashMap<>();

    //</editor-fold>

    //<editor-fold desc="Members">

    protected Prefs preferences;

    //</editor-fold>

    //<editor-fold desc="Methods">

    public static String getString(Key key) {
        // A resource mapping wins over a default; a key in neither map yields null.
        if (keyToResId.containsKey(key)) {
            return Strings.getString(keyToResId.get(key));
        } else {
            return defaults.get(key);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Constructors">

    public PrefStore(Prefs preferences) {
        this.preferences = preferences;
    }

    //</editor-fold>

    public final void putInt(String key, int number) {
        preferences.put(key, number);
    }

    public final int getInt(String key) {
        return preferences.get(key, 0);
    }

}
