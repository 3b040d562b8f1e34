/*
 * Runs a portrait photo editing screen over the bitmap held in MainPotraitActivity.captureBitmap:
 * the user can shift brightness, apply one of 19 ImageFilters effects, lay one of 20 overlay
 * drawables over the photo at an adjustable opacity, and add text or sticker bitmaps returned by
 * two other screens. Toolbar taps (onClick) and back presses (onBackPressed) open and close a
 * brightness panel, an effect panel and an overlay strip, and each panel's visibility is the only
 * record of which one is open. The text and sticker screens hand back their results through static
 * fields, which onActivityResult reads. The done button snapshots mainFrame on the UI thread, and
 * SaveImageTask then writes it as a PNG. After that the share screen starts, with a short dialog
 * and an interstitial first when an ad is loaded. A successful result from the share screen
 * finishes this activity with RESULT_OK.
 */
package dynamic.technosys.islandphotoeditor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lal.adhish.gifprogressbar.GifView;

import unnamed.AppPrefs;
import unnamed.BitmapSticker;
import unnamed.EditCallback;
import unnamed.EffectAdapter;
import unnamed.ImageFilters;
import unnamed.Sticker;

/**
 * Keeps the edit state in view properties and a few fields (overlay alpha, brightness matrix, ad),
 * and shares the captured and edited bitmaps with other screens through static fields.
 */
public class ImageEditingPotraitActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * imageView shows the photo and receives the brightness and effect filters; frameView is the
     * overlay image drawn above it and resized to the same measured size once layout is done.
     */
    private ImageView imageView, frameView;
    /**
     * The container whose drawing becomes the saved image; captureLayout renders it and all its
     * children into a new bitmap.
     */
    private FrameLayout mainFrame;
    /**
     * bottomLayout hosts the tool panels; brightnessLayout and effectLayout are mutually exclusive
     * panels, and showBottomMenu hides both before a caller shows one.
     */
    private LinearLayout bottomLayout, brightnessLayout, effectLayout;
    /**
     * The strip toggled by the gallery button; onBackPressed closes it together with bottomLayout.
     */
    RelativeLayout footerLayout;
    /**
     * Loaded in onCreate and loaded again after each dismissal; after a save it is shown only when
     * isAdLoaded reports true.
     */
    private InterstitialAd interstitialAd;
    private HorizontalListView effectList;
    /**
     * Toolbar icons whose tint marks the active tool: the accent color is multiplied onto the
     * active icon and white onto the others, so white leaves the icon as drawn.
     */
    ImageView stickerButton, galleryButton, brightnessButton, effectButton, textButton;
    private SeekBar brightnessSeek;
    /**
     * A 4x5 color matrix in row-major order that starts as the identity. Indexes 4, 9 and 14 are
     * the red, green and blue offsets, which applyBrightness rewrites in place on every call.
     * Index 19, the alpha offset, stays 0.
     */
    public float[] colorMatrix = new float[]{1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
    private EffectAdapter effectAdapter;
    /**
     * One entry per effect position; setupEffectList fills it before the adapter is built.
     */
    private ArrayList<Integer> effectIcons = new ArrayList<>();
    /**
     * Loaded again from the resource each time a panel slides up, so the animation always plays
     * from its start.
     */
    private Animation slideAnimation;
    StickerView stickerView;
    /**
     * Controls overlay opacity from 0 to 255; onCreate sets its maximum and starting position.
     */
    SeekBar alphaSeekBar;
    /**
     * Current overlay alpha, passed to ImageView.setAlpha(int), where 0 is invisible and 255 is
     * opaque; the starting 80 gives about 80/255, or 31 percent, opacity.
     */
    int alpha = 80;
    /**
     * The 20 overlay choices; after any tap exactly one has the accent border and the other 19 are
     * white.
     */
    CircleImageView swatch1, swatch2, swatch3, swatch4, swatch5, swatch6, swatch7, swatch8, swatch9, swatch10, swatch11, swatch12, swatch13, swatch14, swatch15, swatch16, swatch17, swatch18, swatch19, swatch20;
    /**
     * Its onEdit body is empty, so each call made before a tool action or a save currently changes
     * nothing.
     */
    EditCallback editCallback = new EditCallback() {
        @Override
        public void onEdit() {
        }
    };

    /**
     * setContentView must run before initViews and every findViewById below. initViews must also
     * run before the swatch listeners are attached, because those listeners use frameView, which
     * setupImageFrame assigns.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_editing_potrait);
        initViews();
        loadInterstitialAd();
        // The bottom toolbar is made visible and slides up once when the screen opens.
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        findViewById(R.id.lllbottom).setVisibility(View.VISIBLE);
        findViewById(R.id.lllbottom).startAnimation(slideUp);
        // The sticker canvas gets a white background and starts unlocked, so stickers can be moved
        // until captureLayout locks it for a save.
        stickerView = findViewById(R.id.stickerView);
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // Every sticker callback is empty, so adding, dragging, zooming, flipping or deleting a
        // sticker changes no other state here.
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
        // Toolbar buttons are looked up here, after initViews, so onClick, onResume and
        // onActivityResult can tint them.
        stickerButton = findViewById(R.id.iv_sticker);
        galleryButton = findViewById(R.id.iv_gallery);
        brightnessButton = findViewById(R.id.iv_brightness);
        textButton = findViewById(R.id.iv_text);
        effectButton = findViewById(R.id.iv_effect);
        swatch1 = findViewById(R.id.o1);
        swatch2 = findViewById(R.id.o2);
        swatch3 = findViewById(R.id.o3);
        swatch4 = findViewById(R.id.o4);
        swatch5 = findViewById(R.id.o5);
        swatch6 = findViewById(R.id.o6);
        swatch7 = findViewById(R.id.o7);
        swatch8 = findViewById(R.id.o8);
        swatch9 = findViewById(R.id.o9);
        swatch10 = findViewById(R.id.o10);
        swatch11 = findViewById(R.id.o11);
        swatch12 = findViewById(R.id.o12);
        swatch13 = findViewById(R.id.o13);
        swatch14 = findViewById(R.id.o14);
        swatch15 = findViewById(R.id.o15);
        swatch16 = findViewById(R.id.o16);
        swatch17 = findViewById(R.id.o17);
        swatch18 = findViewById(R.id.o18);
        swatch19 = findViewById(R.id.o19);
        swatch20 = findViewById(R.id.o20);
        // The maximum of 255 matches the range of ImageView.setAlpha(int). Progress is set to 80
        // before the listener is attached, so no change callback fires; the alpha field already
        // holds 80, so the bar and the field agree.
        alphaSeekBar = findViewById(R.id.seek);
        alphaSeekBar.setMax(255);
        alphaSeekBar.setProgress(80);
        // The toolbar back arrow goes through onBackPressed, so it closes an open panel before it
        // would leave the screen.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Done hides every panel and then calls saveImage; only mainFrame is drawn into the saved
        // bitmap.
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editCallback.onEdit();
                bottomLayout.clearAnimation();
                bottomLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                effectLayout.setVisibility(View.GONE);
                saveImage();
            }
        });
        // Every swatch listener follows this pattern: the tapped swatch gets the accent border and
        // the other 19 get white, its drawable (o1 to o20) replaces the overlay, the alpha bar
        // becomes visible, and the stored alpha is applied again so a new overlay keeps the
        // opacity already chosen.
        swatch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getResources().getColor(int) resolves the accent from the resource without a
                // theme, unlike the ContextCompat calls used for the toolbar tints.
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
                // Selecting a swatch only swaps the overlay image; the previous overlay is
                // replaced, not stacked.
                frameView.setImageResource(R.drawable.o1);
                alphaSeekBar.setVisibility(View.VISIBLE);
                // With the default alpha of 80, a first tap shows the overlay at about 31 percent
                // opacity.
                frameView.setAlpha(alpha);
            }
        });
        // Same steps as swatch1, with swatch2 highlighted and overlay o2.
        swatch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swatch1.setBorderColor(Color.WHITE);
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
                frameView.setImageResource(R.drawable.o2);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });
        // Same steps, with swatch3 highlighted and overlay o3.
        swatch3.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o3);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });
        // Same steps, with swatch4 highlighted and overlay o4.
        swatch4.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o4);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });

        // Same steps, with swatch5 highlighted and overlay o5.
        swatch5.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o5);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });
        // Same steps, with swatch6 highlighted and overlay o6.
        swatch6.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o6);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });
        // From swatch7 onward the listeners also carry @SuppressLint("WrongConstant") on onClick;
        // the steps are the same, with swatch7 and overlay o7.
        swatch7.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o7);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });
        // Same steps, with swatch8 highlighted and overlay o8.
        swatch8.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o8);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });
        // Same steps, with swatch9 highlighted and overlay o9.
        swatch9.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o9);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });
        // Same steps, with swatch10 highlighted and overlay o10.
        swatch10.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o10);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });
        // Same steps, with swatch11 highlighted and overlay o11.
        swatch11.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o11);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });
        // Same steps, with swatch12 highlighted and overlay o12.
        swatch12.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o12);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });
        // Same steps, with swatch13 highlighted and overlay o13.
        swatch13.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o13);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });

        // Same steps, with swatch14 highlighted and overlay o14.
        swatch14.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o14);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });
        // Same steps, with swatch15 highlighted and overlay o15.
        swatch15.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o15);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });
        // Same steps, with swatch16 highlighted and overlay o16.
        swatch16.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o16);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });

        // Same steps, with swatch17 highlighted and overlay o17.
        swatch17.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o17);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });
        // Same steps, with swatch18 highlighted and overlay o18.
        swatch18.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o18);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });

        // Same steps, with swatch19 highlighted and overlay o19.
        swatch19.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o19);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });

        // Same steps, with swatch20 highlighted and overlay o20; this is the last swatch.
        swatch20.setOnClickListener(new View.OnClickListener() {
            @Override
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
                frameView.setImageResource(R.drawable.o20);
                alphaSeekBar.setVisibility(View.VISIBLE);
                frameView.setAlpha(alpha);
            }
        });
        // Only onProgressChanged acts. Each move stores the value in alpha and applies it to the
        // current overlay at once, and later swatch taps reuse the stored value.
        this.alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress goes straight into alpha with no scaling: progress 255 makes the
                // overlay opaque and progress 0 hides it.
                alpha = progress;
                frameView.setAlpha(alpha);
            }
        });

    }

    /**
     * Handles results from the screens this activity starts. Request 1 is the share screen, 7 is
     * text and 17 is stickers. Only RESULT_OK is handled; on cancel nothing is added, and
     * onResume clears the button tint.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first, so any fragment results are still delivered before this
        // activity reacts.
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results skip the switch entirely, so no sticker is added and the
        // share screen does not close this one.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // A successful share screen passes RESULT_OK on to whoever started this screen and
                // then finishes; return stops the other cases from running.
                case 1:

                    setResult(RESULT_OK);
                    finish();
                    return;
                case 7:

                    // The text tint goes back to white before the result is read. A non-null
                    // AddTextActivity.textBitmap is wrapped in a drawable with this activity's
                    // resources and added as a new sticker; null adds nothing.
                    textButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                    if (AddTextActivity.textBitmap != null) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), AddTextActivity.textBitmap);
                        stickerView.addSticker(new BitmapSticker(bitmapDrawable));
                        return;
                    }
                    return;
                // Stickers arrive the same way, through the static
                // AddStickerActivity.selectedSticker. Null means nothing was picked.
                case 17:

                    // The sticker tint is reset first, as in the text case.
                    stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                    if (AddStickerActivity.selectedSticker != null) {
                        // Each OK result adds a new sticker, so choosing the same picture twice
                        // puts two stickers on the canvas.
                        stickerView.addSticker(new BitmapSticker(AddStickerActivity.selectedSticker));
                        return;
                    }
                    return;
                default:
                    return;

            }
        }
    }

    /**
     * Runs each time the screen returns to the front, including after the text or sticker screen
     * is canceled; onActivityResult returns early in that case, so only this reset clears the
     * accent tint those buttons received when tapped.
     */
    @Override
    protected void onResume() {
        // The null checks keep this from throwing if the fields are not yet assigned.
        if (textButton != null) {
            textButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
        }
        if (stickerButton != null) {
            stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
        }
        // super.onResume runs after the tints are reset.
        super.onResume();
    }


    /**
     * The image frame is set up before the bottom bar; both only look up views, so setContentView
     * must already have run.
     */
    private void initViews() {
        setupImageFrame();
        setupBottomBar();
    }

    private void setupImageFrame() {
        mainFrame = findViewById(R.id.main_frm);
        frameView = findViewById(R.id.iv_frame);
        imageView = findViewById(R.id.iv_img);
        // The photo comes from a static field of MainPotraitActivity; a null bitmap leaves the
        // view empty.
        imageView.setImageBitmap(MainPotraitActivity.captureBitmap);
        // Measured sizes are zero until the first layout pass, so the overlay is sized in a global
        // layout callback instead of here.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the resize happens only once;
                // below API 16 only the older method name exists.
                if (Build.VERSION.SDK_INT < 16) {
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // These are the image view's measured size, not the bitmap's pixel size.
                int bitmapImageWidth = imageView.getMeasuredWidth();
                int bitmapImageHeight = imageView.getMeasuredHeight();
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameView.getLayoutParams();
                // For example, an image view measured at 1080 by 1440 makes the overlay view 1080
                // by 1440 too, so the overlay covers the same area as the photo view.
                layoutParams.width = bitmapImageWidth;
                layoutParams.height = bitmapImageHeight;
                frameView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * The brightness listener is attached as soon as its seek bar is found; the panel references
     * must be set before onClick or onBackPressed read their visibility.
     */
    private void setupBottomBar() {
        brightnessSeek = findViewById(R.id.seek_bright);
        setupBrightnessSeek();
        bottomLayout = findViewById(R.id.ll_bottom);
        brightnessLayout = findViewById(R.id.ll_brightness);
        footerLayout = findViewById(R.id.footer);
        effectLayout = findViewById(R.id.ll_effect);
        effectList = findViewById(R.id.hlv_effect);
        setupEffectList();
    }

    /**
     * Fills the effect strip. The adapter shows one entry per list item, so the 19 placeholder
     * icons give positions 0–18.
     */
    private void setupEffectList() {
        // The same launcher icon is added 19 times, one for each ImageFilters call in the click
        // listener.
        for (int i = 0; i < 19; i++) {
            effectIcons.add(R.mipmap.ic_launcher);
        }
        // The adapter gets the filled list, so the list must be complete before this line.
        effectAdapter = new EffectAdapter(this, effectIcons);
        effectList.setAdapter(effectAdapter);
        effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The selection highlight is updated before the filter runs. Position n applies
                // ImageFilters.applyEffect<n> to the photo view.
                effectAdapter.setSelectedPosition(position);
                effectAdapter.notifyDataSetChanged();
                // The chain maps positions 0 to 18 one to one onto applyEffect0 to applyEffect18;
                // any other position only moves the highlight.
                if (position == 0) {
                    ImageFilters.applyEffect0(imageView);
                } else if (position == 1) {
                    ImageFilters.applyEffect1(imageView);
                } else if (position == 2) {
                    ImageFilters.applyEffect2(imageView);
                } else if (position == 3) {
                    ImageFilters.applyEffect3(imageView);
                } else if (position == 4) {
                    ImageFilters.applyEffect4(imageView);
                } else if (position == 5) {
                    ImageFilters.applyEffect5(imageView);
                } else if (position == 6) {
                    ImageFilters.applyEffect6(imageView);
                } else if (position == 7) {
                    ImageFilters.applyEffect7(imageView);
                } else if (position == 8) {
                    ImageFilters.applyEffect8(imageView);
                } else if (position == 9) {
                    ImageFilters.applyEffect9(imageView);
                } else if (position == 10) {
                    ImageFilters.applyEffect10(imageView);
                } else if (position == 11) {
                    ImageFilters.applyEffect11(imageView);
                } else if (position == 12) {
                    ImageFilters.applyEffect12(imageView);
                } else if (position == 13) {
                    ImageFilters.applyEffect13(imageView);
                } else if (position == 14) {
                    ImageFilters.applyEffect14(imageView);
                } else if (position == 15) {
                    ImageFilters.applyEffect15(imageView);
                } else if (position == 16) {
                    ImageFilters.applyEffect16(imageView);
                } else if (position == 17) {
                    ImageFilters.applyEffect17(imageView);
                } else if (position == 18) {
                    ImageFilters.applyEffect18(imageView);
                }

            }
        });
    }

    /**
     * Only onProgressChanged acts; start and stop of a drag do nothing, so the filter updates on
     * every step of the drag.
     */
    private void setupBrightnessSeek() {
        brightnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The progress is shifted by 50 before use: progress 0 becomes 50, and progress
                // 205 becomes 255, the neutral value.
                applyBrightness(imageView, progress + 50);
            }
        });
    }

    /**
     * Builds the filter by offset = brightness - 255, written into the red, green and blue offset
     * slots of the shared matrix. For example, brightness 255 gives offset 0 and the identity;
     * brightness 50 gives -205, so each pixel loses 205 from each color channel, clamped at 0.
     * Alpha is never shifted. Each call replaces the view's current color filter.
     */
    private void applyBrightness(ImageView imageView, int brightness) {
        float offset = brightness - 255;
        // Index 4 is the red row's constant term, index 9 the green one and index 14 the blue one.
        colorMatrix[4] = offset;
        colorMatrix[9] = offset;
        colorMatrix[14] = offset;
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Routes toolbar taps by view id. Each branch first tints the other tool icons white and calls
     * editCallback.onEdit, then opens or closes its own panel or screen; unknown ids do nothing.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            // Brightness: the other four icons go white before the toggle, so at most one tool
            // icon keeps the accent.
            case R.id.iv_brightness:
                galleryButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                textButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                editCallback.onEdit();
                // Panel visibility is the toggle state. If the panel is closed, showBottomMenu
                // opens the container and hides both panels, so an open effect panel closes; then
                // the overlay strip is hidden, the brightness panel is shown and the icon turns
                // accent.
                if (brightnessLayout.getVisibility() == View.GONE) {
                    showBottomMenu();
                    footerLayout.setVisibility(View.GONE);
                    brightnessLayout.setVisibility(View.VISIBLE);
                    brightnessButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                } else {
                    // A second tap closes only the brightness panel; bottomLayout stays visible.
                    brightnessLayout.setVisibility(View.GONE);
                    brightnessButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                }
                return;
            // Effect: same toggle as brightness, with effectLayout and effectButton.
            case R.id.iv_effect:
                galleryButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                brightnessButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                textButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                editCallback.onEdit();
                // Opening the effect panel goes through showBottomMenu, which hides the brightness
                // panel, so only one panel is ever open.
                if (effectLayout.getVisibility() == View.GONE) {
                    showBottomMenu();
                    footerLayout.setVisibility(View.GONE);
                    effectLayout.setVisibility(View.VISIBLE);
                    effectButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                } else {
                    effectLayout.setVisibility(View.GONE);
                    effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                }
                return;
            // Gallery toggles the overlay strip together with bottomLayout; opening it hides both
            // tool panels and slides the container up.
            case R.id.iv_gallery:

                editCallback.onEdit();
                // A closed strip (GONE) opens; any other state, including INVISIBLE, closes it.
                if (footerLayout.getVisibility() == View.GONE) {

                    footerLayout.setVisibility(View.VISIBLE);
                    effectLayout.setVisibility(View.GONE);
                    brightnessLayout.setVisibility(View.GONE);
                    slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_top);
                    bottomLayout.startAnimation(slideAnimation);
                    bottomLayout.setVisibility(View.VISIBLE);
                    galleryButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                } else {
                    footerLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);

                    galleryButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                }
                // These tints run after either branch, so after a gallery tap every icon other
                // than galleryButton is white.
                effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                brightnessButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                textButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);

                return;
            // Sticker: the icon keeps the accent tint until onActivityResult or onResume sets it
            // back to white; both bars are hidden before the picker opens.
            case R.id.iv_sticker:
                galleryButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                brightnessButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                textButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                editCallback.onEdit();
                bottomLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);

                // Request code 17 must match the sticker case in onActivityResult.
                startActivityForResult(new Intent(this, AddStickerActivity.class), 17);
                return;
            // Text: same steps as the sticker branch, with the text icon highlighted.
            case R.id.iv_text:
                galleryButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                brightnessButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                textButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                editCallback.onEdit();
                bottomLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);

                // Request code 7 must match the text case in onActivityResult.
                startActivityForResult(new Intent(this, AddTextActivity.class), 7);
                return;
            default:
                return;
        }
    }

    /**
     * Shows the container, hides both tool panels so the caller can show exactly one, and replays
     * the slide-up animation.
     */
    @SuppressLint("WrongConstant")
    private void showBottomMenu() {
        bottomLayout.setVisibility(View.VISIBLE);
        brightnessLayout.setVisibility(View.GONE);
        effectLayout.setVisibility(View.GONE);
        slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_top);
        bottomLayout.startAnimation(slideAnimation);
    }

    /**
     * Takes a snapshot of the composed frame synchronously on the UI thread. Only the PNG encoding
     * and file write go to the background task. AppPrefs.editedBitmap keeps the snapshot for
     * other screens.
     */
    private void saveImage() {
        // The snapshot must be taken on the UI thread because it draws live views; the static
        // field keeps it for other screens after this one is gone.
        AppPrefs.editedBitmap = captureLayout(mainFrame);
        // execute() is called with no arguments, so the task's File varargs array is empty.
        new SaveImageTask(AppPrefs.editedBitmap).execute();
    }

    /**
     * Locks the sticker view before drawing; shareSavedImage unlocks it when the save finishes, so
     * stickers cannot move while a save is running. The bitmap uses 4 bytes per pixel, so a 1080
     * by 1440 frame takes about 6.2 MB. A layout with zero width or height makes
     * Bitmap.createBitmap throw IllegalArgumentException.
     */
    private Bitmap captureLayout(FrameLayout layout) {
        stickerView.setLocked(true);
        Bitmap returnedBitmap = Bitmap.createBitmap(layout.getWidth(),
                layout.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        // draw renders the frame and all its children at their current size and position,
        // including the overlay alpha and the image view's color filter.
        layout.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Closes one layer per press in a fixed order: the brightness panel, then the effect panel,
     * then the overlay strip with its container. Only when none is visible does the default
     * handling leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (brightnessLayout.getVisibility() == View.VISIBLE) {
            brightnessLayout.setVisibility(View.GONE);
            brightnessButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
        } else if (effectLayout.getVisibility() == View.VISIBLE) {
            effectLayout.setVisibility(View.GONE);
            effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
        } else if (footerLayout.getVisibility() == View.VISIBLE) {
            footerLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            galleryButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
        } else super.onBackPressed();
    }

    /**
     * Kept as a field so the delayed runnable in shareSavedImage can dismiss the same dialog.
     */
    AlertDialog adDialog;

    /**
     * Shows a dialog that cannot be canceled and plays the ad GIF from R.mipmap.ad; the
     * transparent window background leaves only the inflated layout visible. The delayed runnable
     * in shareSavedImage dismisses it.
     */
    public void showAdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View alertLayout = getLayoutInflater().inflate(R.layout.dialog_ad, null);
        builder.setView(alertLayout);
        builder.setCancelable(false);
        GifView gifView = alertLayout.findViewById(R.id.gifView);
        gifView.setImageResource(R.mipmap.ad);
        adDialog = builder.create();
        // getWindow is read after create, so the window already exists.
        adDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        adDialog.show();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * The File type parameters are never filled: saveBitmap ignores its arguments and progress is
     * never published.
     */
    class SaveImageTask extends AsyncTask<File, File, File> {
        /**
         * The snapshot taken on the UI thread, handed in through the constructor so the worker
         * thread only encodes it.
         */
        Bitmap bitmap;
        ProgressDialog progressDialog;

        public SaveImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * A progress dialog that cannot be canceled covers the screen from before the worker
         * starts until shareSavedImage dismisses it.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ImageEditingPotraitActivity.this);
            progressDialog.setTitle("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected File doInBackground(File... files) {
            // Returns the written file, or null when encoding or writing failed.
            return saveBitmap(files);
        }

        @Override
        protected void onPostExecute(File result) {
            // Runs on the UI thread, so it is safe to touch dialogs, views and start activities
            // from here.
            shareSavedImage(result);
        }

        /**
         * The dialog is dismissed and the sticker view unlocked before the null check, so both
         * happen even when the save failed.
         */
        protected void shareSavedImage(File file) {
            progressDialog.dismiss();
            stickerView.setLocked(false);
            if (file == null) {
                Toast.makeText(ImageEditingPotraitActivity.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // Tells the media scanner about the new file so gallery apps can list it; the
            // completion callback is empty, so nothing waits for the scan.
            MediaScannerConnection.scanFile(ImageEditingPotraitActivity.this, new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
            // With a loaded ad, the ad dialog shows for 2000 ms; then the dialog is dismissed, the
            // share screen starts with request code 1, and the interstitial is shown. The Handler
            // is created on the UI thread, so the runnable runs there too.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                showAdDialog();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adDialog.dismiss();
                        startActivityForResult(new Intent(ImageEditingPotraitActivity.this, ShareActivity.class), 1);
                        interstitialAd.show();
                    }
                }, 2000);
            } else {
                // Without a loaded ad, the share screen opens at once with the same request code,
                // so onActivityResult handles both paths alike.
                startActivityForResult(new Intent(ImageEditingPotraitActivity.this, ShareActivity.class), 1);
            }


        }

        /**
         * Writes into a folder named after the app string under the external storage root. mkdirs
         * creates any missing folders and returns false when they already exist; the result is not
         * checked, and a real failure shows up as an exception from FileOutputStream.
         */
        protected File saveBitmap(File... params) {
            File storeDirectory = Environment.getExternalStorageDirectory();
            File dir = new File(storeDirectory.getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
            dir.mkdirs();
            // The name is year, month, day, an underscore, then hour, minute and second, plus
            // .png. Two saves within the same second get the same name, and the second write
            // replaces the first file's contents.
            String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
            File file = new File(dir, fileName);
            file.renameTo(file);
            // The path is recorded before the write, so AppPrefs.imagePath holds the new name even
            // when the write later fails.
            AppPrefs.imagePath = storeDirectory.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + fileName;
            // PNG is lossless, so the quality value of 100 is ignored. A failed write returns
            // null, so shareSavedImage neither scans nor shares the path; the stream is closed
            // either way.
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                    return null;
                }
                fOut.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return file;
        }
    }

    /**
     * Builds the interstitial with the application context and a placement id from a string
     * resource; loading starts at the end of this method and finishes in the background.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }


            @Override
            public void onInterstitialDismissed(Ad ad) {
                // A new ad is loaded after each dismissal, so a later save can show another one.
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Errors are only logged; isAdLoaded then stays false, and the next save goes
                // straight to the share screen.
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
        });

        // The first load starts asynchronously; if it has not finished by the time of a save,
        // shareSavedImage takes the path without an ad.
        interstitialAd.loadAd();

    }

}
