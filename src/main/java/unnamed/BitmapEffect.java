package unnamed;

import android.graphics.Bitmap;

/**
 * Blurs a copy of a bitmap; the bitmap given to the constructor is never changed.
 */
public class BitmapEffect {

    private Bitmap bitmap;

    public BitmapEffect(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Box blur: every pixel becomes the mean of the (2 * level + 1) square around it, made as a
     * horizontal then a vertical pass. Level 0 leaves the bitmap as it is.
     */
    public void applyBlur(int level) {
        // Level 0 keeps the original, so getBitmap returns the same object.
        if (level == 0) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // One ARGB int per pixel: a 1000x1000 bitmap needs 4 MB here.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = blurPass(pixels, w, h, level, true);
        pixels = blurPass(pixels, w, h, level, false);
        // Replaces the field with a new bitmap and leaves the original untouched.
        bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    // One pass along rows (horizontal) or columns, with a running sum; edge pixels repeat.
    private static int[] blurPass(int[] in, int w, int h, int radius, boolean horizontal) {
        int[] out = new int[in.length];
        int len = horizontal ? w : h;
        int lines = horizontal ? h : w;
        int step = horizontal ? 1 : w;
        // Window size: level 2 gives 5 pixels.
        int count = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                // Negative k clamps to index 0, so the first window counts the first pixel radius
                // + 1 times.
                int p = in[start + Math.min(Math.max(k, 0), len - 1) * step];
                // The unsigned shift keeps alpha from taking the sign bit.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Integer division truncates each channel's mean.
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
                // The window slides by dropping the pixel leaving on the left, clamped to the
                // first, and adding the one entering on the right, clamped to the last.
                int p = in[start + Math.max(i - radius, 0) * step];
                a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                p = in[start + Math.min(i + radius + 1, len - 1) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
        }
        return out;
    }
}
