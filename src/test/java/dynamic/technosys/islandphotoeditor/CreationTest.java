/*
 * Robolectric tests of the creations screen against a fake media store. Each test writes small PNG
 * files under external storage and inserts matching image rows. It then opens CreationActivity and
 * drives its grid, full-size view, share buttons and delete dialogs. The nested provider is
 * registered under the media authority before each test, so the screen's MediaStore queries and
 * deletes reach it. The tests can then check both the row count and the files on disk.
 */
package dynamic.technosys.islandphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dynamic.technosys.islandphotoeditor.activity.CreationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationTest {

    /** The system media store as far as the screen uses it: the images table; deleting a row removes its file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) makes an in-memory database, so each provider instance
         * starts with an empty table. The column names are the ones MediaStore.Images.Media uses.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, _display_name TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The images Uri has three path segments (external, images, media); an appended id
            // makes four. Here the selection is replaced with that row's id: the Uri of row 5
            // selects only _id = 5 and ignores the caller's selection.
            if (uri.getPathSegments().size() > 3) {
                selection = "_id = " + ContentUris.parseId(uri);
            }
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the collection Uri with the new row id appended, the form that query and
            // delete accept for one row.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Needs a Uri ending in a row id, since parseId below reads the id from the last
            // segment. The row is read first so its file path is known before the row is gone.
            Cursor cursor = query(uri, null, null, null, null);
            cursor.moveToFirst();
            new File(cursor.getString(cursor.getColumnIndex("_data"))).delete();
            cursor.close();
            return db.delete("images", "_id = " + ContentUris.parseId(uri), null);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates are never applied and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    File dir;

    @Before
    public void setUp() throws Exception {
        FileProviderRoots.clear();
        // Registered under the media authority, the provider answers every
        // MediaStore.Images.Media.EXTERNAL_CONTENT_URI call made by the app and these tests.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The folder is named after the app; the screen lists only rows whose bucket matches it,
        // as the Camera file in the first test shows.
        dir = new File(Environment.getExternalStorageDirectory(), "Island Photo Editor");
        dir.mkdirs();
    }

    // writes a PNG and inserts the row the media scanner would
    private File scanned(File folder, String name, String bucket) throws Exception {
        // The bitmap is 60 by 40 pixels, so a width of 60 later proves the full view shows this
        // decoded file.
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // DATE_ADDED is stored in seconds, so the millisecond file time is divided by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static int rows() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Advances the fake clock by a second so main-thread work the dialog's button posted,
        // including delayed work, runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View item(RecyclerView grid, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // tests idle first and use only positions on screen.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listOpenShareDeleteAndDeleteAll() throws Exception {
        File first = scanned(dir, "20240105_143210.png", "Island Photo Editor");
        File second = scanned(dir, "20231231_080500.png", "Island Photo Editor");
        File otherDir = new File(Environment.getExternalStorageDirectory(), "Camera");
        otherDir.mkdirs();
        File other = scanned(otherDir, "20240101_000000.png", "Camera");
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installs a package record under the package name the screen's first share button
        // targets; the second target is left uninstalled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);

        CreationActivity activity = Robolectric.buildActivity(CreationActivity.class).setup().get();
        idle();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        TextView title = activity.findViewById(R.id.txtTitle);
        View full = activity.findViewById(R.id.layBottom);
        // Three rows exist, but only the two in the app's bucket are listed.
        assertEquals(2, grid.getAdapter().getItemCount());
        // A non-zero height shows the grid was laid out, which the item helper relies on.
        assertTrue(grid.getHeight() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.noImage).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layDelete).getVisibility());
        assertEquals("My Creations", title.getText().toString());
        assertEquals(View.GONE, full.getVisibility());
        assertNotNull(((ImageView) item(grid, 0, R.id.imageView)).getDrawable());

        // the share button of a grid item offers the file to any app
        item(grid, 1, R.id.imgShare).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        // No package is set, so the system chooser or any matching app may take the share.
        assertNull(send.getPackage());
        // The stream is a FileProvider content Uri under the external_files root, with the
        // folder's space percent-encoded, not a file Uri.
        assertEquals("content://dynamic.technosys.islandphotoeditor.my.package.name.provider/external_files/Island%20Photo%20Editor/20231231_080500.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // open the first full size; back closes the full view, not the screen
        item(grid, 0, R.id.imageView).performClick();
        assertEquals(View.VISIBLE, full.getVisibility());
        // A name of the form yyyyMMdd_HHmmss becomes a title of the form dd/MM/yyyy hh:mm a.
        assertEquals("05/01/2024 02:32 PM", title.getText().toString());
        assertEquals(60, ((ImageView) activity.findViewById(R.id.imgFull)).getDrawable().getIntrinsicWidth());
        // Back while the full view is open only hides it, so the activity is not finishing.
        activity.onBackPressed();
        assertEquals(View.GONE, full.getVisibility());
        assertFalse(activity.isFinishing());

        item(grid, 0, R.id.imageView).performClick();
        activity.findViewById(R.id.lyWhatsapp).performClick();
        send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/20240105_143210.png"));
        activity.findViewById(R.id.lyInsta).performClick();
        // The second target is not installed, so the screen shows a toast and starts nothing.
        assertEquals("Install Instagram first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // delete the open one: file and row go, the grid keeps the other
        activity.findViewById(R.id.layDelete).performClick();
        confirm();
        assertFalse(first.exists());
        // Deleting the open image removes its row and file; two rows remain, the other bucket's
        // and the second image's.
        assertEquals(2, rows());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, full.getVisibility());
        assertEquals("My Creations", title.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.noImage).getVisibility());

        // delete all (from the grid) empties the app's folder only
        activity.findViewById(R.id.layDelete).performClick();
        confirm();
        assertFalse(second.exists());
        // Only files in the app's bucket are removed; the other folder's file stays.
        assertTrue(other.exists());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noImage).getVisibility());
        // INVISIBLE rather than GONE, so the delete button keeps its space in the header.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layDelete).getVisibility());

        activity.onBackPressed();
        // Back with no full view open finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gridItemDeleteAndEmptyAlbum() throws Exception {
        File only = scanned(dir, "20240105_143210.png", "Island Photo Editor");
        CreationActivity activity = Robolectric.buildActivity(CreationActivity.class).setup().get();
        idle();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Deletes through the grid cell's own delete button instead of the full view.
        item(grid, 0, R.id.imgDelete).performClick();
        confirm();
        assertFalse(only.exists());
        assertEquals(0, rows());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noImage).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layDelete).getVisibility());

        // A fresh screen over the now-empty store must start in the empty state without any
        // idling.
        activity = Robolectric.buildActivity(CreationActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noImage).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void namesThatAreNotDateShapedStillListAndOpen() throws Exception {
        scanned(dir, "beach.png", "Island Photo Editor");
        // A name with no extension still parses to a date and time.
        scanned(dir, "20240105_143210", "Island Photo Editor");
        scanned(dir, "20240106.png", "Island Photo Editor");
        CreationActivity activity = Robolectric.buildActivity(CreationActivity.class).setup().get();
        idle();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        TextView title = activity.findViewById(R.id.txtTitle);
        // Expected titles per item: a name not in date form gives an empty title, and a date-only
        // name gives the date alone with no time.
        String[] titles = {"", "05/01/2024 02:32 PM", "06/01/2024"};
        for (int i = 0; i < titles.length; i++) {
            item(grid, i, R.id.imageView).performClick();
            // trim() keeps the check from depending on spaces around the title text.
            assertEquals(titles[i], title.getText().toString().trim());
            // Closing the full view each round lets the next tap reach the grid.
            activity.onBackPressed();
        }
    }
}
