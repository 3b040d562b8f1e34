/*
 * Shows six fixed drawable resources in a grid and hands the tapped one back to the screen that
 * started this one. The adapter and the click listener read the same stickers array, so a grid
 * position is an index into it in both places. The tapped resource is loaded into the static field
 * before setResult and finish, so the caller finds it set when its result arrives.
 */
package dynamic.technosys.islandphotoeditor.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import dynamic.technosys.islandphotoeditor.R;

/**
 * Sticker screen: shows the sticker pictures in a grid. A tap puts the chosen picture in the
 * static selectedSticker and returns RESULT_OK to the editor (request code 17).
 */
public class AddStickerActivity extends AppCompatActivity {

    // Result read by the editor that started this screen
    public static Drawable selectedSticker;

    /**
     * The order here is the grid order, and the position from a tap indexes this array, so
     * reordering it changes both what is shown and what a tap returns.
     */
    int[] stickers = {R.drawable.st1, R.drawable.st2, R.drawable.st3, R.drawable.st4, R.drawable.st5, R.drawable.st6};
    GridView stickerGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sticker);

        stickerGrid = (GridView) findViewById(R.id.gv_sticker);
        stickerGrid.setAdapter(new StickerAdapter());
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is set before finish, so the caller's onActivityResult already finds it
                // set. It is a static field, so each pick replaces the last.
                selectedSticker = ContextCompat.getDrawable(AddStickerActivity.this, stickers[position]);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Items are the resource ids and ids are the positions, so only getView ever loads an image.
     */
    class StickerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stickers.length;
        }

        @Override
        public Object getItem(int position) {
            return stickers[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a cell this adapter built earlier, so the cast holds. A reused cell
            // keeps its size and scale type and only gets the new image.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                // The cells are 96 dp square. On a screen with density 2.0 that is 192 px.
                int size = (int) (96 * getResources().getDisplayMetrics().density);
                imageView = new ImageView(AddStickerActivity.this);
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            imageView.setImageResource(stickers[position]);
            return imageView;
        }
    }
}
