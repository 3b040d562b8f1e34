/*
 * Checks the share screen that follows a save: what it shows, where each share button sends the
 * saved PNG, and when the rate prompt appears. Tests set up state through AppPrefs, both its
 * static imagePath, editedBitmap and rateDialogEnabled fields and stored values such as isRated
 * and dialog_count; resetStatics puts the static fields back before each test. writePng leaves a
 * saved image as the editor would, openShare builds the screen and runs its posted work, and
 * shownDialog reports a prompt only while it is on screen. The rate test walks the visit counter
 * through a full cycle and both dialog buttons.
 */
package dynamic.technosys.islandphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import dynamic.technosys.islandphotoeditor.activity.ImageEditingPotraitActivity;
import dynamic.technosys.islandphotoeditor.activity.MainPotraitActivity;
import dynamic.technosys.islandphotoeditor.activity.ShareActivity;
import dynamic.technosys.islandphotoeditor.activity.StartActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * Prefix of the provider Uri for files under the external storage root; the folder and file
     * name follow it, with spaces percent-encoded.
     */
    private static final String PROVIDER = "content://dynamic.technosys.islandphotoeditor.my.package.name.provider/external_files/";

    /**
     * AppPrefs static fields live for the whole test run, so each test starts with the prompt
     * enabled and with no saved image or bitmap.
     */
    @Before
    public void resetStatics() throws Exception {
        FileProviderRoots.clear();
        AppPrefs.rateDialogEnabled = true;
        AppPrefs.imagePath = null;
        AppPrefs.editedBitmap = null;
    }

    /**
     * Saves a 40 by 30 red PNG under name in the app's folder on external storage and points
     * AppPrefs.imagePath and editedBitmap at it, the state the editor leaves after a save; mkdirs
     * returning false because the folder already exists does no harm.
     */
    private static File writePng(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Island Photo Editor");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        AppPrefs.imagePath = file.getAbsolutePath();
        AppPrefs.editedBitmap = bitmap;
        return file;
    }

    /**
     * Builds the share screen through resume, then drains the main looper so a prompt it posts is
     * already showing when the test looks.
     */
    private static ShareActivity openShare() {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The latest dialog stays recorded after it is dismissed, so only one still showing counts;
     * otherwise a prompt dismissed on an earlier visit would look like a new one.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void portraitEditorSaveShowsImageOnShareScreen() throws Exception {
        // a rated user on a count that shows no prompt
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "isRated", true);
        // With isRated true and dialog_count at 3, this visit shows no prompt and moves the count
        // to 4.
        AppPrefs.putInt(RuntimeEnvironment.getApplication(), "dialog_count", 3);
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The editor takes its photo from this static field, so it is built without an Intent.
        MainPotraitActivity.captureBitmap = photo;
        ImageEditingPotraitActivity editor = Robolectric.buildActivity(ImageEditingPotraitActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.done).performClick();
        ShadowActivity.IntentForResult started = null;
        // Polls as the portrait path test does, up to about two seconds, until the editor starts
        // the share screen for a result.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(editor).getNextStartedActivityForResult();
        }
        assertEquals(ShareActivity.class.getName(), started.intent.getComponent().getClassName());

        // The share screen is built from the very Intent the editor started; by then the saved
        // file must exist.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started.intent).setup().get();
        assertTrue(new File(AppPrefs.imagePath).exists());
        Drawable shown = ((ImageView) share.findViewById(R.id.shareImg)).getDrawable();
        InputStream in = new FileInputStream(AppPrefs.imagePath);
        Bitmap saved = BitmapFactory.decodeStream(in);
        in.close();
        // Layout runs only once the looper is drained, so the view's height is checked after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.findViewById(R.id.shareImg).getHeight() > 0);
        // The drawable's intrinsic size matches the decoded file, so the screen shows the saved
        // image at its stored size.
        assertEquals(saved.getWidth(), shown.getIntrinsicWidth());
        assertEquals(saved.getHeight(), shown.getIntrinsicHeight());
        // The blurred backdrop is drawn from AppPrefs.editedBitmap and keeps its width.
        Bitmap backdrop = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.blurImg)).getDrawable()).getBitmap();
        assertEquals(AppPrefs.editedBitmap.getWidth(), backdrop.getWidth());
        assertNull(shownDialog());
        // Each visit adds one to dialog_count, 3 to 4 here, even when no prompt shows.
        assertEquals(4, AppPrefs.getInt(share, "dialog_count"));
    }

    @Test
    public void shareTargetsHomeAndBack() throws Exception {
        // Clearing editedBitmap after the write leaves the backdrop with nothing to show.
        File png = writePng("20240105_143210.png");
        AppPrefs.editedBitmap = null;
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Only this one package is installed, so its button can send while the other three cannot.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        ShareActivity activity = openShare();
        ShadowActivity shadow = shadowOf(activity);
        assertNull(((ImageView) activity.findViewById(R.id.blurImg)).getDrawable());

        activity.findViewById(R.id.lyWhatsapp).performClick();
        // The send names the package, grants read access to the Uri, and carries the file as a
        // provider Uri with the folder's spaces encoded as %20.
        Intent send = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PROVIDER + "Island%20Photo%20Editor/20240105_143210.png", stream.toString());
        // the provider Uri resolves to the saved file
        Cursor file = activity.getContentResolver().query(stream, null, null, null, null);
        file.moveToFirst();
        assertEquals(png.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        file.close();

        // Buttons whose packages are not installed show a toast and start nothing.
        activity.findViewById(R.id.lyInsta).performClick();
        assertNull(shadow.getNextStartedActivity());
        assertEquals("Install Instagram first", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.lyFb).performClick();
        assertEquals("Install Facebook first", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.lyTwitter).performClick();
        assertEquals("Install Twitter first", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        // The more button sends the same stream with no package set, leaving the choice of app to
        // the system.
        activity.findViewById(R.id.lyMore).performClick();
        send = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNull(send.getPackage());
        assertEquals(stream, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Home opens the start screen and finishes this one; back, on a fresh share screen, only
        // finishes it.
        activity.findViewById(R.id.home).performClick();
        Intent home = shadow.getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        ShareActivity other = openShare();
        other.findViewById(R.id.back).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void rateDialogCycle() throws Exception {
        // The prompt depends on the stored counter and isRated; the written image only gives the
        // screen something to show.
        writePng("20240105_143210.png");
        // first visit: unset count reads 1, the prompt shows; "rate" opens the market page
        ShareActivity activity = openShare();
        // The visit at count 1 shows the prompt; rate dismisses it, opens the market page for the
        // package, stores isRated and leaves the count at 2.
        Dialog dialog = shownDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.rate).performClick();
        assertFalse(dialog.isShowing());
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=dynamic.technosys.islandphotoeditor", market.getDataString());
        assertTrue(AppPrefs.getBoolean(activity, "isRated"));
        assertEquals(2, AppPrefs.getInt(activity, "dialog_count"));

        // rated: visits on counts 2..5 show nothing, the count wraps to 1 and the prompt returns
        for (int count = 2; count <= 5; count++) {
            // Visits at counts 2, 3, 4 and 5 show nothing; the visit at 5 sets the count back to 1
            // instead of 6.
            openShare();
            assertNull("count " + count, shownDialog());
        }
        assertEquals(1, AppPrefs.getInt(activity, "dialog_count"));
        // At count 1 the prompt shows again, even though isRated is true.
        activity = openShare();
        dialog = shownDialog();
        assertNotNull(dialog);

        // without a market app the web store page opens
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an Intent that nothing resolves throw; with only
        // the web Uri resolvable, the market Intent fails and rate falls back to the web store
        // page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=dynamic.technosys.islandphotoeditor"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        dialog.findViewById(R.id.rate).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // remind later: no prompt for the rest of this run, the count starts over at 1
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        // Clearing the stored values makes the count read 1 again, so this visit prompts.
        activity = openShare();
        // Remind later turns off the static rateDialogEnabled, resets the count to 1 and leaves
        // the app unrated.
        shownDialog().findViewById(R.id.remindlater).performClick();
        assertFalse(AppPrefs.rateDialogEnabled);
        assertEquals(1, AppPrefs.getInt(activity, "dialog_count"));
        assertFalse(AppPrefs.getBoolean(activity, "isRated"));
        // Forgets the recorded dialogs so the check below sees only what the next visit shows.
        ShadowDialog.reset();
        openShare();
        // With the prompt disabled, even a visit at count 1 shows nothing; resetStatics turns it
        // back on for later tests.
        assertNull(shownDialog());
    }
}
