/*
 * Runs a landscape photo-editing screen over the bitmap held in MainLandscapeActivity.finalBitmap.
 * It adds one of twenty frame overlays with adjustable alpha, a brightness color matrix, nineteen
 * ImageFilters effects, and text or sticker bitmaps returned by AddTextActivity and
 * AddStickerActivity. The tool buttons toggle bottom panels so that at most one is open, and
 * onBackPressed closes them one layer at a time before leaving. On done, the frame layout is drawn
 * into a bitmap that SaveImageTask writes as a PNG on a worker thread. After a successful write
 * the file is media-scanned and ShareActivity opens, behind a short ad dialog and an interstitial
 * when one has loaded.
 */
package dynamic.technosys.islandphotoeditor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import de.hdodenhof.circleimageview.CircleImageView;

import dynamic.technosys.islandphotoeditor.R;
import dynamic.technosys.islandphotoeditor.sticker.StickerView;
import dynamic.technosys.islandphotoeditor.view.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lal.adhish.gifprogressbar.GifView;

import unnamed.BitmapSticker;
import unnamed.EditCallback;
import unnamed.EffectAdapter;
import unnamed.ImageFilters;
import unnamed.AppPrefs;
import unnamed.Sticker;

/**
 * Landscape editing screen. It shows the photo from MainLandscapeActivity.finalBitmap and lets
 * the user add an overlay frame with adjustable opacity, brightness, effects, text and stickers.
 * It then renders the whole frame to a PNG and opens the share screen.
 */
public class ImageEditingLandscapeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * captureLayout renders this layout, with its child views, into the bitmap that is stored in
     * AppPrefs and written to disk.
     */
    private FrameLayout mainFrame;
    /**
     * frameOverlay shows the chosen frame drawable and is resized to photoView's measured size
     * after the first layout pass; photoView shows the photo and receives both the effect calls
     * and the brightness color filter.
     */
    private ImageView frameOverlay, photoView;
    /**
     * Created and loaded in onCreate, checked with isAdLoaded after a save, reloaded after each
     * dismissal and destroyed in onDestroy.
     */
    private InterstitialAd interstitialAd;
    /**
     * The tool clicks open effectLayout and brightnessLayout only through showBottomMenu, which
     * first hides both, so at most one of the two is visible after any tool click; bottomLayout is
     * shown and animated whenever a panel or the footer opens.
     */
    private LinearLayout effectLayout, brightnessLayout, bottomLayout;
    /**
     * Its listener, set in setupBrightnessBar, passes every progress value to applyBrightness.
     */
    private SeekBar brightnessSeekBar;

    /**
     * Tool buttons; the active one carries a colorAccent MULTIPLY filter and the rest a white one,
     * which onClick, onResume and onActivityResult keep in step.
     */
    ImageView stickerButton, textButton, effectButton, brightnessButton, galleryButton;
    /**
     * Toggled by the gallery button, and hidden whenever the brightness or effect panel opens or
     * the text or sticker screen starts.
     */
    RelativeLayout footer;

    /**
     * Receives the text and sticker bitmaps in onActivityResult; captureLayout locks it for the
     * capture, and onImageSaved unlocks it again.
     */
    StickerView stickerView;

    private HorizontalListView effectList;
    private EffectAdapter effectAdapter;
    private Animation animation;
    /**
     * One icon resource id per effect, filled in setupEffectList; its size sets how many positions
     * the effect list offers.
     */
    private ArrayList<Integer> effectIcons = new ArrayList<>();
    /**
     * A 4x5 row-major color matrix that starts as the identity: entries 0, 6, 12 and 18 scale red,
     * green, blue and alpha by 1, and entries 4, 9 and 14 are the channel offsets that
     * applyBrightness rewrites. The same array is reused for every brightness change, so the other
     * entries never move.
     */
    public float[] colorMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    EditCallback doneCallback = new EditCallback() {
        @Override
        public void onEdit() {
        }
    };

    /**
     * Twenty frame thumbnails bound to ids o1 to o20; swatch N selects drawable oN for the
     * overlay.
     */
    CircleImageView swatch1, swatch2, swatch3, swatch4, swatch5, swatch6, swatch7, swatch8, swatch9, swatch10,
            swatch11, swatch12, swatch13, swatch14, swatch15, swatch16, swatch17, swatch18, swatch19, swatch20;
    SeekBar opacityBar;
    /**
     * Frame alpha on the 0..255 scale of ImageView.setAlpha(int); the start value 80 is about 31%
     * opacity (80 / 255). The bar listener writes it and every swatch handler reapplies it to a
     * newly chosen frame.
     */
    int opacity = 80;

    /**
     * Assigned only in showAdDialog and dismissed by the delayed runnable in onImageSaved, so
     * showAdDialog must have run before that runnable fires.
     */
    AlertDialog adDialog;


    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede every findViewById call below, including the ones inside setupLayouts,
        // because they all search this inflated layout.
        setContentView(R.layout.activity_image_editing_landscape);

        // Starts the ad fetch early so it can finish while the user edits; onImageSaved shows it
        // only if isAdLoaded is true by then.
        loadInterstitialAd();
        // Reads MainLandscapeActivity.finalBitmap, so that field should already hold the photo
        // when this screen opens.
        setupLayouts();

        Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left);
        // The bar is made visible before its animation starts so that the slide from right to left
        // is drawn.
        findViewById(R.id.lllbottom).setVisibility(View.VISIBLE);
        findViewById(R.id.lllbottom).startAnimation(slideIn);

        stickerView = (StickerView) findViewById(R.id.stickerView);
        // A white background, unlocked so stickers can be moved, and constrained; captureLayout
        // later locks it and onImageSaved unlocks it.
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // All eight callbacks are empty, so sticker events change no state in this activity.
        stickerView.setStickerListener(new StickerView.StickerListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
            }
        });

        // Kept as fields because onClick, onResume and onActivityResult retint these buttons after
        // onCreate returns.
        stickerButton = (ImageView) findViewById(R.id.iv_sticker);
        galleryButton = (ImageView) findViewById(R.id.iv_gallery);
        brightnessButton = (ImageView) findViewById(R.id.iv_brightness);
        textButton = (ImageView) findViewById(R.id.iv_text);
        effectButton = (ImageView) findViewById(R.id.iv_effect);

        // Each swatch is kept as a field because every swatch handler resets the borders of all
        // twenty.
        swatch1 = (CircleImageView) findViewById(R.id.o1);
        swatch2 = (CircleImageView) findViewById(R.id.o2);
        swatch3 = (CircleImageView) findViewById(R.id.o3);
        swatch4 = (CircleImageView) findViewById(R.id.o4);
        swatch5 = (CircleImageView) findViewById(R.id.o5);
        swatch6 = (CircleImageView) findViewById(R.id.o6);
        swatch7 = (CircleImageView) findViewById(R.id.o7);
        swatch8 = (CircleImageView) findViewById(R.id.o8);
        swatch9 = (CircleImageView) findViewById(R.id.o9);
        swatch10 = (CircleImageView) findViewById(R.id.o10);
        swatch11 = (CircleImageView) findViewById(R.id.o11);
        swatch12 = (CircleImageView) findViewById(R.id.o12);
        swatch13 = (CircleImageView) findViewById(R.id.o13);
        swatch14 = (CircleImageView) findViewById(R.id.o14);
        swatch15 = (CircleImageView) findViewById(R.id.o15);
        swatch16 = (CircleImageView) findViewById(R.id.o16);
        swatch17 = (CircleImageView) findViewById(R.id.o17);
        swatch18 = (CircleImageView) findViewById(R.id.o18);
        swatch19 = (CircleImageView) findViewById(R.id.o19);
        swatch20 = (CircleImageView) findViewById(R.id.o20);
        opacityBar = (SeekBar) findViewById(R.id.seek);
        // The maximum of 255 matches the range of ImageView.setAlpha(int), and the start value
        // equals the opacity field, so bar and overlay begin in step. The listener is attached
        // further down, so this setProgress call does not run it.
        opacityBar.setMax(255);
        opacityBar.setProgress(80);
        // Sends the on-screen back arrow through onBackPressed, so it closes an open panel before
        // it leaves the screen.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });


        // Finishes editing: hides the bottom bar and both panels, then captures the frame and
        // starts the save.
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {

                doneCallback.onEdit();
                // Drops any bottom-to-top animation still attached to the bar before the bar is
                // set to GONE.
                bottomLayout.clearAnimation();
                bottomLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                effectLayout.setVisibility(View.GONE);
                // Returns at once; the capture is synchronous, and the file write and the move to
                // ShareActivity continue in SaveImageTask.
                saveAndShare();

            }
        });


        // All twenty swatch handlers follow this pattern: the own swatch gets an accent border,
        // the other nineteen go back to white so that exactly one stays marked, drawable oN goes
        // into frameOverlay, and the opacity bar and current opacity are applied. A new swatch
        // needs its own handler plus a white reset line in every existing one.
        swatch1.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                // Replaces whatever frame was shown; frameOverlay holds one drawable, so only one
                // frame is on screen at a time.
                frameOverlay.setImageResource(R.drawable.o1);
                // The bar is revealed once a frame is picked; no code in this activity sets it to
                // any other visibility.
                opacityBar.setVisibility(View.VISIBLE);
                // Reapplies the stored opacity so that switching frames keeps the level last set
                // on the bar; without any bar movement this is 80.
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch2.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                // Only the second swatch takes the accent color; the pattern is the same as in the
                // first handler.
                swatch2.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                // Selecting swatch2 replaces frame o1 if it was shown; the opacity carries over
                // unchanged.
                frameOverlay.setImageResource(R.drawable.o2);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch3.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                // Swatch N always maps to drawable oN; here 3 maps to o3.
                frameOverlay.setImageResource(R.drawable.o3);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch4.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                frameOverlay.setImageResource(R.drawable.o4);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch5.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                frameOverlay.setImageResource(R.drawable.o5);
                opacityBar.setVisibility(View.VISIBLE);
                // The same opacity value is shared by every frame, so a level chosen with one
                // frame applies to the next one picked.
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch6.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                frameOverlay.setImageResource(R.drawable.o6);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch7.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                frameOverlay.setImageResource(R.drawable.o7);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch8.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                frameOverlay.setImageResource(R.drawable.o8);
                opacityBar.setVisibility(View.VISIBLE);
                // Like the other handlers, this one leaves opacity unchanged and only reapplies
                // it.
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch9.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                frameOverlay.setImageResource(R.drawable.o9);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch10.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                // The mapping continues one to one; swatch10 maps to o10.
                frameOverlay.setImageResource(R.drawable.o10);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch11.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                frameOverlay.setImageResource(R.drawable.o11);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch12.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                frameOverlay.setImageResource(R.drawable.o12);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch13.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                // Swatch13 loads o13 and resets the other nineteen borders to white.
                frameOverlay.setImageResource(R.drawable.o13);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch14.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                frameOverlay.setImageResource(R.drawable.o14);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch15.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                frameOverlay.setImageResource(R.drawable.o15);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch16.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                // Swatch16 loads o16; its border is the only accent one afterwards.
                frameOverlay.setImageResource(R.drawable.o16);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch17.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                frameOverlay.setImageResource(R.drawable.o17);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch18.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(Color.WHITE);
                frameOverlay.setImageResource(R.drawable.o18);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });
        this.swatch19.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(getResources().getColor(R.color.colorAccent));
                swatch20.setBorderColor(Color.WHITE);
                frameOverlay.setImageResource(R.drawable.o19);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });
        // The last handler, for o20; any swatch added after it needs the same block and a reset
        // line in each handler above.
        this.swatch20.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
                swatch2.setBorderColor(Color.WHITE);
                swatch3.setBorderColor(Color.WHITE);
                swatch4.setBorderColor(Color.WHITE);
                swatch5.setBorderColor(Color.WHITE);
                swatch6.setBorderColor(Color.WHITE);
                swatch7.setBorderColor(Color.WHITE);
                swatch8.setBorderColor(Color.WHITE);
                swatch9.setBorderColor(Color.WHITE);
                swatch10.setBorderColor(Color.WHITE);
                swatch11.setBorderColor(Color.WHITE);
                swatch12.setBorderColor(Color.WHITE);
                swatch13.setBorderColor(Color.WHITE);
                swatch14.setBorderColor(Color.WHITE);
                swatch15.setBorderColor(Color.WHITE);
                swatch16.setBorderColor(Color.WHITE);
                swatch17.setBorderColor(Color.WHITE);
                swatch18.setBorderColor(Color.WHITE);
                swatch19.setBorderColor(Color.WHITE);
                swatch20.setBorderColor(getResources().getColor(R.color.colorAccent));
                // After this, o20 is the frame that captureLayout will draw with the photo.
                frameOverlay.setImageResource(R.drawable.o20);
                opacityBar.setVisibility(View.VISIBLE);
                frameOverlay.setAlpha(opacity);
            }
        });

        // Runs for every change, user or programmatic, since fromUser is not checked; it stores
        // progress as the new opacity so later swatch clicks reuse it. Dragging to 255 makes the
        // frame fully opaque and 0 makes it invisible.
        this.opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                opacity = progress;
                frameOverlay.setAlpha(opacity);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // An OK result from the share screen is passed on to whatever started this
                    // activity, and this screen closes.
                    setResult(RESULT_OK);
                    finish();
                    break;

                case 7:
                    // Clears the accent set when the text screen was launched, then wraps the
                    // static AddTextActivity.textBitmap in a BitmapDrawable sticker; a null bitmap
                    // adds nothing.
                    textButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                    if (AddTextActivity.textBitmap != null) {
                        stickerView.addSticker(new BitmapSticker(new BitmapDrawable(getResources(), AddTextActivity.textBitmap)));
                    }
                    break;

                case 17:
                    // AddStickerActivity.selectedSticker is passed straight to BitmapSticker; when
                    // it is null no sticker is added.
                    stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                    if (AddStickerActivity.selectedSticker != null) {
                        stickerView.addSticker(new BitmapSticker(AddStickerActivity.selectedSticker));
                    }
                    break;
            }
        }


    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the accent set when the text or sticker screen
        // started is cleared even when that screen returned no result.
        if (textButton != null)
            textButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);

        if (stickerButton != null)
            stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);

        super.onResume();
    }


    private void setupLayouts() {
        // setupImageView binds the photo views and setupBottomViews the tool panels; they touch
        // separate views, so the order between them does not matter.
        setupImageView();
        setupBottomViews();
    }

    private void setupImageView() {
        mainFrame = (FrameLayout) findViewById(R.id.main_frm);
        frameOverlay = (ImageView) findViewById(R.id.iv_frame);
        photoView = (ImageView) findViewById(R.id.iv_img);
        // setImageBitmap with null leaves the view without an image, and the capture then shows
        // only the overlay and stickers.
        photoView.setImageBitmap(MainLandscapeActivity.finalBitmap);

        // size the frame overlay to match the photo once it has been laid out
        photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs once: the listener removes itself first, since global layout fires on every
            // layout pass and later passes would resize the overlay again.
            public void onGlobalLayout() {
                // Below API 16 the removal method has only the older name; from API 16 on
                // removeOnGlobalLayoutListener exists.
                if (Build.VERSION.SDK_INT < 16) {
                    photoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    photoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // This is the measured size of the ImageView, not of the bitmap: a 1080x720 view
                // gives the overlay 1080 by 720 whatever the photo's own pixel size, so the frame
                // covers any part of the view the image leaves empty.
                int imgwidth = photoView.getMeasuredWidth();
                int imgheight = photoView.getMeasuredHeight();

                // The cast holds only while frameOverlay's parent is a FrameLayout; any other
                // parent type makes it throw ClassCastException.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameOverlay.getLayoutParams();
                layoutParams.width = imgwidth;
                layoutParams.height = imgheight;
                // Setting the params again requests a new layout, so the new size takes effect.
                frameOverlay.setLayoutParams(layoutParams);
            }
        });

    }


    private void setupBottomViews() {
        // The seek bar is looked up first because setupBrightnessBar registers its listener on
        // this field.
        brightnessSeekBar = (SeekBar) findViewById(R.id.seek_bright);
        setupBrightnessBar();

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        brightnessLayout = (LinearLayout) findViewById(R.id.ll_brightness);
        footer = (RelativeLayout) findViewById(R.id.footer);

        effectLayout = (LinearLayout) findViewById(R.id.ll_effect);
        effectList = (HorizontalListView) findViewById(R.id.hlv_effect);
        // effectList must be bound before this call, which sets its adapter and click listener.
        setupEffectList();
    }

    private void setupEffectList() {
        // The list holds 19 entries, so positions run 0..18. Every entry uses the launcher icon. A
        // new effect needs a higher count here and a matching branch below.
        for (int i = 0; i < 19; i++) {
            effectIcons.add(R.mipmap.ic_launcher);
        }

        // The adapter receives the same list object, holding nineteen entries at this point.
        effectAdapter = new EffectAdapter(this, effectIcons);
        effectList.setAdapter(effectAdapter);
        effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Records the tapped position and asks the list to redraw so the adapter can show
                // the new selection.
                effectAdapter.setSelectedPosition(position);
                effectAdapter.notifyDataSetChanged();
                // Each position calls the ImageFilters method with the same number on photoView; a
                // position above 18 matches no branch and changes nothing.
                if (position == 0) {

                    ImageFilters.applyEffect0(photoView);

                } else if (position == 1) {
                    ImageFilters.applyEffect1(photoView);
                } else if (position == 2) {
                    ImageFilters.applyEffect2(photoView);
                } else if (position == 3) {
                    ImageFilters.applyEffect3(photoView);
                } else if (position == 4) {
                    ImageFilters.applyEffect4(photoView);
                } else if (position == 5) {
                    ImageFilters.applyEffect5(photoView);
                } else if (position == 6) {
                    ImageFilters.applyEffect6(photoView);
                } else if (position == 7) {
                    ImageFilters.applyEffect7(photoView);
                } else if (position == 8) {
                    ImageFilters.applyEffect8(photoView);
                } else if (position == 9) {
                    ImageFilters.applyEffect9(photoView);
                } else if (position == 10) {
                    ImageFilters.applyEffect10(photoView);
                } else if (position == 11) {
                    ImageFilters.applyEffect11(photoView);
                } else if (position == 12) {
                    ImageFilters.applyEffect12(photoView);
                } else if (position == 13) {
                    ImageFilters.applyEffect13(photoView);
                } else if (position == 14) {
                    ImageFilters.applyEffect14(photoView);
                } else if (position == 15) {
                    ImageFilters.applyEffect15(photoView);
                } else if (position == 16) {
                    ImageFilters.applyEffect16(photoView);
                } else if (position == 17) {
                    ImageFilters.applyEffect17(photoView);
                } else if (position == 18) {
                    ImageFilters.applyEffect18(photoView);
                }
            }
        });
    }

    private void setupBrightnessBar() {
        // Adds 50 to the progress before calling applyBrightness, which makes the channel offset
        // equal to progress minus 205: at progress 205 colors stay as they are, lower values
        // darken and higher values brighten.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyBrightness(photoView, progress + 50);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Writes one offset into the red, green and blue translation entries (4, 9 and 14) and
     * installs a new ColorMatrixColorFilter on photoView. Channel results are clamped to 0..255:
     * brightness 130 gives offset -125, so a channel of 200 becomes 75 and one of 100 becomes 0.
     * Alpha and the scale entries keep their identity values.
     */
    private void applyBrightness(ImageView img, int brightness) {
        colorMatrix[4] = brightness - 255;
        colorMatrix[9] = brightness - 255;
        colorMatrix[14] = brightness - 255;

        // setColorFilter replaces any color filter previously set on photoView, so only the latest
        // brightness value applies.
        photoView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View v) {
        // Dispatches the five tool buttons by view id; any other id matches no case and does
        // nothing. Each case leaves only the active tool with the accent tint.
        switch (v.getId()) {
            case R.id.iv_brightness:
                galleryButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                textButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                doneCallback.onEdit();

                // When the panel is hidden, showBottomMenu shows the bar and closes both panels,
                // then the footer is hidden and this panel opens; when it is visible, only this
                // panel closes and the bottom bar stays.
                if (brightnessLayout.getVisibility() == View.GONE) {
                    showBottomMenu();
                    footer.setVisibility(View.GONE);
                    brightnessLayout.setVisibility(View.VISIBLE);
                    brightnessButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);
                } else {
                    brightnessLayout.setVisibility(View.GONE);
                    brightnessButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                break;

            case R.id.iv_effect:
                galleryButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                brightnessButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                textButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                doneCallback.onEdit();

                // Same toggle as brightness; because showBottomMenu hides brightnessLayout first,
                // opening effects closes an open brightness panel.
                if (effectLayout.getVisibility() == View.GONE) {
                    showBottomMenu();
                    footer.setVisibility(View.GONE);
                    effectLayout.setVisibility(View.VISIBLE);
                    effectButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);

                } else {
                    effectLayout.setVisibility(View.GONE);
                    effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                break;

            case R.id.iv_gallery:
                doneCallback.onEdit();
                // Opening the footer closes both panels and slides the bottom bar in; closing it
                // hides the footer and the bottom bar together.
                if (footer.getVisibility() == View.GONE) {
                    footer.setVisibility(View.VISIBLE);
                    effectLayout.setVisibility(View.GONE);
                    brightnessLayout.setVisibility(View.GONE);

                    // A fresh animation is loaded on each open and kept in the shared field,
                    // replacing the one from any earlier open.
                    animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_top);
                    bottomLayout.startAnimation(animation);

                    bottomLayout.setVisibility(View.VISIBLE);
                    galleryButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);
                } else {
                    footer.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    galleryButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                }

                // Runs in both branches, so after a gallery click no other tool keeps the accent.
                effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                brightnessButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                textButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.iv_sticker:
                // Tints the sticker button with the accent and hides the bottom UI, then starts
                // AddStickerActivity with request code 17, which onActivityResult handles.
                // onResume or that result clears the accent again.
                galleryButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                brightnessButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                textButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);
                doneCallback.onEdit();

                bottomLayout.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);
                startActivityForResult(new Intent(this, AddStickerActivity.class), 17);
                break;

            case R.id.iv_text:
                // Mirrors the sticker case with AddTextActivity and request code 7.
                galleryButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                brightnessButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
                textButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);

                doneCallback.onEdit();

                bottomLayout.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);
                startActivityForResult(new Intent(this, AddTextActivity.class), 7);

                break;

        }
    }

    @SuppressLint("WrongConstant")
    private void showBottomMenu() {
        bottomLayout.setVisibility(View.VISIBLE);
        brightnessLayout.setVisibility(View.GONE);
        effectLayout.setVisibility(View.GONE);
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_top);
        bottomLayout.startAnimation(animation);
    }


    private void saveAndShare() {
        // The capture runs on the UI thread; the result goes into the static
        // AppPrefs.editedBitmap, and the same bitmap is handed to SaveImageTask for the file
        // write.
        AppPrefs.editedBitmap = captureLayout(mainFrame);
        new SaveImageTask(AppPrefs.editedBitmap).execute();
    }

    private Bitmap captureLayout(FrameLayout mainLayout) {
        // The sticker view is locked before drawing, so the capture is taken in its locked state;
        // it stays locked until onImageSaved.
        stickerView.setLocked(true);
        // ARGB_8888 uses 4 bytes per pixel, so a 1080x720 layout needs 3,110,400 bytes. If the
        // layout has width or height 0, Bitmap.createBitmap throws IllegalArgumentException.
        Bitmap returnedBitmap = Bitmap.createBitmap(mainLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
        mainLayout.draw(new Canvas(returnedBitmap));
        return returnedBitmap;
    }

    @Override
    public void onBackPressed() {
        // Closes one layer per press, in order: brightness panel, effect panel, then the footer
        // together with the bottom bar. Only when none of these is visible does the default back
        // run and close the activity.
        if (brightnessLayout.getVisibility() == View.VISIBLE) {
            brightnessLayout.setVisibility(View.GONE);
            brightnessButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
        } else if (effectLayout.getVisibility() == View.VISIBLE) {
            effectLayout.setVisibility(View.GONE);
            effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
        }else if(footer.getVisibility() == View.VISIBLE){
            footer.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            galleryButton.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Writes the captured bitmap off the UI thread: onPreExecute and onPostExecute run on the UI
     * thread and doInBackground on a worker. As an inner class it reads the activity's fields and
     * resources directly.
     */
    class SaveImageTask extends AsyncTask<File, Void, File> {
        /**
         * The bitmap to encode, fixed in the constructor; execute() is called with no File
         * arguments.
         */
        Bitmap bitmap;
        /**
         * Shown in onPreExecute and dismissed in onImageSaved, so the dialog covers the whole
         * write.
         */
        ProgressDialog progressDialog;

        public SaveImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ImageEditingLandscapeActivity.this);
            progressDialog.setTitle("Please wait...");
            // Not cancelable, so back cannot dismiss it while the file is still being written.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected void onPostExecute(File result) {
            // Runs on the UI thread, so onImageSaved may touch views and start activities.
            onImageSaved(result);
        }

        @Override
        protected File doInBackground(File... params) {
            // Runs on the worker thread; the result, a File or null, is passed on to
            // onPostExecute.
            return saveBitmap(params);
        }

        protected void onImageSaved(File result) {
            // Both steps come before the null check, so the dialog closes and stickers become
            // editable again whether or not the write succeeded.
            progressDialog.dismiss();
            stickerView.setLocked(false);
            if (result == null) {
                Toast.makeText(ImageEditingLandscapeActivity.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // Asks the media scanner to index the new file so it shows up in media queries; the
            // completion callback is empty, so nothing waits for the scan.
            MediaScannerConnection.scanFile(ImageEditingLandscapeActivity.this,
                    new String[]{result.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            // With a loaded ad, the ad dialog shows for 2000 ms, then ShareActivity starts with
            // request code 1 and the interstitial is shown; without one, ShareActivity starts at
            // once.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                showAdDialog();
                // Created on the UI thread inside onPostExecute, so the delayed runnable also runs
                // on the UI thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // adDialog was assigned by the showAdDialog call just before this runnable
                        // was posted.
                        adDialog.dismiss();
                        startActivityForResult(new Intent(ImageEditingLandscapeActivity.this, ShareActivity.class), 1);
                        interstitialAd.show();
                    }
                }, 2000);
            } else {
                startActivityForResult(new Intent(ImageEditingLandscapeActivity.this, ShareActivity.class), 1);
            }
        }

        /**
         * Builds the path external storage / app_name / timestamp.png, records it in
         * AppPrefs.imagePath and writes the bitmap as PNG. Returns the file, or null when compress
         * reports failure or any exception is thrown.
         */
        protected File saveBitmap(File... params) {
            File sdcard = Environment.getExternalStorageDirectory();
            File folder = new File(sdcard.getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
            // If the folder is missing and cannot be created, the FileOutputStream below throws
            // and the catch returns null; an existing folder is fine.
            folder.mkdirs();
            // The pattern has one-second resolution, so two saves in the same second get the same
            // name and the second write replaces the first file.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String currentDateandTime = format.format(new Date());
            String fileName = currentDateandTime + ".png";
            File file = new File(folder, fileName);
            file.renameTo(file);
            // Set before the write, so it holds the new file's path even if the write then fails.
            AppPrefs.imagePath = sdcard.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + fileName;
            // A failed write returns null, so onImageSaved neither scans nor shares the path. The
            // stream is closed either way.
            try (OutputStream outStream = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 does not change the output; a false
                // return from compress becomes a null result.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
                    return null;
                }
                outStream.flush();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return file;
        }
    }


    /**
     * Builds a non-cancelable dialog from dialog_ad that shows the R.mipmap.ad image in a GifView,
     * with a transparent window background so only that layout shows. Each call creates a new
     * dialog and stores it in adDialog for the delayed dismissal in onImageSaved.
     */
    public void showAdDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_ad, null);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            GifView gifView = (GifView) dialogLayout.findViewById(R.id.gifView);
            gifView.setImageResource(R.mipmap.ad);
            adDialog = builder.create();
            adDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            adDialog.show();
    }


    private void loadInterstitialAd() {
        // Uses the application context and the placement id from R.string.interstitial_fb. Loading
        // runs asynchronously, and onImageSaved checks isAdLoaded to decide whether to show the
        // ad.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Loads the next ad after each dismissal, so a later save in the same session can
                // show one again.
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Errors are only logged with message and code; saves then skip the ad path for as
                // long as isAdLoaded is false.
                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

        };
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Releases the ad before the activity itself is torn down.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
