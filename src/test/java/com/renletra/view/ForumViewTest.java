/*
 * Runs ForumView inside a small Robolectric activity and checks what it does on loading, load
 * failure, layout between its bars, calls from its JavaScript bridge objects, the input bar, the
 * camera and the page's file chooser. Host forwards activity results, permission results and Back
 * to the forum, so each test reaches the forum through the same entry points a hosting activity
 * has. hostTheForum builds a fresh host before every test and empties the photo selection shared
 * through AppComponent. It also installs a callback that counts closes in closed and photo
 * requests in photoTaken. Helpers from WithInputToolWebActivityTest do the idling, tapping,
 * permission answers and popup lookups.
 */
package com.renletra.view;

import static com.renletra.activity.WithInputToolWebActivityTest.allow;
import static com.renletra.activity.WithInputToolWebActivityTest.assertPageBetweenBars;
import static com.renletra.activity.WithInputToolWebActivityTest.assertSslErrorCancels;
import static com.renletra.activity.WithInputToolWebActivityTest.find;
import static com.renletra.activity.WithInputToolWebActivityTest.idle;
import static com.renletra.activity.WithInputToolWebActivityTest.latestPopup;
import static com.renletra.activity.WithInputToolWebActivityTest.photo;
import static com.renletra.activity.WithInputToolWebActivityTest.replied;
import static com.renletra.activity.WithInputToolWebActivityTest.tap;
import static com.renletra.activity.WithInputToolWebActivityTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.renletra.R;
import com.renletra.activity.PhotoAlbumForResultActivity;
import com.renletra.activity.PhotoPreviewActivity;
import com.renletra.core.AppComponent;
import com.renletra.misc.SdkCallback;
import com.renletra.model.PhotoItem;
import com.renletra.widget.HorizontalListView;
import com.renletra.widget.JSKit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ForumViewTest {

    /** The game's part: an activity that hosts the forum and hands it results, permissions and Back. */
    public static class Host extends Activity {
        /**
         * Layout the forum's view is added into; tests read its child count to see whether the
         * forum has closed.
         */
        RelativeLayout container;
        ForumView forum;
        View root;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            container = new RelativeLayout(this);
            setContentView(container);
            forum = new ForumView("127.0.0.1:8/forum");
            // createView returns the root it attached; the first test expects it to be the
            // container's first child.
            root = forum.createView(this, container);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every request code is passed on; the boolean the forum returns, which
            // theBridgeActsInPlace checks, is ignored here.
            forum.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            forum.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        public void onBackPressed() {
            // True means the forum handled Back itself, by going back in page history or by
            // closing its view; only on false does the activity's own Back run and finish the
            // host.
            if (!forum.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    private Host host;
    private WebView webView;
    /**
     * Number of SdkCallback.callBack calls, read by the tests as the sign that the forum closed.
     */
    private int closed;
    private int photoTaken;
    /**
     * Last value handed to the page's file chooser callback; null means the page got no file.
     */
    private Uri[] chosen;

    @Before
    public void hostTheForum() {
        // The selection lives in a singleton that outlives each activity, so photos added by an
        // earlier test would otherwise still be counted.
        AppComponent.getInstance().getPhotoSelection().clear();
        host = Robolectric.buildActivity(Host.class).setup().get();
        webView = host.findViewById(R.id.webbroswer);
        // Set after setup, so nothing the forum reports while being created is counted.
        host.forum.setCallback(new SdkCallback() {
            @Override
            public void callBack() {
                closed++;
            }

            @Override
            public void onTakePhoto() {
                photoTaken++;
            }
        });
    }

    private JSKit bridge(String name) {
        // Bridge objects are registered on the WebView under the names the page calls them by; the
        // shadow hands back the instance so a test can call it as the page would.
        return (JSKit) shadowOf(webView).getJavascriptInterface(name);
    }

    private View view(int id) {
        return host.root.findViewById(id);
    }

    private ShadowActivity.IntentForResult started(String action) {
        // Takes intents off the started-for-result queue until one has the given action; those
        // passed on the way are consumed, and null comes back when none matches.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
            if (action.equals(next.intent.getAction())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void theForumOpensInTheHostAndCloses() {
        assertSame(host.root, host.container.getChildAt(0));
        assertEquals("http://127.0.0.1:8/forum", shadowOf(webView).getLastLoadedUrl());
        // With either the activity or the container missing, createView returns null instead of a
        // view.
        assertNull(new ForumView("x").createView(null, host.container));
        assertNull(new ForumView("x").createView(host, null));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertSslErrorCancels(webView, AlertDialog.BUTTON_POSITIVE);

        // a failed load shows the refresh panel
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "http://127.0.0.1:8/forum");
        assertEquals(host.getString(R.string.web_sdk_network_error), ShadowToast.getTextOfLatestToast());
        // The blank page is loaded only after a delay, so the main looper is run 750 ms ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the finish callback is called by hand to let the
        // forum react to the blank page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        assertEquals(View.VISIBLE, view(R.id.loading_bar).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rl_refresh).getVisibility());
        // Refresh reloads the forum's own address, not the blank page that was last loaded.
        view(R.id.tv_refresh).performClick();
        assertEquals("http://127.0.0.1:8/forum", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).setCanGoBack(true);
        host.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        // Without history, Back closes the forum: its view leaves the container, the callback
        // fires once, the host keeps running and AppComponent's callback is cleared.
        host.onBackPressed();
        assertEquals(0, host.container.getChildCount());
        assertEquals(1, closed);
        assertFalse(host.isFinishing());
        assertNull(AppComponent.getCallback());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void thePageFillsTheSpaceBetweenTheBars() {
        assertPageBetweenBars(host.root);
        // Checked again with the input bar shown and after the face button is tapped, since each
        // changes the space left for the page.
        host.forum.showInputTool(false, false, false);
        assertPageBetweenBars(host.root);
        view(R.id.face).performClick();
        assertPageBetweenBars(host.root);
    }

    @Test
    public void theBridgeActsInPlace() throws Exception {
        // A selected photo is put in first to show that switching pages empties the selection.
        AppComponent.getInstance().getPhotoSelection().add(new PhotoItem());
        // The new URL is loaded in the same WebView, and showNavbar true makes the head bar
        // visible.
        bridge("newswitchweb2c").swithNewWebView("{\"url\":\"http://127.0.0.1:8/next\",\"showNavbar\":true}");
        // The bridge posts its work, so idle() runs it before the checks.
        idle();
        assertEquals("http://127.0.0.1:8/next", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view(R.id.page_head_bar).getVisibility());
        assertEquals(0, AppComponent.getInstance().getPhotoSelection().getSelectedCount());

        // images is itself a JSON string holding an array, so its inner quotes are escaped twice.
        bridge("switchphotopreviewweb2c").switchPhotoPreview("{\"images\":\"[\\\"http://127.0.0.1:8/a.jpg\\\"]\",\"index\":0}");
        idle();
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8/a.jpg", preview.getStringArrayListExtra("urls").get(0));

        // photos chosen for the page go straight to it
        bridge("photoselectweb2c").photoSelect("{\"maxSelectNum\":3,\"isEditMode\":0}");
        idle();
        ShadowActivity.IntentForResult album = shadowOf(host).getNextStartedActivityForResult();
        // The page's photo request uses code 4, while the input bar's album request in the next
        // test uses 3.
        assertEquals(4, album.requestCode);
        assertEquals(PhotoAlbumForResultActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(3, album.intent.getIntExtra("max_num", 0));
        // The result intent is null, so the chosen photo is placed in the shared selection before
        // the result is delivered.
        PhotoItem item = new PhotoItem();
        item.setPath(photo(host, "page.jpg").getPath());
        AppComponent.getInstance().getPhotoSelection().add(item);
        assertTrue(host.forum.onActivityResult(album.requestCode, Activity.RESULT_OK, null));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The reply is a call to replyc2web with the JSON wrapped in single quotes.
        assertTrue(js, js.startsWith("replyc2web('") && js.endsWith("')"));
        // "replyc2web('" is 12 characters and "')" is 2, so the substring is the bare JSON, whose
        // images array holds the one photo.
        assertEquals(1, new JSONObject(js.substring(12, js.length() - 2)).getJSONArray("images").length());

        // Closing from the bridge ends the same way as Back with no history: the view is removed
        // and the callback fires once.
        bridge("closeallweb2c").closeAllWebView();
        idle();
        assertEquals(0, host.container.getChildCount());
        assertEquals(1, closed);
    }

    @Test
    public void theInputBarCameraAndFileChooser() throws Exception {
        host.forum.showInputTool(false, false, false);
        assertEquals(View.VISIBLE, view(R.id.input_bar).getVisibility());
        // With nothing typed, sending loads no new URL, so the last one is still the forum
        // address.
        tap(view(R.id.send)); // nothing typed yet
        assertEquals("http://127.0.0.1:8/forum", shadowOf(webView).getLastLoadedUrl());

        // picking a photo comes back to the forum, as a result
        view(R.id.tool).performClick();
        // The first function item opens the photo menu; its second button starts the album.
        tapItem(view(R.id.function), 0);
        latestPopup().findViewById(R.id.base_buttons_menu_item_2).performClick();
        ShadowActivity.IntentForResult album = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(3, album.requestCode);
        // Delivering the result through the host also exercises Host.onActivityResult; afterwards
        // a horizontal list is expected in the function area.
        shadowOf(host).receiveResult(album.intent, Activity.RESULT_OK, null);
        assertTrue(find(view(R.id.function), HorizontalListView.class) != null);

        // a photo taken joins the bar and is sent with the text
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The camera path is run with storage mounted and the CAMERA rationale flag set;
        // allow(host) answers the permission request the photo menu makes.
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // hideTools hides the input bar, so it is shown again before the camera round.
        host.forum.hideTools();
        assertEquals(View.GONE, view(R.id.input_bar).getVisibility());
        host.forum.showInputTool(false, false, false);
        view(R.id.tool).performClick();
        tapItem(view(R.id.function), 0);
        latestPopup().findViewById(R.id.base_buttons_menu_item_1).performClick();
        allow(host); // CAMERA, asked by the photo menu
        assertEquals(1, photoTaken);
        ShadowActivity.IntentForResult camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's path begins with "/root", which the file on disk lacks, so that prefix
        // is cut before writing.
        FileOutputStream out = new FileOutputStream(output.getPath().substring("/root".length()));
        // The bytes 1, 2, 3 encode to "AQID" in Base64, which the reply must carry as its image.
        out.write(new byte[] {1, 2, 3});
        out.close();
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(1, AppComponent.getInstance().getPhotoSelection().getSelectedCount());
        // The text has an apostrophe and must come back unchanged; replied() parses the reply back
        // out of the URL loaded into the WebView.
        host.forum.replyToWeb("it's");
        JSONObject sent = replied(shadowOf(webView).getLastLoadedUrl());
        assertEquals("it's", sent.getString("content"));
        assertEquals("AQID", sent.getJSONArray("images").getString(0));

        // the page's file input: no picker app, then a picker, then a refused camera
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen = value;
            }
        };
        // No chooser params are passed; the popup's photo_select button starts the pick.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        latestPopup().findViewById(R.id.photo_select).performClick();
        // No app resolves the pick intent yet, so a toast reports the failure.
        assertEquals(host.getString(R.string.web_sdk_intent_sys_app_failed), ShadowToast.getTextOfLatestToast());

        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.gallery";
        picker.activityInfo.name = "Picker";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(pick, picker);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        latestPopup().findViewById(R.id.photo_select).performClick();
        ShadowActivity.IntentForResult picking = started(Intent.ACTION_PICK);
        Uri picked = Uri.fromFile(photo(host, "input.jpg"));
        shadowOf(host).receiveResult(picking.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked Uri reaches the callback as the only element.
        assertEquals(picked, chosen[0]);
        // a picker that answers OK with nothing: the input gets nothing, in either chooser form
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        latestPopup().findViewById(R.id.photo_select).performClick();
        // An OK result with an empty intent hands the callback null.
        shadowOf(host).receiveResult(started(Intent.ACTION_PICK).intent, Activity.RESULT_OK, new Intent());
        assertNull(chosen);
        // A non-null empty array here means the next null can only come from the single-Uri
        // callback being called.
        chosen = new Uri[0];
        // The one-argument openFileChooser is not in the compiled WebChromeClient API, so it is
        // found and invoked by reflection on the client's class.
        shadowOf(webView).getWebChromeClient().getClass().getMethod("openFileChooser", ValueCallback.class)
                .invoke(shadowOf(webView).getWebChromeClient(), new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri value) {
                        chosen = value == null ? null : new Uri[] {value};
                    }
                });
        latestPopup().findViewById(R.id.photo_select).performClick();
        shadowOf(host).receiveResult(started(Intent.ACTION_PICK).intent, Activity.RESULT_OK, new Intent());
        assertNull(chosen);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        latestPopup().findViewById(R.id.take_photo).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        // The denial is fed through the host, as the system would deliver it.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(chosen);
        // started() drained earlier intents, so null here means no capture began after the
        // refusal.
        assertNull(started(MediaStore.ACTION_IMAGE_CAPTURE));
    }
}
