/*
 * Stores the logged-in user id in private SharedPreferences and caches it in a static field. Reads
 * use the cache while it holds a non-blank value and otherwise reload it from preferences. A blank
 * or missing id counts as logged out.
 */
package io.influx.library.basic;

import android.content.Context;
import android.content.SharedPreferences;

public class BasicUser {

    private static String USER_PREFERENCES = "library_base_user";
    private static String USER_UID = "library_user_id";
    /**
     * The cache is null after logOut, and "" after a read that found no saved id.
     */
    private static String USER_ID;

    public static void saveUserId(String uid) {
        SharedPreferences preferences = BasicApplication.getInstance().getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_UID, uid);
        // commit writes the preferences before returning, and the cache is updated only after
        // that.
        editor.commit();
        USER_ID = uid;
    }

    public static String getUserId() {
        // A blank cache, such as "  ", falls through to a preferences read on every call.
        if (USER_ID != null && !USER_ID.trim().equals("")) {
            return USER_ID;
        }

        SharedPreferences preferences = BasicApplication.getInstance().getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        // A missing key gives "", so this method never returns null.
        USER_ID = preferences.getString(USER_UID, "");
        return USER_ID;
    }

    public static boolean isLogin() {
        if (USER_ID != null && !USER_ID.trim().equals("")) {
            return true;
        }

        SharedPreferences preferences = BasicApplication.getInstance().getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        USER_ID = preferences.getString(USER_UID, "");

        // For example, a saved " " returns false, while "42" returns true and stays cached.
        return USER_ID == null || USER_ID.trim().equals("") ? false : true;
    }

    public static void logOut() {
        SharedPreferences preferences = BasicApplication.getInstance().getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(USER_UID);
        editor.commit();
        // Clearing the cache makes the next read go back to the preferences, where the key is now
        // gone.
        USER_ID = null;
    }
}
