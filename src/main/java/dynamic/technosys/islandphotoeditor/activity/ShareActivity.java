/*
 * Shows the editor's saved result and shares it. setupViews reads the file path and edited bitmap
 * left in AppPrefs, draws the image over a blurred copy and binds the home, back and share
 * buttons. Each share button passes a target number to shareTo, which checks the package through
 * isAppInstalled, and that check itself starts the share through shareToPackage. A rating prompt
 * is paced by a visit counter stored in AppPrefs, and a banner ad appears only when a network is
 * up at creation.
 */
package dynamic.technosys.islandphotoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdView;

import dynamic.technosys.islandphotoeditor.R;

import java.io.File;

import unnamed.RateHelper;
import unnamed.AppPrefs;

public class ShareActivity extends AppCompatActivity
{
    String imagePath; //= AppPrefs.imagePath
    ImageView shareImageView; //R.id.shareImg
    ImageView blurImageView; //R.id.blurImg
    /**
     * In-memory copy of the stored "dialog_count" value, read and updated by
     * showRatingDialogIfNeeded and by the dialog's rate button.
     */
    int dialogCount;
    LinearLayout bannerBottom;
    private AdView bannerAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        bannerBottom= (LinearLayout) findViewById(R.id.baannnerbottom);
        if (isNetworkAvailable()) {
            loadBannerAd();
            bannerBottom.setVisibility(View.VISIBLE);
        } else {
            bannerBottom.setVisibility(View.GONE);
        }

        setupViews();
        showRatingDialogIfNeeded();
    }

    private void setupViews()
    {
        // Both the preview and every share read the path from AppPrefs, so it must be set before
        // this activity starts.
        imagePath = AppPrefs.imagePath;

        shareImageView= (ImageView) findViewById(R.id.shareImg);
        blurImageView= (ImageView) findViewById(R.id.blurImg);

        // The blurred backdrop is drawn only when an edited bitmap is in memory; otherwise
        // blurImageView keeps what its layout gives it.
        if(AppPrefs.editedBitmap!=null)
            blurImageView.setImageBitmap(blurBitmap(AppPrefs.editedBitmap, 24));
        shareImageView.setImageURI(Uri.parse(imagePath));

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                // CLEAR_TOP brings an existing StartActivity forward and closes the activities
                // above it in the task; finish then removes this one as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.lyWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTo(1);
            }
        });

        findViewById(R.id.lyInsta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTo(2);
            }
        });

        findViewById(R.id.lyFb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTo(3);
            }
        });

        findViewById(R.id.lyTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTo(7);
            }
        });

        findViewById(R.id.lyMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTo(6);
            }
        });
    }

    /**
     * Maps a target number to a package name; the buttons bound in setupViews send 1, 2, 3, 7 and
     * 6. When the package is found, isAppInstalled has already launched the share, so these
     * branches only add a toast when it is missing.
     */
    public void shareTo(int target)
    {
            switch (target)
            {
                case 1:
                    if (!isAppInstalled("com.whatsapp")) {
                        Toast.makeText(this, "Install WhatsApp first", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 2:
                    if (!isAppInstalled("com.instagram.android")) {
                        Toast.makeText(this, "Install Instagram first", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 3:
                    if (!isAppInstalled("com.facebook.katana")) {
                        Toast.makeText(this, "Install Facebook first", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 4:
                    if (!isAppInstalled("com.facebook.orca")) {
                        Toast.makeText(this, "Install Facebook Messenger first", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 5:
                    if (!isAppInstalled("com.bsb.hike")) {
                        Toast.makeText(this, "Install Hike first", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 6:
                    // An empty package name makes shareToPackage leave the intent without a target
                    // app, so the system offers every app that accepts ACTION_SEND.
                    shareToPackage("");
                    break;

                case 7:
                    if (!isAppInstalled("com.twitter.android")) {
                        Toast.makeText(this, "Install Twitter first", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
    }

    // Shares to the given package if it is installed; returns whether it is installed
    public boolean isAppInstalled(String packageName)
    {
        try {

            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // skips the share and returns false.
            getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            shareToPackage(packageName);
            return true;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            return false;
        }
    }

    private void shareToPackage(String packageName) {
        // The store link is built from this app's own package name and sent as share text next to
        // the image.
        String playStoreLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // The authority must match a FileProvider declared for this app, and the file must lie
        // under one of that provider's configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".my.package.name.provider", new File(AppPrefs.imagePath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // A wildcard type lets any receiver that accepts ACTION_SEND match.
        shareIntent.setType("*/*");
        if (!packageName.equals("")) {
            shareIntent.setPackage(packageName);
        }
        // Without this grant the receiving app could not open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Created by :- " + getResources().getString(R.string.app_name) + "\n" + playStoreLink);
        startActivity(shareIntent);
    }

    /**
     * Returns a new blurred ARGB_8888 bitmap of the same size; the radius of 24 passed in
     * setupViews lies within the 0 to 25 range ScriptIntrinsicBlur accepts. The input is first
     * copied to ARGB_8888 so its allocation matches the U8_4 element the blur uses; if copying
     * throws, the original bitmap is used as is.
     */
    @SuppressLint("NewApi")
    private Bitmap blurBitmap(Bitmap bitmap, int radius) {
        try {
            bitmap = copyBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(getApplicationContext());
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation outputAllocation = Allocation.createFromBitmap(renderScript, output);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blurScript.setInput(inputAllocation);
        blurScript.setRadius(radius);
        // forEach writes into the output allocation, and copyTo brings the pixels back into the
        // output bitmap before the RenderScript context is destroyed.
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(output);
        renderScript.destroy();
        return output;
    }

    /**
     * Copies through a packed int array, one ARGB int per pixel, into a new ARGB_8888 bitmap; a
     * 1000x800 bitmap needs 800,000 ints, about 3.2 MB.
     */
    private Bitmap copyBitmap(Bitmap bitmap) {
        int[] pixels = new int[(bitmap.getWidth() * bitmap.getHeight())];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        copy.setPixels(pixels, 0, copy.getWidth(), 0, 0, copy.getWidth(), copy.getHeight());
        return copy;
    }

    /**
     * Shows the prompt when the stored count is 1 and, once isRated is true, advances the count on
     * each visit, wrapping 6 back to 1. Starting from 1 the saved values run 2, 3, 4, 5, 1, so the
     * prompt appears every fifth visit. While isRated is false the count is not advanced, so a
     * count of 1 brings the prompt back on every visit.
     */
    private void showRatingDialogIfNeeded()
    {
        if (AppPrefs.rateDialogEnabled) {

            this.dialogCount = AppPrefs.getInt(ShareActivity.this,"dialog_count");
            if (this.dialogCount == 1) {
                // show returns at once, so the counter update below runs before the user answers
                // the dialog.
                showRateDialog();
            }
            if (AppPrefs.getBoolean(ShareActivity.this,"isRated"))
            {
                this.dialogCount++;
                if (this.dialogCount == 6) {
                    this.dialogCount = 1;
                }
                AppPrefs.putInt(ShareActivity.this,"dialog_count", this.dialogCount);
            }
        }
    }

    /**
     * Full-screen translucent prompt; setCancelable(false) blocks the back key, so one of its two
     * buttons has to close it.
     */
    public void showRateDialog() {
        final Dialog dialog = new Dialog(ShareActivity.this,android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog covers the whole display.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.black_trans);
        dialog.getWindow().setLayout(displayMetrics.widthPixels, displayMetrics.heightPixels);
        dialog.setContentView(R.layout.dialog_rate);
        TextView rateButton = (TextView) dialog.findViewById(R.id.rate);
        TextView remindLaterButton = (TextView) dialog.findViewById(R.id.remindlater);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RateHelper.rateApp(ShareActivity.this);
                // The prompt shows at count 1, so the next visit is 2 whether or not this visit
                // has already counted itself.
                ShareActivity.this.dialogCount = 2;
                AppPrefs.putInt(ShareActivity.this, "dialog_count", ShareActivity.this.dialogCount);
                AppPrefs.putBoolean(ShareActivity.this, "isRated", true);
                dialog.dismiss();
            }
        });

        remindLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the in-memory flag is cleared, so the prompt is skipped while
                // AppPrefs.rateDialogEnabled stays false; the stored count of 1 with isRated false
                // brings it back on the next visit where the flag is true.
                AppPrefs.rateDialogEnabled = false;
                AppPrefs.putBoolean(ShareActivity.this, "isRated", false);
                AppPrefs.putInt(ShareActivity.this, "dialog_count", 1);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * True only when an active network exists and is connected or connecting; a null active
     * network gives false.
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

    private void loadBannerAd() {
        // Same 90dp banner setup as in CropActivity: the placement id comes from banner_fb, the ad
        // is added to banner_container before loading, and only errors are logged.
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
        // bannerAdView is null when onCreate skipped loadBannerAd, hence the check.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
    }

}
