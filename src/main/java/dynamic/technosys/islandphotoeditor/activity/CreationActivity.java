/*
 * Lists the images whose media-store folder name equals the app name in a two-column grid, and
 * lets the user open one, share it, or delete one or all of them. onCreate binds the views, fills
 * imagePaths from a MediaStore query and hands that same list object to the inner PhotoAdapter, so
 * removals in the adapter and clearing in the activity act on one shared list. showImage records
 * the chosen image, shows layBottom and puts a date in the title. onBackPressed compares the title
 * text with the Album string, and onDeleteClicked checks whether layBottom is visible, to decide
 * whether the grid or a single image is in view. Shares hand a FileProvider URI to another app
 * with read permission granted.
 */
package dynamic.technosys.islandphotoeditor.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import dynamic.technosys.islandphotoeditor.R;
import dynamic.technosys.islandphotoeditor.view.TouchImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CreationActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Always this activity; it is used as the Context for queries, dialogs and the adapter.
     */
    Activity hostActivity = this;
    /**
     * File paths read from the media store's DATA column; the adapter holds this same list, so an
     * index here is an adapter position.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    PhotoAdapter adapter;
    LinearLayout noImageView;
    LinearLayout layBack,layDelete;
    RelativeLayout layBottom;
    TextView txtTitle;
    /**
     * selectedUri, selectedPosition and selectedPath are set by showImage; confirmDeleteSelected
     * reads the first two.
     */
    Uri selectedUri;
    TouchImageView imgFull;
    int selectedPosition;
    String selectedPath;
    Intent shareIntent;
    private AdView adView;
    /**
     * Set by showImage and possibly replaced by the URI the media scanner reports; shareImage
     * resolves the file to share from it.
     */
    Uri currentUri;
    String appName;
    LinearLayout bannerBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        bannerBottom=(LinearLayout)findViewById(R.id.baannnerbottom);
        // Connectivity is checked only once, when the activity is created; the banner is hidden
        // rather than retried when offline.
        if(isNetworkAvailable())
        {
            loadBannerAd();
            bannerBottom.setVisibility(View.VISIBLE);
        }
        else
        {
            bannerBottom.setVisibility(View.GONE);
        }
        // bindViews must run first: setupRecyclerView and bindClickListeners use the views it
        // looks up.
        bindViews();
        setupRecyclerView();
        bindClickListeners();
    }

    private void bindClickListeners() {
        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClicked();
            }
        });
    }

    /**
     * Hides the single-image panel and restores the Album title; onBackPressed treats that title
     * as meaning the grid is in view.
     */
    public void showAlbum()
    {
        layBottom.setVisibility(View.GONE);
        txtTitle.setText(getString(R.string.Album));
    }

    /**
     * Images are loaded before the adapter is built, and the adapter keeps a reference to the same
     * list, so later changes to imagePaths show after a notify call.
     */
    private void setupRecyclerView() {
        loadImages();
        adapter = new PhotoAdapter(hostActivity, imagePaths);
        recyclerView.setLayoutManager(new GridLayoutManager(hostActivity, 2));
        recyclerView.setAdapter(adapter);
        if (imagePaths.size() == 0) {
            noImageView.setVisibility(View.VISIBLE);
        } else {
            noImageView.setVisibility(View.GONE);
        }
        showAlbum();
        setDeleteVisibility(imagePaths.size());
        txtTitle.setText(getString(R.string.Album));
    }

    /**
     * Only the DATA column is read later; the other columns are fetched but unused by loadImages.
     */
    String [] projection = new String[] {MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA};

    /**
     * BUCKET_DISPLAY_NAME is the name of the folder holding the file, so this matches images in
     * any folder named after the app.
     */
    String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME +" = ?";

    /**
     * The list is cleared first so repeated calls do not duplicate entries. With an empty cursor,
     * getCount is 0 and the loop body never runs.
     */
    private void loadImages() {
        imagePaths.clear();
        final Cursor cursor = hostActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this.projection, this.selection,
                new String[]{getResources().getString(R.string.app_name)}, null);
        if (cursor != null) {
            int columnIndex = -1;
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // The Video constant names the same shared media column as the Images DATA column,
                // so this reads each image's file path.
                columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                imagePaths.add(cursor.getString(columnIndex));
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    private void bindViews() {
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        layBottom = (RelativeLayout)findViewById(R.id.layBottom);
        layBack = (LinearLayout)findViewById(R.id.layBack);
        layDelete = (LinearLayout) findViewById(R.id.layDelete);
        noImageView = (LinearLayout) findViewById(R.id.noImage);
        imgFull = (TouchImageView)findViewById(R.id.imgFull);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // At this point in onCreate currentUri is still null, so this call performs no scan.
        refreshMediaUri();
        appName=getString(R.string.app_name);
    }

    /**
     * Codes 1 to 5 and 7 target one app package each and show a toast when it is not installed; 6
     * sends with no target package; any other value does nothing.
     */
    public void shareTo(final int pos)
    {
        switch (pos)
        {
            case 1:
                if(!shareIfInstalled("com.whatsapp"))
                {
                    Toast.makeText(this, "Install WhatsApp first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if(!shareIfInstalled("com.instagram.android"))
                {
                    Toast.makeText(this, "Install Instagram first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if(!shareIfInstalled("com.facebook.katana"))
                {
                    Toast.makeText(this, "Install Facebook first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if(!shareIfInstalled("com.facebook.orca"))
                {
                    Toast.makeText(this, "Install Facebook Messenger first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                if(!shareIfInstalled("com.bsb.hike"))
                {
                    Toast.makeText(this, "Install Hike first", Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                shareImage("");
                break;
            case 7:
                if(!shareIfInstalled("com.twitter.android"))
                {
                    Toast.makeText(this, "Install Twitter first", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, which makes
     * this return false without sharing; true means the send intent was started.
     */
    public boolean shareIfInstalled(final String packageName)
    {
        try {
            getApplicationContext().getPackageManager().getPackageInfo(packageName, 0 );
            shareImage(packageName);
            return true;
        } catch( PackageManager.NameNotFoundException e ){
            e.printStackTrace();
        }
        return false;
    }


    private void shareImage(final String packageName) {
        // The file path comes from currentUri, so this shares whatever image showImage last
        // opened.
        File file = new File(getImagePath(currentUri));
        String downloadLink = "https://play.google.com/store/apps/details?id=" + getPackageName();

        // The authority must match a FileProvider declared in the manifest whose paths cover this
        // file, otherwise getUriForFile throws IllegalArgumentException.
        final Uri photoUri = FileProvider.getUriForFile(CreationActivity.this, getApplicationContext().getPackageName() + ".my.package.name.provider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        // An empty name means no target package, so the system offers every app that accepts the
        // intent.
        if(!packageName.equals("")) {
            shareIntent.setPackage(packageName);
        }
        // Without this grant the receiving app cannot open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Created by :- " + getResources().getString(R.string.app_name) + "\n" + downloadLink);
        startActivity(shareIntent);
    }




    public void showEmptyView() {
        noImageView.setVisibility(View.VISIBLE);
    }




    /**
     * A visible layBottom means one image is open, so only it is deleted; from the grid the user
     * is asked to delete everything.
     */
    private void onDeleteClicked() {
        if(layBottom.getVisibility()==View.VISIBLE)
        {
            confirmDeleteSelected();
        }
        else
        {
            confirmDeleteAll();
        }
    }


    private void confirmDeleteSelected() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // selectedUri was built with Uri.parse from a file path, so its string
                        // form is that path, which is what deleteImage compares with the DATA
                        // column.
                        adapter.deleteImage(String.valueOf(selectedUri),selectedPosition);
                        // The grid is shown immediately, while the deletion itself runs on a short
                        // delay inside deleteImage.
                        showAlbum();
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setMessage("Are you sure to delete?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    private void confirmDeleteAll() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteAllImages();
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setMessage("Are you sure to delete all images?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Deletes every entry directly inside the external-storage folder named after the app, not
     * recursing into subfolders, and rescans each so the media store drops it.
     */
    public void deleteAllImages()
    {
        File dir = new File(Environment.getExternalStorageDirectory().toString() + File.separator +getResources().getString(R.string.app_name));
        if(dir.isDirectory())
        {
            String[] children = dir.list();
            for(int i = 0; i < children.length; i++)
            {
                File child = new File(dir, children[i]);
                child.delete();
                scanDeletedFile(child);
            }
        }
    }

    /**
     * Below API 19 the whole external storage is announced as remounted; from 19 on, only this
     * path is scanned, and scanning a missing file lets the scanner remove its entry.
     */
    public void scanDeletedFile(File deletedImageFileName) {
        if (Build.VERSION.SDK_INT < 19) {
            this.hostActivity.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } else {
            MediaScannerConnection.scanFile(this.hostActivity, new String[]{deletedImageFileName.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        }
        // The grid is emptied on every call, so deleting all files repeats this UI reset once per
        // file.
        imagePaths.clear();
        adapter.notifyDataSetChanged();
        noImageView.setVisibility(View.VISIBLE);
        setDeleteVisibility(0);
    }


    /**
     * INVISIBLE hides the delete control but keeps its layout space, so the bar does not shift.
     */
    public void setDeleteVisibility(int size)
    {
        if(size==0)
        {
            layDelete.setVisibility(View.INVISIBLE);
        }
        else
        {
            layDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setting the title to the date also switches onBackPressed from finishing to returning to the
     * grid.
     */
    public void showImage(Uri uri,String date,int pos,final String path) {
        txtTitle.setText(date);
        layBottom.setVisibility(View.VISIBLE);
        selectedUri=uri;
        selectedPosition=pos;
        selectedPath=path;
        imgFull.setImageURI(uri);
        currentUri = uri;
        // Rescans the file so the scanner's callback can replace currentUri with the URI it
        // reports.
        refreshMediaUri();
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);


        // Listeners are rebound on each call; they pass only a code, and shareTo reads currentUri
        // at click time.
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
     * For a content URI the file path is read from the DATA column of the first row; when the
     * resolver returns no cursor the URI's own path part is returned instead.
     */
    private String getImagePath(Uri uri) {
        Cursor cursor = hostActivity.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    /**
     * The scan is asynchronous: currentUri is replaced only when the callback arrives, so a share
     * started earlier still uses the old URI.
     */
    public void refreshMediaUri() {
        if (currentUri != null) {
            File file = new File(getImagePath(currentUri));
            MediaScannerConnection.scanFile(hostActivity, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    currentUri = uri;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Title text serves as state: only while it reads Album does back leave the activity.
        if(txtTitle.getText().equals(getString(R.string.Album)))
        {
            super.onBackPressed();
        }
        else
        {
            showAlbum();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a network that is still connecting as available.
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
        // The banner is 90dp tall and its placement id comes from a string resource; load failures
        // are only logged.
        adView=new AdView(getApplicationContext(),getResources().getString(R.string.banner_fb),AdSize.BANNER_HEIGHT_90);
        LinearLayout adContainer=(LinearLayout)findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Banner Error:: ",adError.getErrorMessage()+" "+adError.getErrorCode());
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
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        // adView stays null when the network check skipped loading, so the guard avoids a null
        // call.
        if(adView!=null)
        {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Grid adapter over the activity's shared path list; deleteImage removes from that list and
     * then refreshes both the grid and the activity's controls.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ImageHolder> {

        ArrayList<String> imagePaths;
        Activity hostActivity;

        public PhotoAdapter(Activity context, ArrayList<String> paths) {
            this.hostActivity = context;
            this.imagePaths = paths;
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public ImageHolder createItemView(ViewGroup parent, int viewType) {
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_album, parent, false);
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(final ImageHolder holder, final int position) {
            bindItem(holder, position);
        }

        public void bindItem(ImageHolder holder, final int position) {
            // The stored value is a plain file path; Uri.parse keeps it as the URI's string, which
            // deleteImage relies on when matching.
            final Uri uri = Uri.parse(imagePaths.get(position));
            holder.imageView.setImageURI(uri);
            final String path=imagePaths.get(position);
            // The file name is expected to be "yyyyMMdd_HHmmss" and an extension; for example
            // "20240105_143210.jpg" shows as "05/01/2024 02:32 PM". Parsing stops at the end of
            // each date-shaped part, so the extension is ignored.
            String date=path.substring(path.lastIndexOf("/")+1);
            // A part that is missing or not date-shaped leaves its half of the title empty.
            String[] parts = date.split("_");
            Date hour=null,dates=null;
            try {
                hour=new SimpleDateFormat("HHmmss", Locale.ENGLISH).parse(parts[1]);
            } catch (ParseException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // A missing or unparsable time gives an empty string; the output pattern uses the
            // device's default locale.
            String hours = hour == null ? "" : new SimpleDateFormat("hh:mm a").format(hour);
            try {
                dates=new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(parts[0]);
            } catch (ParseException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            String newDate = dates == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(dates);
            // When both parts fail the title is a single space.
            final String finalDate = newDate+" "+hours;

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CreationActivity)hostActivity).showImage(uri,finalDate,position, path);
                }
            });
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends without a target package, so the user picks the receiving app.
                    shareUri(uri);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Deletes by this row's bound position and path after the user
                                    // confirms.
                                    deleteImage(String.valueOf(uri),position);
                                    dialog.dismiss();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                    builder.setMessage("Are you sure to delete?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            });
        }

        private void shareUri(Uri uri) {
            // Resolves the path the same way as shareImage, through the activity's getImagePath.
            File file = new File(getImagePath(uri));
            String downloadLink = "https://play.google.com/store/apps/details?id=" + hostActivity.getPackageName();

            final Uri photoUri = FileProvider.getUriForFile(hostActivity, hostActivity.getPackageName() + ".my.package.name.provider", file);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Created by :- " + hostActivity.getResources().getString(R.string.app_name) + "\n" + downloadLink);
            hostActivity.startActivity(shareIntent);
        }


        @Override
        public int getItemCount() {
           // Reads the shared list directly, so count changes made by the activity show after a
           // notify call.
           return imagePaths.size();
        }

        /**
         * Holds the thumbnail and the share and delete controls of one grid cell.
         */
        public class ImageHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            LinearLayout shareButton,deleteButton;

            public ImageHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                deleteButton=(LinearLayout)itemView.findViewById(R.id.imgDelete);
                shareButton=(LinearLayout)itemView.findViewById(R.id.imgShare);
            }
        }

        /**
         * The Handler is created on the calling thread, here the main thread from click handlers,
         * so the delayed work runs there after 100 ms. It finds the media row whose DATA equals
         * url, deletes it through its content URI and removes index pos from the shared list. When
         * no row matches, nothing is removed and the grid stays as it is.
         */
        public void deleteImage(final String url,final int pos)
        {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String[] projections = {MediaStore.Images.Media._ID};
                    String selectionArgs[] = new String[]{url};
                    Cursor cursor = hostActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections,
                            MediaStore.Images.Media.DATA + " = ?", selectionArgs, null);
                    // moveToFirst is false when no row has this path, which skips both the delete
                    // and the list update.
                    if (cursor.moveToFirst()) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        final ContentResolver resolver = hostActivity.getContentResolver();
                        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        resolver.delete(deleteUri, null, null);
                        // Removal is by index, so pos must still point at the same path as when it
                        // was captured.
                        imagePaths.remove(pos);
                        notifyDataSetChanged();
                        ((CreationActivity)hostActivity).setDeleteVisibility(imagePaths.size());
                        if(imagePaths.size()==0)
                        {
                            ((CreationActivity)hostActivity).showEmptyView();
                        }
                    }
                    cursor.close();
                }
            }, 100);
        }
    }
}
