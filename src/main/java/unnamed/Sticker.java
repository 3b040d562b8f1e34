package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * One item of a StickerView: a drawable placed on the view by its matrix (translation, scale and
 * mirror). The view moves and scales it by changing the matrix.
 */
public abstract class Sticker {

    private Drawable drawable;
    /**
     * Identity at first: the sticker sits at the view's top-left, at its natural size.
     */
    private Matrix matrix = new Matrix();

    public Sticker(Drawable drawable) {
        this.drawable = drawable;
        // Bounds are set once; a drawable without an intrinsic size reports -1, which leaves empty
        // bounds.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    /**
     * The live matrix, not a copy; changes show on the next draw.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    public void draw(Canvas canvas) {
        // save and restore keep this sticker's matrix off the canvas for later draws.
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * The sticker's area in view coordinates. The matrix never rotates, so this is exact.
     */
    public RectF getBound() {
        RectF bound = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(bound);
        return bound;
    }

    public boolean contains(float x, float y) {
        return getBound().contains(x, y);
    }
}
