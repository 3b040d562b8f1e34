// A small stand-in for the CropImageView of the simplecropview library, which no registry
// serves. Written from its callers (CropActivity): it shows the image with a crop frame of the
// chosen ratio that a finger moves (inside) and resizes (corners), rotates the image by 90
// degrees, and getCroppedBitmap returns the pixels under the frame.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /** Crop modes: the frame's ratio. FIT_IMAGE keeps the image's own ratio. */
    public enum CropMode {
        /**
         * Fewer modes than the library, which also has CUSTOM and circle modes; here
         * setCustomRatio overrides the mode until setCropMode is called again.
         */
        FREE, FIT_IMAGE, SQUARE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9
    }

    /** Rotations. */
    public enum RotateDegrees {
        ROTATE_90D, ROTATE_M90D
    }

    private Bitmap bitmap;
    private CropMode mode = CropMode.FREE;
    private int customW, customH;
    // The frame, in the bitmap's pixels
    private final RectF frame = new RectF();
    // Where the bitmap is drawn in the view, and its scale there
    private final RectF imageRect = new RectF();
    private float scale = 1;
    private final float handle;
    private int corner = -1;
    private boolean dragging;
    private float lastX, lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    /**
     * Reads none of the crop attributes from attrs; the library's view takes its crop mode and
     * frame colours from XML.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle = 24 * getResources().getDisplayMetrics().density;
    }

    public void setCropMode(CropMode mode) {
        this.mode = mode;
        customW = 0;
        resetFrame();
    }

    /** Custom ratio, width to height. */
    public void setCustomRatio(int w, int h) {
        customW = w;
        customH = h;
        resetFrame();
    }

    /** Rotates the image; the frame starts again over the whole rotated image. */
    public void rotateImage(RotateDegrees rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation == RotateDegrees.ROTATE_90D ? 90 : -90);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        resetFrame();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public Bitmap getCroppedBitmap() {
        int left = Math.round(frame.left);
        int top = Math.round(frame.top);
        return Bitmap.createBitmap(bitmap, left, top, Math.round(frame.right) - left, Math.round(frame.bottom) - top);
    }

    // Width and height of the frame's ratio, or null for a free frame
    private float[] ratio() {
        if (customW > 0) {
            return new float[]{customW, customH};
        }
        switch (mode) {
            case FIT_IMAGE:
                return new float[]{bitmap.getWidth(), bitmap.getHeight()};
            case SQUARE:
                return new float[]{1, 1};
            case RATIO_3_4:
                return new float[]{3, 4};
            case RATIO_4_3:
                return new float[]{4, 3};
            case RATIO_9_16:
                return new float[]{9, 16};
            case RATIO_16_9:
                return new float[]{16, 9};
            default:
                return null;
        }
    }

    // The largest frame of the ratio, centred on the image. The mode may be set before the image.
    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float[] size = fit(bitmap.getWidth(), bitmap.getHeight());
        frame.set((bitmap.getWidth() - size[0]) / 2, (bitmap.getHeight() - size[1]) / 2, (bitmap.getWidth() + size[0]) / 2, (bitmap.getHeight() + size[1]) / 2);
        invalidate();
    }

    // Fits the bitmap inside the view's padding, centred
    private void updateImageRect() {
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        scale = Math.min(vw / bitmap.getWidth(), vh / bitmap.getHeight());
        float left = getPaddingLeft() + (vw - bitmap.getWidth() * scale) / 2;
        float top = getPaddingTop() + (vh - bitmap.getHeight() * scale) / 2;
        imageRect.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        updateImageRect();
        canvas.drawBitmap(bitmap, null, imageRect, paint);
        float l = imageRect.left + frame.left * scale;
        float t = imageRect.top + frame.top * scale;
        float r = imageRect.left + frame.right * scale;
        float btm = imageRect.top + frame.bottom * scale;
        // Dim the image outside the frame
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, t, paint);
        canvas.drawRect(imageRect.left, btm, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, t, l, btm, paint);
        canvas.drawRect(r, t, imageRect.right, btm, paint);
        // Frame and corner handles
        paint.setColor(Color.WHITE);
        float[][] corners = {{l, t}, {r, t}, {r, btm}, {l, btm}};
        for (float[] c : corners) {
            canvas.drawCircle(c[0], c[1], handle / 3, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(handle / 12);
        canvas.drawRect(l, t, r, btm, paint);
        paint.setColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        updateImageRect();
        // Touch point in the bitmap's pixels
        float x = (event.getX() - imageRect.left) / scale;
        float y = (event.getY() - imageRect.top) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corner = cornerAt(x, y);
                dragging = corner < 0 && frame.contains(x, y);
                lastX = x;
                lastY = y;
                return corner >= 0 || dragging;
            case MotionEvent.ACTION_MOVE:
                if (corner >= 0) {
                    resize(x, y);
                } else if (dragging) {
                    float dx = Math.max(-frame.left, Math.min(x - lastX, bitmap.getWidth() - frame.right));
                    float dy = Math.max(-frame.top, Math.min(y - lastY, bitmap.getHeight() - frame.bottom));
                    frame.offset(dx, dy);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                corner = -1;
                dragging = false;
                return true;
        }
        return true;
    }

    // 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none
    private int cornerAt(float x, float y) {
        float reach = handle / scale;
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - corners[i][0]) < reach && Math.abs(y - corners[i][1]) < reach) {
                return i;
            }
        }
        return -1;
    }

    // Moves the held corner to (x, y); the opposite corner stays, the frame stays on the image,
    // keeps the mode's ratio, and is never smaller than a handle.
    private void resize(float x, float y) {
        boolean left = corner == 0 || corner == 3;
        boolean top = corner == 0 || corner == 1;
        float ox = left ? frame.right : frame.left;
        float oy = top ? frame.bottom : frame.top;
        float min = handle / scale;
        float w = Math.min(Math.max(left ? ox - x : x - ox, min), left ? ox : bitmap.getWidth() - ox);
        float h = Math.min(Math.max(top ? oy - y : y - oy, min), top ? oy : bitmap.getHeight() - oy);
        float[] size = fit(w, h);
        frame.set(left ? ox - size[0] : ox, top ? oy - size[1] : oy, left ? ox : ox + size[0], top ? oy : oy + size[1]);
    }

    // Shrinks the longer side of a w x h frame to the mode's ratio; FREE keeps both.
    private float[] fit(float w, float h) {
        float[] r = ratio();
        if (r != null) {
            if (w / h > r[0] / r[1]) {
                w = h * r[0] / r[1];
            } else {
                h = w * r[1] / r[0];
            }
        }
        return new float[]{w, h};
    }
}
