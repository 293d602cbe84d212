/*
 * Returns the app's external files folder, falling back to the internal files folder when
 * getExternalFilesDir gives null, as it does when shared storage is unavailable.
 */
package com.sellavo.seqvence.app;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);

        if (null == dir) {
            dir = context.getFilesDir();
        }

        return dir;
    }
}
