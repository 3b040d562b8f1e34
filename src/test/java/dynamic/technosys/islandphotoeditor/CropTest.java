/*
 * Drives the crop screen under Robolectric with a real decoded PNG and checks the bitmap it hands
 * back. Each test writes a 200x100 image whose left half is red and right half blue, starts
 * CropActivity with that path in the "image-path" extra, and clicks its ratio, rotate, Done and
 * Cancel buttons. The result is read from the static CropActivity.croppedBitmap rather than from
 * the result intent. That field outlives each activity and each test, so tests clear it or seed it
 * before acting. Native graphics mode is what makes the pixel reads return the colours that were
 * actually drawn and decoded.
 */
package dynamic.technosys.islandphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.isseiaoki.simplecropview.CropImageView;

import dynamic.technosys.islandphotoeditor.activity.CropActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

    // A 200x100 PNG, left half red, right half blue
    private static String writeImage() throws Exception {
        // The 2:1 size is what the Free and Original buttons are expected to keep, and the
        // rotation tests rely on it to tell width from height.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Columns 100 to 199 become blue and columns 0 to 99 keep the red from eraseColor, so the
        // colour boundary runs down the middle.
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        // The file name is fixed, so each call overwrites the same file in the app's private files
        // folder.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crop-in.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the exact Color.RED and Color.BLUE
            // checks still hold after decoding.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static CropActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class);
        intent.putExtra("image-path", path);
        // setup() takes the activity through create, start and resume, so its views exist and
        // their click listeners are attached before the test clicks them.
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    @Test
    public void squareRotatedRightIsPublishedOnDone() throws Exception {
        // Cleared first so that a bitmap left over from another test cannot satisfy the assertions
        // below.
        CropActivity.croppedBitmap = null;
        CropActivity crop = open(writeImage());
        crop.findViewById(R.id.lll_1_1).performClick();
        crop.findViewById(R.id.buttonRotateRight).performClick();
        // The order matters: the ratio and the rotation must be applied before Done publishes the
        // crop.
        crop.findViewById(R.id.buttonDone).performClick();

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap result = CropActivity.croppedBitmap;
        // A square crop of a 100-pixel-high image can be at most 100x100, so more than 50 rules
        // out a collapsed frame while allowing for the crop frame's margins.
        assertTrue(result.getWidth() > 50);
        assertEquals(result.getWidth(), result.getHeight());
        // Turned clockwise, the red left half is on top
        assertEquals(Color.RED, result.getPixel(result.getWidth() / 2, 2));
        assertEquals(Color.BLUE, result.getPixel(result.getWidth() / 2, result.getHeight() - 3));
    }

    @Test
    public void eachRatioButtonCropsToItsRatioAndLeftRotationTurnsBack() throws Exception {
        String path = writeImage();
        // The ids and ratios arrays are paired by index. Free and Original both expect 2, the
        // ratio of the untouched 200x100 source.
        int[] ids = {R.id.lll_free, R.id.lll_Original, R.id.lll_3_4, R.id.lll_4_3, R.id.lll_4_6,
                R.id.lll_6_4, R.id.lll_9_16, R.id.lll_16_9};
        float[] ratios = {2f, 2f, 3 / 4f, 4 / 3f, 4 / 6f, 6 / 4f, 9 / 16f, 16 / 9f};
        for (int i = 0; i < ids.length; i++) {
            // A fresh activity for each button, so the previous selection cannot carry over.
            CropActivity crop = open(path);
            crop.findViewById(ids[i]).performClick();
            crop.findViewById(R.id.buttonDone).performClick();
            Bitmap result = CropActivity.croppedBitmap;
            // The 0.01 tolerance absorbs whole-pixel rounding. For example, 9:16 at 100 pixels
            // high gives a width of 56, and 0.56 is within 0.0025 of 0.5625.
            assertEquals("ratio " + i, ratios[i], (float) result.getWidth() / result.getHeight(), 0.01f);
        }
        CropActivity crop = open(path);
        // A left turn without a ratio makes the 200x100 image 100x200. Turning counter-clockwise
        // brings the blue right half to the top.
        crop.findViewById(R.id.buttonRotateLeft).performClick();
        crop.findViewById(R.id.buttonDone).performClick();
        Bitmap result = CropActivity.croppedBitmap;
        assertTrue(result.getHeight() > result.getWidth());
        assertEquals(Color.BLUE, result.getPixel(result.getWidth() / 2, 2));
    }

    @Test
    public void undecodablePathLeavesScreenEmptyAndOnlyCancelCloses() throws Exception {
        Bitmap before = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Seeded with a known bitmap so the test can show that a failed Done leaves it untouched.
        CropActivity.croppedBitmap = before;
        // This file is never written, so decoding fails and the crop view gets no bitmap.
        CropActivity crop = open(new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.png").getPath());
        assertNull(((CropImageView) crop.findViewById(R.id.cropImageView)).getImageBitmap());

        crop.findViewById(R.id.buttonDone).performClick();
        // Without an image, Done neither finishes the activity nor publishes a result.
        assertFalse(crop.isFinishing());
        assertSame(before, CropActivity.croppedBitmap);

        // Cancel still works on the empty screen and reports RESULT_CANCELED.
        crop.findViewById(R.id.buttonCancel).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
