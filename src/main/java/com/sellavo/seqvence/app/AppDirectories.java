/*
 * Creates a "soundgen" folder in internal storage and five working folders, each only when absent.
 * The five go directly under StorageUtils.getStorageDir, so they sit beside that storage root's
 * other content, not inside "soundgen".
 */
package com.sellavo.seqvence.app;

import android.content.Context;

import java.io.File;

public class AppDirectories {

    public static void createAppDirectories(Context context) {
        File workDir;
        String dirName;
        String path;

        dirName = context.getFilesDir().getAbsolutePath() + File.separator + "soundgen";
        workDir = new File(dirName);
        if(!workDir.exists()) {
            workDir.mkdir();
        }

        String[] subDirs={
                "export", "preset_kits", "preset_seq_drums",
                "preset_projects", "draft_projects"};

        for (int i=0; i<subDirs.length; i++) {
            dirName = subDirs[i];
            path = StorageUtils.getStorageDir(context).getAbsolutePath() + File.separator + dirName;
            workDir = new File(path);

            // mkdir makes only one level and its result is ignored, so the storage root must
            // already exist.
            if (!workDir.exists()) {
                workDir.mkdir();
            }
        }
    }
}
