/*
 * Rebuilds every item view in onLayout, placing them one after another from the left padding and
 * recording the total row width. scrollTo is clamped to that width, and touch handling scrolls
 * through it. The adapter's data observer and setAdapter both request a new layout, so any data
 * change rebuilds the row. A tap is mapped back to a child by the scrolled x position, and since
 * children are added in adapter order, the child index is the adapter position.
 */
package dynamic.technosys.islandphotoeditor.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's items out side by side in one row. Dragging scrolls the row; a
 * tap without a drag reports the item under the finger to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Total row width including both paddings, set in onLayout. It bounds scrolling.
     */
    private int contentWidth;
    private float downX, lastX;
    private boolean moved;
    private int touchSlop;

    /**
     * Any change or invalidation only requests a layout, because onLayout rebuilds all children
     * from the adapter.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches from the old adapter so its later changes no longer relayout this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // There is no selection: no view is reported as selected, and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Asks the adapter for every item again (handing back the old item view for reuse) and places
     * them left to right, each at its own width and the row's height unless it asks for one.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Old children are kept by position, and item i gets child i back as its convertView.
        // Children beyond the new count are dropped.
        View[] oldViews = new View[getChildCount()];
        for (int i = 0; i < oldViews.length; i++) {
            oldViews[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        int x = getPaddingLeft();
        int rowHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < oldViews.length ? oldViews[i] : null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // An item view without params takes its own width and the full row height.
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            // A positive width is used exactly. WRAP_CONTENT or MATCH_PARENT (both negative) lets
            // the child choose, so MATCH_PARENT does not fill the row. Height works likewise, but
            // falls back to rowHeight. A 120 px wide item in a 200 px row is measured 120x200.
            child.measure(params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(params.height > 0 ? params.height : rowHeight, MeasureSpec.EXACTLY));
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x + getPaddingRight();
        // Re-clamps the current scroll, since the row may have become shorter.
        scrollTo(getScrollX(), 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        // The range is 0 to contentWidth minus the view width. For 1500 and 600 that is 0..900.
        // When the content is narrower than the view, max keeps it at 0.
        super.scrollTo(Math.max(0, Math.min(x, contentWidth - getWidth())), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                moved = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                // Once past the slop, the gesture stays a drag until the finger lifts, even if it
                // comes back.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    // A finger moving left makes lastX minus x positive, which scrolls the content
                    // left.
                    scrollTo(getScrollX() + (int) (lastX - event.getX()), 0);
                    lastX = event.getX();
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // Children are laid out in content coordinates, so the touch x is shifted by
                    // the scroll before comparing it with their edges.
                    int x = (int) event.getX() + getScrollX();
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (x >= child.getLeft() && x < child.getRight()) {
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                return true;
        }
        return true;
    }
}
