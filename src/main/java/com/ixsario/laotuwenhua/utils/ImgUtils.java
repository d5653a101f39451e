package com.ixsario.laotuwenhua.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.example.weight.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgUtils {
    /**
     * Writes the bitmap as a JPEG into the gallery folder on external storage and makes it known
     * to the system gallery. Returns false when it could not be written.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        File file = new File(FileUtils.getFilePath(context, "laotuwenhua"), System.currentTimeMillis() + ".jpg");
        // A folder that could not be made fails the write.
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) return false;
        } catch (IOException e) {
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
        return true;
    }
}
