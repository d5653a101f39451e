package com.example.weight.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    // The path of the folder dir on external storage, made if missing.
    public static String getFilePath(Context context, String dir) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        return folder.getPath();
    }
}
