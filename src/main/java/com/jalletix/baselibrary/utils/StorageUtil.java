/*
 * Holds a mutable, shared storage root path that starts on external storage. resetRootPath
 * switches it to the app's internal files folder.
 */
package com.jalletix.baselibrary.utils;

import android.content.Context;
import android.os.Environment;

/**
 * 存储根目录
 */
public class StorageUtil {
    /** 存储根目录, 以"/"结尾 */
    public static String rootPath = Environment.getExternalStorageDirectory().getPath() + "/";

    /**
     * 根目录不可写时改用应用自己的文件目录
     */
    public static void resetRootPath(Context context) {
        rootPath = context.getFilesDir().getPath() + "/";
    }
}
