package dynamic.technosys.islandphotoeditor;

import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the roots of its first call in a static cache, while Robolectric gives each
 * test a new external storage folder: tests that share files through it clear the cache first.
 */
final class FileProviderRoots {

    /**
     * getDeclaredField throws NoSuchFieldException if the support library no longer has a field of
     * this name.
     */
    static void clear() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
