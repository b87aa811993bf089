/*
 * Builds a named subfolder path under the shared Pictures directory and creates that folder, and
 * asks the media scanner to index a single file path.
 */
package com.ixsario.sshelper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

public class SSHelper {

    public static String GetPicturesFolderPath(String folderName) {
        // folderName must be non-empty; one trailing slash or backslash is dropped, so "shots/"
        // becomes "shots" and the result ends in ".../Pictures/shots/".
        if (folderName.charAt(folderName.length() - 1) == '/' || folderName.charAt(folderName.length() - 1) == '\\') {
           folderName = folderName.substring(0, folderName.length() - 1);
        }
        File picturesPath= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String fpath = picturesPath.getAbsolutePath();
        if (fpath.charAt(fpath.length() - 1) != File.separatorChar) {
            fpath += File.separator;
        }
        fpath = fpath + folderName + File.separatorChar;
        //  Make sure the folder exists
        File f = new File(fpath + "tmp.a");
        f.getParentFile().mkdirs();
        return fpath;
    }

    public static void MediaScanFile(Context context, String path) {
       MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
