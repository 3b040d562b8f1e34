/*
 * Tests the landscape editing screen, the StickerView gestures and the ImageFilters effect
 * matrices. openEditor seeds MainLandscapeActivity's private static finalBitmap with a 300x200
 * solid photo, then builds ImageEditingLandscapeActivity, which takes that bitmap as its photo.
 * The editor test applies a frame, brightness, an effect and a sticker, then presses Done. It
 * polls with short sleeps and looper idles until the share request or the failure toast appears.
 * The sticker test uses a bare StickerView and records the listener callbacks in order through a
 * proxy. The touch helpers build multi-pointer events from x,y pairs, and assertColor allows 3
 * levels per channel for blending and rounding.
 */
package dynamic.technosys.islandphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import dynamic.technosys.islandphotoeditor.activity.AddStickerActivity;
import dynamic.technosys.islandphotoeditor.activity.ImageEditingLandscapeActivity;
import dynamic.technosys.islandphotoeditor.activity.MainLandscapeActivity;
import dynamic.technosys.islandphotoeditor.activity.ShareActivity;
import dynamic.technosys.islandphotoeditor.sticker.StickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPrefs;
import unnamed.BitmapSticker;
import unnamed.ImageFilters;
import unnamed.Sticker;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandscapeEditorTest {

    /**
     * The photo colour. The expected negative in the Done test is derived from it channel by
     * channel.
     */
    private static final int PHOTO = Color.rgb(40, 120, 200);

    private static Bitmap solid(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch event with one pointer per (x, y) pair. */
    private static MotionEvent event(int action, float... xy) {
        // Values are read in x,y pairs, so an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Every pointer shares the same action. Callers put the pointer index into the action bits
        // themselves.
        return MotionEvent.obtain(t, t, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
    }

    private static void drag(View view, float x, float y, float toX, float toY) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, toX, toY));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toX, toY));
    }

    private ImageEditingLandscapeActivity openEditor() throws Exception {
        Field field = MainLandscapeActivity.class.getDeclaredField("finalBitmap");
        field.setAccessible(true);
        // A static field needs a null receiver. It must be set before the editor is built, because
        // the editor reads it at creation.
        field.set(null, solid(300, 200, PHOTO));
        ImageEditingLandscapeActivity activity = Robolectric.buildActivity(ImageEditingLandscapeActivity.class).setup().get();
        // Runs posted layout work, so widths such as main_frm's 300 are settled.
        idle();
        return activity;
    }

    private static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 3
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3);
    }

    @Test
    public void editAndDoneSavesPngAndOpensShare() throws Exception {
        ImageEditingLandscapeActivity activity = openEditor();
        ImageView photo = activity.findViewById(R.id.iv_img);
        ImageView frame = activity.findViewById(R.id.iv_frame);
        View mainFrame = activity.findViewById(R.id.main_frm);
        // The editing frame is sized to the seeded photo: 300 wide, with the frame view 200 high.
        assertEquals(300, mainFrame.getWidth());
        assertEquals(200, frame.getLayoutParams().height);

        // frame o3 (an orange border) with opacity 200
        activity.findViewById(R.id.iv_gallery).performClick();
        // The gallery button opens the frame footer. o3 picks a frame, and seek sets that frame's
        // alpha directly to 200.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer).getVisibility());
        activity.findViewById(R.id.o3).performClick();
        ((SeekBar) activity.findViewById(R.id.seek)).setProgress(200);
        assertEquals(200, frame.getImageAlpha());

        activity.findViewById(R.id.iv_brightness).performClick();
        ((SeekBar) activity.findViewById(R.id.seek_bright)).setProgress(100);
        // Brightness is applied as a colour filter on the photo view. It is kept so the effect can
        // be shown to replace it.
        ColorFilter brightness = photo.getColorFilter();
        assertNotNull(brightness);

        // effect 3 (negative), tapped in the effect list
        activity.findViewById(R.id.iv_effect).performClick();
        idle();
        View list = activity.findViewById(R.id.hlv_effect);
        View item = ((ViewGroup) list).getChildAt(3);
        // Coordinates are in list space. The list is not scrolled yet, so the item's centre is its
        // left edge plus half its width.
        tap(list, item.getLeft() + item.getWidth() / 2f, item.getHeight() / 2f);
        assertNotEquals(brightness, photo.getColorFilter());

        activity.findViewById(R.id.iv_sticker).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AddStickerActivity.class.getName(), pick.getComponent().getClassName());
        // The editor reads this static drawable when the sticker pick returns RESULT_OK with no
        // data.
        AddStickerActivity.selectedSticker = new BitmapDrawable(activity.getResources(), solid(50, 50, Color.GREEN));
        shadow.receiveResult(pick, Activity.RESULT_OK, null);

        activity.findViewById(R.id.done).performClick();
        ShadowActivity.IntentForResult share = null;
        // Polls for up to 100 x 20 ms, about two seconds, idling the main looper each time, until
        // Done starts the share screen.
        for (int i = 0; i < 100 && share == null; i++) {
            Thread.sleep(20);
            idle();
            share = shadow.getNextStartedActivityForResult();
        }
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());

        // The PNG lands in a folder named after the app under external storage. Its path is stored
        // in AppPrefs.imagePath.
        File[] saved = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getAbsolutePath(), AppPrefs.imagePath);
        Bitmap png = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        assertEquals(300, png.getWidth());
        assertEquals(200, png.getHeight());
        int negative = Color.rgb(255 - 40, 255 - 120, 255 - 200);
        // (150,30) is above the sticker, so only the negative photo shows there.
        assertColor(negative, png.getPixel(150, 30));
        assertColor(Color.GREEN, png.getPixel(150, 100));
        assertColor(Color.GREEN, png.getPixel(100, 100)); // no selection border while saving
        int orange = Color.rgb(242, 155, 24);
        float a = 200 / 255f;
        // The frame's orange is blended over the negative photo at 200/255, about 0.784. Red, for
        // example, becomes 242 x 0.784 + 215 x 0.216, which is about 236.
        assertColor(Color.rgb(Math.round(Color.red(orange) * a + Color.red(negative) * (1 - a)),
                Math.round(Color.green(orange) * a + Color.green(negative) * (1 - a)),
                Math.round(Color.blue(orange) * a + Color.blue(negative) * (1 - a))), png.getPixel(5, 100));

        // a file in place of the app's folder: the write fails, nothing is shared
        File folder = saved[0].getParentFile();
        saved[0].delete();
        folder.delete();
        // A plain file takes the folder's name, so the folder cannot be created and the save must
        // fail.
        new FileOutputStream(folder).close();
        // Clears the queue, so the earlier share request cannot satisfy the null check.
        shadow.clearNextStartedActivities();
        activity.findViewById(R.id.done).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivityForResult());
        // Removes the blocking file.
        folder.delete();
    }

    @Test
    public void stickerGestures() {
        StickerView view = new StickerView(RuntimeEnvironment.getApplication(), null);
        // Manual layout gives the bare view a 300x200 area without an activity.
        view.layout(0, 0, 300, 200);
        // Constrained mode keeps stickers inside the view, which the drag and zoom checks below
        // depend on.
        view.setConstrained(true);
        final List<String> events = new ArrayList<>();
        // The proxy records the name of every listener callback in order and returns null from
        // each one.
        view.setStickerListener((StickerView.StickerListener) Proxy.newProxyInstance(StickerView.StickerListener.class.getClassLoader(),
                new Class<?>[]{StickerView.StickerListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        Sticker sticker = new BitmapSticker(new BitmapDrawable(view.getResources(), solid(50, 50, Color.GREEN)));
        view.addSticker(sticker);
        // The 50x50 sticker is shown at 100x100, centred in the 300x200 view.
        assertEquals(new RectF(100, 50, 200, 150), sticker.getBound());

        // a drag past the right edge stops at the edge
        drag(view, 150, 100, 350, 100);
        // Dragging 200 pixels right stops when the right edge reaches 300, so the left edge stops
        // at 200.
        assertEquals(new RectF(200, 50, 300, 150), sticker.getBound());
        // two fingers spread from 40 to 60 px apart: 1.5 times the size, pushed back inside
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 230, 100));
        int pointer2 = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(event(pointer2, 230, 100, 270, 100));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 220, 100, 280, 100));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 220, 100, 280, 100));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 220, 100));
        // Scaling by 1.5 about the centre (250,100) gives 175..325 by 25..175. Pushing that back
        // inside gives 150..300.
        assertEquals(new RectF(150, 25, 300, 175), sticker.getBound());

        tap(view, 200, 100);
        // Two taps at the same point are reported as a click and then a double tap.
        tap(view, 200, 100);
        tap(view, 300, 25); // flip icon
        // Flipping leaves the bounds unchanged.
        assertEquals(new RectF(150, 25, 300, 175), sticker.getBound());
        view.setLocked(true);
        // While locked, the drag neither moves the sticker nor fires any callback, as the event
        // list shows.
        drag(view, 200, 100, 100, 100);
        view.setLocked(false);
        tap(view, 150, 25); // delete icon
        // After delete, a down on the empty view is not consumed.
        assertFalse(view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 100)));
        assertEquals(Arrays.asList("onStickerAdded", "onStickerTouchedDown", "onStickerDragFinished",
                "onStickerTouchedDown", "onStickerZoomFinished", "onStickerTouchedDown", "onStickerClicked",
                "onStickerTouchedDown", "onStickerDoubleTapped", "onStickerFlipped", "onStickerDeleted"), events);
    }

    @Test
    public void effectListScrollsAndEachEffectIsItsOwn() throws Exception {
        ImageEditingLandscapeActivity activity = openEditor();
        ImageView photo = activity.findViewById(R.id.iv_img);
        activity.findViewById(R.id.iv_effect).performClick();
        idle();
        ViewGroup list = activity.findViewById(R.id.hlv_effect);
        // A tap 5 pixels into item 2 picks that effect without any scrolling.
        tap(list, list.getChildAt(2).getLeft() + 5, 20);
        ColorFilter second = photo.getColorFilter();
        assertNotNull(second);
        // a drag scrolls to the end of the row and picks nothing; a tap then picks the last item
        for (int i = 0; i < 3; i++) {
            // Three 300-pixel drags to the left reach the end of the row. A drag selects nothing,
            // so the filter stays the same.
            drag(list, 300, 20, 0, 20);
        }
        assertEquals(second, photo.getColorFilter());
        // Item 18 is the last, so the row holds effects 0 to 18.
        View last = list.getChildAt(18);
        // Fully scrolled, the last item's right edge plus the right padding lines up with the list
        // width.
        assertEquals(list.getWidth(), last.getRight() - list.getScrollX() + list.getPaddingRight());
        tap(list, last.getRight() - list.getScrollX() - 5, 20);
        ImageView probe = new ImageView(activity);
        // A separate probe view gets the expected effect, so its colour matrix can be compared
        // with the photo's.
        ImageFilters.applyEffect18(probe);
        assertTrue(Arrays.equals(matrix(probe), matrix(photo)));
        // 65 pixels in from the last item's right edge falls on the item before it, effect 17.
        tap(list, last.getRight() - list.getScrollX() - 65, 20);
        ImageFilters.applyEffect17(probe);
        assertTrue(Arrays.equals(matrix(probe), matrix(photo)));

        // effect 0 clears the filter; 1..18 are 18 different matrices
        ImageFilters.applyEffect0(photo);
        assertNull(photo.getColorFilter());
        List<String> seen = new ArrayList<>();
        for (int i = 1; i <= 18; i++) {
            // Each effect is looked up by name and applied to the same probe. Every matrix must
            // differ from all earlier ones.
            ImageFilters.class.getMethod("applyEffect" + i, ImageView.class).invoke(null, probe);
            String m = Arrays.toString(matrix(probe));
            assertFalse("effect " + i, seen.contains(m));
            seen.add(m);
        }
    }

    private static float[] matrix(ImageView view) {
        ColorMatrix colorMatrix = new ColorMatrix();
        ((ColorMatrixColorFilter) view.getColorFilter()).getColorMatrix(colorMatrix);
        return colorMatrix.getArray();
    }
}
