/*
 * Each call starts the other app for a result writing into a new timestamped file under dir, and
 * keeps that file so the activity can find it when the result comes back. takePhoto sets
 * photoFile; startPhotoCropCompress sets the file that startActivityForCompressResult returns.
 * Both are null until their call.
 */
package com.ixsario.laotuwenhua.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Camera (result 17) and crop (result 18) into files of one folder, handed to the other apps as
 * content URIs of the app's FileProvider.
 */
public class TakePhotoUtils {
    /**
     * Must match the FileProvider authority declared for the app, and dir must lie inside its
     * configured paths, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.ixsario.laotuwenhua.fileprovider";
    private final Activity activity;
    private final String dir;
    public File photoFile;
    private File cropFile;

    public TakePhotoUtils(Activity activity, String dir) {
        this.activity = activity;
        this.dir = dir;
    }

    public void takePhoto() {
        photoFile = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uriOf(photoFile));
        activity.startActivityForResult(grant(intent), 17);
    }

    public void startPhotoCropCompress(Uri uri) {
        cropFile = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP")
                .setDataAndType(uri, "image/*")
                .putExtra("crop", "true")
                .putExtra(MediaStore.EXTRA_OUTPUT, uriOf(cropFile));
        activity.startActivityForResult(grant(intent), 18);
    }

    public File startActivityForCompressResult() {
        return cropFile;
    }

    private Uri uriOf(File file) {
        return FileProvider.getUriForFile(activity, AUTHORITY, file);
    }

    private static Intent grant(Intent intent) {
        // Read and write grants let the camera or crop app write the output file behind the
        // content URI.
        return intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}
