/*
 * Tests PermissionManager's static calls on a set-up Unity activity. The first test fakes answers
 * to a request for three permissions through the activity's result path. The second forces SDK_INT
 * below 23. The third clicks the settings button of the ask dialog and checks the notice toast.
 * answer sends back whatever result codes it is given, so one test can script a grant and two
 * denials.
 */
package com.zallarix.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.syrario.myz.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    static final String CAMERA = Manifest.permission.CAMERA, AUDIO = Manifest.permission.RECORD_AUDIO,
            CONTACTS = Manifest.permission.READ_CONTACTS;

    /** Plays the system's permission screen: answers the last request with these results. */
    public static void answer(Activity activity, int... results) {
        // Idling first lets a request that was posted actually start, so it can be read below.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The reply repeats the requested names from the request intent, with one result code per
        // name in the same order.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                        request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The idle that follows lets the result reach the callback before the assertions run.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestReportsEachPermissionToTheCallback() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        final StringBuilder answers = new StringBuilder();
        ICallBack callback = new ICallBack() {
            public void PermissionGranted(String permission) { answers.append("granted ").append(permission).append('\n'); }
            public void PermissionDenied(String permission) { answers.append("denied ").append(permission).append('\n'); }
            public void PermissionDeniedAndDotAsk(String permission) { answers.append("never ").append(permission).append('\n'); }
        };
        // No permission is granted yet at the runtime's API level, so the check fails.
        assertFalse(PermissionManager.CheckPermission(CAMERA));

        PermissionManager.RequestPermission(new String[]{CAMERA, AUDIO, CONTACTS}, callback);
        // State is set between the request and the reply: CAMERA is granted and AUDIO gets a
        // rationale flag. A denial with rationale then reports as plain denied, and one without
        // reports as never asked again.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        answer(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED);

        // The callbacks arrive in request order, one for each permission.
        assertEquals("granted " + CAMERA + "\ndenied " + AUDIO + "\nnever " + CONTACTS + "\n", answers.toString());
        assertTrue(PermissionManager.CheckPermission(CAMERA));
        assertTrue(PermissionManager.HaveRefusedRequest(AUDIO));
        assertFalse(PermissionManager.HaveRefusedRequest(CONTACTS));
        // No fragment is left attached once the answers have been delivered.
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void belowApi23EveryPermissionIsGranted() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so it is overwritten by reflection and restored in
        // finally to keep later tests on the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            // At API 22, CAMERA counts as granted even though it never was.
            assertTrue(PermissionManager.CheckPermission(CAMERA));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void askDialogOpensSettingsFromTheSettingsButton() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The last two arguments label the positive and negative buttons, as the checks below
        // confirm.
        PermissionManager.AskforPermission("Camera", "Needed", "Open settings", "Not now");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Not now", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals("Open settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Clicking the positive button opens this app's details settings page through a package:
        // URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.syrario.myz", settings.getDataString());

        // ShowNotice shows its text as a toast.
        PermissionManager.ShowNotice("Granted in settings");
        assertEquals("Granted in settings", ShadowToast.getTextOfLatestToast());
    }
}
