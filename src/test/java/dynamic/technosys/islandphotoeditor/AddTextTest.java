/*
 * Robolectric tests of the text path. openEditor builds the portrait editor on a plain photo and
 * swaps its StickerView listener for a proxy that records each added sticker. addText drives the
 * text screen from the Intent the editor started and returns the result. The test then checks the
 * bitmap left in AddTextActivity.textBitmap and how many stickers were added.
 */
package dynamic.technosys.islandphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import dynamic.technosys.islandphotoeditor.activity.AddTextActivity;
import dynamic.technosys.islandphotoeditor.activity.ImageEditingPotraitActivity;
import dynamic.technosys.islandphotoeditor.activity.MainPotraitActivity;
import dynamic.technosys.islandphotoeditor.sticker.StickerView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTextTest {

    // Opens the text screen from the editor, types the text, taps Done and hands the result back.
    private static void addText(ImageEditingPotraitActivity editor, String text) {
        editor.findViewById(R.id.iv_text).performClick();
        ShadowActivity.IntentForResult start = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(AddTextActivity.class.getName(), start.intent.getComponent().getClassName());
        // Request code 7 marks the text result; receiveResult below replays the same Intent with
        // RESULT_OK.
        assertEquals(7, start.requestCode);
        AddTextActivity screen = Robolectric.buildActivity(AddTextActivity.class, start.intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_text)).setText(text);
        // Picks red before Done, so the rendered text should contain pixels equal to Color.RED.
        screen.findViewById(R.id.color_red).performClick();
        screen.findViewById(R.id.done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The data Intent is null: the editor gets only the request code and RESULT_OK.
        shadowOf(editor).receiveResult(start.intent, Activity.RESULT_OK, null);
    }

    // Opens the portrait editor on a white photo; the stickers its StickerView adds go to added.
    static ImageEditingPotraitActivity openEditor(final List<Object> added) {
        // The photo must sit in MainPotraitActivity.captureBitmap before the activity is built,
        // since the editor is started with no Intent extras.
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        MainPotraitActivity.captureBitmap = photo;
        ImageEditingPotraitActivity editor = Robolectric.buildActivity(ImageEditingPotraitActivity.class).setup().get();
        // Runs work the editor posted during setup before its StickerView is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        StickerView stickerView = editor.findViewById(R.id.stickerView);
        // A dynamic proxy implements StickerView.StickerListener without naming its methods. It
        // returns null for every call, which suits methods that return nothing.
        stickerView.setStickerListener((StickerView.StickerListener) Proxy.newProxyInstance(
                AddTextTest.class.getClassLoader(), new Class<?>[]{StickerView.StickerListener.class},
                (proxy, method, args) -> {
                    // Only onStickerAdded is recorded, and only its first argument.
                    if (method.getName().equals("onStickerAdded")) added.add(args[0]);
                    return null;
                }));
        return editor;
    }

    @Test
    public void typedTextBecomesAStickerAndEmptyTextAddsNothing() {
        final List<Object> added = new ArrayList<>();
        ImageEditingPotraitActivity editor = openEditor(added);

        addText(editor, "Hello");
        // textBitmap is static on AddTextActivity, so it outlives the finished screen and can be
        // read here.
        Bitmap text = AddTextActivity.textBitmap;
        int red = 0, clear = 0;
        for (int x = 0; x < text.getWidth(); x++) {
            for (int y = 0; y < text.getHeight(); y++) {
                int pixel = text.getPixel(x, y);
                // The comparison is exact, so only fully opaque pure red counts; blended edge
                // pixels do not.
                if (pixel == Color.RED) red++;
                if (Color.alpha(pixel) == 0) clear++;
            }
        }
        assertTrue(red > 20);
        // More transparent pixels than red ones shows the background was left clear around the
        // glyphs.
        assertTrue(clear > red);
        // sized to the text: wider than high, and no taller than the font's line
        assertTrue(text.getWidth() > text.getHeight());
        assertTrue(text.getHeight() < 100);
        assertEquals(1, added.size());

        // Two spaces count as empty text: the screen leaves textBitmap null and the editor adds
        // nothing, so the count stays at 1.
        addText(editor, "  ");
        assertNull(AddTextActivity.textBitmap);
        assertEquals(1, added.size());
    }
}
