/*
 * Supplies the effect list's cells: one fixed-size ImageView per icon resource id. The item at the
 * stored selected position gets the accent colour as its background, and the others get a
 * transparent one. The caller moves the highlight with setSelectedPosition.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import dynamic.technosys.islandphotoeditor.R;

/**
 * Adapter of the editors' effect list: one square image per icon id. The selected item gets the
 * accent colour behind its padded icon.
 */
public class EffectAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Integer> icons;
    /**
     * Starts at 0, so the first icon is highlighted before any call to setSelectedPosition.
     */
    private int selectedPosition = 0;

    public EffectAdapter(Context context, ArrayList<Integer> icons) {
        this.context = context;
        this.icons = icons;
    }

    /**
     * Only stores the position; cells already drawn keep their old background until the list binds
     * them again, for example after notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are the ImageViews made below, so size, padding and scale type are set
        // only at creation. Image and background are set on every bind, since a reused cell may
        // have been the selected one.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            float density = context.getResources().getDisplayMetrics().density;
            imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams((int) (60 * density), (int) (60 * density)));
            // The padding leaves a frame where the background shows around the icon: at density 2
            // the cell is 120 px square with an 8 px accent border.
            imageView.setPadding((int) (4 * density), (int) (4 * density), (int) (4 * density), (int) (4 * density));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageView.setImageResource(icons.get(position));
        imageView.setBackgroundColor(position == selectedPosition ? ContextCompat.getColor(context, R.color.colorAccent) : Color.TRANSPARENT);
        return imageView;
    }
}
