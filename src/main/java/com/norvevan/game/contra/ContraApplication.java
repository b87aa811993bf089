/*
 * Extends the app's native library search path at startup so that libraries under
 * files/lib/arm64-v8a and files/lib/armeabi-v7a can be found through the context class loader.
 * attachBaseContext runs the ExtLibHelper copy steps and then setupExtNativeLibPath, which fills
 * the static armExtDirs, armExtDirObjs and libFiles that every later reflection step reads, so it
 * must run first. addExtNativeLibraryPath takes the dex class loader and, through
 * EPNativeLibLoaderModifier.install, rewrites fields of its pathList object by reflection, placing
 * the extra directories ahead of the existing entries. Several makePathElements signatures are
 * tried in turn, addNativePath is the last fallback, and a findLibrary lookup of il2cpp is logged
 * at the end.
 */
package com.norvevan.game.contra;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ContraApplication extends MultiDexApplication {
    final static String TAG = "ContraApplication";
    /**
     * Gates the output of reportFields and reportArrayItems; it is not final, so it can be
     * switched off at runtime to skip that reflection logging.
     */
    static boolean DEBUG = true;

    /**
     * Absolute paths of every file found under the ext directories, set by setupExtNativeLibPath
     * and passed to addNativePath only in the last fallback of install.
     */
    private static List<String> libFiles;
    /**
     * The same directories as armExtDirs, held as Object[] so makePathlements can wrap them in an
     * ArrayList<Object>; null until setupExtNativeLibPath runs.
     */
    private static Object[] armExtDirObjs;
    private static File[] armExtDirs;

    @Override
    protected void attachBaseContext(Context base) {
        // The superclass call comes first so the base context is attached before it is used for
        // file and class loader lookups below.
        super.attachBaseContext(base);
        Log.i(TAG, "[jdoe]begin attachBaseContext");
        // copy libs from the obb, then copy the ext libs into files/lib/
        // and add those folders to the native library path
        boolean bCopyObb = false;
        // Any exception from the obb copy is logged and swallowed, so bCopyObb stays false and
        // startup goes on to the ext lib copy.
        try {
            bCopyObb = ExtLibHelper.copyContraObbLib(base);
        } catch (Exception ex) {
            Log.w(TAG, "[jdoe] exception on ", ex);
        }
        Log.i(TAG, "[jdoe]copy obb lib result:" + bCopyObb);

        // Only NameNotFoundException and a failed copy (IOException) are caught here; any other
        // exception from the copy leaves attachBaseContext.
        try {
            ExtLibHelper.copyContraExtLib(base);
        } catch (PackageManager.NameNotFoundException | IOException ex) {
            Log.w(TAG, "[jdoe] exception on ", ex);
        }
        // Must run before addExtNativeLibraryPath, because install reads the static directory
        // arrays that this call fills; without it those arrays are null.
        setupExtNativeLibPath(base);
        addExtNativeLibraryPath(base);
    }

    private void setupExtNativeLibPath(Context context) {
        File filesDir = context.getFilesDir();
        File extLibFileDir64 = new File(filesDir, "lib/arm64-v8a");
        File extLibFileDir32 = new File(filesDir, "lib/armeabi-v7a");
        // On a 64-bit capable device both directories are used, 64-bit first, so in the patched
        // lists the arm64-v8a directory comes ahead of armeabi-v7a.
        boolean support64 = support64BitAbi(context);
        Log.i(TAG, "[jdoe] support64Bit:" + support64);
        if (support64) {
            armExtDirs = new File[]{
                    extLibFileDir64, extLibFileDir32
            };
            armExtDirObjs = new Object[] {
                    extLibFileDir64, extLibFileDir32
            };
        } else {
            armExtDirs = new File[] {
                    extLibFileDir32
            };
            armExtDirObjs = new Object[] {
                    extLibFileDir32
            };
        }

        Log.i(TAG, "[jdoe]set ext native folder." + extLibFileDir64.toString() + ":" + extLibFileDir32);

        // This local list shadows the static field of the same name until it is stored into the
        // static at the end of the method.
        List<String> libFiles = new ArrayList<String>();
        for (File extDir : armExtDirs) {
            collectLibFiles(extDir, libFiles);
        }

        for (String file : libFiles) {
            Log.d(TAG, "[jdoe]ext lib " + file);
        }
        // Assigns the static field through the instance reference, so the result is shared by all
        // static getters.
        this.libFiles = libFiles;
    }

    /**
     * Walks the tree depth first, descending into directories and adding every non-directory path
     * to result; a path that does not exist is not a directory, so it is still added after the log
     * line.
     */
    private void collectLibFiles(File file, List<String> result) {
        Log.d(TAG, "[jdoe] collect on " + file);
        if (!file.exists()) {
            Log.d(TAG, "[jdoe] collect on none exist file " + file);
        }
        if (file.isDirectory()) {
            for (File subFile : file.listFiles()) {
                collectLibFiles(subFile, result);
            }
        } else {
            result.add(file.getAbsolutePath());
        }
    }

    /**
     * A null loader ends the method quietly, and any Throwable from the patch is logged rather
     * than rethrown, so application startup never fails here.
     */
    private void addExtNativeLibraryPath(Context base) {
        ClassLoader loader = getDexClassloader(base);
        if (loader == null) {
            Log.w(TAG, "[jdoe]Something went wrong when trying to get Loader! ");
            return;
        }

        try {
            setExtNativeLibPath(loader);
        } catch (Throwable e) {
            Log.w(TAG, "[jdoe]Something went wrong when trying to set ext native path! ", e);
        }
    }

    /**
     * Returns the context class loader only when it can be patched, else null.
     */
    private static ClassLoader getDexClassloader(Context context) {
        ClassLoader cl;
        try {
            cl = context.getClassLoader();
        }
        catch (RuntimeException e) {
            // In a pure unit test environment getClassLoader can throw; patching is skipped then.
            Log.w(TAG, "Failure while trying to obtain Context class loader. Must be running in test mode. Skip patching.", e);
            return null;
        }

        // From API 14 any BaseDexClassLoader qualifies; below that only DexClassLoader or
        // PathClassLoader. A null loader fails instanceof and falls through to return null.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? (cl instanceof BaseDexClassLoader)
                : (cl instanceof DexClassLoader || cl instanceof PathClassLoader)) {
            return cl;
        }

        Log.e(TAG, "Context class loader is null or not dex-capable. Must be running in test mode. Skip patching.");
        return null;
    }

    /**
     * Logs the loader's members, patches its native paths, then checks the result with a
     * findLibrary call; reflection exceptions propagate to addExtNativeLibraryPath.
     */
    private static void setExtNativeLibPath(ClassLoader classLoader)
            throws IllegalArgumentException, IllegalAccessException,
            NoSuchFieldException, NoSuchMethodException,
            IOException, SecurityException, ClassNotFoundException,
            InstantiationException, InvocationTargetException {
        Log.i(TAG, "[jdoe]cuurent BuidVersion:" + Build.VERSION.SDK_INT);
        reportFields(classLoader);
        EPNativeLibLoaderModifier.install(classLoader);
        Log.i(TAG, "[jdoe]begin test find Library");
        testFindLib(classLoader, "il2cpp");
    }

    /**
     * From API 21 the device counts as 64-bit when SUPPORTED_64_BIT_ABIS is non-empty; on older
     * releases it does when CPU_ABI or CPU_ABI2 contains the substring "64".
     */
    private static boolean support64BitAbi(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String v : Build.SUPPORTED_64_BIT_ABIS) {
                Log.i(TAG, "[jdoe]supported 64 bits " + v);
            }
            return Build.SUPPORTED_64_BIT_ABIS.length > 0;
        } else {
            Log.i(TAG, "[jdoe]abi1 " + Build.CPU_ABI);
            Log.i(TAG, "[jdoe]abi1 " + Build.CPU_ABI2);
            return Build.CPU_ABI.contains("64") || Build.CPU_ABI2.contains("64");
        }
    }

    private static File[] getExtNativeDirs() {
        return armExtDirs;
    }

    /**
     * Arrays.asList returns a fixed-size list view backed by armExtDirs, which the
     * makePathElements variants receive as their List argument.
     */
    private static List<File> getExtNativeDirFileList() {
        return Arrays.asList(armExtDirs);
    }

    private static Object[] getExtNativeDirObjs() { return armExtDirObjs; }

    private static List<String> getExtLibPath() {
        return libFiles;
    }

    /**
     * install reads the loader's pathList field, prepends the ext directories to its
     * nativeLibraryDirectories list, then tries four makePathElements signatures in order; the
     * first that returns a non-null array is prepended to nativeLibraryPathElements and ends the
     * method. An exception or null result moves on to the next variant, and addNativePath is used
     * only when all four fail.
     */
    private static final class EPNativeLibLoaderModifier {
        static void install(ClassLoader classLoader)
                throws IllegalArgumentException, IllegalAccessException,
                NoSuchFieldException, InvocationTargetException,
                NoSuchMethodException {
            // findField throws NoSuchFieldException when no class in the loader's hierarchy
            // declares pathList, which aborts install.
            Field pathListField = findField(classLoader, "pathList");
            Log.d(TAG, "[jdoe]v19 get field " + pathListField);
            Object dexPathList = pathListField.get(classLoader);
            reportFields(dexPathList);

            // This step runs whichever later branch succeeds, so the directory list is always
            // patched first.
            expandArrayList(dexPathList, "nativeLibraryDirectories",
                    getExtNativeDirs());
            try {
                Object[] addElements = makePathlements(dexPathList);
                if (addElements != null) {
                    expandFieldArray(dexPathList, "nativeLibraryPathElements",
                            addElements);
                    return;
                }
            } catch (Exception e) {
                Log.w(TAG, "[jdoe]try make nativeLibraryPath error ! try makePathelementsWithList", e);
            }
            try {
                Object[] addElements = makePathelementsWithList(dexPathList);
                if (addElements != null) {
                    expandFieldArray(dexPathList, "nativeLibraryPathElements",
                            addElements);
                    return;
                }
            } catch (Exception e) {
                Log.w(TAG, "[jdoe]try make makePathelementsWithList error ! try addNativePath", e);
            }

            try {
                Object[] addElements = makePathelementsWith3Params(dexPathList);
                if (addElements != null) {
                    expandFieldArray(dexPathList, "nativeLibraryPathElements",
                            addElements);
                    return;
                }
            } catch (Exception e) {
                Log.w(TAG, "[jdoe]try make makePathelementsWith3Params error ! try addNativePath", e);
            }

            try {
                Object[] addElements = makePathelementsWith3ParamsAndroidV6(dexPathList);
                if (addElements != null) {
                    expandFieldArray(dexPathList, "nativeLibraryPathElements",
                            addElements);
                    return;
                }
            } catch (Exception e) {
                Log.w(TAG, "[jdoe]try make makePathelementsWith3ParamsAndroidV6 error ! try addNativePath", e);
            }

            // findMethod throws NoSuchMethodException when addNativePath is absent, and that
            // exception leaves install.
            Method addNativePath = findMethod(dexPathList, "addNativePath", Collection.class);

            if (addNativePath == null) {
                Log.i(TAG, "[jdoe]addNativePath method is null!");
            }
            // The first call passes every collected file path; the second passes the directory
            // paths themselves.
            addNativePath.invoke(dexPathList, getExtLibPath());

            List<String> libDirStrings = new ArrayList<String>();
            for (File lib : getExtNativeDirs()) {
                Log.d(TAG, "[jdoe] add Ext path dir " + lib.getAbsolutePath());
                libDirStrings.add(lib.getAbsolutePath());
            }

            addNativePath.invoke(dexPathList, libDirStrings);

            Field nativeLibPathElementsField = findField(dexPathList, "nativeLibraryPathElements");
            if (nativeLibPathElementsField != null) {
                // The element array keeps its length and is rotated: with 5 elements and 2 ext
                // dirs, indexes 3 and 4 move to 0 and 1, and 0 to 2 move to 2 to 4. The code
                // treats the last extDirCount entries as the ext directories.
                int extDirCount = getExtNativeDirs().length;
                Object[] pathElements = (Object[]) nativeLibPathElementsField.get(dexPathList);
                Object[] newPaths = (Object[]) Array.newInstance(pathElements.getClass().getComponentType(), pathElements.length);
                // the ext dirs were appended at the tail; move them to the front
                System.arraycopy(pathElements, pathElements.length - extDirCount, newPaths, 0, extDirCount);
                System.arraycopy(pathElements, 0, newPaths, extDirCount, pathElements.length - extDirCount);
                nativeLibPathElementsField.set(dexPathList, newPaths);
                pathElements = (Object[]) nativeLibPathElementsField.get(dexPathList);
                for (Object pathElem : pathElements) {
                    Log.d(TAG, "[jdoe]object " + pathElem);
                }
            }
        }
    }

    /**
     * Calls findLibrary reflectively and logs the path it returns, which may be null; any failure,
     * including a missing method, is logged and swallowed, so this check never affects startup.
     */
    private static void testFindLib(Object obj, String libName) {
        try {
            Method findLibrary = findMethod(obj, "findLibrary", String.class);
            String foundPath = (String) findLibrary.invoke(obj, libName);
            Log.d(TAG, "[jdoe]testFindLib libname:" + libName + ",path:" + foundPath);
        } catch (Exception e) {
            Log.w(TAG, "[jdoe] testFindLib exception libname:" + libName, e);
        }
    }

    /**
     * Logs the declared fields and methods of obj's class and of each superclass up to Object;
     * does nothing when DEBUG is false.
     */
    private static void reportFields(Object obj) {
        if (!DEBUG)
            return;
        Class<?> loaderClazz = obj.getClass();
        do {
            Field[] fields = loaderClazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Log.i(TAG, "[jdoe]field " + loaderClazz.getName() + " " + fields[i]);
            }
            Method[] methods = loaderClazz.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                Log.i(TAG, "[jdoe]method " + loaderClazz.getName() + " " + methods[i]
                        + "," + getParaTypesInfo(methods[i].getParameterTypes()));
            }

            loaderClazz = loaderClazz.getSuperclass();
        } while (loaderClazz != null);
    }

    /**
     * A null array is ignored; otherwise each item is logged with its index, only when DEBUG is
     * true.
     */
    private static void reportArrayItems(Object[] objs) {
        if (objs == null)
            return;
        if (DEBUG) {
            for (int i = 0; i < objs.length; i++) {
                Object item = objs[i];
                Log.i(TAG, "[jdoe]arrayItem: " + i + ", item:" + item);
            }
        }
    }

    /**
     * Joins each Class.toString() with a trailing comma, e.g. {String.class, int.class} gives
     * "class java.lang.String,int,", and an empty array gives "".
     */
    private static String getParaTypesInfo(Class<?>[] clazzes) {
        StringBuffer buffer = new StringBuffer();
        int length = clazzes.length;
        for (int i = 0; i < length; i++) {
            Class<?> clz = clazzes[i];
            buffer.append(clz.toString());
            buffer.append(",");
        }
        return buffer.toString();
    }

    /**
     * Searches instance's class and then each superclass for a declared field, makes it
     * accessible, and returns the first match; each class that lacks it is logged, and
     * NoSuchFieldException is thrown only after the whole hierarchy is checked.
     */
    private static Field findField(Object instance, String name)
            throws NoSuchFieldException {
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Log.w(TAG, "[jdoe]return field" + instance + ",clazz:" + clazz.toString() + ":" + name);
                return field;
            } catch (NoSuchFieldException ex) {
                // not declared here, try the superclass
                Log.w(TAG, "[jdoe]Exception in findField."
                        + "obj:" + instance
                        + ",clazz:" + clazz.toString()
                        + ":"
                        + name);
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in "
                + instance.getClass());
    }

    /**
     * Replaces the List field with a new ArrayList holding the additions first and the original
     * entries after them, e.g. [a64, a32] plus [/system/lib] gives [a64, a32, /system/lib]; the
     * original list object is not modified.
     */
    private static void expandArrayList(Object instance, String fieldName,
                                        File[] additionNTS) throws NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        Field jlrField = findField(instance, fieldName);
        Log.i(TAG, "[jdoe]expandArrayList field " + instance.getClass() + ":" + jlrField);
        List<File> original = (List<File>) jlrField.get(instance);
        List<File> combined;
        combined = new ArrayList<File>();
        for (int i = 0; i < additionNTS.length; i++) {
            combined.add(additionNTS[i]);
        }
        combined.addAll(original);
        jlrField.set(instance, combined);
        for (File file : combined) {
            Log.d(TAG, "[jdoe] native lib path:" + file.getAbsolutePath());
        }
    }

    /**
     * Builds a new array with the original's component type, so the field keeps its runtime array
     * type, and length original.length + newElements.length; e.g. 3 original and 2 new gives 5,
     * with the new ones at indexes 0 and 1.
     */
    private static void expandFieldArray(Object instance, String fieldName,
                                         Object[] newElements) throws NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        Field jlrField = findField(instance, fieldName);
        Log.i(TAG, "[jdoe]expandFieldArray field " + instance.getClass() + ":" + jlrField);
        Object[] original = (Object[]) jlrField.get(instance);
        Object[] combined = (Object[]) Array.newInstance(original.getClass()
                .getComponentType(), original.length + newElements.length);
        // return new elements at first
        System.arraycopy(newElements, 0, combined, 0, newElements.length);
        System.arraycopy(original, 0, combined, newElements.length,
                original.length);
        reportArrayItems(combined);
        jlrField.set(instance, combined);
    }

    /**
     * Variant taking an ArrayList parameter. The directories are passed as that one ArrayList.
     */
    private static Object[] makePathlements(Object instance)
            throws IllegalArgumentException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // The parameter type must match exactly, so only a makePathElements declared with an
        // ArrayList parameter is found; otherwise findMethod throws, which install catches before
        // moving to the List variant.
        Method makePathElements = findMethod(instance, "makePathElements", ArrayList.class);
        if (makePathElements == null) {
            Log.w(TAG, "[jdoe]makePathElements method null");
            return null;
        }
        Log.w(TAG, "[jdoe]makePathElements method:" + makePathElements);
        // A new ArrayList is built because the reflected method takes an ArrayList; the fixed-size
        // Arrays.asList view is not one.
        return (Object[]) makePathElements.invoke(instance,
                new ArrayList<Object>(Arrays.asList(getExtNativeDirObjs())));
    }

    /**
     * Uses the one-argument makePathElements that takes a List of Files, passing the fixed-size
     * view of armExtDirs.
     */
    private static Object[] makePathelementsWithList(Object instance)
            throws NoSuchMethodException,
            InvocationTargetException,
            IllegalAccessException {
        Method makePathElements = findMethod(instance, "makePathElements", List.class);
        if (makePathElements == null) {
            Log.w(TAG, "[jdoe]makePathelementsWithList method null");
            return null;
        }
        Log.w(TAG, "[jdoe]makePathelementsWithList method:" + makePathElements);
        Object ret = makePathElements.invoke(instance, getExtNativeDirFileList());
        // The reflected method may return an array or a List, so both are handled; an array is
        // cast and returned directly.
        if (ret.getClass().isArray()) {
            Log.w(TAG, "[jdoe]makePathelementsWithList return array object:" + ret);
            return (Object[]) ret;
        }
        // A List result is copied element by element into a plain Object[], so expandFieldArray
        // receives an array in either case.
        List<Object> result = (List<Object>) ret;
        Object[] objectArray = new Object[result.size()];
        for (int i = 0; i < result.size(); i++) {
            objectArray[i] = result.get(i);
            Log.w(TAG, "[jdoe]new element :" + objectArray[i]);
        }
        return objectArray;
    }

    /**
     * Uses the three-argument makePathElements (List, List, ClassLoader), supplying the loader
     * that pathList reports in its definingContext field.
     */
    private static Object[] makePathelementsWith3Params(Object instance)
            throws NoSuchMethodException,
            InvocationTargetException,
            IllegalAccessException, NoSuchFieldException {
        Method makePathElements = findMethod(instance, "makePathElements", List.class, List.class, ClassLoader.class);
        if (makePathElements == null) {
            Log.w(TAG, "[jdoe]makePathelementsWith3Params method null");
            return null;
        }
        Log.w(TAG, "[jdoe]makePathelementsWith3Params method:" + makePathElements);
        Object ret;
        // Handed to the reflected method so it can collect IOExceptions in it instead of throwing
        // them; each collected entry is only logged afterwards.
        List<IOException> suppressedExceptions = new ArrayList<IOException>();
        // findField throws when definingContext is absent; install catches that and tries the next
        // variant.
        Field definingContextField = findField(instance, "definingContext");
        if (definingContextField == null) {
            Log.w(TAG, "[jdoe]makePathelementsWith3Params definingContextField is null");
            return null;
        }
        Object contextObj = definingContextField.get(instance);
        // An empty or partly filled result is still returned as long as it is non-null, even when
        // suppressedExceptions has entries.
        ret = makePathElements.invoke(instance, getExtNativeDirFileList(), suppressedExceptions, contextObj);
        if (suppressedExceptions.size() > 0) {
            for (IOException ex : suppressedExceptions) {
                Log.w(TAG, "[jdoe]Exception in makePathElements", ex);
            }
        }
        if (ret == null) {
            Log.w(TAG, "[jdoe]makePathElements result is null");
            return null;
        }
        if (ret.getClass().isArray()) {
            Log.w(TAG, "[jdoe]makePathelementsWith3Params return array object:" + ret);
            return (Object[]) ret;
        }
        List<Object> result = (List<Object>) ret;
        Object[] objectArray = new Object[result.size()];
        for (int i = 0; i < result.size(); i++) {
            objectArray[i] = result.get(i);
            Log.w(TAG, "[jdoe]new element :" + objectArray[i]);
        }
        return objectArray;
    }

    /**
     * Uses the makePathElements form with parameters (List, File, List), passing null for the File
     * argument and the same exception-collecting list as the third.
     */
    private static Object[] makePathelementsWith3ParamsAndroidV6(Object instance)
            throws NoSuchMethodException,
            InvocationTargetException,
            IllegalAccessException, NoSuchFieldException {
        Method makePathElements = findMethod(instance, "makePathElements", List.class, File.class, List.class);
        if (makePathElements == null) {
            Log.w(TAG, "[jdoe]makePathelementsWith3ParamsAndroidV6 method null");
            return null;
        }
        Log.w(TAG, "[jdoe]makePathelementsWith3ParamsAndroidV6 method:" + makePathElements);
        Object ret;
        List<IOException> suppressedExceptions = new ArrayList<IOException>();

        // The directory list is the fixed-size view of armExtDirs, and suppressed IOExceptions are
        // only logged, as in the previous variant.
        ret = makePathElements.invoke(instance, getExtNativeDirFileList(), null, suppressedExceptions);
        if (suppressedExceptions.size() > 0) {
            for (IOException ex : suppressedExceptions) {
                Log.w(TAG, "[jdoe]Exception in makePathElements", ex);
            }
        }
        if (ret == null) {
            Log.w(TAG, "[jdoe]makePathElements result is null");
            return null;
        }
        if (ret.getClass().isArray()) {
            Log.w(TAG, "[jdoe]makePathelementsWith3ParamsAndroidV6 return array object:" + ret);
            return (Object[]) ret;
        }
        List<Object> result = (List<Object>) ret;
        Object[] objectArray = new Object[result.size()];
        for (int i = 0; i < result.size(); i++) {
            objectArray[i] = result.get(i);
            Log.w(TAG, "[jdoe]new element :" + objectArray[i]);
        }
        return objectArray;
    }

    /**
     * Like findField, checks instance's class and each superclass for a declared method with
     * exactly these parameter types, makes it accessible, and returns the first match; it never
     * returns null and throws NoSuchMethodException, listing the parameter types, when no class
     * declares it.
     */
    private static Method findMethod(Object instance, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                // ignore and search next
            }
        }

        throw new NoSuchMethodException("Method "
                + name
                + " with parameters "
                + Arrays.asList(parameterTypes)
                + " not found in "
                + instance.getClass());
    }
}
