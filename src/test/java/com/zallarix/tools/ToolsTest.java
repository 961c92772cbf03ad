/*
 * Robolectric tests for Tools, run after a UnityPlayerActivity has been set up. They cover asset
 * copying and lookup, the view intent built for an APK file, the download path and version code,
 * and that adding a photo reaches the media provider as a scan call.
 */
package com.zallarix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.syrario.myz.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private Context app;
    private Tools tools;

    @Before
    public void startUnity() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        // A new Tools is made for each test, so no state carries over between tests.
        tools = new Tools();
    }

    @Test
    public void copiesAndFindsAssets() throws Exception {
        File out = new File(app.getFilesDir(), "top.txt");
        // copyAssetTo returns null on success and an error string starting "Move Exception: " on
        // failure, here for an asset name that is not present.
        assertNull(tools.copyAssetTo("top.txt", out.getPath()));
        assertEquals("top\n", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
        assertTrue(tools.copyAssetTo("none.txt", out.getPath()).startsWith("Move Exception: "));

        assertTrue(tools.hasAsset("top.txt"));
        // The test expects hasAsset to be true for "top.txt" and false for "deep.txt".
        assertFalse(tools.hasAsset("deep.txt"));
    }

    @Test
    public void installsApkAndTellsPaths() throws Exception {
        File apk = new File(app.getExternalFilesDir(null), "game.apk");
        apk.createNewFile();
        tools.autoInstallApk(apk.getPath());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is a content URI with the app's file-provider authority, the path "root" and
        // the file's canonical path. The read grant flag lets the installer open a URI it has no
        // permission for.
        assertEquals("content://com.syrario.myz.fileprovider/root" + apk.getCanonicalPath(), install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                tools.getDownloadPath());
        // Version code 1 is what the test environment reports for the app.
        assertEquals(1L, tools.getVersionCode());
    }

    /** The device's media provider, as far as a scan reaches it. */
    public static class MediaProvider extends ContentProvider {
        static final BlockingQueue<String> scanned = new LinkedBlockingQueue<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(method + " " + arg);
            return new Bundle();
        }

        /**
         * The other operations return fixed empty values; only call is reached by a scan.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void hasThePhotoScanned() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File photo = new File(app.getExternalFilesDir(null), "shot.jpg");
        photo.createNewFile();
        tools.addPhoto(photo.getPath());
        // poll waits up to five seconds because the scan may arrive from another thread; on
        // timeout it returns null and the equality fails.
        assertEquals("scan_file " + photo.getCanonicalPath(), MediaProvider.scanned.poll(5, TimeUnit.SECONDS));
    }
}
