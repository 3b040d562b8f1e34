package dynamic.technosys.islandphotoeditor.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers and pans with one, through its image matrix.
 */
public class TouchImageView extends ImageView
{
    Matrix matrix = new Matrix();
    PointF last = new PointF();
    ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling happens about the fingers' focus point and adds up on the current
                // matrix.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    // A new picture starts fitted to the view, not at the last one's zoom.
    @Override
    public void setImageURI(Uri uri)
    {
        // Going back to FIT_CENTER drops the old matrix. The next touch copies the fitted matrix.
        setScaleType(ScaleType.FIT_CENTER);
        super.setImageURI(uri);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The detector sees every event first, so isInProgress below is current.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch starts from the picture as it is shown now, centred or already moved.
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped while scaling, so a pinch doesn't also move the picture.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                // last is updated even when not panning, so the picture doesn't jump after a pinch
                // ends.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen becomes the one that pans.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
        }
        return true;
    }
}
