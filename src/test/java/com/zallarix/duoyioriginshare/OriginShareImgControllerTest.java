/*
 * Drives the static share methods of OriginShareImgController inside Robolectric, with a Unity
 * activity set up and an empty image file created in its external cache before each test. install
 * registers a fake package and component with the shadow package manager. Each share call then
 * either starts a chooser, whose inner intent nextShare unwraps, or starts nothing and shows a
 * toast that assertToast matches against a string resource. The first test covers image, text and
 * video sends that succeed; the others walk through each refusal that the assertions name.
 */
package com.zallarix.duoyioriginshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.renletra.activity.PhotoScreensTest;
import com.syrario.myz.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class OriginShareImgControllerTest {
    /**
     * Package that install registers; a successful image share must name a component inside it.
     */
    private static final String WX = "com.tencent.mm";
    private Activity activity;
    private File image;

    @Before
    public void startUnity() throws Exception {
        // The next line reads UnityPlayer.currentActivity straight after this setup, so the
        // activity has to be fully built first.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = UnityPlayer.currentActivity;
        image = new File(activity.getExternalCacheDir(), "shot.jpg");
        // An empty file is enough for the friend image share, which succeeds with it; the timeline
        // test writes real PNG data over it.
        image.createNewFile();
    }

    /**
     * Makes a package look installed with one component, and versionCode is part of that record:
     * the timeline share refuses 100 and gets past the version check with 1000.
     */
    private void install(String pkg, String activityName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
        // Registering the component lets the share intent's component be compared to it in the
        // first test.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, activityName));
    }

    /**
     * Every successful share is wrapped in an ACTION_CHOOSER intent. This asserts the wrapper and
     * returns the intent it carries; if nothing was started, the getAction call throws a
     * NullPointerException.
     */
    private Intent nextShare() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Uri contentUri(File file) throws Exception {
        return Uri.parse("content://com.syrario.myz.fileprovider/root" + file.getCanonicalPath());
    }

    @Test
    public void sharesToAnInstalledApp() throws Exception {
        install(WX, "com.tencent.mm.ui.tools.ShareImgUI", 1000);
        // The share is given a plain path, and the intent must carry it back as a content URI
        // rather than a file URI.
        OriginShareImgController.shareImageToWXFriend(activity, image.getPath());
        Intent share = nextShare();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(new ComponentName(WX, "com.tencent.mm.ui.tools.ShareImgUI"), share.getComponent());
        assertEquals(contentUri(image), share.getParcelableExtra(Intent.EXTRA_STREAM));

        OriginShareImgController.shareTextToWXFriend(activity, "come and play");
        share = nextShare();
        assertEquals("text/plain", share.getType());
        assertEquals("come and play", share.getStringExtra(Intent.EXTRA_TEXT));

        // The bytes are written to a new file in the external cache, and the file gets a name the
        // test cannot know in advance.
        OriginShareImgController.shareVideoToFb(activity, new byte[]{1, 2, 3});
        share = nextShare();
        assertEquals("com.facebook.katana", share.getPackage());
        Uri video = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name is recovered from the URI's last segment so the file can be found and
        // checked.
        File file = new File(activity.getExternalCacheDir(), video.getLastPathSegment());
        assertEquals(contentUri(file), video);
        // Three bytes passed in means three bytes on disk: the file holds exactly the array.
        assertEquals(3, file.length());
        // Without this flag the receiving app could not read the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * A refusal starts no activity and leaves its reason as the latest toast; the id is resolved
     * through the activity's resources to get the expected text.
     */
    private void assertToast(int id) {
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsWhyItCannotShare() {
        // No package is installed yet in this test, so shareImageToQQFriend reports its target as
        // not installed.
        OriginShareImgController.shareImageToQQFriend(activity, image.getPath());
        assertToast(R.string.share_qq_uninstall);

        // With no app present, shareTextToFaceBook falls back to copying the text to the clipboard
        // and says so with a toast.
        OriginShareImgController.shareTextToFaceBook(activity, "come and play");
        assertToast(R.string.copy_to_clip);
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("come and play", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // From here on, WX exists but has only the timeline component and versionCode 100, so each
        // call below fails a different check.
        install(WX, "com.tencent.mm.ui.tools.ShareToTimeLineUI", 100);
        // An empty string counts as no text at all.
        OriginShareImgController.shareTextToWXFriend(activity, "");
        assertToast(R.string.share_text_is_null);
        // A path that does not exist gives the not-found toast instead of a share.
        OriginShareImgController.shareImageToWXFriend(activity, image.getPath() + ".missing");
        assertToast(R.string.share_img_not_found);
        // Here versionCode 100 is below what the timeline share accepts.
        OriginShareImgController.shareImageToWXTimeLine(activity, image.getPath());
        assertToast(R.string.share_wx_version_low_error);

        // An empty byte array is refused with the generic error.
        OriginShareImgController.shareVideoToFb(activity, new byte[0]);
        assertToast(R.string.share_error);
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTimeLineImageTheMediaStoreRefusesShowsTheError() throws Exception {
        // Puts PhotoScreensTest's MediaStoreProvider behind the media authority; the test name
        // says this store refuses the image.
        Robolectric.setupContentProvider(PhotoScreensTest.MediaStoreProvider.class, "media");
        // A real 4x4 PNG replaces the empty file, so the share gets past the version check and the
        // file read, leaving the media store as the step that produces share_error.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        install(WX, "com.tencent.mm.ui.tools.ShareToTimeLineUI", 1000);
        OriginShareImgController.shareImageToWXTimeLine(activity, image.getPath());
        assertToast(R.string.share_error);
    }
}
