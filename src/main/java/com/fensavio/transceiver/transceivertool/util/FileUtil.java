/*
 * Path-based file helpers: finding the app's storage directory, checking, reading, sizing and
 * deleting files, and zipping. compress opens the archive and lets addToZip recurse through
 * directories, streaming each regular file into one entry.
 */
package com.fensavio.transceiver.transceivertool.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {

    /**
     * The app's external files directory, or its internal one when external storage is not there.
     */
    public static String getExFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static boolean checkFileExsits(String path) {
        // A directory at path counts as absent.
        return path != null && new File(path).isFile();
    }

    public static String getStringFromFile(String path) throws IOException {
        return new String(file2ByteArray(path), StandardCharsets.UTF_8);
    }

    /** True when the directory exists afterwards. */
    public static boolean createDirs(String path) {
        File dir = new File(path);
        // mkdirs also makes missing parents, but it returns false for a directory that already
        // exists, hence the isDirectory check first.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** True when no file is left at path. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A path with nothing at it counts as deleted; a non-empty directory cannot be removed and
        // gives false.
        return !file.exists() || file.delete();
    }

    /** The size in bytes, 0 for a missing file. */
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    public static byte[] file2ByteArray(String path) throws IOException {
        // The whole file is read into memory.
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * Zips a file, or every file under a directory with paths relative to it, into zipPath.
     */
    public static boolean compress(String srcPath, String zipPath) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // Entries under a directory carry no leading folder name: a directory holding a.txt
            // and sub/b.txt gives the entries "a.txt" and "sub/b.txt".
            addToZip(zip, src, src.isDirectory() ? "" : src.getName());
            return true;
        } catch (IOException e) {
            LogUtil.e("ENQSDK", "compress failed:" + e.toString());
            // The stream is already closed here, so the partial archive is removed.
            new File(zipPath).delete();
            return false;
        }
    }

    private static void addToZip(ZipOutputStream zip, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // An unreadable directory is skipped without error, and an empty one leaves no entry
            // in the archive.
            if (children == null) {
                return;
            }
            for (File child : children) {
                addToZip(zip, child, entryName.isEmpty() ? child.getName() : entryName + "/" + child.getName());
            }
            return;
        }
        zip.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                zip.write(buffer, 0, len);
            }
        }
        zip.closeEntry();
    }
}
