/*
 * Lets the user compose a landscape picture. The background is one of twelve bundled drawables, a
 * colour from a picker, or a camera or gallery image cropped by CropActivity, and it can be
 * blurred; a photo laid on top gets soft masked edges with adjustable blur and opacity. Every
 * picked or captured image is first written to tempPhotoFile, then cropped by CropActivity, and
 * the crop returns through onActivityResult by request code: 8 adds an overlay, 9 replaces the
 * background. Done snapshots canvasFrame into the static finalBitmap and opens
 * ImageEditingLandscapeActivity, first showing an interstitial ad if one has loaded. Public static
 * fields carry the views, bitmaps and flags other classes use.
 */
package dynamic.technosys.islandphotoeditor.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import dynamic.technosys.islandphotoeditor.R;
import lal.adhish.gifprogressbar.GifView;

import unnamed.BitmapEffect;
import unnamed.ColorPickerDialog;
import unnamed.ImageTouchListener;
import unnamed.SharedPathHolder;
import unnamed.SharedUriHolder;

/**
 * Static fields are not reset between activity instances, so onCreate reassigns each static view
 * and clears overlayImage before any handler reads them.
 */
public class MainLandscapeActivity extends AppCompatActivity {

    /**
     * Background view; shows selectedBitmap or a blurred copy of it, and is emptied when a solid
     * colour background is chosen.
     */
    ImageView mainImage;
    /**
     * Toolbar icons; a MULTIPLY colour filter tints the icon of the open panel with an accent
     * colour and the rest white.
     */
    public static ImageView camGalIcon,backsIcon,opacityIcon,blurIcon;
    static final boolean actionBarCheck=true;
    LinearLayout footerLayout;
    static LinearLayout backLayout, doneLayout;
    /**
     * Single scratch file shared by every camera capture and gallery copy; each new pick
     * overwrites it before the crop screen reads it.
     */
    File tempPhotoFile;
    /**
     * The side-blur listener re-masks this bitmap on every change, so it must hold the overlay's
     * source before that seek bar moves.
     */
    public static Bitmap cropBitmap;
    /**
     * Overlay image from the last crop result with request code 8.
     */
    Bitmap croppedBitmap;
    /**
     * Snapshot of canvasFrame taken when Done is pressed, left in this static field as the editor
     * screen is started.
     */
    static Bitmap finalBitmap;
    public static Button deleteButton;
    /**
     * canvasFrame carries the background colour and is the view snapshotted on Done; editFrame
     * receives one layout per added overlay.
     */
    RelativeLayout canvasFrame,editFrame,canvasRel;
    public static RelativeLayout backsRel;
    /**
     * Runs 0 to 255, inverted by its listener into the overlay's image alpha.
     */
    public static SeekBar opacitySeek;
    /**
     * Edge-blur radius for the overlay mask; its range is reset from the overlay's size in
     * addImageToCanvas.
     */
    public static SeekBar sideBlurSeek;
    public static LinearLayout blurBgLayout;
    public static SharedPreferences defaultPrefs;
    public static RelativeLayout opacitySeekRel;
    /**
     * toggleFlag is false only while the opacity panel is open and is set true whenever that panel
     * closes; resetFlag is set true whenever the backgrounds panel is closed.
     */
    public static Boolean resetFlag=true,toggleFlag=true;
    /**
     * Null means no overlay is selected; the opacity button shows a toast and the delete button
     * does nothing in that state.
     */
    public static ImageView overlayImage;
    /**
     * Starts at -1 and keeps the last picked colour, so the colour picker reopens on it.
     */
    int selectedColor=-1;
    Animation slideAnimation,panelAnimation;
    static RelativeLayout tutorialRel;
    SharedPreferences prefs,appPrefs;
    /**
     * Mirrors the "isAppInstalled" preference, which decides whether the home-screen shortcut is
     * created in onCreate.
     */
    boolean isInstalled =false;
    CircleImageView cameraButton,galleryButton,colorBackButton,
            colorButton1,colorButton2,colorButton3,colorButton4,
            colorButton5,colorButton6,colorButton7,colorButton8,colorButton9
            ,colorButton10,colorButton11,colorButton12;
    /**
     * Unblurred background source; the blur seek bar always filters this bitmap again from
     * scratch, so repeated moves never stack blur on blur.
     */
    Bitmap selectedBitmap;
    /**
     * Starts at 150, half of the side-blur maximum of 300; addImageToCanvas replaces it with a
     * value derived from the overlay's size.
     */
    int blurRadius=150;
    /**
     * Kept so addImageToCanvas can detach the side-blur listener while resetting the seek bar and
     * attach it again afterwards.
     */
    SeekBar.OnSeekBarChangeListener blurSeekListener;
    SeekBar blurBgSeek;
    /**
     * Created by showAdDialog and dismissed by the delayed Done runnable two seconds later.
     */
    AlertDialog adDialog;
    private InterstitialAd interstitialAd;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_main_landscape);

        // Starts loading the ad now, so it may be ready by the time the user presses Done.
        initInterstitialAd();

        // External root when storage is mounted, else the app's files directory; openCamera and
        // the camera button make the same check to choose the output URI.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        else
            tempPhotoFile = new File(this.getFilesDir(),"temp_photo.jpg");

        // Clears any overlay view left in the static field by an earlier instance, so the opacity
        // and delete handlers start in their no-overlay state.
        overlayImage=null;
        mainImage=(ImageView)findViewById(R.id.image);
        camGalIcon=(ImageView)findViewById(R.id.camgal);
        backsIcon=(ImageView)findViewById(R.id.backs);
        opacityIcon=(ImageView)findViewById(R.id.opacity);
        blurIcon=(ImageView)findViewById(R.id.blurbg);
        doneLayout=(LinearLayout)findViewById(R.id.done);
        backLayout=(LinearLayout)findViewById(R.id.back);
        deleteButton=(Button)findViewById(R.id.delete);
        blurBgLayout=(LinearLayout)findViewById(R.id.ll_blurbg);
        blurBgSeek=(SeekBar)findViewById(R.id.seek_blurbg);
        colorBackButton=(CircleImageView)findViewById(R.id.colorback);
        cameraButton=(CircleImageView)findViewById(R.id.cam1);
        galleryButton=(CircleImageView)findViewById(R.id.gal1);
        canvasRel=(RelativeLayout)findViewById(R.id.forcalrel);
        footerLayout=(LinearLayout)findViewById(R.id.footer);
        footerLayout.setVisibility(View.INVISIBLE);
        opacitySeek=(SeekBar)findViewById(R.id.seek);
        // The opacity listener maps progress p to alpha 255 - p, so a first move to 125 gives
        // alpha 130, close to the 125 a new overlay starts with.
        opacitySeek.setMax(255);
        opacitySeek.setProgress(125);
        sideBlurSeek=(SeekBar)findViewById(R.id.sideblur_seek);
        // Default range before any overlay exists; the start value equals blurRadius, 150.
        sideBlurSeek.setMax(300);
        sideBlurSeek.setProgress(blurRadius);
        canvasFrame=(RelativeLayout)findViewById(R.id.rel);
        editFrame=findViewById(R.id.rel1);
        backsRel=findViewById(R.id.backs_rel);
        opacitySeekRel=findViewById(R.id.seek_rel);
        colorButton1=(CircleImageView)findViewById(R.id.b1);
        colorButton2=(CircleImageView)findViewById(R.id.b2);
        colorButton3=(CircleImageView)findViewById(R.id.b3);
        colorButton4=(CircleImageView)findViewById(R.id.b4);
        colorButton5=(CircleImageView)findViewById(R.id.b5);
        colorButton6=(CircleImageView)findViewById(R.id.b6);
        colorButton7=(CircleImageView)findViewById(R.id.b7);
        colorButton8=(CircleImageView)findViewById(R.id.b8);
        colorButton9=(CircleImageView)findViewById(R.id.b9);
        colorButton10=(CircleImageView)findViewById(R.id.b10);
        colorButton11=(CircleImageView)findViewById(R.id.b11);
        colorButton12=(CircleImageView)findViewById(R.id.b12);

        // The first preset is highlighted because its drawable, l1, is loaded below as the default
        // background.
        colorButton1.setBorderColor(getResources().getColor(R.color.colorPrimary));
        cameraButton.setBorderColor(Color.WHITE);
        galleryButton.setBorderColor(Color.WHITE);
        colorBackButton.setBorderColor(Color.WHITE);
        colorButton3.setBorderColor(Color.WHITE);
        colorButton4.setBorderColor(Color.WHITE);
        colorButton5.setBorderColor(Color.WHITE);
        colorButton6.setBorderColor(Color.WHITE);
        colorButton7.setBorderColor(Color.WHITE);
        colorButton8.setBorderColor(Color.WHITE);
        colorButton9.setBorderColor(Color.WHITE);
        colorButton10.setBorderColor(Color.WHITE);
        colorButton11.setBorderColor(Color.WHITE);
        colorButton12.setBorderColor(Color.WHITE);

        // Default background; it is also the source that the background blur seek bar filters.
        selectedBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.l1);
        selectedBitmap=prepareBitmap(selectedBitmap);
        mainImage.setImageBitmap(selectedBitmap);

        // A transparent full-size frame lets the background image show; a picked colour later
        // fills this same frame.
        canvasFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        canvasFrame.setBackgroundColor(Color.TRANSPARENT);

        ActionBar actionBar=getSupportActionBar();

        if(!actionBarCheck){
            if(actionBar==null)throw new AssertionError();
        }

        if(Build.VERSION.SDK_INT>=21){
            tutorialRel=(RelativeLayout) findViewById(R.id.tutrel1);
            // The footer slides in from the right on every start.
            slideAnimation= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.right_to_left);
            footerLayout.setVisibility(View.VISIBLE);
            footerLayout.startAnimation(slideAnimation);
            prefs= PreferenceManager.getDefaultSharedPreferences(this);
            appPrefs= PreferenceManager.getDefaultSharedPreferences(this);
            isInstalled =appPrefs.getBoolean("isAppInstalled", false);
        }
        else{
            tutorialRel=(RelativeLayout) findViewById(R.id.tutrel1);
            slideAnimation= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.right_to_left);
            footerLayout.setVisibility(View.VISIBLE);
            footerLayout.startAnimation(slideAnimation);
            prefs= PreferenceManager.getDefaultSharedPreferences(this);
            appPrefs=PreferenceManager.getDefaultSharedPreferences(this);
            isInstalled=appPrefs.getBoolean("isAppInstalled", false);
        }
        // On the first run only, a shortcut broadcast is sent and the flag is stored; commit
        // writes synchronously, so the flag is saved before onCreate goes on.
        if(!isInstalled) {
            createShortcut();
            SharedPreferences.Editor editor = appPrefs.edit();
            editor.putBoolean("isAppInstalled", true);
            editor.commit();
        }

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Routed through onBackPressed, so the back control closes an open panel before it leaves
        // the screen.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each move filters selectedBitmap afresh; progress 55 reaches applyFilter as 55, which
        // passes a blur level of 5 to BitmapEffect.
        blurBgSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (selectedBitmap!=null){
                    mainImage.setImageBitmap(applyFilter(selectedBitmap,progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Resets every icon and panel, removes leftover MUS.png, UPM.jpg and share.png files and
        // their media index entries, then asks for the overlay source.
        findViewById(R.id.camgalLay).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                backsIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                opacityIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                blurIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                camGalIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                blurBgLayout.setVisibility(View.GONE);
                opacitySeekRel.setVisibility(View.GONE);
                toggleFlag=true;
                backsRel.setVisibility(View.GONE);
                resetFlag=true;

                try {
                    // For each file, a plain delete is tried first, then a delete through the
                    // canonical path, then removal of an app-private file with the same name; the
                    // media entry is removed in every case.
                    File file = new File(Uri.parse(Environment.getExternalStorageDirectory() + "/MUS.png").getPath());
                    file.delete();
                    if(file.exists()){
                        file.getCanonicalFile().delete();
                        if(file.exists()){
                            getApplicationContext().deleteFile(file.getName());
                        }
                    }
                    deleteFromMediaStore(file);

                    File file2 = new File(Uri.parse(Environment.getExternalStorageDirectory() + "/UPM.jpg").getPath());
                    file2.delete();
                    if(file2.exists()){
                        file2.getCanonicalFile().delete();
                        if(file2.exists()){
                            getApplicationContext().deleteFile(file2.getName());
                        }
                    }

                    deleteFromMediaStore(file2);

                    // A file URI under /sdcard/DCIM; getPath drops the scheme and leaves the plain
                    // path.
                    File file1 = new File(Uri.parse("file:///sdcard/DCIM/share.png").getPath());
                    file1.delete();
                    if(file1.exists()){
                        file1.getCanonicalFile().delete();
                        if(file1.exists()){
                            getApplicationContext().deleteFile(file1.getName());
                        }
                    }

                    deleteFromMediaStore(file1);


                } catch(IOException e){
                    e.printStackTrace();
                }

                showImageSourceDialog();
            }
        });




        // Toggles the backgrounds panel: when hidden it slides up and its icon turns
        // accent-coloured, otherwise it hides and turns white; the opacity and blur panels close
        // in both cases.
        findViewById(R.id.backsLay).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                camGalIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                opacityIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                blurIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                if (backsRel.getVisibility() == View.GONE ){
                    panelAnimation=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_to_top);
                    backsRel.startAnimation(panelAnimation);
                    backsRel.setVisibility(View.VISIBLE);
                    backsIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                }else  {
                    backsRel.setVisibility(View.GONE);
                    backsIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                }
                opacitySeekRel.setVisibility(View.GONE);
                blurBgLayout.setVisibility(View.GONE);
            }
        });

        // Same toggle for the background blur panel, checked the other way round, with the primary
        // colour as its open tint.
        findViewById(R.id.blurBGLay).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                camGalIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                opacityIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                backsIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                if (blurBgLayout.getVisibility() == View.VISIBLE ){
                    blurBgLayout.setVisibility(View.GONE);
                    blurIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                }else  {
                    panelAnimation=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_to_top);
                    blurBgLayout.startAnimation(panelAnimation);
                    blurBgLayout.setVisibility(View.VISIBLE);
                    blurIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                }
                opacitySeekRel.setVisibility(View.GONE);
                backsRel.setVisibility(View.GONE);
            }
        });

        // The opacity panel opens only when an overlay is selected; with none, the user gets a
        // toast and the panel stays closed.
        findViewById(R.id.opacityLay).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                if (overlayImage == null){
                    opacityIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                    opacitySeekRel.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.selectim), Toast.LENGTH_SHORT).show();
                }
                else {
                    backsIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                    blurIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                    camGalIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                    if (opacitySeekRel.getVisibility() == View.VISIBLE ){
                        opacitySeekRel.setVisibility(View.GONE);
                        opacityIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                        toggleFlag=true;
                    }else  {
                        opacityIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                        panelAnimation=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_to_top);
                        opacitySeekRel.startAnimation(panelAnimation);
                        opacitySeekRel.setVisibility(View.VISIBLE);
                        toggleFlag=false;
                        backsRel.setVisibility(View.GONE);
                        resetFlag=true;
                        blurBgLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Progress is inverted, so 0 gives a fully opaque overlay and 255 a fully transparent one;
        // progress 200 gives alpha 55.
        opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar,int ivalue, boolean b) {
                ivalue=opacitySeek.getMax()-ivalue;
                // At API 16 or lower the ImageView setAlpha(int) path is taken; newer devices use
                // setImageAlpha; both take 0 to 255.
                if(Build.VERSION.SDK_INT<=16){
                    overlayImage.setAlpha(ivalue);
                }
                else{
                    overlayImage.setImageAlpha(ivalue);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The listener is stored in blurSeekListener within the same call, so addImageToCanvas can
        // attach it again after changing the range.
        sideBlurSeek.setOnSeekBarChangeListener(blurSeekListener=new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress 0 is raised to 1 because BlurMaskFilter needs a radius above zero; the
                // radius is also kept as text in the overlay's content description.
                if (progress == 0){
                    overlayImage.setImageBitmap(applyBlurMask(cropBitmap,1));
                    overlayImage.setContentDescription("1");
                    blurRadius=1;
                }else {
                    overlayImage.setImageBitmap(applyBlurMask(cropBitmap,progress));
                    overlayImage.setContentDescription(""+progress);
                    blurRadius=progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Highlights the colour-picker control, then opens the picker on the last chosen colour;
        // cancelling leaves the background as it was, though the highlight has already moved.
        colorBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                colorBackButton.setBorderColor(getResources().getColor(R.color.colorPrimary));
                galleryButton.setBorderColor(Color.WHITE);
                cameraButton.setBorderColor(Color.WHITE);
                colorButton1.setBorderColor(Color.WHITE);
                colorButton2.setBorderColor(Color.WHITE);
                colorButton3.setBorderColor(Color.WHITE);
                colorButton4.setBorderColor(Color.WHITE);
                colorButton5.setBorderColor(Color.WHITE);
                colorButton6.setBorderColor(Color.WHITE);
                colorButton7.setBorderColor(Color.WHITE);
                colorButton8.setBorderColor(Color.WHITE);
                colorButton9.setBorderColor(Color.WHITE);
                colorButton10.setBorderColor(Color.WHITE);
                colorButton11.setBorderColor(Color.WHITE);
                colorButton12.setBorderColor(Color.WHITE);

                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(MainLandscapeActivity.this, selectedColor, new ColorPickerDialog.OnColorPickedListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onColorPicked(ColorPickerDialog dialog, int color) {
                        // The frame now shows the colour; mainImage is emptied after the blur
                        // reset, so any redraw the reset triggers is cleared.
                        canvasFrame.setBackgroundColor(color);
                        selectedColor=color;
                        canvasFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                        blurBgSeek.setProgress(0);
                        mainImage.setImageBitmap(null);
                        blurIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                        blurBgLayout.setVisibility(View.GONE);
                        opacityIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                        opacitySeekRel.setVisibility(View.GONE);
                        toggleFlag=true;
                        backsRel.setVisibility(View.GONE);
                        backsIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                        resetFlag=true;
                        // With the blur seek bar disabled, it cannot redraw the old image over the
                        // colour; a camera, gallery or preset choice enables it again.
                        blurBgSeek.setEnabled(false);
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {

                    }
                });
                colorPickerDialog.show();
            }
        });

        // The camera button sets a background: the capture returns with request code 1888 and goes
        // to the crop screen with code 9.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blur is reset and enabled before the new background arrives, so it never starts
                // out blurred.
                blurBgSeek.setProgress(0);
                blurBgSeek.setEnabled(true);
                cameraButton.setBorderColor(getResources().getColor(R.color.colorPrimary));
                galleryButton.setBorderColor(Color.WHITE);
                colorBackButton.setBorderColor(Color.WHITE);
                colorButton1.setBorderColor(Color.WHITE);
                colorButton2.setBorderColor(Color.WHITE);
                colorButton3.setBorderColor(Color.WHITE);
                colorButton4.setBorderColor(Color.WHITE);
                colorButton5.setBorderColor(Color.WHITE);
                colorButton6.setBorderColor(Color.WHITE);
                colorButton7.setBorderColor(Color.WHITE);
                colorButton8.setBorderColor(Color.WHITE);
                colorButton9.setBorderColor(Color.WHITE);
                colorButton10.setBorderColor(Color.WHITE);
                colorButton11.setBorderColor(Color.WHITE);
                colorButton12.setBorderColor(Color.WHITE);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                try {
                    Uri outputUri;
                    if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                        // The authority string must match a FileProvider declared in the manifest,
                        // or getUriForFile throws IllegalArgumentException.
                        outputUri = FileProvider.getUriForFile(MainLandscapeActivity.this, getApplicationContext().getPackageName() + ".my.package.name.provider", tempPhotoFile);
                    }else {
                        // When external storage is not mounted, the shared holder's content URI
                        // serves tempPhotoFile from private storage.
                        outputUri = SharedUriHolder.outputUri;
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, 1888);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 10 sends the picked image through the copy-and-crop path in
                // onActivityResult; the crop result (code 9) becomes the background.
                blurBgSeek.setProgress(0);
                blurBgSeek.setEnabled(true);
                galleryButton.setBorderColor(getResources().getColor(R.color.colorPrimary));
                cameraButton.setBorderColor(Color.WHITE);
                colorBackButton.setBorderColor(Color.WHITE);
                colorButton1.setBorderColor(Color.WHITE);
                colorButton2.setBorderColor(Color.WHITE);
                colorButton3.setBorderColor(Color.WHITE);
                colorButton4.setBorderColor(Color.WHITE);
                colorButton5.setBorderColor(Color.WHITE);
                colorButton6.setBorderColor(Color.WHITE);
                colorButton7.setBorderColor(Color.WHITE);
                colorButton8.setBorderColor(Color.WHITE);
                colorButton9.setBorderColor(Color.WHITE);
                colorButton10.setBorderColor(Color.WHITE);
                colorButton11.setBorderColor(Color.WHITE);
                colorButton12.setBorderColor(Color.WHITE);

                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, 10);
            }
        });

        // Removes the selected overlay: every view in its layout is dropped, including the hidden
        // original copy, and its touch handling ends.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayImage != null){
                    overlayImage.setImageBitmap(null);
                    RelativeLayout layout = (RelativeLayout) overlayImage.getParent();

                    layout.removeAllViews();
                    layout.setOnTouchListener(null);
                    // Once the static is null, the opacity button refuses to open until another
                    // overlay is selected.
                    overlayImage = null;
                    deleteButton.setVisibility(Button.INVISIBLE);
                    opacityIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                    opacitySeekRel.setVisibility(View.GONE);
                    toggleFlag=true;
                }
            }
        });

        // Done closes all panels, snapshots canvasFrame and opens the editor; with an ad loaded, a
        // waiting dialog shows first and the ad appears after the editor starts.
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    showAdDialog();
                    // The 2000 ms delay gives the waiting dialog time on screen; adDialog must
                    // still be the dialog created just above when this runs.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            adDialog.dismiss();

                            blurIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                            blurBgLayout.setVisibility(View.GONE);
                            opacityIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                            opacitySeekRel.setVisibility(View.GONE);
                            toggleFlag=true;
                            backsIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                            backsRel.setVisibility(View.GONE);
                            resetFlag=true;

                            // The drawing cache is switched on only for the capture, and the copy
                            // is taken while it exists.
                            canvasFrame.setDrawingCacheEnabled(true);
                            finalBitmap = Bitmap.createBitmap(canvasFrame.getDrawingCache());
                            canvasFrame.setDrawingCacheEnabled(false);
                            finalBitmap = prepareBitmap(finalBitmap);

                            openEditor();

                            // The ad is shown after the editor activity has started.
                            interstitialAd.show();
                        }
                    }, 2000);
                } else {

                    // Without a loaded ad the same close, snapshot and open steps run at once.
                    blurIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                    blurBgLayout.setVisibility(View.GONE);
                    opacityIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                    opacitySeekRel.setVisibility(View.GONE);
                    toggleFlag=true;
                    backsIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
                    backsRel.setVisibility(View.GONE);
                    resetFlag=true;

                    canvasFrame.setDrawingCacheEnabled(true);
                    finalBitmap = Bitmap.createBitmap(canvasFrame.getDrawingCache());
                    canvasFrame.setDrawingCacheEnabled(false);
                    finalBitmap = prepareBitmap(finalBitmap);

                    openEditor();
                }
            }
        });

        // Each preset button resets and enables blur, highlights itself, clears the other
        // highlights, and makes its drawable the new unblurred background over a transparent
        // frame.
        colorButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setProgress(0) may redraw the old background before the new one is decoded; the
                // assignment below replaces it.
                blurBgSeek.setProgress(0);
                blurBgSeek.setEnabled(true);
                colorButton1.setBorderColor(getResources().getColor(R.color.colorPrimary));
                cameraButton.setBorderColor(Color.WHITE);
                galleryButton.setBorderColor(Color.WHITE);
                colorBackButton.setBorderColor(Color.WHITE);
                colorButton3.setBorderColor(Color.WHITE);
                colorButton4.setBorderColor(Color.WHITE);
                colorButton5.setBorderColor(Color.WHITE);
                colorButton6.setBorderColor(Color.WHITE);
                colorButton7.setBorderColor(Color.WHITE);
                colorButton8.setBorderColor(Color.WHITE);
                colorButton9.setBorderColor(Color.WHITE);
                colorButton10.setBorderColor(Color.WHITE);
                colorButton11.setBorderColor(Color.WHITE);
                colorButton12.setBorderColor(Color.WHITE);
                colorButton2.setBorderColor(Color.WHITE);
                selectedBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.l1);
                selectedBitmap=prepareBitmap(selectedBitmap);
                mainImage.setImageBitmap(selectedBitmap);
                canvasFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                canvasFrame.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        // Same steps as the first preset, loading l2.
        colorButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurBgSeek.setProgress(0);
                blurBgSeek.setEnabled(true);
                colorButton2.setBorderColor(getResources().getColor(R.color.colorPrimary));
                cameraButton.setBorderColor(Color.WHITE);
                galleryButton.setBorderColor(Color.WHITE);
                colorBackButton.setBorderColor(Color.WHITE);
                colorButton3.setBorderColor(Color.WHITE);
                colorButton4.setBorderColor(Color.WHITE);
                colorButton5.setBorderColor(Color.WHITE);
                colorButton6.setBorderColor(Color.WHITE);
                colorButton7.setBorderColor(Color.WHITE);
                colorButton8.setBorderColor(Color.WHITE);
                colorButton9.setBorderColor(Color.WHITE);
                colorButton10.setBorderColor(Color.WHITE);
                colorButton11.setBorderColor(Color.WHITE);
                colorButton12.setBorderColor(Color.WHITE);
                colorButton1.setBorderColor(Color.WHITE);
                selectedBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.l2);
                selectedBitmap=prepareBitmap(selectedBitmap);
                mainImage.setImageBitmap(selectedBitmap);
                canvasFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                canvasFrame.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        // Same preset steps, loading l3 as the background.
        colorButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurBgSeek.setProgress(0);
                blurBgSeek.setEnabled(true);
                colorButton3.setBorderColor(getResources().getColor(R.color.colorPrimary));
                cameraButton.setBorderColor(Color.WHITE);
                galleryButton.setBorderColor(Color.WHITE);
                colorBackButton.setBorderColor(Color.WHITE);
                colorButton2.setBorderColor(Color.WHITE);
                colorButton4.setBorderColor(Color.WHITE);
                colorButton5.setBorderColor(Color.WHITE);
                colorButton6.setBorderColor(Color.WHITE);
                colorButton7.setBorderColor(Color.WHITE);
                colorButton8.setBorderColor(Color.WHITE);
                colorButton9.setBorderColor(Color.WHITE);
                colorButton10.setBorderColor(Color.WHITE);
                colorButton11.setBorderColor(Color.WHITE);
                colorButton12.setBorderColor(Color.WHITE);
                colorButton1.setBorderColor(Color.WHITE);
                selectedBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.l3);
                selectedBitmap=prepareBitmap(selectedBitmap);
                mainImage.setImageBitmap(selectedBitmap);
                canvasFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                canvasFrame.setBackgroundColor(Color.TRANSPARENT);

            }
        });
        // Same preset steps, loading l4 as the background.
        colorButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurBgSeek.setProgress(0);
                blurBgSeek.setEnabled(true);
                colorButton4.setBorderColor(getResources().getColor(R.color.colorPrimary));
                cameraButton.setBorderColor(Color.WHITE);
                galleryButton.setBorderColor(Color.WHITE);
                colorBackButton.setBorderColor(Color.WHITE);
                colorButton3.setBorderColor(Color.WHITE);
                colorButton2.setBorderColor(Color.WHITE);
                colorButton5.setBorderColor(Color.WHITE);
                colorButton6.setBorderColor(Color.WHITE);
                colorButton7.setBorderColor(Color.WHITE);
                colorButton8.setBorderColor(Color.WHITE);
                colorButton9.setBorderColor(Color.WHITE);
                colorButton10.setBorderColor(Color.WHITE);
                colorButton11.setBorderColor(Color.WHITE);
                colorButton12.setBorderColor(Color.WHITE);
                colorButton1.setBorderColor(Color.WHITE);
                selectedBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.l4);
                selectedBitmap=prepareBitmap(selectedBitmap);
                mainImage.setImageBitmap(selectedBitmap);
                canvasFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                canvasFrame.setBackgroundColor(Color.TRANSPARENT);

            }
        });
        // Same preset steps, loading l5 as the background.
        colorButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurBgSeek.setProgress(0);
                blurBgSeek.setEnabled(true);
                colorButton5.setBorderColor(getResources().getColor(R.color.colorPrimary));
                cameraButton.setBorderColor(Color.WHITE);
                galleryButton.setBorderColor(Color.WHITE);
                colorBackButton.setBorderColor(Color.WHITE);
                colorButton3.setBorderColor(Color.WHITE);
                colorButton4.setBorderColor(Color.WHITE);
                colorButton2.setBorderColor(Color.WHITE);
                colorButton6.setBorderColor(Color.WHITE);
                colorButton7.setBorderColor(Color.WHITE);
                colorButton8.setBorderColor(Color.WHITE);
                colorButton9.setBorderColor(Color.WHITE);
                colorButton10.setBorderColor(Color.WHITE);
                colorButton11.setBorderColor(Color.WHITE);
                colorButton12.setBorderColor(Color.WHITE);
                colorButton1.setBorderColor(Color.WHITE);
                selectedBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.l5);
                selectedBitmap=prepareBitmap(selectedBitmap);
                mainImage.setImageBitmap(selectedBitmap);
                canvasFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                canvasFrame.setBackgroundColor(Color.TRANSPARENT);

            }
        });
        // Same preset steps, loading l6 as the background.
        colorButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurBgSeek.setProgress(0);
                blurBgSeek.setEnabled(true);
                colorButton6.setBorderColor(getResources().getColor(R.color.colorPrimary));
                cameraButton.setBorderColor(Color.WHITE);
                galleryButton.setBorderColor(Color.WHITE);
                colorBackButton.setBorderColor(Color.WHITE);
                colorButton3.setBorderColor(Color.WHITE);
                colorButton4.setBorderColor(Color.WHITE);
                colorButton5.setBorderColor(Color.WHITE);
                colorButton2.setBorderColor(Color.WHITE);
                colorButton7.setBorderColor(Color.WHITE);
                colorButton8.setBorderColor(Color.WHITE);
                colorButton9.setBorderColor(Color.WHITE);
                colorButton10.setBorderColor(Color.WHITE);
                colorButton11.setBorderColor(Color.WHITE);
                colorButton12.setBorderColor(Color.WHITE);
                colorButton1.setBorderColor(Color.WHITE);
                selectedBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.l6);
                selectedBitmap=prepareBitmap(selectedBitmap);
                mainImage.setImageBitmap(selectedBitmap);
                canvasFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                canvasFrame.setBackgroundColor(Color.TRANSPARENT);

            }
        });
        // Same preset steps, loading l7 as the background.
        colorButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurBgSeek.setProgress(0);
                blurBgSeek.setEnabled(true);
                colorButton7.setBorderColor(getResources().getColor(R.color.colorPrimary));
                cameraButton.setBorderColor(Color.WHITE);
                galleryButton.setBorderColor(Color.WHITE);
                colorBackButton.setBorderColor(Color.WHITE);
                colorButton2.setBorderColor(Color.WHITE);
                colorButton3.setBorderColor(Color.WHITE);
                colorButton4.setBorderColor(Color.WHITE);
                colorButton5.setBorderColor(Color.WHITE);
                colorButton6.setBorderColor(Color.WHITE);
                colorButton8.setBorderColor(Color.WHITE);
                colorButton9.setBorderColor(Color.WHITE);
                colorButton10.setBorderColor(Color.WHITE);
                colorButton11.setBorderColor(Color.WHITE);
                colorButton12.setBorderColor(Color.WHITE);
                colorButton1.setBorderColor(Color.WHITE);
                selectedBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.l7);
                selectedBitmap=prepareBitmap(selectedBitmap);
                mainImage.setImageBitmap(selectedBitmap);
                canvasFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                canvasFrame.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        // Same preset steps, loading l8 as the background.
        colorButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurBgSeek.setProgress(0);
                blurBgSeek.setEnabled(true);
                colorButton8.setBorderColor(getResources().getColor(R.color.colorPrimary));
                cameraButton.setBorderColor(Color.WHITE);
                galleryButton.setBorderColor(Color.WHITE);
                colorBackButton.setBorderColor(Color.WHITE);
                colorButton2.setBorderColor(Color.WHITE);
                colorButton3.setBorderColor(Color.WHITE);
                colorButton4.setBorderColor(Color.WHITE);
                colorButton5.setBorderColor(Color.WHITE);
                colorButton6.setBorderColor(Color.WHITE);
                colorButton7.setBorderColor(Color.WHITE);
                colorButton9.setBorderColor(Color.WHITE);
                colorButton10.setBorderColor(Color.WHITE);
                colorButton11.setBorderColor(Color.WHITE);
                colorButton12.setBorderColor(Color.WHITE);
                colorButton1.setBorderColor(Color.WHITE);
                selectedBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.l8);
                selectedBitmap=prepareBitmap(selectedBitmap);
                mainImage.setImageBitmap(selectedBitmap);
                canvasFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                canvasFrame.setBackgroundColor(Color.TRANSPARENT);

            }
        });
        // Same preset steps, loading l9 as the background.
        colorButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurBgSeek.setProgress(0);
                blurBgSeek.setEnabled(true);
                colorButton9.setBorderColor(getResources().getColor(R.color.colorPrimary));
                cameraButton.setBorderColor(Color.WHITE);
                galleryButton.setBorderColor(Color.WHITE);
                colorBackButton.setBorderColor(Color.WHITE);
                colorButton2.setBorderColor(Color.WHITE);
                colorButton3.setBorderColor(Color.WHITE);
                colorButton4.setBorderColor(Color.WHITE);
                colorButton5.setBorderColor(Color.WHITE);
                colorButton6.setBorderColor(Color.WHITE);
                colorButton7.setBorderColor(Color.WHITE);
                colorButton8.setBorderColor(Color.WHITE);
                colorButton10.setBorderColor(Color.WHITE);
                colorButton11.setBorderColor(Color.WHITE);
                colorButton12.setBorderColor(Color.WHITE);
                colorButton1.setBorderColor(Color.WHITE);
                selectedBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.l9);
                selectedBitmap=prepareBitmap(selectedBitmap);
                mainImage.setImageBitmap(selectedBitmap);
                canvasFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                canvasFrame.setBackgroundColor(Color.TRANSPARENT);

            }
        });
        // Same preset steps, loading l10 as the background.
        colorButton10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurBgSeek.setProgress(0);
                blurBgSeek.setEnabled(true);
                colorButton10.setBorderColor(getResources().getColor(R.color.colorPrimary));
                cameraButton.setBorderColor(Color.WHITE);
                galleryButton.setBorderColor(Color.WHITE);
                colorBackButton.setBorderColor(Color.WHITE);
                colorButton2.setBorderColor(Color.WHITE);
                colorButton3.setBorderColor(Color.WHITE);
                colorButton4.setBorderColor(Color.WHITE);
                colorButton5.setBorderColor(Color.WHITE);
                colorButton6.setBorderColor(Color.WHITE);
                colorButton7.setBorderColor(Color.WHITE);
                colorButton8.setBorderColor(Color.WHITE);
                colorButton9.setBorderColor(Color.WHITE);
                colorButton11.setBorderColor(Color.WHITE);
                colorButton12.setBorderColor(Color.WHITE);
                colorButton1.setBorderColor(Color.WHITE);
                selectedBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.l10);
                selectedBitmap=prepareBitmap(selectedBitmap);
                mainImage.setImageBitmap(selectedBitmap);
                canvasFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                canvasFrame.setBackgroundColor(Color.TRANSPARENT);

            }
        });
        // Same preset steps, loading l11 as the background.
        colorButton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurBgSeek.setProgress(0);
                blurBgSeek.setEnabled(true);
                colorButton11.setBorderColor(getResources().getColor(R.color.colorPrimary));
                cameraButton.setBorderColor(Color.WHITE);
                galleryButton.setBorderColor(Color.WHITE);
                colorBackButton.setBorderColor(Color.WHITE);
                colorButton2.setBorderColor(Color.WHITE);
                colorButton3.setBorderColor(Color.WHITE);
                colorButton4.setBorderColor(Color.WHITE);
                colorButton5.setBorderColor(Color.WHITE);
                colorButton6.setBorderColor(Color.WHITE);
                colorButton7.setBorderColor(Color.WHITE);
                colorButton8.setBorderColor(Color.WHITE);
                colorButton9.setBorderColor(Color.WHITE);
                colorButton10.setBorderColor(Color.WHITE);
                colorButton12.setBorderColor(Color.WHITE);
                colorButton1.setBorderColor(Color.WHITE);
                selectedBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.l11);
                selectedBitmap=prepareBitmap(selectedBitmap);
                mainImage.setImageBitmap(selectedBitmap);
                canvasFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                canvasFrame.setBackgroundColor(Color.TRANSPARENT);

            }
        });
        // Same preset steps, loading l12 as the background.
        colorButton12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurBgSeek.setProgress(0);
                blurBgSeek.setEnabled(true);
                colorButton12.setBorderColor(getResources().getColor(R.color.colorPrimary));
                cameraButton.setBorderColor(Color.WHITE);
                galleryButton.setBorderColor(Color.WHITE);
                colorBackButton.setBorderColor(Color.WHITE);
                colorButton2.setBorderColor(Color.WHITE);
                colorButton3.setBorderColor(Color.WHITE);
                colorButton4.setBorderColor(Color.WHITE);
                colorButton5.setBorderColor(Color.WHITE);
                colorButton6.setBorderColor(Color.WHITE);
                colorButton7.setBorderColor(Color.WHITE);
                colorButton8.setBorderColor(Color.WHITE);
                colorButton9.setBorderColor(Color.WHITE);
                colorButton10.setBorderColor(Color.WHITE);
                colorButton11.setBorderColor(Color.WHITE);
                colorButton1.setBorderColor(Color.WHITE);
                selectedBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.l12);
                selectedBitmap=prepareBitmap(selectedBitmap);
                mainImage.setImageBitmap(selectedBitmap);
                canvasFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                canvasFrame.setBackgroundColor(Color.TRANSPARENT);

            }
        });

    }

    /**
     * Integer division turns seek progress into a blur level: 0 to 9 give 0, 55 gives 5 and 100
     * gives 10; the result is the BitmapEffect's bitmap.
     */
    public Bitmap applyFilter(final Bitmap bitmap, final int progress) {
        final BitmapEffect effect=new BitmapEffect(bitmap);
        effect.applyBlur(progress/10);
        return effect.getBitmap();
    }

    /**
     * Choices are matched by their label text, so a changed label must also change its check;
     * photo and gallery both lead to the overlay crop with code 8.
     */
    private void showImageSourceDialog() {

        final CharSequence[] options = { "Take Photo", "Choose From Gallery", "Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(MainLandscapeActivity.this);
        builder.setTitle("Select Option");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if(options[item].equals("Take Photo")){
                    dialog.dismiss();
                    Log.e("hello","defalt");

                    openCamera();

                } else if(options[item].equals("Choose From Gallery")) {
                    dialog.dismiss();

                    openGallery();

                } else if(options[item].equals("Cancel")) {
                    dialog.dismiss();
                } }
        }); builder.show();
    }

    /**
     * Request code 2: onActivityResult copies the picked image into tempPhotoFile before cropping
     * it.
     */
    private void openGallery(){
        Intent intent = new Intent( Intent.ACTION_PICK );
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * Same output-URI choice as the camera button, but request code 3 sends the capture to
     * openCrop and so to an overlay rather than the background.
     */
    private void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            Uri outputUri;
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                outputUri = FileProvider.getUriForFile(MainLandscapeActivity.this, getApplicationContext().getPackageName() + ".my.package.name.provider", tempPhotoFile);
            }else {
                outputUri = SharedUriHolder.outputUri;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Any failure to start the editor is only printed, leaving the user on this screen.
     */
    private void openEditor(){
        try {
            Intent intent = new Intent(MainLandscapeActivity.this, ImageEditingLandscapeActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 2 is the gallery pick for an overlay, 3 is the camera for an overlay, and
        // 8 is the crop result for an overlay, 9 the crop result for the background. Cancelled
        // results (anything other than RESULT_OK) are ignored in this switch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // The picked content is first copied into tempPhotoFile, so the crop
                    // screen always reads from one file path whether the image came from the
                    // gallery or the camera. Both streams are closed even if the copy fails.
                    try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(tempPhotoFile)) {
                        copyStream(inputStream, fileOutputStream);
                        openCrop();
                    } catch (Exception e) {

                    }
                    break;

                // The camera already wrote into tempPhotoFile through EXTRA_OUTPUT, so the crop
                // can start with no copy step.
                case 3:
                    openCrop();
                    break;

                case 8:
                    // The crop result is read from CropActivity's static field; an exception, such
                    // as one from a null bitmap, is printed and no overlay is added.
                    try {
                        croppedBitmap = CropActivity.croppedBitmap;
                        addImageToCanvas(croppedBitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 9:
                    // For code 9 the cropped bitmap becomes the background directly, and the
                    // source that the background blur seek works on.
                    Bitmap bitmap=CropActivity.croppedBitmap;
                    mainImage.setImageBitmap(bitmap);
                    selectedBitmap=bitmap;
                    break;
            }
        }

        // Code 1888 is checked outside the switch; a successful background capture goes straight
        // to the crop screen with code 9.
        if (requestCode ==1888){
            if(resultCode==RESULT_OK) {
                Intent i = new Intent(MainLandscapeActivity.this, CropActivity.class);
                i.putExtra("image-path", tempPhotoFile.getAbsolutePath());
                startActivityForResult(i, 9);
            }
        }
        // Code 10 is the background gallery pick. This block copies the returned data into
        // tempPhotoFile and opens the crop screen with code 9. Any exception here, including a
        // missing data URI, is swallowed silently.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                     FileOutputStream fileOutputStream = new FileOutputStream(tempPhotoFile)) {
                    copyStream(inputStream, fileOutputStream);
                    Intent i = new Intent(MainLandscapeActivity.this, CropActivity.class);
                    i.putExtra("image-path", tempPhotoFile.getAbsolutePath());
                    startActivityForResult(i, 9);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1; an empty input writes nothing, and closing both
     * streams is left to the caller's try-with-resources.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * The path is given both in SharedPathHolder and as an extra; code 8 makes the crop result an
     * overlay.
     */
    private void openCrop(){
        SharedPathHolder.imagePath =tempPhotoFile.getPath();
        Intent i = new Intent(MainLandscapeActivity.this, CropActivity.class);
        i.putExtra("image-path", tempPhotoFile.getAbsolutePath());
        startActivityForResult(i, 8);
    }

    @SuppressLint({"ClickableViewAccessibility", "WrongConstant"})
    public void addImageToCanvas(Bitmap bitmap) {
        bitmap=prepareBitmap(bitmap);
        RelativeLayout layout = new RelativeLayout(getApplicationContext());
        ImageView original = new ImageView(getApplicationContext());
        original.setImageBitmap(bitmap);
        original.setVisibility(View.INVISIBLE);
        layout.addView(original);
        ImageView overlay = new ImageView(getApplicationContext());
        // The listener is detached so the setProgress calls below do not fire it and re-mask
        // cropBitmap.
        sideBlurSeek.setOnSeekBarChangeListener(null);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // The edge radius is a sixth of the shorter side: an overlay 900 wide and 600 high gets a
        // maximum of 200 and a radius of 100; a 500 side truncates to 166 and 83.
        if (h < w){
            sideBlurSeek.setMax(h/3);
            sideBlurSeek.setProgress((h/3)/2);

            blurRadius = (h/3)/2;
        }else if (w < h){
            sideBlurSeek.setMax(w/3);
            sideBlurSeek.setProgress((w/3)/2);

            blurRadius = (w/3)/2;
        }else {
            sideBlurSeek.setMax(w/3);
            sideBlurSeek.setProgress((w/3)/2);

            blurRadius = (w/3)/2;
        }

        overlay.setImageBitmap(applyBlurMask(bitmap,blurRadius));
        overlay.setContentDescription(""+ blurRadius);

        // Starts at about half opacity, 125 of 255, using the same API split as the opacity
        // listener.
        if(Build.VERSION.SDK_INT<=16){

            overlay.setAlpha(125);
        }
        else{

            overlay.setImageAlpha(125);
        }
        layout.addView(overlay);

        sideBlurSeek.setOnSeekBarChangeListener(blurSeekListener);

        // Touch handling is set on the layout holding both views, not on the overlay itself.
        layout.setOnTouchListener(new ImageTouchListener(this));
        backsIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
        camGalIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
        opacityIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
        blurIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
        editFrame.addView(layout);
    }

    /**
     * Returns the bitmap as given; every decoded image, crop and snapshot passes through here.
     */
    Bitmap prepareBitmap(Bitmap bitmap) {
        return  bitmap;
    }

    // Masks the bitmap with a blurred inset rectangle, fading its edges
    Bitmap applyBlurMask(Bitmap bitmap, int blurRadius){
        // A blank bitmap of the same size and config receives the mask and then the image.
        Bitmap renderBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        Canvas canvas = new Canvas(renderBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The blur softens the rectangle's edges, so mask alpha fades over about the radius on
        // each side of every edge.
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        Path path = new Path();
        // The rectangle is inset by the radius on all sides: for 600 by 400 with radius 100 it
        // spans from (100,100) to (500,300), so the fade ends near the border.
        path.moveTo(blurRadius, blurRadius);
        path.lineTo(canvas.getWidth() - blurRadius, blurRadius);
        path.lineTo(canvas.getWidth() - blurRadius, canvas.getHeight() - blurRadius);
        path.lineTo(blurRadius, canvas.getHeight() - blurRadius);
        path.lineTo(blurRadius, blurRadius);
        path.close();


        canvas.drawPath(path, paint);
        // SRC_IN keeps the image only where the mask was drawn, scaled by the mask's alpha, which
        // makes the edges fade out.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, 0, 0, paint);

        return renderBitmap;
    }

    /**
     * Sends the launcher shortcut broadcast; the shortcut opens StartActivity, and "duplicate"
     * false asks the launcher not to add a second copy.
     */
    public void createShortcut() {

        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                        R.mipmap.ic_launcher));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,new Intent(getApplicationContext(), StartActivity.class));
        sendBroadcast(intent);
    }

    /**
     * Deletes media index rows whose DATA column equals the file path; a failure is printed and
     * ignored.
     */
    private void deleteFromMediaStore(File file) {
        try {
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (backsRel.getVisibility() == View.VISIBLE){
            backsRel.setVisibility(View.GONE);
            backsIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
        }else if (opacitySeekRel.getVisibility() == View.VISIBLE){
            opacitySeekRel.setVisibility(View.GONE);
            toggleFlag=true;
            opacityIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);

        }
        else if (blurBgLayout.getVisibility() == View.VISIBLE){
            blurBgLayout.setVisibility(View.GONE);
            blurIcon.setColorFilter(ContextCompat.getColor(MainLandscapeActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
        }else {
            super.onBackPressed();
        }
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
     * The dialog cannot be cancelled, so it stays for the full two-second wait, and its window
     * background is made transparent around the animated image.
     */
    public void showAdDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.dialog_ad, null);
        builder.setView(view);
        builder.setCancelable(false);
        GifView gifView = (GifView) view.findViewById(R.id.gifView);
        gifView.setImageResource(R.mipmap.ad);
        adDialog = builder.create();
        adDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        adDialog.show();
    }

    /**
     * The ad unit id comes from resources, and loading starts at once; after each dismissal a new
     * ad loads for the next Done.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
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
        // Releases the ad before the activity finishes being destroyed.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
