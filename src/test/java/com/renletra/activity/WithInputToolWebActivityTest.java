/*
 * Robolectric tests for WithInputToolWebActivity, a screen that shows a web page under a head bar,
 * with a loading bar, a refresh panel for failed loads and an input bar that the page opens
 * through JavaScript bridge objects. Setup launches the screen the way the app does: it clears the
 * shared photo selection, asks ActivityLauncher to open the page from a UnityPlayerActivity, and
 * builds the activity from the intent that call started. Tests play the WebView's part by calling
 * its clients and bridge objects directly. They then check views, started intents, toasts and the
 * last URL the WebView loaded, which is where the activity's javascript: replies to the page end
 * up. The public static helpers handle layout, popups, permission answers, touch taps and decoding
 * of those replies.
 */
package com.renletra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renletra.R;
import com.renletra.core.AppComponent;
import com.renletra.model.PhotoItem;
import com.renletra.widget.CCEditText;
import com.renletra.widget.HorizontalListView;
import com.renletra.widget.JSKit;
import com.renletra.widget.PhotoChooseMenu;
import com.syrario.myz.UnityPlayerActivity;
import com.zallarix.permission.PermissionManagerTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class WithInputToolWebActivityTest {

    /**
     * The page every test loads; the SSL error in assertSslErrorCancels reports this same URL.
     */
    static final String URL = "http://127.0.0.1:8/forum";

    private WithInputToolWebActivity web;
    private WebView webView;
    /**
     * The Uri that openFileInput's callback got last, or null when the callback was given null.
     */
    private Uri chosen;

    @Before
    public void openWebPage() {
        // The photo selection lives in the AppComponent singleton and outlives each test, so picks
        // left from an earlier test would change counts such as the two-item photo bar.
        AppComponent.getInstance().getPhotoSelection().clear();
        Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The launcher starts an intent instead of returning the screen; it is read back below so
        // the activity gets exactly the extras the app sends, here the URL and a shown head.
        ActivityLauncher.openWebPage(unity, URL, true);
        Intent intent = shadowOf(unity).getNextStartedActivity();
        web = Robolectric.buildActivity(WithInputToolWebActivity.class, intent).setup().get();
        webView = web.findViewById(R.id.webbroswer);
    }

    public static void idle() {
        // Runs everything posted to the main looper, so work a bridge call or a tap posts has
        // happened before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the given type in the tree, once it is laid out as on a screen. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Each view the search reaches, the root and every child, is measured and laid out at an
        // exact 720x600, so adapter views such as GridView create their rows before they are
        // searched.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 600);
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // Depth-first, parent before children; a view that is not a ViewGroup ends the loop at
        // once, and null comes back when nothing matches.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void tapItem(View panel, int position) {
        // Clicks the row at that position of the first GridView under the panel, with no row view
        // and the position reused as the id.
        find(panel, GridView.class).performItemClick(null, position, position);
    }

    public static View latestPopup() {
        // The content of the popup window the app showed last; menus such as the photo menu appear
        // this way.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static File photo(Activity activity, String name) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // The same seven bytes are Base64-encoded again in aFaceAndAPickedPhotoReachThePage to
        // check what was sent, so both places must change together.
        out.write(new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        out.close();
        return file;
    }

    /** Lays the whole screen out at the display's size, as the window does. */
    public static void layOut(View view) {
        View root = view.getRootView();
        // The display's size in pixels, so the measure below matches the qualifiers a test runs
        // under.
        int w = root.getResources().getDisplayMetrics().widthPixels, h = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    /** The head bar and the input row keep their own 48dp; the page fills the space between them. */
    public static void assertPageBetweenBars(View screen) {
        layOut(screen);
        View head = screen.findViewById(R.id.page_head_bar), input = screen.findViewById(R.id.input_bar);
        View page = screen.findViewById(R.id.webbroswer);
        // 48dp in pixels, rounded; at xhdpi, density 2.0, this is 96.
        int bar = Math.round(48 * screen.getResources().getDisplayMetrics().density);
        if (head.getVisibility() == View.VISIBLE) {
            assertEquals(bar, head.getHeight());
        }
        if (input.getVisibility() == View.VISIBLE) {
            // The function panel sits inside the input bar, so an open panel adds its height; when
            // it is closed its height is 0 and the bar is just 96 pixels at xhdpi.
            assertEquals(bar + screen.findViewById(R.id.function).getHeight(), input.getHeight());
        }
        int top = head.getVisibility() == View.VISIBLE ? head.getBottom() : 0;
        // With no input bar the page may reach the bottom of its parent.
        int bottom = input.getVisibility() == View.VISIBLE ? input.getTop() : ((View) page.getParent()).getHeight();
        assertEquals(bottom - top, page.getMeasuredHeight());
    }

    /** The user allows the permissions that the activity asked for last, and Android answers the activity. */
    public static void allow(Activity activity) {
        // Grants each permission named in the last request, then hands the activity a granted
        // answer through PermissionManagerTest.answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        PermissionManagerTest.answer(activity, PackageManager.PERMISSION_GRANTED);
    }

    /** A finger's tap, which a view that is not clickable ignores. */
    public static void tap(View view) {
        // Unlike performClick, which calls the listener whatever the view's state, a touch
        // sequence goes through onTouchEvent, so a view that is not clickable ignores it; the up
        // comes 10 ms after the down, at the same point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    public static JSONObject replied(String url) throws Exception {
        String prefix = "javascript:replyc2web('";
        assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
        // the JSON as the page's single-quoted string holds it
        return new JSONObject(url.substring(prefix.length(), url.length() - 2).replace("\\\\", "\\").replace("\\'", "'"));
    }

    /** A screen that keeps BaseActivity's own Back. */
    public static class Plain extends BaseActivity {
    }

    /** The Back key (or gesture) as the window delivers it: down, then up. */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A certificate error on the page: the dialog's button cancels the load. */
    public static void assertSslErrorCancels(WebView webView, int button) {
        // A one-element array lets the anonymous handler record its answer; null means neither
        // proceed nor cancel was called, and the final assert fails.
        final String[] answer = {null};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        };
        SslCertificate cert = new SslCertificate("127.0.0.1", "test", "2020-01-01", "2030-01-01");
        // Calls the page's client as the WebView would on a bad certificate; the client is
        // expected to show an AlertDialog.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, cert, URL));
        // Whichever button the caller names, for example BUTTON_POSITIVE, must leave the handler
        // cancelled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        assertEquals("cancel", answer[0]);
    }

    private JSKit bridge(String name) {
        // Each bridge object is registered on the WebView under the name the page uses; casting to
        // JSKit lets the test call it directly, as the page's script would.
        return (JSKit) shadowOf(webView).getJavascriptInterface(name);
    }

    private View view(int id) {
        return web.findViewById(id);
    }

    @Test
    public void loadsThePageUnderItsHead() {
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view(R.id.page_head_bar).getVisibility());
        // Mixed content is refused, so an https page can't load http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        shadowOf(webView).getWebViewClient().onPageStarted(webView, URL, null);
        assertEquals(View.VISIBLE, view(R.id.loading_bar).getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, ((ProgressBar) view(R.id.loading_progress)).getProgress());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Forum");
        // The title goes into the head bar's third child, at index 2.
        assertEquals("Forum", ((TextView) ((ViewGroup) view(R.id.page_head_bar)).getChildAt(2)).getText().toString());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        assertEquals(View.GONE, view(R.id.loading_bar).getVisibility());

        // a failed load: the refresh panel, which loads the page again
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        // A host lookup failure after a completed load should show the refresh panel, replace the
        // page with about:blank and show a network-error toast.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", URL);
        idle();
        assertEquals(View.VISIBLE, view(R.id.rl_refresh).getVisibility());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertEquals(web.getString(R.string.web_sdk_network_error), ShadowToast.getTextOfLatestToast());
        // Refresh loads the original URL again, not the blank page.
        view(R.id.tv_refresh).performClick();
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

        // a bad certificate: told, and not loaded
        assertSslErrorCancels(webView, AlertDialog.BUTTON_POSITIVE);

        // Back goes back in the page, then closes the screen
        shadowOf(webView).setCanGoBack(true);
        pressBack(web);
        // While the page has history, Back calls goBack once and the screen stays open.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        pressBack(web);
        assertTrue(web.isFinishing());

        // a screen that keeps the default Back closes on it
        Activity plain = Robolectric.buildActivity(Plain.class).setup().get();
        pressBack(plain);
        assertTrue(plain.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void thePageFillsTheSpaceBetweenTheBars() {
        // At w360dp-h640dp-xhdpi the screen is 720x1280 pixels and each bar 96; checked with no
        // input bar, with the input bar, and with the face panel open.
        assertPageBetweenBars(web.getWindow().getDecorView());
        bridge("replyweb2c").showInputTool("{\"disableImg\":false}");
        idle();
        assertPageBetweenBars(web.getWindow().getDecorView());
        view(R.id.face).performClick();
        assertPageBetweenBars(web.getWindow().getDecorView());
    }

    @Test
    public void bridgeObjectsDriveTheScreen() {
        // With these flags the tool button is gone while the input bar still shows.
        bridge("replywithparamweb2c").showInputToolWithParam("{\"disableImg\":true,\"disableAt\":true,\"isShowKeyboard\":false}");
        idle();
        assertEquals(View.VISIBLE, view(R.id.input_bar).getVisibility());
        assertEquals(View.GONE, view(R.id.tool).getVisibility());

        // bad JSON: the defaults, every tool
        bridge("replyweb2c").showInputTool("{not json");
        idle();
        assertEquals(View.VISIBLE, view(R.id.tool).getVisibility());

        // The method name is spelled as the bridge declares it.
        bridge("dissmisstoolweb2c").dissinputInputTool();
        idle();
        assertEquals(View.GONE, view(R.id.input_bar).getVisibility());

        // showNavbar false reaches the new screen as a key_head extra of false, next to the new
        // URL in key_url.
        bridge("newswitchweb2c").swithNewWebView("{\"url\":\"http://127.0.0.1:8/next\",\"showNavbar\":false}");
        idle();
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(WithInputToolWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8/next", next.getStringExtra("key_url"));
        assertFalse(next.getBooleanExtra("key_head", true));

        // The index arrives as the string "1" and leaves as the int extra 1, so the preview opens
        // on the second image.
        bridge("switchphotopreviewweb2c").switchPhotoPreview("{\"images\":[\"http://127.0.0.1:8/a.jpg\",\"http://127.0.0.1:8/b.jpg\"],\"index\":\"1\"}");
        idle();
        Intent preview = shadowOf(web).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("index", -1));
        assertEquals("http://127.0.0.1:8/b.jpg", preview.getStringArrayListExtra("urls").get(1));

        bridge("closecurrentweb2c").closeCurrentWebView();
        idle();
        assertTrue(web.isFinishing());
    }

    @Test
    public void aFaceAndAPickedPhotoReachThePage() throws Exception {
        bridge("replyweb2c").showInputTool("{\"disableImg\":false}");
        idle();
        view(R.id.face).performClick();
        // Item 0 of the face grid puts "[smile]" into the text with one ImageSpan over it.
        tapItem(view(R.id.function), 0);
        EditText edit = (EditText) view(R.id.edit_msg);
        assertEquals("[smile]", edit.getText().toString());
        assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);

        // a photo chosen on the select screen comes back into the bar
        File file = photo(web, "picked.jpg");
        PhotoItem item = new PhotoItem();
        item.setPath(file.getPath());
        // Stands in for the select screen: a confirmed pick in the shared selection, then the
        // intent openPhotoInput starts delivered back through onNewIntent.
        AppComponent.getInstance().getPhotoSelection().add(item);
        AppComponent.getInstance().getPhotoSelection().confirm();
        ActivityLauncher.openPhotoInput(web);
        web.onNewIntent(shadowOf(web).getNextStartedActivity());
        HorizontalListView bar = find(view(R.id.function), HorizontalListView.class);
        // One picked photo gives the bar's adapter two entries.
        assertEquals(2, bar.getAdapter().getCount());

        view(R.id.send).performClick();
        JSONObject sent = replied(shadowOf(webView).getLastLoadedUrl());
        assertEquals("[smile]", sent.getString("content"));
        // Images go out as Base64 of the file's bytes, with no line breaks, inside the reply the
        // page gets.
        assertEquals(Base64.encodeToString(new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9}, Base64.NO_WRAP),
                sent.getJSONArray("images").getString(0));
        // Sending empties both the shared selection and the text box.
        assertEquals(0, AppComponent.getInstance().getPhotoSelection().getSelectedCount());
        assertEquals("", edit.getText().toString());

        // a photo that can't be read: told, and left out
        item.setLocalPath(new File(web.getCacheDir(), "gone.jpg").getPath());
        AppComponent.getInstance().getPhotoSelection().add(item);
        edit.setText("hi");
        view(R.id.send).performClick();
        assertEquals(0, replied(shadowOf(webView).getLastLoadedUrl()).getJSONArray("images").length());
        assertEquals(web.getString(R.string.web_sdk_picture_read_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCameraPhotoJoinsTheBar() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bridge("replyweb2c").showInputTool("{\"disableImg\":false}");
        idle();
        // The tool button opens the function panel; item 0 of its grid opens the photo menu, whose
        // first item asks for the camera.
        view(R.id.tool).performClick();
        tapItem(view(R.id.function), 0);
        // A rationale flag of true makes the request happen through the shadow package manager's
        // rules; allow then grants it.
        shadowOf(web.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        latestPopup().findViewById(R.id.base_buttons_menu_item_1).performClick();
        allow(web); // CAMERA, asked by the photo menu

        ShadowActivity.IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is started with request code 1, and its output is a URI of the file provider
        // with this authority.
        assertEquals(1, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.syrario.myz.fileprovider", output.getAuthority());
        // The provider path is "/root" followed by the file's absolute path, so "/root/data/x.jpg"
        // becomes "/data/x.jpg".
        File taken = new File(output.getPath().substring("/root".length()));
        FileOutputStream out = new FileOutputStream(taken);
        out.write(7);
        out.close();
        // RESULT_OK with no data: the activity has to use the file it named itself, which then
        // joins the selection and the bar.
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEquals(taken.getPath(), AppComponent.getInstance().getPhotoSelection().getSelectedItems().get(0).getPath());
        HorizontalListView bar = find(view(R.id.function), HorizontalListView.class);
        assertEquals(2, bar.getAdapter().getCount());
    }

    private void openFileInput() {
        // The file chooser params are null; the callback keeps only the first Uri.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen = value == null ? null : value[0];
            }
        }, null);
    }

    @Test
    public void theFileChooserAnswersThePage() throws Exception {
        openFileInput();
        latestPopup().findViewById(R.id.photo_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri picked = Uri.fromFile(photo(web, "chosen.jpg"));
        // The Uri picked in the gallery goes back to the page's callback unchanged.
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, chosen);

        // the camera, once the permission is granted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chosen = null;
        openFileInput();
        shadowOf(web.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        latestPopup().findViewById(R.id.take_photo).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(web).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission answer is delivered by hand, with the request code the activity chose.
        web.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(1, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File taken = new File(output.getPath().substring("/root".length()));
        assertTrue(taken.createNewFile());
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(Uri.parse("file://" + taken.getPath()), chosen);

        // a page that names no type is offered both rows
        web.fileChooseMenu.showFileMenu(null, web.getWindow().getDecorView());
        assertEquals(View.VISIBLE, latestPopup().findViewById(R.id.photo_select).getVisibility());
        assertEquals(View.VISIBLE, latestPopup().findViewById(R.id.take_photo).getVisibility());
    }

    @Test
    public void theInputKeepsTheLimitsItIsGiven() {
        bridge("replyweb2c").showInputTool("{\"disableImg\":false}");
        idle();
        CCEditText edit = (CCEditText) view(R.id.edit_msg);
        // Limits are set on this box; the five-character text must come back whole after
        // resetLimits even though another instance restored the shared defaults in between.
        edit.updateLimits(50, 4);
        new CCEditText(web); // sets the shared limits back to the defaults
        edit.resetLimits();
        edit.setText("hello");
        assertEquals("hello", edit.getText().toString());
    }

    /** A device whose camera fails to start with an exception that carries no message. */
    public static class NoCameraActivity extends Activity {
        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            // Any start for a result fails this way, with no message.
            throw new SecurityException();
        }
    }

    @Test
    public void aCameraThatFailsToStartIsTold() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity activity = Robolectric.buildActivity(NoCameraActivity.class).setup().get();
        // The menu is built on a bare Activity with a null listener; choosing the camera must end
        // in the save-path toast and not in a crash.
        PhotoChooseMenu.create(activity, activity.getWindow().getDecorView(), null);
        latestPopup().findViewById(R.id.base_buttons_menu_item_1).performClick();
        assertEquals(activity.getString(R.string.web_sdk_save_path_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptySendAndARefusedCameraDoNothing() throws Exception {
        bridge("replyweb2c").showInputTool("{\"disableImg\":false}");
        idle();
        View send = view(R.id.send);
        // With nothing typed a tap loads no reply, so the last URL is still the page.
        tap(send); // nothing typed yet
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        EditText edit = (EditText) view(R.id.edit_msg);
        edit.setText("hi");
        assertTrue(send.isClickable());
        // Clickability follows the text: "hi" makes send clickable, a lone space does not.
        edit.setText(" ");
        assertFalse(send.isClickable());
        tap(send);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openFileInput();
        // A marker value, so the null check below proves the callback really was called.
        chosen = Uri.EMPTY;
        shadowOf(web.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        latestPopup().findViewById(R.id.take_photo).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(web).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The camera permission is refused.
        web.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(chosen); // the page's input is answered, and can open again
        // Takes every started-for-result intent in turn; none of them may be a camera capture.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(web).getNextStartedActivityForResult()) != null; ) {
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        }
    }
}
