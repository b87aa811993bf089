/*
 * Copies native library files into app-internal storage. copyContraExtLib mirrors the
 * external-files "lib" directory into filesDir/lib recursively. copyContraObbLib finds the main
 * OBB file for the current versionCode and extracts two libil2cpp.so entries, one per ABI, into
 * filesDir/lib/<abi>. Every copy streams 1024-byte chunks and overwrites existing files, and
 * failures reach the caller as IOException or NameNotFoundException.
 */
package com.norvevan.game.contra;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

class ExtLibHelper {
    private final static String TAG = "ExtLib";

    /**
     * The source is the app's external "lib" directory; copyDir2Internal skips it silently when it
     * doesn't exist. The final listing of dest only feeds the log, and names is null when dest was
     * never created.
     */
    public static void copyContraExtLib( Context context) throws NameNotFoundException, IOException {


        String selfPackageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();

        PackageInfo packInfo =  pm.getPackageInfo(selfPackageName, 0);
        int vCode = packInfo.versionCode;

        File source = context.getExternalFilesDir("lib");
        File dest = new File(context.getFilesDir(), "lib");
        Log.i(TAG, "[jdoe]will copy "+ source.getAbsolutePath() +" to "+ dest.getAbsolutePath());
        copyDir2Internal(source,dest);
        String[] names =  dest.list();

        if (names != null) {
            for(int i = 0; i < names.length; i++){
                Log.i(TAG, "[jdoe]Target files " + names[i]);
            }
        }


    }

    public static boolean copyContraObbLib( Context context) throws NameNotFoundException, IOException {



        String packageName = context.getPackageName();
        // Example: package com.example.app with versionCode 12 gives main.12.com.example.app.obb,
        // looked up in getObbDir.
        String name = "main." + context.getPackageManager().getPackageInfo(packageName, 0).versionCode +"."+packageName+".obb";

        File obbFile;
        Log.d(TAG, "[jdoe]obbdir "+context.getObbDir());
        obbFile = new File(context.getObbDir(), name);
        // A missing OBB returns false without copying anything. A present one returns true after
        // extraction, because any extraction failure throws instead of returning.
        if (!obbFile.exists()) {
            Log.e(TAG, "[jdoe]not found obb " + obbFile);
            return false;
        }
            copyZipLib2Dir(obbFile, context.getFilesDir());


        return true;
    }




    /**
     * The ZipEntry objects are built from names only; ZipFile.getInputStream finds the matching
     * entries in the archive by those names.
     */
    public static boolean copyZipLib2Dir(File libZipFile ,File dest) throws IOException {

        ZipFile apkFile = new ZipFile(libZipFile);
        FileInputStream fis = new FileInputStream(libZipFile);
        ZipInputStream zis = new ZipInputStream(fis);
        ZipEntry armV7Entry = new ZipEntry("lib/armeabi-v7a/libil2cpp.so");
        ZipEntry arm64Entry = new ZipEntry("lib/arm64-v8a/libil2cpp.so");

        // Parent folders are created first because FileOutputStream does not create missing
        // directories.
        ensureFolderExist(dest, "lib/armeabi-v7a");
        ensureFolderExist(dest, "lib/arm64-v8a");

        try {
            copyZipEntry(apkFile, armV7Entry, new File(dest,"lib/armeabi-v7a/libil2cpp.so") );
            copyZipEntry(apkFile, arm64Entry, new File(dest,"lib/arm64-v8a/libil2cpp.so") );
        } finally {
            zis.close();
            apkFile.close();
        }
        return true;
    }

    /**
     * Creates the folder together with any missing parents; whether that worked is only logged,
     * through exists.
     */
    private static void ensureFolderExist(File base, String name) {
        File file = new File(base, name);
        if (file.exists()) {
            return;
        }
        file.mkdirs();
        Log.d(TAG,"[jdoe]created dir "+file+",exist="+file.exists());
    }


    /**
     * Closes the entry stream whether or not the copy succeeds.
     */
    private static void copyZipEntry(ZipFile apkFile, ZipEntry entry, File file) throws IOException {
        Log.d(TAG,"[jdoe]copy " + apkFile + ", "+entry +", "+file);
        InputStream is = apkFile.getInputStream(entry);
        try {
            copyFile(is,file);
        } finally {
            if (is != null) {
                is.close();
            }
        }

    }

    /**
     * This guard is needed because copyFolder treats any non-directory, a missing path included,
     * as a file and would fail to open it.
     */
    public static void copyDir2Internal(File srcDir, File dest) throws IOException {
        if(!srcDir.exists()) {
            Log.d(TAG,"[jdoe] srcDir Not Exists Skip " + srcDir.getAbsolutePath());
            return;
        }
        copyFolder(srcDir, dest);

    }



    /**
     * Deletes an existing regular file first, then writes the stream in 1024-byte chunks until
     * read returns -1. Exceptions are logged and rethrown. The output is always closed, and the
     * input stays owned by the caller.
     */
    private static void copyFile(InputStream input, File dest) throws IOException {

        if (dest.exists() && dest.isFile()) {
            dest.delete();
        }
        OutputStream out = null;
        try{
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int bLen;
            while ((bLen = input.read(buffer)) > 0) {
                out.write(buffer, 0, bLen);
            }
        } catch(Exception e) {
            Log.w("[jdoe[", "copy file exception ", e);
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }

    }


    /**
     * Ignores sources that are not regular files. Otherwise it opens the file, hands it to the
     * stream overload, and closes the input afterwards.
     */
    private static void copyFile(File src, File dest) throws IOException {
        if(!src.isFile()){
            Log.d(TAG,"[jdoe] srcDir Not Exists Skip " + src.getAbsolutePath());
            return;
        }
        Log.d(TAG,"[jdoe]copy file " + src + "=>" + dest);
        InputStream input = null;

        try{
            input = new FileInputStream(src);
            copyFile(input,dest);
        } finally {
            if (input != null) {
                input.close();
            }
        }

    }

    /**
     * Recursive. A directory is mirrored by creating destDir and recursing into each child under
     * the same name; anything else is copied byte for byte, truncating an existing destination.
     * Read and write failures propagate, while failures while closing are only printed.
     */
    public static void copyFolder(File sourceDir, File destDir) throws IOException {
        if (sourceDir.isDirectory()) {
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            String files[] = sourceDir.list();
            for (String file : files) {
                File sourceFile = new File(sourceDir, file);
                File destFile = new File(destDir, file);
                copyFolder(sourceFile, destFile);
            }
        } else {
            Log.d(TAG,"[jdoe]copy file " + sourceDir + "=>" + destDir);
            InputStream input = null;
            OutputStream out = null;
            try {
                input = new FileInputStream(sourceDir);
                out = new FileOutputStream(destDir);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = input.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
