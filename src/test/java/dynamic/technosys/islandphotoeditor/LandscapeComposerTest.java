/*
 * Runs the landscape composer MainLandscapeActivity end to end. It chooses preset, gallery, camera
 * and plain-colour backgrounds; adds overlays through the crop screen; moves, pinches, fades,
 * blurs and deletes them; and checks back navigation and the composed bitmap passed to the editor.
 * Requests the composer starts for a result are taken from Robolectric's shadow queue in the order
 * they were started and answered by hand. pickFromGallery returns a FileProvider URI for a freshly
 * written PNG. answerCrop runs the real CropActivity on the forwarded intent and feeds its result
 * back, so the composer's own result handling runs. Many checks read static fields of
 * MainLandscapeActivity, and the private finalBitmap is read by reflection.
 */
package dynamic.technosys.islandphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import dynamic.technosys.islandphotoeditor.activity.CropActivity;
import dynamic.technosys.islandphotoeditor.activity.ImageEditingLandscapeActivity;
import dynamic.technosys.islandphotoeditor.activity.MainLandscapeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandscapeComposerTest {

    /**
     * The activity under test. It is built in setUp and rebuilt by the unmounted-storage test.
     */
    private MainLandscapeActivity main;

    @Before
    public void setUp() throws Exception {
        // Set before the activity is built. The unmounted test shows that this state decides where
        // the camera's temp file goes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Must run before any getUriForFile call, so the provider's roots point at this test's
        // storage folder rather than one cached by an earlier test.
        FileProviderRoots.clear();
        main = Robolectric.buildActivity(MainLandscapeActivity.class).setup().get();
    }

    // A 120x80 PNG on external storage, left half green, right half yellow
    private static File writeImage(String name) throws Exception {
        // 120x80, split at x = 60: left half green, right half yellow. The blur test probes the
        // split at w/2 and the camera tests probe (1,1) on the green side.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        for (int x = 60; x < 120; x++) {
            for (int y = 0; y < 80; y++) {
                bitmap.setPixel(x, y, Color.YELLOW);
            }
        }
        // Written under external storage, where pickFromGallery's FileProvider URI points and
        // where the composer looks for temp_photo.jpg.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // Plays the crop screen the composer opened: Free crop, Done, result handed back
    private void answerCrop(int requestCode) {
        // getNextStartedActivityForResult consumes the queue, so this must be called in the same
        // order in which the composer started its requests.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        // The composer's own intent is used, so CropActivity reads the image path the composer
        // chose. Done is pressed with the default Free ratio.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        crop.findViewById(R.id.buttonDone).performClick();
        // Passes the crop screen's result code and result intent into the composer's result
        // handling, as the system would.
        shadowOf(main).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private void pickFromGallery(int requestCode, String name) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(requestCode, pick.requestCode);
        // The authority is the package name plus the provider suffix. getUriForFile throws if the
        // file lies outside the provider's configured roots.
        Uri uri = FileProvider.getUriForFile(main, main.getPackageName() + ".my.package.name.provider", writeImage(name));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event at view-local coordinates, dispatched straight to the view
        // without going through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private Bitmap shown() {
        // Reads the background ImageView's current bitmap. Tests compare it by identity and by
        // pixel.
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    @Test
    public void presetBackgroundGalleryOverlayEditDeleteAndDone() throws Exception {
        // backsLay opens the preset panel, and b3 selects the l3 drawable. The corner pixel is
        // compared against a direct decode of that resource.
        main.findViewById(R.id.backsLay).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.backs_rel).getVisibility());
        main.findViewById(R.id.b3).performClick();
        int l3 = BitmapFactory.decodeResource(main.getResources(), R.drawable.l3).getPixel(0, 0);
        assertEquals(l3, shown().getPixel(0, 0));

        // Overlay: source dialog -> gallery -> copy -> crop -> canvas
        main.findViewById(R.id.camgalLay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the source dialog starts a gallery pick with request code 2. After the pick,
        // the composer starts the crop screen with request code 8.
        pickFromGallery(2, "overlay.png");
        answerCrop(8);
        RelativeLayout editFrame = main.findViewById(R.id.rel1);
        // The cropped overlay arrives as a single container inside rel1.
        assertEquals(1, editFrame.getChildCount());
        RelativeLayout container = (RelativeLayout) editFrame.getChildAt(0);
        // The overlay image is the container's second child and starts at alpha 125.
        ImageView overlay = (ImageView) container.getChildAt(1);
        assertEquals(125, overlay.getImageAlpha());

        // Touch selects it; opacity and side blur act on it; one finger drags it
        touch(container, MotionEvent.ACTION_DOWN, 5, 5);
        // A touch on the container selects it: the static overlayImage points to it and the delete
        // button appears.
        assertSame(overlay, MainLandscapeActivity.overlayImage);
        assertEquals(View.VISIBLE, MainLandscapeActivity.deleteButton.getVisibility());
        touch(container, MotionEvent.ACTION_MOVE, 25, 35);
        touch(container, MotionEvent.ACTION_UP, 25, 35);
        // Starting at (0,0), a drag from (5,5) to (25,35) moves the container by (20,30).
        assertEquals(20f, container.getX(), 0.01f);
        assertEquals(30f, container.getY(), 0.01f);
        main.findViewById(R.id.opacityLay).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.seek_rel).getVisibility());
        // Opacity progress 55 is expected to give an image alpha of 200. The mapping lives in the
        // activity.
        MainLandscapeActivity.opacitySeek.setProgress(55);
        assertEquals(200, overlay.getImageAlpha());
        Bitmap before = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        // Side blur swaps in a new bitmap and stores the level as the content description. That is
        // how each overlay keeps its own level, as touchingAnOverlayLoadsItsOwnSeekValues shows.
        MainLandscapeActivity.sideBlurSeek.setProgress(3);
        assertEquals("3", overlay.getContentDescription());
        assertNotEquals(before, ((BitmapDrawable) overlay.getDrawable()).getBitmap());

        // Delete empties the container but leaves it in rel1, clears the selection, and hides the
        // seek panel.
        MainLandscapeActivity.deleteButton.performClick();
        assertEquals(0, container.getChildCount());
        assertNull(MainLandscapeActivity.overlayImage);
        assertEquals(View.GONE, main.findViewById(R.id.seek_rel).getVisibility());

        // Done composes the canvas into the static finalBitmap before starting the landscape
        // editor.
        main.findViewById(R.id.done).performClick();
        assertEquals(ImageEditingLandscapeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // finalBitmap is private static, so it is read by reflection with a null receiver.
        Field field = MainLandscapeActivity.class.getDeclaredField("finalBitmap");
        field.setAccessible(true);
        Bitmap result = (Bitmap) field.get(null);
        View canvas = main.findViewById(R.id.rel);
        assertEquals(canvas.getWidth(), result.getWidth());
        // The overlay was deleted, so the centre of the composed bitmap is still the l3 preset.
        // Its width matches the rel canvas view.
        assertEquals(l3, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
    }

    @Test
    public void touchingAnOverlayLoadsItsOwnSeekValues() {
        Bitmap bitmap = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // addImageToCanvas skips the crop screen. Each call adds its own container to rel1 in
        // order.
        main.addImageToCanvas(bitmap);
        main.addImageToCanvas(Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888));
        RelativeLayout editFrame = main.findViewById(R.id.rel1);
        View first = editFrame.getChildAt(0);
        View second = editFrame.getChildAt(1);
        touch(first, MotionEvent.ACTION_DOWN, 1, 1);
        // Touching an overlay publishes its source bitmap, by identity, as the static cropBitmap.
        assertSame(bitmap, MainLandscapeActivity.cropBitmap);
        // The side-blur maximum depends on the overlay: 20 for the 90x60 one and 50 for the
        // 300x150 one. In each case progress starts at half, 10 and 25.
        assertEquals(20, MainLandscapeActivity.sideBlurSeek.getMax());
        assertEquals(10, MainLandscapeActivity.sideBlurSeek.getProgress());
        MainLandscapeActivity.opacitySeek.setProgress(200);
        // These changes go to the first overlay only, because it is the current selection.
        MainLandscapeActivity.sideBlurSeek.setProgress(4);

        touch(second, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(50, MainLandscapeActivity.sideBlurSeek.getMax());
        assertEquals(25, MainLandscapeActivity.sideBlurSeek.getProgress());
        // The second overlay still shows its own default opacity of 130, not the 200 just set on
        // the first.
        assertEquals(130, MainLandscapeActivity.opacitySeek.getProgress());
        touch(first, MotionEvent.ACTION_DOWN, 1, 1);
        // Reselecting the first overlay restores 4 and 200. The values are stored per overlay, not
        // only on the shared bars.
        assertEquals(4, MainLandscapeActivity.sideBlurSeek.getProgress());
        assertEquals(200, MainLandscapeActivity.opacitySeek.getProgress());
        assertEquals("4", MainLandscapeActivity.overlayImage.getContentDescription());
    }

    @Test
    public void backgroundFromCameraAndGalleryThroughCropThenBlur() throws Exception {
        // A cancelled crop of a gallery pick leaves the background as it was
        Bitmap previous = shown();
        // gal1 starts a gallery pick with request code 10. The crop screen that follows uses
        // request code 9, the same code the camera path uses.
        main.findViewById(R.id.gal1).performClick();
        pickFromGallery(10, "background.png");
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9, crop.requestCode);
        // A cancelled crop returns no data, and the background keeps the same bitmap instance.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertSame(previous, shown());

        main.findViewById(R.id.cam1).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera capture is started with request code 1888.
        assertEquals(1888, capture.requestCode);
        // The camera's part: write the photo where the composer's temp file is
        writeImage("temp_photo.jpg");
        // The result carries no data, so the composer must read the photo from its own temp file
        // before it forwards the image to the crop screen.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        answerCrop(9);
        // Pixel (1,1) lies in the green left half of the photo that was written.
        assertEquals(Color.GREEN, shown().getPixel(1, 1));

        main.findViewById(R.id.gal1).performClick();
        pickFromGallery(10, "background.png");
        answerCrop(9);
        Bitmap background = shown();
        int w = background.getWidth();
        // w - 2 lies in the yellow right half, confirming that the gallery image, not the camera
        // photo, is now the background.
        assertEquals(Color.YELLOW, background.getPixel(w - 2, 1));

        // The blur bar blurs the gallery background: the green/yellow edge mixes
        ((SeekBar) main.findViewById(R.id.seek_blurbg)).setProgress(100);
        Bitmap blurred = shown();
        // Column w/2 is the green and yellow split, so a blur must mix the two colours there.
        // Pixel (1,1), far from the split, stays pure green.
        int edge = blurred.getPixel(w / 2, blurred.getHeight() / 2);
        assertNotEquals(Color.GREEN, edge);
        assertNotEquals(Color.YELLOW, edge);
        assertEquals(Color.GREEN, blurred.getPixel(1, 1));
    }

    @Test
    public void cameraWritesIntoPrivateStorageWhenUnmounted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Rebuilt because setUp's activity was created while storage was mounted.
        main = Robolectric.buildActivity(MainLandscapeActivity.class).setup().get();
        main.findViewById(R.id.gal1).performClick();
        pickFromGallery(10, "background.png");
        answerCrop(9);

        main.findViewById(R.id.cam1).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With storage unmounted, the capture target is temp_photo.jpg in the app's private files
        // folder, exposed through the same FileProvider authority.
        assertEquals(FileProvider.getUriForFile(main, main.getPackageName() + ".my.package.name.provider",
                new File(main.getFilesDir(), "temp_photo.jpg")), output);
        // The camera's part: a red photo written through the ContentResolver
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The photo is written through the ContentResolver and the output URI, as a camera app
        // would write it.
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        answerCrop(9);
        // Red at (1,1) shows the photo was read from private storage.
        assertEquals(Color.RED, shown().getPixel(1, 1));
    }

    // Fingers as the edit frame hands them on: it maps them into the scaled container
    private static void fingers(View frame, int action, float... xs) {
        // One pointer per x value, with pointer ids 0, 1 and so on. All pointers share y = 75.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 75;
        }
        // The event is sent to rel1, not to the container. The frame is what passes the fingers on
        // to the scaled container.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void pinchScalesTheOverlayWithTheFingers() {
        main.addImageToCanvas(Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888));
        // Runs work posted to the main looper, so the overlay is laid out before the gesture
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        View frame = main.findViewById(R.id.rel1);
        View container = ((ViewGroup) frame).getChildAt(0);
        fingers(frame, MotionEvent.ACTION_DOWN, 120);
        // The second finger goes down at index 1. The fingers are then 60 pixels apart, at 120 and
        // 180.
        fingers(frame, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 180);
        fingers(frame, MotionEvent.ACTION_MOVE, 105, 195);
        fingers(frame, MotionEvent.ACTION_MOVE, 90, 210);
        // The spread is now 120 pixels, from 90 to 210. Twice the starting 60 gives a scale of 2.
        assertEquals(2f, container.getScaleX(), 0.01f);
        fingers(frame, MotionEvent.ACTION_MOVE, 105, 195);
        fingers(frame, MotionEvent.ACTION_MOVE, 120, 180);
        // Back to 60 pixels apart, the scale returns to 1.
        assertEquals(1f, container.getScaleX(), 0.01f);
    }

    @Test
    public void colourPickerSetsPlainBackgroundAndCancelKeepsIt() {
        ((SeekBar) main.findViewById(R.id.seek_blurbg)).setProgress(50);
        // colorback opens the colour dialog. Its negative button leaves the background image in
        // place.
        main.findViewById(R.id.colorback).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(shown() != null);

        main.findViewById(R.id.colorback).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Starting from white, the green bar down to 0 gives magenta
        List<SeekBar> bars = new ArrayList<>();
        // Collects the dialog's seek bars in view order. Index 1 is the green bar, per the comment
        // above.
        findSeekBars(dialog.getWindow().getDecorView(), bars);
        bars.get(1).setProgress(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper after the positive click, so the background change
        // is applied before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.MAGENTA, ((ColorDrawable) main.findViewById(R.id.rel).getBackground()).getColor());
        // A plain colour goes on the rel background, the image bitmap is cleared, and the blur bar
        // is disabled.
        assertNull(shown());
        assertFalse(main.findViewById(R.id.seek_blurbg).isEnabled());
    }

    private static void findSeekBars(View view, List<SeekBar> bars) {
        // Depth-first walk in child order, so the list order follows the dialog layout.
        if (view instanceof SeekBar) {
            bars.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findSeekBars(((ViewGroup) view).getChildAt(i), bars);
            }
        }
    }

    @Test
    public void backClosesOpenPanelFirstOpacityNeedsOverlayShortcutOnce() {
        // The shortcut broadcast is sent once on the first start.
        assertEquals(1, countShortcuts());
        main.findViewById(R.id.opacityLay).performClick();
        // With no overlay selected, opacity only shows the selectim toast, and the seek panel
        // stays hidden.
        assertEquals(main.getString(R.string.selectim), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.seek_rel).getVisibility());

        main.findViewById(R.id.blurBGLay).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_blurbg).getVisibility());
        // The first back closes the open blur panel without finishing. Only the second back
        // finishes the activity.
        main.findViewById(R.id.back).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ll_blurbg).getVisibility());
        assertFalse(main.isFinishing());
        main.findViewById(R.id.back).performClick();
        assertTrue(main.isFinishing());

        Robolectric.buildActivity(MainLandscapeActivity.class).setup();
        // The broadcast list belongs to the application and persists across activities. A second
        // instance adding nothing shows the shortcut is installed only once.
        assertEquals(1, countShortcuts());
    }

    private int countShortcuts() {
        int count = 0;
        for (Intent intent : shadowOf(main.getApplication()).getBroadcastIntents()) {
            // Counts only launcher install-shortcut broadcasts and ignores any others the app
            // sends.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }
}
