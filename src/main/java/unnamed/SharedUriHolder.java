package unnamed;

import android.net.Uri;

/**
 * Holds the output Uri the camera writes to when external storage is not mounted: the manifest's
 * FileProvider serves the private-storage temp_photo.jpg under it.
 */
public class SharedUriHolder {

    /**
     * Authority and internal_files root must match the FileProvider entry in the manifest.
     */
    public static Uri outputUri = Uri.parse("content://dynamic.technosys.islandphotoeditor.my.package.name.provider/internal_files/temp_photo.jpg");
}
