package unnamed;

import android.graphics.drawable.Drawable;

/**
 * The sticker the editors add for a rendered text or a picked sticker picture.
 */
public class BitmapSticker extends Sticker {

    public BitmapSticker(Drawable drawable) {
        super(drawable);
    }
}
