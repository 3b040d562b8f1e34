package unnamed;

import android.net.Uri;

/**
 * Holds the output Uri the camera writes to when external storage is not mounted.
 */
public class SharedUriHolder {

    public static Uri outputUri;
}
