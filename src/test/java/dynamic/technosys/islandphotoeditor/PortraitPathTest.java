/*
 * Drives the portrait path of the app end to end under Robolectric with native graphics, so PNG
 * encoding, decoding and pixel reads are real. Each test plays the outside screens itself: it
 * feeds a gallery Uri or a camera output file, answers the crop request through answerCrop,
 * delivers results with receiveResult, and then checks the next screen started. The first test
 * follows a photo from gallery pick through crop and the editor to a saved PNG and the share
 * screen, then makes a second save fail. The second test checks the camera hand-off to crop, and
 * that cancelled results start nothing.
 */
package dynamic.technosys.islandphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import dynamic.technosys.islandphotoeditor.activity.CropActivity;
import dynamic.technosys.islandphotoeditor.activity.ImageEditingPotraitActivity;
import dynamic.technosys.islandphotoeditor.activity.MainPotraitActivity;
import dynamic.technosys.islandphotoeditor.activity.ShareActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortraitPathTest {

    /**
     * Fill colour of every test photo; finding it at a centre pixel shows the image's pixels
     * survived copying, cropping and saving.
     */
    private static final int PHOTO = Color.rgb(200, 60, 90);

    /**
     * Encodes a w by h image of solid PHOTO as lossless PNG into out, then closes out, so callers
     * pass a fresh stream they have no further use for.
     */
    private static void writePng(OutputStream out, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Runs the tasks queued on the paused main looper, so work the app posted to the main thread
     * takes effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * BitmapFactory returns null, not an exception, for bytes it cannot decode, so a bad file
     * surfaces as a failure at the first size check.
     */
    private static Bitmap decode(String path) throws Exception {
        return BitmapFactory.decodeStream(new FileInputStream(path));
    }

    // Plays the crop screen: checks the file it is given and returns a crop of it.
    private static void answerCrop(ShadowActivity shadow, int width, int height) throws Exception {
        // Takes the oldest start-for-result request not yet read; it must target CropActivity.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen gets a file path, not a Uri: decoding it checks that the app wrote the
        // full photo there, for example 240 by 320 with PHOTO at pixel 120,160.
        Bitmap photo = decode(crop.intent.getStringExtra("image-path"));
        assertEquals(width, photo.getWidth());
        assertEquals(height, photo.getHeight());
        assertEquals(PHOTO, photo.getPixel(width / 2, height / 2));
        // The crop result goes back through the static CropActivity.croppedBitmap, which is why
        // RESULT_OK is sent with null data; here it is the top-left quarter, 120 by 160 for a 240
        // by 320 photo.
        CropActivity.croppedBitmap = Bitmap.createBitmap(photo, 0, 0, width / 2, height / 2);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    /**
     * Runs before each test so FileProviderRoots starts empty and nothing from an earlier test
     * carries over.
     */
    @Before
    public void clearFileProviderRoots() throws Exception {
        FileProviderRoots.clear();
    }

    @Test
    public void galleryPhotoIsCroppedEditedSavedAndShared() throws Exception {
        // setup() takes the activity through create, start and resume, so its buttons respond to
        // clicks.
        MainPotraitActivity activity = Robolectric.buildActivity(MainPotraitActivity.class).setup().get();
        // the gallery's content Uri serves a PNG of the photo
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        writePng(png, 240, 320);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.ll_gallery).performClick();
        // The gallery button must ask for any image with ACTION_PICK; the reply carries the
        // content Uri as its data, as a gallery would return it.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Passes only if the app copied the Uri's stream into a file of the same size, 240 by 320.
        answerCrop(shadow, 240, 320);

        // After the crop result the app opens the editor and hands over the cropped bitmap in
        // MainPotraitActivity.captureBitmap, the very same object.
        Intent open = shadow.getNextStartedActivity();
        assertEquals(ImageEditingPotraitActivity.class.getName(), open.getComponent().getClassName());
        assertNotNull(MainPotraitActivity.captureBitmap);
        assertSame(CropActivity.croppedBitmap, MainPotraitActivity.captureBitmap);

        // The editor is built from the Intent the app started, then idled so any image set by
        // posted work is in place.
        ImageEditingPotraitActivity editor = Robolectric.buildActivity(ImageEditingPotraitActivity.class, open).setup().get();
        idle();
        ImageView photo = editor.findViewById(R.id.iv_img);
        assertSame(MainPotraitActivity.captureBitmap, ((BitmapDrawable) photo.getDrawable()).getBitmap());

        editor.findViewById(R.id.done).performClick();
        ShadowActivity editorShadow = shadowOf(editor);
        ShadowActivity.IntentForResult share = null;
        // The save does not finish within the click: poll up to 100 times, sleeping 20 ms and
        // draining the main looper, about two seconds in all; if nothing starts, share stays null
        // and the next line fails the test.
        for (int i = 0; i < 100 && share == null; i++) {
            Thread.sleep(20);
            idle();
            share = editorShadow.getNextStartedActivityForResult();
        }
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        // The image lands in a folder named by the app_name string under external storage; exactly
        // one PNG means a single save, and AppPrefs.imagePath must point at it for the share
        // screen.
        File[] saved = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertEquals(saved[0].getAbsolutePath(), AppPrefs.imagePath);
        Bitmap result = decode(saved[0].getPath());
        assertEquals(PHOTO, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));

        // a file in place of the app's folder: the write fails, nothing is shared
        File folder = saved[0].getParentFile();
        saved[0].delete();
        folder.delete();
        new FileOutputStream(folder).close();
        // Drops earlier starts so the null check below sees only what this second click started.
        editorShadow.clearNextStartedActivities();
        editor.findViewById(R.id.done).performClick();
        // Polls the same way until a toast appears, since the failure is reported after the click
        // returns.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertNull(editorShadow.getNextStartedActivityForResult());
        // Removes the blocking file from external storage.
        folder.delete();
    }

    @Test
    public void cameraCaptureGoesToCropAndCancelsStopThePath() throws Exception {
        // Reports external storage as mounted before the activity is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainPotraitActivity activity = Robolectric.buildActivity(MainPotraitActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.ll_camera).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is told to write to a content Uri from the app's provider authority, the
        // package name plus .my.package.name.provider, rather than to a file path.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(activity.getPackageName() + ".my.package.name.provider", output.getAuthority());
        // the camera writes the photo into the file behind the output Uri
        writePng(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment())), 100, 150);
        // A camera writing to EXTRA_OUTPUT returns no data Intent, so the app must read the file
        // itself.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop request's file holds the captured image: width 100 and PHOTO at its centre,
        // 50,75.
        Bitmap photo = decode(crop.intent.getStringExtra("image-path"));
        assertEquals(100, photo.getWidth());
        assertEquals(PHOTO, photo.getPixel(50, 75));

        // a cancelled crop, camera or gallery pick starts nothing more
        while (shadow.getNextStartedActivity() != null) {
        }
        // With every earlier start drained by the empty loop above, a cancelled crop must start
        // nothing.
        shadow.receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        // Cancelling the camera or the gallery pick likewise starts nothing; each result is
        // matched to the Intent its click recorded.
        activity.findViewById(R.id.ll_camera).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        activity.findViewById(R.id.ll_gallery).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
    }
}
