/*
 * Robolectric tests that drive PermissionRequester on a UnityPlayerActivity and record, in order,
 * which listener callbacks fire. Each test starts a request, fakes the system's answer through
 * PermissionManagerTest.answer, then compares the recorded sequence. The three cases are a grant
 * followed by a denial, an empty result such as an interrupted request gives, and a permanent
 * refusal that ends in a settings dialog. Shadow application and package manager settings are put
 * in place ahead of the request or answer they are meant to affect.
 */
package zallarix.com.permissionmodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.syrario.myz.UnityPlayerActivity;
import com.zallarix.permission.PermissionManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    // PermissionStore's singleton outlives a test, so each test asks for a group of its own.
    static final String[] CAMERA = {Manifest.permission.CAMERA}, CALENDAR = {Manifest.permission.READ_CALENDAR},
            AUDIO = {Manifest.permission.RECORD_AUDIO};
    /**
     * Each callback appends its name and a semicolon, so one string shows both which callbacks ran
     * and their order; JUnit makes a new test instance per method, so it starts empty in every
     * test.
     */
    final StringBuilder outcome = new StringBuilder();
    final PermissionListener listener = new PermissionListener() {
        public void onGranted() { outcome.append("granted;"); }
        // Returns false after recording; in the calendar test the assertion expects onDenied to
        // follow straight after this callback.
        public boolean onShowRationale(String[] permissions) { outcome.append("rationale;"); return false; }
        public void onDenied() { outcome.append("denied;"); }
    };

    @Test
    public void requestAnswersGrantedThenDenied() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        PermissionRequester requester = new PermissionRequester(activity);
        requester.request(activity, CAMERA, listener);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        PermissionManagerTest.answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals("granted;", outcome.toString());
        // Camera is already granted on the shadow application, so the test expects onGranted again
        // with no simulated answer.
        requester.request(activity, CAMERA, listener);
        assertEquals("granted;granted;", outcome.toString());

        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        // With the permission denied and the rationale flag set, this request is expected to end
        // in onDenied alone, with no rationale callback.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA[0], true);
        requester.request(activity, CAMERA, listener);
        PermissionManagerTest.answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("granted;granted;denied;", outcome.toString());
    }

    @Test
    public void interruptedRequestDenies() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        new PermissionRequester(activity).request(activity, AUDIO, listener);
        PermissionManagerTest.answer(activity); // empty results, as an interrupted request gives
        assertEquals("denied;", outcome.toString());
    }

    @Test
    public void refusedForGoodShowsSettingsDialogAndDenies() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        PermissionRequester requester = new PermissionRequester(activity);
        requester.request(activity, CALENDAR, listener);
        // Refusing the first calendar request gives the leading denied; of the string asserted
        // below.
        PermissionManagerTest.answer(activity, PackageManager.PERMISSION_DENIED);
        // Asked before and no rationale to show: "don't ask again" was chosen.
        requester.request(activity, CALENDAR, listener);
        // The second request adds rationale; then denied; and, per the next assertion, starts no
        // activity for a result.
        assertEquals("denied;rationale;denied;", outcome.toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        // Runs work queued on the main looper so the dialog is showing before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Clicking Settings and idling again must start an activity whose data is a package: URI
        // naming this app.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("package:com.syrario.myz", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
