/*
 * Applies the photo effects by setting a colour filter on the ImageView. Effect 0 clears the
 * filter; effects 1 and 7 use a saturation matrix; effect 8 chains saturation with a fade matrix;
 * the rest pass a literal 4x5 matrix. In each matrix row the first four numbers multiply red,
 * green, blue and alpha and the fifth adds an offset on the 0 to 255 scale, and results are
 * clamped to that range. Every literal keeps alpha unchanged with a bottom row of 0, 0, 0, 1, 0.
 */
package unnamed;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The effects of the editors' effect list, applied to the photo view as a colour filter (the
 * bitmap itself is not changed). Effect 0 removes the filter; each other one sets its own 4x5
 * colour matrix, replacing any filter set before (brightness included).
 */
public class ImageFilters {

    /**
     * Wraps the 20 numbers, row by row, as a filter. The array must hold exactly 20 values.
     */
    private static void apply(ImageView imageView, float[] matrix) {
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * A saturation of 1 leaves colours as they are, 0 gives grey and values above 1 push channels
     * away from grey.
     */
    private static void applySaturation(ImageView imageView, float saturation) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /** No effect. */
    public static void applyEffect0(ImageView imageView) {
        imageView.clearColorFilter();
    }

    /** Grey. */
    public static void applyEffect1(ImageView imageView) {
        applySaturation(imageView, 0f);
    }

    /** Sepia. */
    public static void applyEffect2(ImageView imageView) {
        // All three rows add up to more than 1, so light colours clip: white becomes (255, 255,
        // 239), since the blue row sums to 0.937.
        apply(imageView, new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Negative. */
    public static void applyEffect3(ImageView imageView) {
        // Each channel becomes 255 minus itself: 200 turns into 55 and black into white.
        apply(imageView, new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0});
    }

    /** High contrast. */
    public static void applyEffect4(ImageView imageView) {
        // Each channel becomes 1.5x minus 64, so 128 stays at 128, 40 clips to 0 and 220 clips to
        // 255.
        apply(imageView, new float[]{
                1.5f, 0, 0, 0, -64,
                0, 1.5f, 0, 0, -64,
                0, 0, 1.5f, 0, -64,
                0, 0, 0, 1, 0});
    }

    /** Warm. */
    public static void applyEffect5(ImageView imageView) {
        // A grey of 100 becomes (130, 105, 80); effect 6 mirrors this toward blue and turns the
        // same grey into (80, 105, 130).
        apply(imageView, new float[]{
                1.2f, 0, 0, 0, 10,
                0, 1.05f, 0, 0, 0,
                0, 0, 0.8f, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Cool. */
    public static void applyEffect6(ImageView imageView) {
        apply(imageView, new float[]{
                0.8f, 0, 0, 0, 0,
                0, 1.05f, 0, 0, 0,
                0, 0, 1.2f, 0, 10,
                0, 0, 0, 1, 0});
    }

    /** Vivid (double saturation). */
    public static void applyEffect7(ImageView imageView) {
        applySaturation(imageView, 2f);
    }

    /** Faded: half saturation, lifted blacks. */
    public static void applyEffect8(ImageView imageView) {
        // postConcat applies the fade after the saturation step, so each channel of the half-grey
        // result maps to 0.8x plus 40: black becomes 40 and white 244.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.5f);
        colorMatrix.postConcat(new ColorMatrix(new float[]{
                0.8f, 0, 0, 0, 40,
                0, 0.8f, 0, 0, 40,
                0, 0, 0.8f, 0, 40,
                0, 0, 0, 1, 0}));
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /** Bright. */
    public static void applyEffect9(ImageView imageView) {
        // Adding 50 clips every channel above 205 to 255, so light areas become flat white.
        apply(imageView, new float[]{
                1, 0, 0, 0, 50,
                0, 1, 0, 0, 50,
                0, 0, 1, 0, 50,
                0, 0, 0, 1, 0});
    }

    /** Dark. */
    public static void applyEffect10(ImageView imageView) {
        // Scaling by 0.6 maps white to 153.
        apply(imageView, new float[]{
                0.6f, 0, 0, 0, 0,
                0, 0.6f, 0, 0, 0,
                0, 0, 0.6f, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Red tint. */
    public static void applyEffect11(ImageView imageView) {
        // A grey of 100 becomes (160, 90, 90); effects 12 and 13 do the same for green and blue.
        apply(imageView, new float[]{
                1, 0, 0, 0, 60,
                0, 0.9f, 0, 0, 0,
                0, 0, 0.9f, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Green tint. */
    public static void applyEffect12(ImageView imageView) {
        apply(imageView, new float[]{
                0.9f, 0, 0, 0, 0,
                0, 1, 0, 0, 60,
                0, 0, 0.9f, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Blue tint. */
    public static void applyEffect13(ImageView imageView) {
        apply(imageView, new float[]{
                0.9f, 0, 0, 0, 0,
                0, 0.9f, 0, 0, 0,
                0, 0, 1, 0, 60,
                0, 0, 0, 1, 0});
    }

    /** Black and white: grey with strong contrast. */
    public static void applyEffect14(ImageView imageView) {
        // All three rows are equal, so red, green and blue come out the same. The weights sum to
        // 2.134: a grey of 90 maps to about 0, 128 to about 81 and 210 to 255.
        apply(imageView, new float[]{
                0.639f, 1.252f, 0.243f, 0, -192,
                0.639f, 1.252f, 0.243f, 0, -192,
                0.639f, 1.252f, 0.243f, 0, -192,
                0, 0, 0, 1, 0});
    }

    /** Vintage: brownish and soft. */
    public static void applyEffect15(ImageView imageView) {
        apply(imageView, new float[]{
                0.6f, 0.3f, 0.1f, 0, 30,
                0.2f, 0.6f, 0.1f, 0, 20,
                0.2f, 0.2f, 0.4f, 0, 10,
                0, 0, 0, 1, 0});
    }

    /** Red and blue swapped. */
    public static void applyEffect16(ImageView imageView) {
        // (200, 50, 10) becomes (10, 50, 200).
        apply(imageView, new float[]{
                0, 0, 1, 0, 0,
                0, 1, 0, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Polaroid. */
    public static void applyEffect17(ImageView imageView) {
        apply(imageView, new float[]{
                1.438f, -0.062f, -0.062f, 0, -8,
                -0.122f, 1.378f, -0.122f, 0, 13,
                -0.016f, -0.016f, 1.483f, 0, -5,
                0, 0, 0, 1, 0});
    }

    /** Low contrast. */
    public static void applyEffect18(ImageView imageView) {
        // Maps 0 to 51 and 255 to 204, squeezing the range into its middle 60 percent.
        apply(imageView, new float[]{
                0.6f, 0, 0, 0, 51,
                0, 0.6f, 0, 0, 51,
                0, 0, 0.6f, 0, 51,
                0, 0, 0, 1, 0});
    }
}
