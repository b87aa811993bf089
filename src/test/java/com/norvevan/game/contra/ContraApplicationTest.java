/*
 * Tests how ContraApplication stages native libraries at startup. attachBaseContext copies each
 * lib/<abi>/ entry of the main OBB zip into filesDir/lib. It also copies hot-update libraries from
 * the external files lib folder there, and puts the staged folders at the head of the class
 * loader's native library search path. writeObb supplies the OBB, and each test calls
 * attachBaseContext directly on a new instance so the startup path runs again against the test's
 * files. Copy failures inside ExtLibHelper are thrown to its caller, while the application start
 * logs them and carries on.
 */
package com.norvevan.game.contra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import dalvik.system.PathClassLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ContraApplicationTest {

    /** Gives the device an external volume (Robolectric has none for OBBs) and writes the main OBB there. */
    static File writeObb(Context context) throws Exception {
        ShadowEnvironment.addExternalDir(Files.createTempDirectory("sdcard").toString());
        // Follows the main.<versionCode>.<package>.obb naming for expansion files, so the
        // application finds it under getObbDir.
        File obb = new File(context.getObbDir(), "main." + BuildConfig.VERSION_CODE + "." + context.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (String abi : new String[]{"armeabi-v7a", "arm64-v8a"}) {
                zip.putNextEntry(new ZipEntry("lib/" + abi + "/libil2cpp.so"));
                // Each entry's text names its ABI, so the tests can tell which copy landed where.
                zip.write(("il2cpp " + abi).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return obb;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void startStagesLibrariesFromObbAndExternalFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ContraApplication);
        writeObb(app);
        // A hot-update library placed under the external files lib folder for the arm64-v8a ABI.
        File ext = new File(app.getExternalFilesDir("lib"), "arm64-v8a/libhotfix.so");
        ext.getParentFile().mkdirs();
        Files.write(ext.toPath(), "hotfix".getBytes(StandardCharsets.UTF_8));

        new ContraApplication().attachBaseContext(app.getBaseContext());

        File lib = new File(app.getFilesDir(), "lib");
        assertEquals("il2cpp armeabi-v7a", read(new File(lib, "armeabi-v7a/libil2cpp.so")));
        assertEquals("il2cpp arm64-v8a", read(new File(lib, "arm64-v8a/libil2cpp.so")));
        // The hot-update library lands in the same ABI folder as the libraries from the OBB.
        assertEquals("hotfix", read(new File(lib, "arm64-v8a/libhotfix.so")));
    }

    @Test
    public void startWithoutObbStillRuns() {
        Application app = RuntimeEnvironment.getApplication();
        new ContraApplication().attachBaseContext(app.getBaseContext());
        // Without an OBB the start finishes without throwing and stages nothing.
        assertFalse(new File(app.getFilesDir(), "lib/arm64-v8a/libil2cpp.so").exists());
    }

    @Test
    public void libraryCopyFailuresReachTheirCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File obb = writeObb(app);
        byte[] good = Files.readAllBytes(obb.toPath());
        byte[] broken = good.clone();
        // the first entry's data no longer inflates
        int data = 30 + (broken[26] & 0xff) + (broken[28] & 0xff);
        // Overwriting the first four bytes of compressed data makes inflating that entry fail.
        Arrays.fill(broken, data, data + 4, (byte) 0xff);
        Files.write(obb.toPath(), broken);
        assertThrows(IOException.class, () -> ExtLibHelper.copyContraObbLib(app));

        // a folder stands where a library goes
        Files.write(obb.toPath(), good);
        new File(app.getFilesDir(), "lib/arm64-v8a/libil2cpp.so").mkdirs();
        // Writing a file over an existing directory fails, and copyContraObbLib throws rather than
        // skipping it.
        assertThrows(IOException.class, () -> ExtLibHelper.copyContraObbLib(app));

        // and where a hot-update library goes: the start goes on and the failure is reported
        File ext = new File(app.getExternalFilesDir("lib"), "arm64-v8a/libhotfix.so");
        ext.getParentFile().mkdirs();
        Files.write(ext.toPath(), "hotfix".getBytes(StandardCharsets.UTF_8));
        new File(app.getFilesDir(), "lib/arm64-v8a/libhotfix.so").mkdirs();
        new ContraApplication().attachBaseContext(app.getBaseContext());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ContraApplication.TAG)) {
            // FileOutputStream throws FileNotFoundException for a path that is a directory, and
            // the message names that path.
            reported |= item.throwable instanceof FileNotFoundException && item.throwable.getMessage().contains("libhotfix.so");
        }
        assertTrue(reported);
    }

    @Test
    public void dexClassLoaderSearchesStagedFoldersFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        writeObb(app);
        // A loader with no dex path and /system/lib as its only native folder, so any staged
        // folders the start adds can be seen in front of it.
        final PathClassLoader loader = new PathClassLoader("", "/system/lib", getClass().getClassLoader());
        // The wrapper makes attachBaseContext see that loader instead of the test's own.
        Context base = new ContextWrapper(app.getBaseContext()) {
            @Override
            public ClassLoader getClassLoader() {
                return loader;
            }
        };

        new ContraApplication().attachBaseContext(base);

        File lib = new File(app.getFilesDir(), "lib");
        // findLibrary maps "il2cpp" to libil2cpp.so and resolves it in the staged arm64-v8a
        // folder.
        assertEquals(new File(lib, "arm64-v8a/libil2cpp.so").getAbsolutePath(), loader.findLibrary("il2cpp"));
        Field pathListField = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("pathList");
        pathListField.setAccessible(true);
        Object pathList = pathListField.get(loader);
        Field dirsField = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
        dirsField.setAccessible(true);
        List<?> dirs = (List<?>) dirsField.get(pathList);
        // The staged folders come first, arm64-v8a then armeabi-v7a, ahead of /system/lib.
        assertEquals(new File(lib, "arm64-v8a"), dirs.get(0));
        assertEquals(new File(lib, "armeabi-v7a"), dirs.get(1));
    }
}
