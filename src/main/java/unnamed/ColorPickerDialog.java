/*
 * Builds a red, green and blue colour picker dialog in code, with no layout resource: a vertical
 * layout holds a preview strip and then a label and a seek bar for each channel. One shared
 * seek-bar listener rebuilds the colour field from all three bars and repaints the preview. OK
 * hands that field to the caller's listener. Cancel, back and a tap outside all go to its
 * onCancel, so the caller gets one callback on every way out.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A dialog with red, green and blue seek bars over a preview of the colour. It starts on the
 * colour given; OK reports the colour shown, Cancel (or back) reports the cancel.
 */
public class ColorPickerDialog extends AlertDialog {

    /**
     * Callback contract: onColorPicked runs only from OK, with the colour shown; onCancel runs
     * from the Cancel button and from any cancel of the dialog.
     */
    public interface OnColorPickedListener {
        void onColorPicked(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }

    /**
     * Current pick, kept in step with the bars by the listener; until a bar moves it is the
     * constructor's colour, alpha included.
     */
    private int color;
    private final View preview;
    /**
     * Index 0 is red, 1 green and 2 blue, the same order as the names and start arrays and as the
     * arguments of Color.rgb.
     */
    private final SeekBar[] bars = new SeekBar[3];

    public ColorPickerDialog(Context context, int color, final OnColorPickedListener listener) {
        super(context);
        this.color = color;
        // Converts dp to pixels: 16 dp at density 2.0 gives 32 px; the int cast truncates, so 16
        // dp at density 1.7 gives 27 px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding((int) (16 * density), (int) (16 * density), (int) (16 * density), 0);
        preview = new View(context);
        preview.setBackgroundColor(color);
        layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads all three bars, not just the progress passed in, so moving any one bar
                // yields the full colour. Color.rgb sets alpha to 255, so a translucent start
                // colour turns opaque on the first move.
                ColorPickerDialog.this.color = Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
                preview.setBackgroundColor(ColorPickerDialog.this.color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        String[] names = {"Red", "Green", "Blue"};
        int[] start = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            TextView label = new TextView(context);
            label.setText(names[i]);
            layout.addView(label);
            bars[i] = new SeekBar(context);
            // A max of 255 matches a channel's range, so progress is the channel value: a start
            // colour of 0xFF336699 puts the bars at 51, 102 and 153.
            bars[i].setMax(255);
            bars[i].setProgress(start[i]);
            layout.addView(bars[i]);
        }
        // Listeners go on after the start values, so the colour given is kept as it is.
        for (SeekBar bar : bars) {
            bar.setOnSeekBarChangeListener(barListener);
        }
        setTitle("Pick a colour");
        setView(layout);

        setButton(BUTTON_POSITIVE, "OK", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the field at tap time: the last colour the bars made, or the start colour
                // if none moved.
                listener.onColorPicked(ColorPickerDialog.this, ColorPickerDialog.this.color);
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel(ColorPickerDialog.this);
            }
        });
        // A null listener would throw on the first button tap or cancel, since all three handlers
        // call it.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel(ColorPickerDialog.this);
            }
        });
    }
}
