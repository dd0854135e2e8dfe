/*
 * Keeps string settings in one private SharedPreferences file. putString saves with apply(), which
 * writes to disk in the background, while reads in the same process see the new value at once.
 */
package a.a.a.b;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's stored settings. */
public final class SdkPreferences {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("callad_sdk", Context.MODE_PRIVATE);
    }

    /** The stored string, empty when unset. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
