/*
 * Static helpers for preparing and loading the SDK plugin. They copy a bundled asset to disk,
 * unzip a downloaded archive, compare its signing certificates with the host app's and merge its
 * dex elements into the app class loader. The file helpers log and swallow IOExceptions, so
 * callers learn of a failure only by checking the resulting files. inject reaches
 * BaseDexClassLoader internals (pathList and dexElements) by reflection and appends the plugin's
 * elements after the app's, so a class present in both resolves to the app's copy.
 */
package com.ld.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File, signature and class loader helpers for the SDK plugin.
 */
public class PluginUtils {

    private static final String TAG = "ldsdkplugin";

    /** Copies the bundled asset to dirPath/fileName; a missing asset is not copied. */
    public static void copyLocalApk(Context context, String assetName, String dirPath, String fileName) {
        // Opening the asset first means a missing asset throws before any directory or empty file
        // is created.
        try (InputStream in = context.getAssets().open(assetName)) {
            new File(dirPath).mkdirs();
            // An existing file of the same name is overwritten.
            try (OutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
                copy(in, out);
            }
        } catch (IOException e) {
            Log.d(TAG, "copyLocalApk " + e);
        }
    }

    /** Extracts the zip at zipPath into dirPath, over the files already there. */
    public static void unZip(String zipPath, String dirPath) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are joined to dirPath as given, so an entry "lib/a.so" lands at
                // dirPath/lib/a.so.
                File file = new File(dirPath, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent directories are created even when the zip has no directory entries for
                // them.
                file.getParentFile().mkdirs();
                // a read-only file (an extracted plugin apk) is replaced, not written into
                file.delete();
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream returns -1 at the end of the current entry, so copy writes
                    // each file only its own bytes.
                    copy(zip, out);
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "unZip " + e);
        }
    }

    /** Whether the apk is signed with the same certificates as this app. */
    @SuppressWarnings("deprecation")
    public static boolean checkApkSign(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            // GET_SIGNATURES reads the archive's certificates without installing the apk.
            PackageInfo plugin = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo app = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // The apk must carry a non-empty signature list. Arrays.equals compares element by
            // element, so the two lists must match in order and count.
            return plugin != null && plugin.signatures != null && plugin.signatures.length > 0
                    && Arrays.equals(plugin.signatures, app.signatures);
        } catch (Exception e) {
            Log.d(TAG, "checkApkSign " + e);
            return false;
        }
    }

    /** Appends the plugin's dex elements to the app class loader's. */
    public static void inject(Context context, DexClassLoader loader) {
        try {
            Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
            pathListField.setAccessible(true);
            // The app's class loader is expected to be a BaseDexClassLoader; otherwise get throws
            // and the merge is skipped with an error log.
            Object appPathList = pathListField.get(context.getClassLoader());
            Field elementsField = appPathList.getClass().getDeclaredField("dexElements");
            elementsField.setAccessible(true);
            Object app = elementsField.get(appPathList);
            // The same Field objects are reused on the plugin loader, which is also a
            // BaseDexClassLoader and so has the same pathList and dexElements fields.
            Object plugin = elementsField.get(pathListField.get(loader));
            int appLength = Array.getLength(app);
            int pluginLength = Array.getLength(plugin);
            // A new array of the element type is needed because arrays cannot grow: 3 app elements
            // and 2 plugin elements give 5, with the plugin's at indexes 3 and 4.
            Object merged = Array.newInstance(app.getClass().getComponentType(), appLength + pluginLength);
            System.arraycopy(app, 0, merged, 0, appLength);
            System.arraycopy(plugin, 0, merged, appLength, pluginLength);
            // Setting the field swaps the whole array at once; lookups after this also search the
            // plugin, after the app's own entries.
            elementsField.set(appPathList, merged);
        } catch (Exception e) {
            Log.e(TAG, "inject fail", e);
        }
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /**
     * Shared 8 KB copy loop; it neither closes nor flushes either stream, leaving that to the
     * callers' try-with-resources.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
    }
}
