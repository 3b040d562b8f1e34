/*
 * Lets the user crop one image file with the SimpleCropView CropImageView. onCreate decodes the
 * file named in the "image-path" intent extra, resizes it against the screen in scaleToScreen and
 * hands it to the crop view. bindViews wires nine aspect-ratio buttons plus rotate, done and
 * cancel to the single onClick handler. onClick keeps exactly one ratio highlighted by clearing
 * all of them through resetRatioHighlights before tinting the chosen one. Done stores the crop in
 * the static croppedBitmap and returns RESULT_OK, and a banner ad is loaded only when a network is
 * up at creation.
 */
package dynamic.technosys.islandphotoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.isseiaoki.simplecropview.CropImageView;

import dynamic.technosys.islandphotoeditor.R;

/**
 * Implements View.OnClickListener itself, so every control registered in bindViews shares onClick,
 * which dispatches on the clicked view's id.
 */
public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    // Result of the last crop, read by the calling activity
    public static Bitmap croppedBitmap;

    // Views ///////////////////////////////////////////////////////////////////////////////////////
    CropImageView cropImageView;

    // Instance variables
    Bitmap sourceBitmap;
    /**
     * Outer ad area, shown or hidden once in onCreate depending on network state; the ad view
     * itself is added to banner_container inside it.
     */
    LinearLayout bannerBottom;
    // Layout
    private LinearLayout doneButton;
    private LinearLayout cancelButton;
    private ImageView rotateLeftButton;
    private ImageView rotateRightButton;
    /**
     * Ratio icons, tinted with colorPrimary while their ratio is active and untinted otherwise;
     * they pair one to one with the labels and layouts on the next lines.
     */
    private ImageView iconFree, iconOriginal, icon1x1, icon3x4, icon4x3, icon4x6, icon6x4, icon9x16, icon16x9;
    private TextView labelFree, labelOriginal, label1x1, label3x4, label4x3, label4x6, label6x4, label9x16, label16x9;
    private LinearLayout layoutFree, layoutOriginal, layout1x1, layout3x4, layout4x3, layout4x6, layout6x4, layout9x16, layout16x9;
    /**
     * Stays null when no network was available at creation, which is why onDestroy checks it
     * before use.
     */
    private AdView bannerAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        bannerBottom = (LinearLayout) findViewById(R.id.baannnerbottom);
        // The ad decision is made once here, so a network that comes up later does not show the
        // banner until the activity is created again.
        if (isNetworkAvailable()) {
            loadBannerAd();
            bannerBottom.setVisibility(View.VISIBLE);
        } else {
            bannerBottom.setVisibility(View.GONE);
        }

        try {
            // Bind the views of the screen
            bindViews();

            // Bind the bitmap to the cropping view
            Intent intent = getIntent();

            // decodeFile returns null when the path is missing or not a decodable image;
            // scaleToScreen then fails on getWidth, and the catch below leaves the crop view
            // without an image.
            sourceBitmap = BitmapFactory.decodeFile(intent.getStringExtra("image-path"));

            sourceBitmap = scaleToScreen(sourceBitmap);
            // Sets the image only when the crop view holds none yet, so a bitmap the view already
            // has is not replaced.
            if (cropImageView.getImageBitmap() == null) {
                cropImageView.setImageBitmap(sourceBitmap);
            }
        } catch (Exception | Error e) {
        }
    }

    /**
     * Fits the bitmap to the display by matching one side to the screen and deriving the other
     * from the aspect ratio. Branches are tested in order: wider than the screen gives screen
     * width, else taller than the screen gives screen height, else width/height above 0.75 gives
     * screen width, else height/width above 1.5 gives screen height, else screen width. On a
     * 1080x1920 display, 2000x1500 becomes 1080x810, 800x1000 becomes 1080x1350 and 400x1000
     * becomes 768x1920.
     */
    Bitmap scaleToScreen(Bitmap bitmap) {
        //Display screen's size
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float dstWidth = displaymetrics.widthPixels;
        float dstHeight = displaymetrics.heightPixels;

        //Get scale size from image and screen
        float imgWidth = bitmap.getWidth();
        float imgHeight = bitmap.getHeight();

        float ratio = imgWidth / imgHeight;
        float inRatio = imgHeight / imgWidth;

        float scaleWidth;
        float scaleHeight;

        // Only the width is checked in this branch, so an image wider and much taller than the
        // screen can end up taller than it: 1500x4000 becomes 1080x2880.
        if (imgWidth > dstWidth) {
            scaleWidth = dstWidth;
            scaleHeight = scaleWidth * inRatio;
        } else if (imgHeight > dstHeight) {
            scaleHeight = dstHeight;
            scaleWidth = scaleHeight * ratio;
        } else if (ratio > 0.75f) {
            scaleWidth = dstWidth;
            scaleHeight = scaleWidth * inRatio;
        } else if (inRatio > 1.5f) {
            scaleHeight = dstHeight;
            scaleWidth = scaleHeight * ratio;
        } else {
            scaleWidth = dstWidth;
            scaleHeight = scaleWidth * inRatio;
        }

        // The int casts truncate, so a computed height of 1350.9 becomes 1350; filter=false scales
        // without bilinear filtering.
        return Bitmap.createScaledBitmap(bitmap, (int) scaleWidth, (int) scaleHeight, false);
    }

    /**
     * Looks up every control and registers this activity as their click listener. It must finish
     * before any onClick or resetRatioHighlights call, since both dereference these fields.
     */
    private void bindViews() {
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        // Layout
        // Free
        layoutFree = (LinearLayout) findViewById(R.id.lll_free);
        layoutFree.setOnClickListener(this);
        // Original
        layoutOriginal = (LinearLayout) findViewById(R.id.lll_Original);
        layoutOriginal.setOnClickListener(this);
        // 1:1
        layout1x1 = (LinearLayout) findViewById(R.id.lll_1_1);
        layout1x1.setOnClickListener(this);
        // 3:4
        layout3x4 = (LinearLayout) findViewById(R.id.lll_3_4);
        layout3x4.setOnClickListener(this);
        // 4:3
        layout4x3 = (LinearLayout) findViewById(R.id.lll_4_3);
        layout4x3.setOnClickListener(this);
        // 4:6
        layout4x6 = (LinearLayout) findViewById(R.id.lll_4_6);
        layout4x6.setOnClickListener(this);
        // 6:4
        layout6x4 = (LinearLayout) findViewById(R.id.lll_6_4);
        layout6x4.setOnClickListener(this);
        // 9:16
        layout9x16 = (LinearLayout) findViewById(R.id.lll_9_16);
        layout9x16.setOnClickListener(this);
        // 16:9
        layout16x9 = (LinearLayout) findViewById(R.id.lll_16_9);
        layout16x9.setOnClickListener(this);

        // Views
        iconFree = (ImageView) findViewById(R.id.ll_free);
        iconOriginal = (ImageView) findViewById(R.id.ll_Original);
        icon1x1 = (ImageView) findViewById(R.id.ll_1_1);
        icon3x4 = (ImageView) findViewById(R.id.ll_3_4);
        icon4x3 = (ImageView) findViewById(R.id.ll_4_3);
        icon4x6 = (ImageView) findViewById(R.id.ll_4_6);
        icon6x4 = (ImageView) findViewById(R.id.ll_6_4);
        icon9x16 = (ImageView) findViewById(R.id.ll_9_16);
        icon16x9 = (ImageView) findViewById(R.id.ll_16_9);

        // Labels
        labelFree = (TextView) findViewById(R.id.tv_free);
        labelOriginal = (TextView) findViewById(R.id.tv_Original);
        label1x1 = (TextView) findViewById(R.id.tv_1_1);
        label3x4 = (TextView) findViewById(R.id.tv_3_4);
        label4x3 = (TextView) findViewById(R.id.tv_4_3);
        label4x6 = (TextView) findViewById(R.id.tv_4_6);
        label6x4 = (TextView) findViewById(R.id.tv_6_4);
        label9x16 = (TextView) findViewById(R.id.tv_9_16);
        label16x9 = (TextView) findViewById(R.id.tv_16_9);

        // Set selected icon and label as primary color
        resetRatioHighlights();

        // Starts in FREE mode with its button highlighted, so the crop view's mode matches what
        // the user sees.
        iconFree.setColorFilter(getResources().getColor(R.color.colorPrimary));
        labelFree.setTextColor(getResources().getColor(R.color.colorPrimary));
        cropImageView.setCropMode(CropImageView.CropMode.FREE);

        // Buttons
        doneButton = (LinearLayout) findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(this);

        cancelButton = (LinearLayout) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);

        rotateLeftButton = (ImageView) findViewById(R.id.buttonRotateLeft);
        rotateLeftButton.setOnClickListener(this);

        rotateRightButton = (ImageView) findViewById(R.id.buttonRotateRight);
        rotateRightButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        try {
            // Every ratio case follows the same order: clear all highlights, tint the chosen icon
            // and label, then set the crop view's mode, so exactly one ratio looks selected at a
            // time.
            switch (v.getId()) {
                case R.id.lll_free:
                    // Set specific ratio highlighted
                    resetRatioHighlights();
                    iconFree.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    labelFree.setTextColor(getResources().getColor(R.color.colorPrimary));

                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    break;

                case R.id.lll_Original:
                    // Set specific ratio highlighted
                    resetRatioHighlights();
                    iconOriginal.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    labelOriginal.setTextColor(getResources().getColor(R.color.colorPrimary));

                    // The "Original" button maps to FIT_IMAGE rather than to a fixed ratio.
                    cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                    break;

                case R.id.lll_1_1:
                    // Set specific ratio highlighted
                    resetRatioHighlights();
                    icon1x1.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    label1x1.setTextColor(getResources().getColor(R.color.colorPrimary));

                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    break;

                case R.id.lll_3_4:
                    // Set specific ratio highlighted
                    resetRatioHighlights();
                    icon3x4.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    label3x4.setTextColor(getResources().getColor(R.color.colorPrimary));

                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    break;

                case R.id.lll_4_3:
                    // Set specific ratio highlighted
                    resetRatioHighlights();
                    icon4x3.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    label4x3.setTextColor(getResources().getColor(R.color.colorPrimary));

                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    break;

                case R.id.lll_4_6:
                    // Set specific ratio highlighted
                    resetRatioHighlights();
                    icon4x6.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    label4x6.setTextColor(getResources().getColor(R.color.colorPrimary));

                    // 4:6 and 6:4 go through setCustomRatio with width first, then height, unlike
                    // the preset modes used for the other ratios.
                    cropImageView.setCustomRatio(4, 6);
                    break;

                case R.id.lll_6_4:
                    // Set specific ratio highlighted
                    resetRatioHighlights();
                    icon6x4.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    label6x4.setTextColor(getResources().getColor(R.color.colorPrimary));

                    cropImageView.setCustomRatio(6, 4);
                    break;

                case R.id.lll_9_16:
                    // Set specific ratio highlighted
                    resetRatioHighlights();
                    icon9x16.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    label9x16.setTextColor(getResources().getColor(R.color.colorPrimary));

                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    break;

                case R.id.lll_16_9:
                    // Set specific ratio highlighted
                    resetRatioHighlights();
                    icon16x9.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    label16x9.setTextColor(getResources().getColor(R.color.colorPrimary));

                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    break;

                case R.id.buttonRotateLeft:
                    // Rotation acts on the crop view's image only; the ratio highlight is not
                    // touched.
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    break;

                case R.id.buttonRotateRight:
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    break;

                case R.id.buttonDone:
                    // The crop travels through the static field, not the result Intent; setResult
                    // passes no data, so the caller must read CropActivity.croppedBitmap after
                    // RESULT_OK.
                    croppedBitmap = cropImageView.getCroppedBitmap();
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;

                case R.id.buttonCancel:
                    // No setResult call here, so the caller receives the default RESULT_CANCELED
                    // and croppedBitmap keeps whatever the last Done stored.
                    finish();
                    break;
            }
        } catch (Exception | Error e) {

        }
    }

    /**
     * Puts every ratio button back to its unselected look: a null color filter removes the icon
     * tint and each label turns white. Callers tint one button right after this.
     */
    private void resetRatioHighlights() {
        // Indicator
        iconFree.setColorFilter(null);
        iconOriginal.setColorFilter(null);
        icon1x1.setColorFilter(null);
        icon3x4.setColorFilter(null);
        icon4x3.setColorFilter(null);
        icon4x6.setColorFilter(null);
        icon6x4.setColorFilter(null);
        icon9x16.setColorFilter(null);
        icon16x9.setColorFilter(null);

        // Label
        labelFree.setTextColor(getResources().getColor(R.color.white));
        labelOriginal.setTextColor(getResources().getColor(R.color.white));
        label1x1.setTextColor(getResources().getColor(R.color.white));
        label3x4.setTextColor(getResources().getColor(R.color.white));
        label4x3.setTextColor(getResources().getColor(R.color.white));
        label4x6.setTextColor(getResources().getColor(R.color.white));
        label6x4.setTextColor(getResources().getColor(R.color.white));
        label9x16.setTextColor(getResources().getColor(R.color.white));
        label16x9.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * True only when an active network exists and is connected or connecting; with no active
     * network getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a 90dp-high banner using the placement id from the banner_fb string resource and adds
     * it to banner_container before loading. The listener only logs failures, so a failed load
     * leaves the container empty.
     */
    private void loadBannerAd() {
        bannerAdView = new com.facebook.ads.AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAdView);

        // Set a listener to get notified on changes or when the user interact with the ad.
        bannerAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }
        });

        bannerAdView.loadAd();
    }

    @Override
    protected void onDestroy() {
        // bannerAdView is null when onCreate skipped loadBannerAd, hence the check before destroy.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
    }

}
