package dynamic.technosys.islandphotoeditor.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import dynamic.technosys.islandphotoeditor.R;

/**
 * Text screen: the user types a text and picks its colour. Done draws the text into the static
 * textBitmap, transparent around the letters, and returns RESULT_OK. An empty text leaves
 * textBitmap null, which the editors treat as nothing to add.
 */
public class AddTextActivity extends AppCompatActivity implements View.OnClickListener {

    // Result read by the editor that started this screen (request code 7)
    public static Bitmap textBitmap;

    EditText textEdit;
    /**
     * This is the starting colour. It is also applied to the edit box in onCreate, so the typed
     * text previews in the colour that will be drawn.
     */
    int textColor = Color.BLACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text);

        textEdit = (EditText) findViewById(R.id.et_text);
        textEdit.setTextColor(textColor);
        findViewById(R.id.color_black).setOnClickListener(this);
        findViewById(R.id.color_green).setOnClickListener(this);
        findViewById(R.id.color_red).setOnClickListener(this);
        findViewById(R.id.color_blue).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.color_black:
                textColor = Color.BLACK;
                break;
            case R.id.color_green:
                textColor = Color.GREEN;
                break;
            case R.id.color_red:
                textColor = Color.RED;
                break;
            case R.id.color_blue:
                textColor = Color.BLUE;
                break;
            case R.id.done:
                // Trimming makes whitespace-only input count as empty, so it yields null.
                textBitmap = renderText(textEdit.getText().toString().trim());
                setResult(RESULT_OK);
                finish();
                // Returning here skips the preview update below, which a finishing screen has no
                // use for.
                return;
        }
        textEdit.setTextColor(textColor);
    }

    /**
     * Draws the text on a transparent bitmap just large enough to hold it. Returns null for an
     * empty text.
     */
    Bitmap renderText(String text) {
        if (text.length() == 0) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        // The text is 48 dp high: 96 px at density 2.0.
        paint.setTextSize(48 * getResources().getDisplayMetrics().density);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Rounding up keeps the last partly covered pixel column of the text.
        int width = (int) Math.ceil(paint.measureText(text));
        // Ascent is negative, so this is the full line height: ascent -45 and descent 12 give 57.
        int height = metrics.descent - metrics.ascent;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Setting the baseline at -ascent puts the tallest glyph's top at y = 0.
        canvas.drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
