package com.dianping.movieheaven.utils;

import android.os.Environment;

public class StorageUtils {

    /**
     * The primary shared storage root as a path, not an app-private folder.
     */
    public static String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
