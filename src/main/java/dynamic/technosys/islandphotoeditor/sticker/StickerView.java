/*
 * Holds the added stickers and the one selected, and turns touch events into changes of the
 * selected sticker's matrix. On each down the selected matrix is copied, and every move then
 * rebuilds the sticker from that copy plus the offset or scale since the gesture began. A mode
 * field decides which of the two a move means. After each change, constrain may pull the sticker
 * back inside. Every change is reported to the StickerListener, which must be set before stickers
 * are added or touched, since each callback is made on it directly.
 */
package dynamic.technosys.islandphotoeditor.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.Sticker;

/**
 * The editors' canvas layer. It lays out its children (the photo and the frame overlay) like a
 * FrameLayout and draws the added stickers over them. One finger drags a sticker, two fingers
 * scale it. The selected sticker gets a border, a delete icon at its top-left corner and a flip
 * icon at its top-right corner.
 */
public class StickerView extends FrameLayout {

    /**
     * DRAG starts with a down on a sticker. ZOOM starts when a second finger lands while one is
     * selected. Any finger lifting or a cancel returns to NONE.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private List<Sticker> stickers = new ArrayList<>();
    private Sticker currentSticker;
    private StickerListener stickerListener;
    private boolean locked;
    private boolean constrained;

    private int mode = NONE;
    /**
     * Snapshot of the selected sticker's matrix at the start of a drag or pinch. Each move resets
     * to it and applies the whole change since then, so small steps don't add up errors.
     */
    private Matrix downMatrix = new Matrix();
    /**
     * downX/downY are where the drag began. oldDistance, midX and midY are the finger spacing and
     * their midpoint when the pinch began; that midpoint stays the scale pivot for the whole
     * pinch.
     */
    private float downX, downY, oldDistance, midX, midY;
    private boolean moved;
    /**
     * The last plain tap, so a second tap on the same sticker within the double-tap timeout can be
     * told apart as a double tap.
     */
    private Sticker lastClickedSticker;
    private long lastClickTime;

    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float iconRadius;
    private int touchSlop;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        iconRadius = 12 * density;
        // A touch only counts as a drag once it passes the system touch slop, so finger jitter
        // during a tap doesn't move the sticker.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        iconPaint.setColor(Color.DKGRAY);
    }

    /**
     * Locked: no selection decorations are drawn and touches are ignored.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * Constrained: dragging and scaling keep every sticker inside the view.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setStickerListener(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    /**
     * Adds the sticker in the middle of the view, scaled to half the view's size, and selects it.
     */
    public void addSticker(Sticker sticker) {
        // Fits the sticker into half the view on its tighter side. For a 1000x800 view and a
        // 200x100 sticker, the scale is min(500/200, 400/100) = 2.5, giving 500x250, which the
        // translate then centres at (250, 275).
        float scale = Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight());
        // setScale replaces whatever matrix the sticker came with, so it always starts unrotated
        // and unflipped here.
        sticker.getMatrix().setScale(scale, scale);
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        stickers.add(sticker);
        currentSticker = sticker;
        stickerListener.onStickerAdded(sticker);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so stickers always sit above the photo and frame. List
        // order sets the stacking, with later stickers on top.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (!locked && currentSticker != null) {
            RectF bound = currentSticker.getBound();
            // Half the radius, so the X and arrow glyphs fit inside the icon circles.
            float r = iconRadius / 2;
            canvas.drawRect(bound, borderPaint);
            // delete icon: an X
            canvas.drawCircle(bound.left, bound.top, iconRadius, iconPaint);
            canvas.drawLine(bound.left - r, bound.top - r, bound.left + r, bound.top + r, borderPaint);
            canvas.drawLine(bound.left - r, bound.top + r, bound.left + r, bound.top - r, borderPaint);
            // flip icon: a two-headed horizontal arrow
            canvas.drawCircle(bound.right, bound.top, iconRadius, iconPaint);
            canvas.drawLine(bound.right - r, bound.top, bound.right + r, bound.top, borderPaint);
            // The two short diagonals form the arrow heads at each end of the line.
            canvas.drawLine(bound.right - r, bound.top, bound.right - r / 2, bound.top - r / 2, borderPaint);
            canvas.drawLine(bound.right + r, bound.top, bound.right + r / 2, bound.top - r / 2, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down means this view gets no more events for that gesture.
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (currentSticker != null) {
                    RectF bound = currentSticker.getBound();
                    // The icons are tested before hit-testing stickers, because they sit on the
                    // corners and reach outside the bound. Where the two circles overlap on a
                    // narrow sticker, delete wins.
                    if (onIcon(event, bound.left, bound.top)) {
                        Sticker deleted = currentSticker;
                        stickers.remove(deleted);
                        currentSticker = null;
                        invalidate();
                        stickerListener.onStickerDeleted(deleted);
                        return true;
                    }
                    if (onIcon(event, bound.right, bound.top)) {
                        // The pivot is the sticker's own centre, in its own coordinates, so it
                        // mirrors in place and its bound doesn't move.
                        currentSticker.getMatrix().preScale(-1, 1, currentSticker.getWidth() / 2f, currentSticker.getHeight() / 2f);
                        invalidate();
                        stickerListener.onStickerFlipped(currentSticker);
                        return true;
                    }
                }
                // A down that hits no sticker clears the selection. It then returns false, so the
                // rest of that gesture is not delivered.
                currentSticker = findSticker(event.getX(), event.getY());
                invalidate();
                if (currentSticker == null) {
                    return false;
                }
                downMatrix.set(currentSticker.getMatrix());
                downX = event.getX();
                downY = event.getY();
                moved = false;
                mode = DRAG;
                stickerListener.onStickerTouchedDown(currentSticker);
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch. A third finger changes nothing.
                if (currentSticker != null && event.getPointerCount() == 2) {
                    oldDistance = distance(event);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    downMatrix.set(currentSticker.getMatrix());
                    mode = ZOOM;
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // Once past the slop, the sticker jumps by the whole offset from the down
                    // point. With a slop of 8 px, a 5 px move does nothing, and at 9 px the
                    // sticker moves 9 px.
                    if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        moved = true;
                    }
                    if (moved) {
                        currentSticker.getMatrix().set(downMatrix);
                        currentSticker.getMatrix().postTranslate(dx, dy);
                        constrain(currentSticker);
                        invalidate();
                    }
                } else if (mode == ZOOM && event.getPointerCount() >= 2 && oldDistance > 0) {
                    // Scale is relative to the pinch start. Fingers 100 px apart at the start and
                    // now 150 px apart scale the snapshot by 1.5 around the first midpoint.
                    float scale = distance(event) / oldDistance;
                    currentSticker.getMatrix().set(downMatrix);
                    currentSticker.getMatrix().postScale(scale, scale, midX, midY);
                    constrain(currentSticker);
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the pinch and reports it once.
                if (mode == ZOOM) {
                    stickerListener.onStickerZoomFinished(currentSticker);
                }
                // The remaining finger does nothing until it is lifted.
                mode = NONE;
                return true;

            case MotionEvent.ACTION_UP:
                // Only a gesture still in DRAG counts as a drag or a tap. After a pinch the mode
                // is already NONE, so lifting the last finger reports nothing.
                if (mode == DRAG) {
                    if (moved) {
                        stickerListener.onStickerDragFinished(currentSticker);
                    } else if (currentSticker == lastClickedSticker
                            && event.getEventTime() - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                        stickerListener.onStickerDoubleTapped(currentSticker);
                        // Cleared so a third quick tap starts a new pair instead of being a second
                        // double tap.
                        lastClickedSticker = null;
                    } else {
                        stickerListener.onStickerClicked(currentSticker);
                        lastClickedSticker = currentSticker;
                        lastClickTime = event.getEventTime();
                    }
                }
                mode = NONE;
                return true;

            case MotionEvent.ACTION_CANCEL:
                // A cancel drops the gesture with no callback and leaves the matrix as the last
                // move set it.
                mode = NONE;
                return true;
        }
        return true;
    }

    /**
     * The topmost sticker under the point, or null.
     */
    private Sticker findSticker(float x, float y) {
        // The walk runs from the end because the last sticker is drawn on top, so a touch picks
        // the sticker the user sees.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private boolean onIcon(MotionEvent event, float x, float y) {
        // The hit area is exactly the drawn icon circle.
        return Math.hypot(event.getX() - x, event.getY() - y) <= iconRadius;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * When constrained, shrinks a sticker larger than the view to fit, then moves it back inside.
     */
    private void constrain(Sticker sticker) {
        if (!constrained) {
            return;
        }
        RectF bound = sticker.getBound();
        // For a 1000x800 view and a 1200x400 bound, fit is min(0.833, 2) = 0.833, which shrinks
        // the sticker to 1000x333 around its centre.
        float fit = Math.min(getWidth() / bound.width(), getHeight() / bound.height());
        if (fit < 1) {
            sticker.getMatrix().postScale(fit, fit, bound.centerX(), bound.centerY());
            bound = sticker.getBound();
        }
        float dx = 0, dy = 0;
        // After the shrink the bound is no wider or taller than the view, so at most one side per
        // axis can stick out, and else-if covers it.
        if (bound.left < 0) {
            dx = -bound.left;
        } else if (bound.right > getWidth()) {
            dx = getWidth() - bound.right;
        }
        if (bound.top < 0) {
            dy = -bound.top;
        } else if (bound.bottom > getHeight()) {
            dy = getHeight() - bound.bottom;
        }
        sticker.getMatrix().postTranslate(dx, dy);
    }

    /**
     * Each callback is made from addSticker or onTouchEvent, after the list or the sticker's
     * matrix has already changed.
     */
    public interface StickerListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
