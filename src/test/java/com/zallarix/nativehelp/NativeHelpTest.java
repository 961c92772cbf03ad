/*
 * Checks NativeHelp's static helpers against the test assets and Robolectric's shadowed system
 * services, after a Unity activity is set up. The asset tests copy a folder tree or a single file
 * into the app's files directory, load bytes and test whether an asset exists, including when it
 * is absent. The device tests feed fake telephony, permission, connectivity and package data and
 * compare the strings that come back.
 */
package com.zallarix.nativehelp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.syrario.myz.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NativeHelpTest {
    private Context app;
    private File dir;

    @Before
    public void startUnity() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        dir = app.getFilesDir();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void copiesLoadsAndChecksAssets() throws Exception {
        // Naming a folder copies it recursively, so nativehelp/sub/deep.txt arrives as
        // tree/sub/deep.txt under the target.
        NativeHelp.CopyAssets("nativehelp", dir + "/tree", false);
        assertEquals("deep\n", read(new File(dir, "tree/sub/deep.txt")));

        // one file into a folder that does not exist yet
        NativeHelp.CopyAssets("top.txt", dir + "/new/top.txt", false);
        assertEquals("top\n", read(new File(dir, "new/top.txt")));

        // LoadAssetsFile returns the raw bytes, trailing newline included.
        assertArrayEquals("deep\n".getBytes("UTF-8"), NativeHelp.LoadAssetsFile("nativehelp/sub/deep.txt"));
        assertTrue(NativeHelp.IsAssetsFile("top.txt"));
    }

    @Test
    public void keepsAnExistingTargetUnlessForced() throws Exception {
        // A target with different content already in place shows whether the copy overwrote it.
        File target = new File(dir, "top.txt");
        Files.write(target.toPath(), "old".getBytes("UTF-8"));
        // With force false the old text stays; with force true it is replaced.
        NativeHelp.CopyAssets("top.txt", target.getPath(), false);
        assertEquals("old", read(target));
        NativeHelp.CopyAssets("top.txt", target.getPath(), true);
        assertEquals("top\n", read(target));
    }

    @Test
    public void missingAssetGivesNothing() {
        // Even when forced, a missing asset creates no file, and the loaders answer null and
        // false.
        NativeHelp.CopyAssets("nativehelp/none.txt", dir + "/none.txt", true);
        assertFalse(new File(dir, "none.txt").exists());
        assertNull(NativeHelp.LoadAssetsFile("nativehelp/none.txt"));
        assertFalse(NativeHelp.IsAssetsFile("nativehelp/none.txt"));
    }

    @Test
    public void tellsDeviceAndNetworkFacts() {
        // GetImei returns the device id exactly as the telephony shadow holds it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", NativeHelp.GetImei());
        // MAC and IP may be empty on the test host, so each pattern begins with an empty
        // alternative before the bar.
        assertTrue(NativeHelp.GetMac().matches("|([0-9a-f]{2}:)*[0-9a-f]{2}"));
        assertTrue(NativeHelp.GetIp().matches("|\\d+\\.\\d+\\.\\d+\\.\\d+"));
        // Only the granted permission reads as held; CAMERA was never granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(NativeHelp.HasPermission(Manifest.permission.READ_PHONE_STATE));
        assertFalse(NativeHelp.HasPermission(Manifest.permission.CAMERA));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network reads as WIFI, and having no active network reads as None.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", NativeHelp.GetNetType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("None", NativeHelp.GetNetType());
    }

    @Test
    public void listsUserAppsWithTheirTimes() {
        // The flags decide listing: a package with 0 is listed, while one with FLAG_SYSTEM must be
        // left out.
        install("com.example.game", "Game", 0);
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        String info = NativeHelp.GetAppsTimeInfo();
        // Both times go through NativeNormal.Ms2Date and are joined by an underscore, so the
        // expected entry is the label, then the first install time, then the last update time.
        String times = NativeNormal.Ms2Date(1000L) + "_" + NativeNormal.Ms2Date(2000L);
        // Entries are separated by &, so wrapping the output in & lets the match also find the
        // first or last entry.
        assertTrue(info, ("&" + info + "&").contains("&Game_" + times + "&"));
        assertFalse(info, info.contains("System"));
    }

    private void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = 1000L;
        info.lastUpdateTime = 2000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
