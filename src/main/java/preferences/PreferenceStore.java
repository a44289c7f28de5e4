package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.dralatec.arcos.otp.ApplicationContextHolder;

/**
 * The app's preferences file. Absent keys read as "", so callers test for the empty string.
 */
public final class PreferenceStore {

    private PreferenceStore() {
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /** Writes the pending changes to disk before returning. */
    public static void commitChanges(Context context) {
        preferences(context).edit().commit();
    }

    /** Wipes the legacy stores left by an earlier session. */
    public static void clearStaleSession(ApplicationContextHolder holder, Context context) {
        holder.clearAllPreferences();
    }
}
