package dynamic.technosys.islandphotoeditor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import dynamic.technosys.islandphotoeditor.R;

/**
 * First screen of the portrait path: the user takes a photo from the gallery or the camera, it
 * goes through CropActivity, and the cropped picture is handed to ImageEditingPotraitActivity in
 * the static captureBitmap.
 */
public class MainPotraitActivity extends AppCompatActivity {

    // Photo read by ImageEditingPotraitActivity
    public static Bitmap captureBitmap;

    /**
     * The single file that both the gallery copy and the camera capture write into.
     */
    File tempPhotoFile;
    LinearLayout galleryLayout, cameraLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_potrait);

        // The gallery copy and the camera capture both land in tempPhotoFile, the file the crop
        // screen reads.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        else
            tempPhotoFile = new File(this.getFilesDir(), "temp_photo.jpg");

        galleryLayout = (LinearLayout) findViewById(R.id.ll_gallery);
        cameraLayout = (LinearLayout) findViewById(R.id.ll_camera);

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 2, handled in onActivityResult.
                startActivityForResult(intent, 2);
            }
        });

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // getUriForFile throws IllegalArgumentException when this authority or the
                    // file's path doesn't match a declared provider. With no camera app,
                    // ActivityNotFoundException is thrown. Either way the tap has no effect.
                    Uri photoUri = FileProvider.getUriForFile(MainPotraitActivity.this, getApplicationContext().getPackageName() + ".my.package.name.provider", tempPhotoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intent, 3);
                } catch (ActivityNotFoundException | IllegalArgumentException e) {
                }
            }
        });
    }

    /**
     * Request codes: 2 is the gallery pick, 3 the camera capture, 8 the crop result. Anything
     * other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, capture or crop leaves captureBitmap and tempPhotoFile as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // The picked content is copied into tempPhotoFile, so the crop screen reads
                    // one file path whether the photo came from the gallery or the camera.
                    try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(tempPhotoFile)) {
                        // openCrop runs only if opening the picked content and copying it threw
                        // nothing. Any failure keeps the user on this screen.
                        MainLandscapeActivity.copyStream(inputStream, fileOutputStream);
                        openCrop();
                    } catch (Exception e) {
                    }
                    break;

                // The camera already wrote into tempPhotoFile.
                case 3:
                    openCrop();
                    break;

                // The crop result comes through the static CropActivity.croppedBitmap.
                case 8:
                    // Set before the editor starts, because the editor reads captureBitmap.
                    captureBitmap = CropActivity.croppedBitmap;
                    startActivity(new Intent(MainPotraitActivity.this, ImageEditingPotraitActivity.class));
                    break;
            }
        }
    }

    /**
     * Passes the photo's path under the "image-path" key. The crop comes back as request code 8.
     */
    private void openCrop() {
        Intent i = new Intent(MainPotraitActivity.this, CropActivity.class);
        i.putExtra("image-path", tempPhotoFile.getAbsolutePath());
        startActivityForResult(i, 8);
    }
}
