/*
 * Robolectric test of the sticker path. It opens the portrait editor through
 * AddTextTest.openEditor and taps the sticker tool. It then builds the sticker screen from the
 * Intent the editor started, taps a grid cell and checks the picture left in
 * AddStickerActivity.selectedSticker by drawing it. Finally it hands the result back and checks
 * that the editor's StickerView reported one added sticker.
 */
package dynamic.technosys.islandphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.GridView;

import dynamic.technosys.islandphotoeditor.activity.AddStickerActivity;
import dynamic.technosys.islandphotoeditor.activity.ImageEditingPotraitActivity;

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
public class AddStickerTest {

    @Test
    public void tappedStickerIsAddedToTheEditor() {
        final List<Object> added = new ArrayList<>();
        // openEditor is package-private in AddTextTest so both tests share one setup and one
        // recording proxy.
        ImageEditingPotraitActivity editor = AddTextTest.openEditor(added);

        editor.findViewById(R.id.iv_sticker).performClick();
        ShadowActivity.IntentForResult start = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(AddStickerActivity.class.getName(), start.intent.getComponent().getClassName());
        // The editor must use request code 17 here, since receiveResult below replays this exact
        // Intent as the sticker result.
        assertEquals(17, start.requestCode);
        AddStickerActivity screen = Robolectric.buildActivity(AddStickerActivity.class, start.intent).setup().get();
        // Runs posted main-thread work so the grid has laid out its cells before getChildCount and
        // getChildAt are used.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = screen.findViewById(R.id.gv_sticker);
        assertEquals(6, grid.getChildCount());
        // Taps the cell at position 2 with id 2, the third of the six children.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // the chosen picture is the third sticker (a yellow triangle)
        Drawable sticker = AddStickerActivity.selectedSticker;
        // Draws the drawable at its intrinsic size into an empty ARGB bitmap, so pixels the
        // picture leaves untouched stay fully transparent.
        Bitmap drawn = Bitmap.createBitmap(sticker.getIntrinsicWidth(), sticker.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        sticker.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
        sticker.draw(new Canvas(drawn));
        assertEquals(Color.rgb(250, 200, 0), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        // A transparent corner shows the picture is a shape on a clear background, not a filled
        // rectangle.
        assertEquals(0, Color.alpha(drawn.getPixel(0, 0)));

        // The result carries null data, so the single addition counted next cannot come from the
        // result Intent.
        shadowOf(editor).receiveResult(start.intent, Activity.RESULT_OK, null);
        assertEquals(1, added.size());
    }
}
