package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dynamic.technosys.islandphotoeditor.activity.MainLandscapeActivity;

/**
 * Touch listener of an overlay container built by MainLandscapeActivity.addImageToCanvas
 * (child 0: the unblurred image, child 1: the blurred one shown). A touch selects the overlay
 * for the composer's delete button and seek bars; one finger drags the container, two fingers
 * scale it.
 */
public class ImageTouchListener implements View.OnTouchListener {

    /**
     * Only one finger drags; a second finger switches to ZOOM until any finger lifts.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    private int mode = NONE;
    private float lastX, lastY;
    private float startDistance, startScale;

    // The composer passes itself; the selection lives in its static fields.
    public ImageTouchListener(Activity activity) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The listener must sit on a RelativeLayout whose child 0 shows a BitmapDrawable.
                select((RelativeLayout) view);
                // Raw coordinates, because the container moves under the finger.
                lastX = event.getRawX();
                lastY = event.getRawY();
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Uses pointers 0 and 1; a third finger restarts the zoom from the current scale.
                startDistance = distance(view, event);
                startScale = view.getScaleX();
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    view.setX(view.getX() + event.getRawX() - lastX);
                    view.setY(view.getY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                } else if (mode == ZOOM && startDistance > 0) {
                    // Start scale 1 and a distance going from 100 to 150 px give scale 1.5.
                    float scale = startScale * distance(view, event) / startDistance;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
                break;
            // Lifting any finger ends the gesture; the remaining finger does not drag again until
            // a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Consumes every event so the later events of the gesture keep arriving here.
        return true;
    }

    // Makes this overlay the one the composer's delete button and seek bars act on. cropBitmap is
    // set before the seek bars move, since the side-blur listener redraws from it.
    private void select(RelativeLayout layout) {
        ImageView original = (ImageView) layout.getChildAt(0);
        ImageView overlay = (ImageView) layout.getChildAt(1);
        MainLandscapeActivity.overlayImage = overlay;
        Bitmap bitmap = ((BitmapDrawable) original.getDrawable()).getBitmap();
        MainLandscapeActivity.cropBitmap = bitmap;
        MainLandscapeActivity.deleteButton.setVisibility(View.VISIBLE);
        // The side-blur range is a third of the shorter side, as addImageToCanvas set it for this
        // overlay. The radius is read first: a smaller max moves the seek bar, whose listener
        // rewrites the description.
        int radius = Integer.parseInt(overlay.getContentDescription().toString());
        MainLandscapeActivity.sideBlurSeek.setMax(Math.min(bitmap.getWidth(), bitmap.getHeight()) / 3);
        MainLandscapeActivity.sideBlurSeek.setProgress(radius);
        // The opacity seek bar is inverted: progress = max - alpha.
        MainLandscapeActivity.opacitySeek.setProgress(MainLandscapeActivity.opacitySeek.getMax() - overlay.getImageAlpha());
    }

    // The fingers' distance in screen terms: getX/getY are in the container's own coordinates,
    // which shrink as the container is scaled up.
    private float distance(View view, MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        // At scale 2, fingers 50 local units apart are 100 screen px apart.
        return (float) Math.sqrt(dx * dx + dy * dy) * view.getScaleX();
    }
}
