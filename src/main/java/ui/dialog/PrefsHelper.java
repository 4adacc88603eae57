package ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import database.QuestDatabase;

import java.util.UUID;

/**
 * The app's key-value store (quests, headers, settings), kept in the shared preferences named by
 * QuestDatabase.databaseName. "NULL" is the marker for a cleared value: every getter treats it as
 * unset.
 */
public final class PrefsHelper {
    public final SharedPreferences preferences;

    public PrefsHelper(Context context) {
        this.preferences = context.getApplicationContext()
                .getSharedPreferences(QuestDatabase.databaseName, Context.MODE_PRIVATE);
    }

    public static PrefsHelper get(Context context) {
        return new PrefsHelper(context);
    }

    public static PrefsHelper getInstance(Context context) {
        return get(context);
    }

    public static PrefsHelper prefs(Context context) {
        return get(context);
    }

    public static PrefsHelper from(Context context) {
        return get(context);
    }

    public static PrefsHelper getPrefs(Context context) {
        return get(context);
    }

    /** True for a non-null, non-empty string. */
    public static boolean hasText(String s) {
        return s != null && !s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return hasText(s);
    }

    public static boolean hasValue(String s) {
        return hasText(s);
    }

    /** The stored string, or null when the key is unset or cleared. */
    public final String getString(String key) {
        String value = preferences.getString(key, null);
        return "NULL".equals(value) ? null : value;
    }

    public final void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** The stored int, or Integer.MAX_VALUE when the key is unset. */
    public final int getInt(String key) {
        return preferences.getInt(key, Integer.MAX_VALUE);
    }

    public final void putInt(int value, String key) {
        preferences.edit().putInt(key, value).apply();
    }

    /** Doubles are kept as strings, so that the "NULL" marker can stand in their place. */
    public final void putDouble(String key, double value) {
        putString(key, Double.toString(value));
    }

    /** The stored double, or 1e10 when nothing usable is stored. */
    public final double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NullPointerException | NumberFormatException e) {
            return 1e10;
        }
    }

    public final void putFloat(String key, float value) {
        putDouble(key, value);
    }

    public final float getFloat(String key) {
        return (float) getDouble(key);
    }

    /** The author's id on this device, made once and kept under USER_UUID. */
    public final String getAuthorUUID() {
        String uuid = getString("USER_UUID");
        if (!hasText(uuid)) {
            uuid = UUID.randomUUID().toString();
            putString("USER_UUID", uuid);
        }
        return uuid;
    }

    /** The token that events sent to the server carry: this device's author id. */
    public final String getToken() {
        return getAuthorUUID();
    }
}
