package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

/**
 * The saved picture handed from the editors to ShareActivity, and the rating counters kept in the
 * app's default SharedPreferences.
 */
public class AppPrefs
{
    /**
     * Handoff in memory only. Nothing here is saved, and it is lost when the process ends.
     */
    public static String imagePath;
    public static Bitmap editedBitmap;
    /**
     * Resets to true on every process start.
     */
    public static boolean rateDialogEnabled = true;

    // An unset key reads as 1, so the rating count starts at one.
    public static int getInt(Context context, String key)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 1);
    }

    public static boolean getBoolean(Context context, String key)
    {
        // An unset key reads as false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void putInt(Context context, String key, int value)
    {
        // apply writes in the background. Reads in this process see the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
