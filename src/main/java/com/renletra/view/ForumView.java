/*
 * Hosts a web page inside a caller's RelativeLayout, adding a title bar, a loading bar with a
 * retry link and a chat input bar that the page can drive. createView has to run first, because it
 * builds the view, configures the WebView, registers the JavaScript bridge objects and loads the
 * url stored by setUrl. The hosting activity forwards onActivityResult, onRequestPermissionsResult
 * and back presses here. Chooser, camera and album results then go either to the WebView's pending
 * file-chooser callback or to the page's replyc2web function as JSON with base64 images. Picked
 * photos live in AppComponent's shared PhotoSelection, which is cleared after each send.
 */
package com.renletra.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renletra.R;
import com.renletra.activity.ActivityLauncher;
import com.renletra.activity.PhotoAlbumForResultActivity;
import com.renletra.core.AppComponent;
import com.renletra.model.PhotoSelection;
import com.renletra.model.PhotoItem;
import com.renletra.emotion.EmotionManager;
import com.renletra.misc.ActivityHelper;
import com.renletra.misc.FilePathResolver;
import com.renletra.misc.GlobalConfig;
import com.renletra.misc.ImageEncoder;
import com.renletra.misc.Logger;
import com.renletra.misc.MediaUriResolver;
import com.renletra.misc.MyFileProvider;
import com.renletra.misc.PermissionController;
import com.renletra.misc.SdkCallback;
import com.renletra.misc.SdkWebViewClient;
import com.renletra.widget.CCResizeLayout;
import com.renletra.widget.FileChooseMenu;
import com.renletra.widget.JSKit;
import com.renletra.widget.PhotoChooseMenu;
import com.renletra.widget.StateListener;
import com.renletra.widget.bar.ChatFootBar;
import com.renletra.widget.bar.PageHeadBar;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are assigned only inside buildView, so the public methods other than the setters
 * expect createView to have returned a view first.
 */
public class ForumView {
    private static final String logTag = ForumView.class.getSimpleName();

    private Activity activity;
    private RelativeLayout container;
    private View rootView;
    private PermissionController permissionHelper;

    private PageHeadBar pageHeadBar;
    private RelativeLayout loadingBar;
    private ImageView loadingBack;
    private ImageView loadingClose;

    /**
     * Loading-bar mode from setPattern. With 0, the loading bar is hidden once a page finishes or
     * reaches 100% progress without a failure. With any other value it is shown at each page
     * start, and none of the handlers here hide it again.
     */
    private int pattern = 0;
    private String lastUrl = null;
    /**
     * Normalized start address from setUrl. buildView loads it, and the retry link reloads it.
     */
    private String url = null;
    private WebView webView;
    private ProgressBar loadingProgressBar;
    private ProgressBar loadingProgress;
    private RelativeLayout refreshLayout;
    private TextView refreshText;

    private EmotionManager emotionManager;
    /**
     * Address last reported by the WebView clients, starting as url and updated on override and
     * page finish.
     */
    private String currentUrl;
    private MyWebViewClient webViewClient;

    private ChatFootBar inputTool = null;
    private CCResizeLayout resizeLayout;
    /**
     * Absolute path of the photo that the camera writes. It is set before a capture starts and
     * read back for request codes 1 and 65538. It starts empty and is set to null once a chooser
     * callback has consumed it.
     */
    private String cameraPath = "";
    private FileChooseMenu fileChooseMenu;

    private TranslateAnimation showAnimation = null;
    private TranslateAnimation hideAnimation = null;
    private boolean inputVisible = false;

    private boolean showNavbar = false;

    /**
     * Pending WebView chooser callbacks. The single-uri form comes from the openFileChooser
     * overloads and the array form from onShowFileChooser. Each is answered once and then nulled,
     * so a result that arrives while neither is set takes the other branches of onActivityResult.
     */
    private ValueCallback<Uri> fileCallback = null;
    private ValueCallback<Uri[]> filesCallback = null;

    /**
     * Set by the delayed network-error handler so the pattern-0 hiding of the loading bar is
     * skipped. onPageStarted clears it on every page start.
     */
    private boolean pageLoadFailed = false;

    /**
     * Only normalizes and stores the url; no view or WebView exists until createView runs.
     */
    public ForumView(String url) {
        setUrl(url);
    }

    /**
     * Order matters here: the WebView is configured and the bridge is registered before loadUrl,
     * and the input bar is hidden before the root view is attached to the container.
     */
    private View buildView(final Activity activity, final RelativeLayout container) {
        this.activity = activity;
        this.container = container;

        AppComponent.getInstance().useAlbumForResult = true;

        permissionHelper = new PermissionController();
        emotionManager = EmotionManager.getInstance(activity);
        rootView = View.inflate(activity, R.layout.sdk_activity_web_withinput, null);
        pageHeadBar = (PageHeadBar)rootView.findViewById(R.id.page_head_bar);

        loadingBar = (RelativeLayout) rootView.findViewById(R.id.loading_bar);
        loadingBack = (ImageView) rootView.findViewById(R.id.loading_back);
        loadingClose = (ImageView) rootView.findViewById(R.id.loading_close);

        // showNavbar is false unless the page's newswitchweb2c call has set it, so the title bar
        // normally starts hidden.
        pageHeadBar.setVisibility(showNavbar ? View.VISIBLE : View.GONE);

        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loading_progressbar);
        refreshLayout = (RelativeLayout) rootView.findViewById(R.id.rl_refresh);
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
        refreshLayout.setVisibility(View.GONE);
        // Html.fromHtml turns the <u> wrapper into an underlined span, so the retry text reads as
        // a link.
        refreshText.setText(Html.fromHtml("<u>" + this.activity.getString(R.string.web_sdk_click_to_retry) + "</u>"));

        webView = (WebView) rootView.findViewById(R.id.webbroswer);
        webViewClient = new MyWebViewClient(webView);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new MyWebChromeClient());
        WebSettings settings = webView.getSettings();
        // Passwords and form data are not stored. JavaScript, DOM storage and the database are
        // enabled because the page drives the input bar through the bridge objects.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // App cache lives in the activity's cache directory, capped at 100*1024*1024 = 104,857,600
        // bytes.
        settings.setAppCachePath(this.activity.getCacheDir().getAbsolutePath());
        settings.setAppCacheEnabled(true);
        settings.setAppCacheMaxSize(100*1024*1024);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        String webUA = settings.getUserAgentString();
        // Pages see the WebView's default user agent with the extra DyMessenger/1.3 token
        // appended.
        settings.setUserAgentString(webUA+" DyMessenger/1.3");

        // On Lollipop and later, http subresources on an https page are blocked; older versions
        // keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Registered before the first loadUrl, because objects added with addJavascriptInterface
        // become visible to a page only from its next load.
        registerJsBridge();

        loadingProgress = (ProgressBar) rootView.findViewById(R.id.loading_progress);
        loadingProgress.setProgress(0);
        loadingProgress.setVisibility(View.GONE);

        currentUrl = url;

        Logger.info(logTag, "WithInputToolWebActivity loadUrl:" + currentUrl);
        webView.loadUrl(currentUrl);

        resizeLayout = (CCResizeLayout)rootView.findViewById(R.id.webbroswer_view);
        // Sending text calls replyToWeb. A photo path from the bar's photo menu goes through
        // setCameraPath, so a later camera result with no chooser pending (code 1 or 65538) finds
        // the file.
        inputTool = new ChatFootBar(this.activity, rootView, resizeLayout,
                new ChatFootBar.SendTextListener() {
                    @Override
                    public void onSend(String text) {
                        ForumView.this.replyToWeb(text);
                    }
                },
                new PhotoChooseMenu.PhotoPathListener() {
                    @Override
                    public void onPhotoPicked(String path) {
                        ForumView.this.setCameraPath(path);
                    }
                });

        // When the soft keyboard shows or hides while the bar is in function mode, refreshMode is
        // posted to the layout's queue so it runs after the current resize has been handled.
        resizeLayout.setCCResizeLayoutCallBack(new StateListener() {
            @Override
            public void onStateChanged(boolean isSoftShow, int keyBoardHeight) {
                if (inputTool.isFunctionMode()) {
                    resizeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            ForumView.this.inputTool.refreshMode();
                        }
                    });
                }
            }
        });


        // Retry reloads the start url from setUrl, not currentUrl, so the user returns to the
        // first page rather than the one that failed.
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(ForumView.this.url);
            }
        });

        // The input bar stays hidden until the page asks for it through replyweb2c or
        // replywithparamweb2c.
        hideTools();

        this.container.addView(rootView);
        initAnimations();
        bindListeners();

        return rootView;
    }

    /**
     * Reached only when filesCallback is set. It returns true for codes 1, 2, 65537 and 65538 and
     * false for any other code, so codes 3 and 4 are not acted on while an array chooser is
     * pending.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean handleFileResult(int requestCode, int resultCode, Intent intent) {
        boolean handled = false;

        switch (requestCode) {
            case 2:
            case 65537:
                Uri[] results = null;
                Uri result = null;
                // With no intent or a result other than RESULT_OK, results stays null. Passing
                // null to the callback tells the WebView that nothing was chosen.
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();

                    // Multiple picks come as ClipData. If the intent also has a data string, that
                    // single uri replaces them. For example, two clip items plus a data string
                    // give a one-element array.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }

                    // Content uris are resolved with MediaUriResolver on KitKat and later and with
                    // FilePathResolver before that. The resolved value is only logged; results
                    // keeps the uris as received.
                    for (Uri u : results == null ? new Uri[0] : results) {
                        if (u != null && u.toString().startsWith("content://")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                result = MediaUriResolver.resolve(activity, u);
                            } else {
                                result = FilePathResolver.resolve(activity, u);
                            }

                            Logger.debug(logTag, result.toString());
                        }
                    }
                }

                // The array callback is answered and cleared, so the WebView can open its chooser
                // again.
                filesCallback.onReceiveValue(results);
                filesCallback = null;
                handled = true;

                break;

            case 1:
            case 65538:
                Uri[] photoResults = null;

                if (resultCode == Activity.RESULT_OK) {
                    File file = new File(cameraPath);
                    if (file.exists()) {
                        result = Uri.parse("file://" + cameraPath);
                        photoResults = new Uri[]{result};
                    }
                }

                Logger.info(logTag, "onActResultWebView " + cameraPath);
                filesCallback.onReceiveValue(photoResults);
                Logger.info(logTag, "onActResultWebView onReceiveValue");
                cameraPath = null;
                filesCallback = null;
                handled = true;

                break;

            default:
                break;
        }

        return handled;
    }

    /**
     * 获取log tag。
     * @return 返回log tag。
     */
    static String getTag() {
        return logTag;
    }

    /**
     * Head-bar right button opens the app menu through AppComponent; the left button and the
     * loading-bar close icon close the view outright.
     */
    private void bindListeners() {
        pageHeadBar.setRightBtnOnClickListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppComponent.getInstance().getMenuHandler().onMenuClick();
            }
        });

        pageHeadBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumView.this.closeWebView();
            }
        });

        loadingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading-bar back icon steps back in history and closes the view only when
                // there is no earlier page.
                if (!ForumView.this.goBack()) {
                    ForumView.this.closeWebView();
                }
            }
        });

        loadingClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForumView.this.closeWebView();
            }
        });
    }

    /**
     * A null title falls back to the WebView's own title. Empty titles, about:blank and url-like
     * titles are ignored. For example, "example.org/forum" matches the pattern and keeps the old
     * title, while "Forum Home" is shown.
     */
    private void updateTitle(String receivedTitle) {
        String title = receivedTitle == null ? webView.getTitle() : receivedTitle;

        if(title != null && title.length() != 0 && !title.equals("about:blank") && !title.matches("[\\s\\S]+\\.[\\s\\S]+\\/[\\s\\S]+")) {
            pageHeadBar.setTitle(title);
        }
    }

    private String normalizeUrl(String url) {
        String result = url == null ? "" : url;
        String scheme = null;

        try {
            URI uri = new URI(result);
            scheme = uri.getScheme();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // "host:8080" parses with "host" as its scheme and so gets no prefix.
        if (TextUtils.isEmpty(scheme)) {
            result = "http://" + result;
        }

        return result;
    }

    /**
     * Returns false when the view is already detached, because rootView is null after the first
     * close. The SDK callback runs, followed by AppComponent.release, only when a callback was set
     * through setCallback.
     */
    private boolean closeWebView() {
        boolean closed = false;

        if (rootView != null) {
            container.removeView(rootView);
            rootView = null;

            if (AppComponent.getCallback() != null) {
                AppComponent.getCallback().callBack();
                AppComponent.getInstance().release();
            }

            closed = true;
        }

        return closed;
    }

    /**
     * Going back also hides the input bar, since the earlier page has not asked for it. Returns
     * false on the first page of history.
     */
    private boolean goBack() {
        boolean wentBack = false;
        Logger.info(logTag, "onWebViewBack: canGoBack=" + webView.canGoBack());

        if (webView.canGoBack()) {
            webView.goBack();
            wentBack = true;
            hideTools();
        }

     return wentBack;
    }

    /**
     * With CAMERA already granted, the camera opens at once. Otherwise it opens from the grant
     * callback, and a denial answers both pending chooser callbacks with null so the page is not
     * left waiting.
     */
    private void requestCameraPermission() {
        if (!PermissionController.hasPermissions(activity, new String[]{ Manifest.permission.CAMERA })) {
            if (permissionHelper != null) {
                permissionHelper.request(activity,
                        new String[]{ Manifest.permission.CAMERA },
                        new PermissionController.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Logger.debug("WebBrowser", "request Camera Permission allow");
                        openCamera();
                    }

                    @Override
                    public void onDenied() {
                        Logger.debug("WebBrowser", "request Camera Permission onDenied");

                        if (fileCallback != null) {
                            fileCallback.onReceiveValue(null);
                            fileCallback = null;
                        }

                        if (filesCallback != null) {
                            filesCallback.onReceiveValue(null);
                            filesCallback = null;
                        }
                    }
                });
            }
        } else {
            openCamera();
        }
    }

    private void openGalleryPicker(String type) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);

        String acceptedType = (type == null || type.equals("")) ? "*/*" : type;
        intent.setType(acceptedType);

        // Checking resolveActivity first avoids ActivityNotFoundException when no app can pick; a
        // toast is shown instead.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, 2);

        } else {
            Toast.makeText(activity, activity.getString(R.string.web_sdk_intent_sys_app_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The menu is built once and reused; on later calls reset clears its previous state before it
     * is shown again, anchored to resizeLayout.
     */
    private void showFileChooser(String acceptedType) {
        Logger.info(logTag, "WithInputToolWebActivity(activateFileChooserMenu): TYPE = " + acceptedType);

        if (fileChooseMenu == null) {
            fileChooseMenu = new FileChooseMenu(activity, new FileChooseMenu.ChooseResultListener() {
                @Override
                public void onTypeChosen(int mode) {
                    Logger.debug(ForumView.getTag(), "choose file mode1 = " + mode);

                    // Mode 1 opens the gallery with the menu's accept type and mode 2 goes through
                    // the camera permission. Any other mode answers the pending callbacks with
                    // null.
                    switch (mode) {
                        case 1:
                            ForumView.this.openGalleryPicker(fileChooseMenu.getAcceptType());
                            break;
                        case 2:
                            ForumView.this.requestCameraPermission();
                            break;
                        default:
                            if(fileCallback != null) {
                                fileCallback.onReceiveValue(null);
                                fileCallback = null;
                            }

                            if(filesCallback != null) {
                                filesCallback.onReceiveValue(null);
                                filesCallback = null;
                            }

                            break;
                    }
                }
            }, R.layout.sdk_webview_file_choose_menu);

        } else {
            fileChooseMenu.reset();
        }

        fileChooseMenu.showFileMenu(acceptedType, resizeLayout);
    }

    /**
     * Writes the capture into a cache folder on external storage and returns with a toast when no
     * storage is mounted. The result arrives with request code 1.
     */
    private void openCamera() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(activity, activity.getString(R.string.web_sdk_sdcard_not_found), Toast.LENGTH_SHORT).show();

            return;
        }

        try {
            String sdcardPath = Environment.getExternalStorageDirectory().getPath();

            // Without both storage permissions the folder is created under the app-specific
            // external files directory, which needs no permission.
            if (!PermissionController.hasPermissions(activity,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE })) {
                sdcardPath = activity.getExternalFilesDir(null).getPath();
                Logger.debug("test", "change external to internal");
            }

            Logger.debug("path is", sdcardPath);

            // The photo path becomes <base>/cache/p<current millis>.jpg, so each capture gets a
            // new file name.
            String pathStr = sdcardPath + File.separator + "cache" + File.separator;

            File pathFile = new File(pathStr);

            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String filename = "p" + System.currentTimeMillis() + ".jpg";
            File file = new File(pathFile, filename);
            // Stored before the intent starts, because onActivityResult reads cameraPath to find
            // the photo.
            setCameraPath(file.getAbsolutePath());
            Logger.info(logTag, "activateCamera " + file.getAbsolutePath());

            Uri photoUri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String applicationId = activity.getPackageName();
                photoUri = MyFileProvider.getUriForFile(activity, applicationId + ".fileprovider", file);
            } else {
                photoUri = Uri.fromFile(file);
            }

            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            activity.startActivityForResult(intent, 1);

        } catch (Exception e) {
            Logger.error(logTag, "catch exception: " + e.getMessage().toString());
            Toast.makeText(activity, activity.getString(R.string.web_sdk_save_path_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers twelve JSKit objects. Each one wraps a callback that the page calls by its
     * interface name, passing an optional JSON string.
     */
    private void registerJsBridge() {
        JSKit dismissToolKit = new JSKit(activity, new JSKit.JSCallback() {
            @Override
            public void onCall(String s) {
                Logger.info("dissmisstoolweb2c->dissinputInputTool");
                ForumView.this.hideTools();
            }
        });

        JSKit replyKit = new JSKit(activity, new JSKit.JSCallback() {
            @Override
            public void onCall(String s) {
                Logger.info("replyweb2c->showInputTool");
                // A missing or non-boolean "disableImg", or any JSON that does not parse, leaves
                // the default false.
                boolean disableImg = false;

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    disableImg = jsonObject.getBoolean("disableImg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ForumView.this.showInputTool(disableImg, false, false);
            }
        });

        JSKit paramReplyKit = new JSKit(activity, new JSKit.JSCallback() {
            @Override
            public void onCall(String s) {
                Logger.info("replywithparamweb2c->showInputToolWithParam");
                // Keys are read in order, so when a key is missing the ones before it keep their
                // parsed values and it and the rest stay false. For example, {"disableImg":true}
                // gives true, false, false.
                boolean disableImg = false;
                boolean disableAt = false;
                boolean isShowKeyboard = false;

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    disableImg = jsonObject.getBoolean("disableImg");
                    disableAt = jsonObject.getBoolean("disableAt");
                    isShowKeyboard = jsonObject.getBoolean("isShowKeyboard");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ForumView.this.showInputTool(disableImg, disableAt, isShowKeyboard);
            }
        });

        JSKit newKit = new JSKit(activity, new JSKit.JSCallback() {
            @Override
            public void onCall(String s) {
                Logger.info("newswitchweb2c->swithNewWebView");

                // Loads the page's url in this same WebView, sets the title bar's visibility from
                // showNavbar, then clears any photos picked for the previous page.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String url = jsonObject.getString("url");
                    ForumView.this.showNavbar = jsonObject.getBoolean("showNavbar");
                    pageHeadBar.setVisibility(showNavbar ? View.VISIBLE : View.GONE);
                    webView.loadUrl(url);
                    AppComponent.getInstance().getPhotoSelection().clear();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        JSKit hideSoftInputKit = new JSKit(activity, new JSKit.JSCallback() {
            @Override
            public void onCall(String s) {
                Logger.info("hidesoftinputweb2c->hideSoftInput");
                ForumView.this.inputTool.hideKeyboard();
            }
        });

        JSKit hideToolsKit = new JSKit(activity, new JSKit.JSCallback() {
            @Override
            public void onCall(String s) {
                Logger.info("hidefunctionviewweb2c->hideTools");
                ForumView.this.inputTool.resetFunctionBar();
            }
        });

        JSKit hideInputAndToolsKit = new JSKit(activity, new JSKit.JSCallback() {
            @Override
            public void onCall(String s) {
                Logger.info("hideinputandtoolsweb2c->hideInputAndTools");
                ForumView.this.inputTool.hideKeyboard();
                ForumView.this.inputTool.resetFunctionBar();
            }
        });

        JSKit hideInputAndSoftKit = new JSKit(activity, new JSKit.JSCallback() {
            @Override
            public void onCall(String s) {
                Logger.info("hideinputandsoftsweb2c->hideInputAndSoft");
                ForumView.this.inputTool.hideKeyboard();
                ForumView.this.hideTools();
            }
        });

        JSKit photoPreviewKit = new JSKit(activity, new JSKit.JSCallback() {
            @Override
            public void onCall(String s) {
                Logger.info("switchphotopreviewweb2c->switchPhotoPreview");

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // "images" is read as a string and parsed as a JSON array, and "index" as a
                    // string turned into an integer. For example, index "1" opens the preview at
                    // the second url.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("images"));
                    String indexStr = jsonObject.getString("index");

                    ArrayList<String> list = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i ++ ) {
                        list.add(jsonArray.getString(i));
                    }

                    ActivityLauncher.openPhotoPreviewUrls(activity, Integer.valueOf(indexStr), list, false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        JSKit closeCurrentWeb = new JSKit(activity, new JSKit.JSCallback() {
            @Override
            public void onCall(String s) {
                Logger.info("closecurrentweb2c->closeCurrentWebView");
                // Unlike closeallweb2c, this only steps back in history when possible and never
                // closes the view.
                ForumView.this.goBack();
                ForumView.this.hideTools();
            }
        });

        JSKit closeAllKit = new JSKit(activity, new JSKit.JSCallback() {
            @Override
            public void onCall(String s) {
                Logger.info("closeallweb2c->closeAllWebView");
                ForumView.this.closeWebView();
            }
        });

        JSKit photoSelectKit = new JSKit(activity, new JSKit.JSCallback() {
            @Override
            public void onCall(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Opens the album for up to maxSelectNum photos. isEditMode is only logged.
                    int maxSelectedPhotoNum = jsonObject.getInt("maxSelectNum");
                    int isEdit = jsonObject.getInt("isEditMode");

                    Logger.warn("photoselectweb2c->photoSelect " + maxSelectedPhotoNum + "," + isEdit);

                    Intent intent = new Intent(ForumView.this.activity, PhotoAlbumForResultActivity.class);
                    intent.putExtra("max_num", maxSelectedPhotoNum);
                    intent.putExtra("from", false);
                    intent.putExtra("code", 4);
                    // Request code 4 brings the album's result to the case 4 branch of
                    // onActivityResult, which sends the shared selection to the page.
                    ForumView.this.activity.startActivityForResult(intent, 4);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The second argument is the global name under which page scripts reach each object.
        webView.addJavascriptInterface(closeCurrentWeb, "closecurrentweb2c");
        webView.addJavascriptInterface(newKit, "newswitchweb2c");
        webView.addJavascriptInterface(photoPreviewKit, "switchphotopreviewweb2c");
        webView.addJavascriptInterface(replyKit, "replyweb2c");
        webView.addJavascriptInterface(paramReplyKit, "replywithparamweb2c");
        webView.addJavascriptInterface(dismissToolKit, "dissmisstoolweb2c");
        webView.addJavascriptInterface(closeAllKit, "closeallweb2c");
        webView.addJavascriptInterface(hideSoftInputKit, "hidesoftinputweb2c");
        webView.addJavascriptInterface(hideToolsKit, "hidefunctionviewweb2c");
        webView.addJavascriptInterface(hideInputAndToolsKit, "hideinputandtoolsweb2c");
        webView.addJavascriptInterface(hideInputAndSoftKit, "hideinputandsoftsweb2c");
        webView.addJavascriptInterface(photoSelectKit, "photoselectweb2c");
    }

    /**
     * Both slide by the view's own height over 500 ms. Show moves from one height below into
     * place, and hide moves from place to one height below.
     */
    private void initAnimations() {
        showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        showAnimation.setDuration(500L);

        hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
        hideAnimation.setDuration(500L);
    }

    /**
     * 初始化view
     * @param activity 调用功能所在的acticity。
     * @param container 将整个webview包含进来的容器。
     * @return 如果初始化失败，则返回null；否则返回SDK包装好的内容。
     */
    public View createView(final Activity activity, final RelativeLayout container) {
        // Returns null without touching any state when either argument is null.
        if (activity == null || container == null) {
            return null;
        }

        // The listener removes itself on the first pre-draw, so the container's laid-out size is
        // recorded once, when it is first known.
        container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                container.getViewTreeObserver().removeOnPreDrawListener(this);

                int w = container.getWidth();
                int h = container.getHeight();

                ActivityHelper.setScreenSize(activity, w, h);
                return true;
            }
        });

        return buildView(activity, container);
    }

    /**
     * 设置webview模式。
     * @param mode 模式。
     */
    public void setPattern(int mode) {
        // Read by the page start, finish and progress handlers, so a change applies from the next
        // page event.
        pattern = mode;
        Logger.info(logTag, "WithInputToolWebActivity setPattern:" + pattern);
    }

    /**
     * 请求权限操作的回调。
     * @param requestCode 请求权限时，传入对应的请求code。
     * @param permissions 请求权限时，请求的权限。
     * @param grantResults 请求的权限，对应的授权结果。
     * <p>请求的权限，和授权的情况，一一对应。
     * <p>int[]保存了权限授权的结果。-1为权限被拒绝，其余为权限已授权。
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the grant results on so that the camera request's onGranted or onDenied runs.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 在webview关闭后，会回调这里，提供一次性的某些特定使用回调点。
     * @param callback 由SDK调用，回调函数告诉主动使用项目UI，SDK的webview的关闭。
     */
    public void setCallback(SdkCallback callback) {
        // closeWebView reads this callback back through AppComponent.getCallback when the view
        // closes.
        AppComponent.setCallback(callback);
    }

    /**
     * 设置url地址。
     * @param url webview展示的页面地址。
     */
    public void setUrl(String url) {
        this.url = url;

        if (this.url == null) {
            this.url = "";
        }

        this.url = this.url.trim();

        this.url = normalizeUrl(this.url);
    }

    /**
     * 设置是否前端显示log信息。
     * @param enable true：SDK底层的log会在前端显示。false：SDK底层的log不会在前端显示。
     */
    public void setLogEnabled(boolean enable) {
        // Sets a static flag, so it affects every user of GlobalConfig, not just this view.
        GlobalConfig.logEnabled = enable;
    }

    /**
     * 显示web聊天输入框。
     * @param disableImg 是否要关闭工具条上面的图片框。
     */
    public void showInputTool(boolean disableImg, boolean disableAt, boolean isShowKeyboard) {
        // The bar slides in with showAnimation. The flags hide the image or mention parts of the
        // bar or bring up the keyboard.
        inputTool.showBar(showAnimation, disableImg, disableAt, isShowKeyboard);
    }

    /**
     * 物理返回按键响应。webview能回退则回退，否则关闭webview。
     * @return 回退或关闭成功时为true。
     */
    public boolean onBackPressed() {
        // Returns false only when there is no history and the view was already closed, letting the
        // activity handle the key itself.
        boolean handled = goBack();

        if (!handled) {
            Logger.info(logTag, "onBackKeyDown on back act");
            handled = closeWebView();
        }

        return handled;
    }

    /**
     * webview内弹窗内容返回的结果。
     * @param requestCode 调出弹窗时设置的请求码。
     * @param resultCode 返回结果。
     * @param data 具体返回内容。
     * @return 是否已处理该结果。
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(logTag, "onActResult, requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + (data == null ? "null" : (data.getData() + ", SDK=" + Build.VERSION.SDK_INT)) + ", handleMsg=" + fileCallback + ", cameraPath=" + cameraPath);
        boolean handled = false;

        // While an array chooser is pending, every result goes to handleFileResult, and codes it
        // does not know return false.
        if (filesCallback != null) {
            return handleFileResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case 2:
            case 65537:
                // A gallery result with no single-uri chooser pending is ignored and returns
                // false.
                if (fileCallback == null) {
                    break;
                } else {
                    Uri uri = null;

                    if (data != null && resultCode == Activity.RESULT_OK) {
                        uri = data.getData();
                        Logger.debug(logTag, "StartsWith:" + (uri != null && uri.toString().startsWith("content://")));

                        // Content uris are resolved to a file form before being passed to the
                        // callback.
                        if (uri != null && uri.toString().startsWith("content://")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                uri = MediaUriResolver.resolve(activity, uri);
                            } else {
                                uri = FilePathResolver.resolve(activity, uri);
                            }

                            Logger.debug(logTag, uri.toString());
                        }
                    }

                    // Answered with null on cancel, so the WebView can offer the chooser again.
                    fileCallback.onReceiveValue(uri);
                    fileCallback = null;

                    handled = true;
                    break;
                }
            case 1:
            case 65538:
                // With no chooser pending, the capture came from the input bar. An existing file
                // at cameraPath is added to the shared selection and the media panel is shown. The
                // file's existence, not resultCode, decides this.
                if (fileCallback == null) {
                    if (new File(cameraPath).exists()) {
                        PhotoItem photoItem = new PhotoItem();
                        photoItem.setThumbnailPath(cameraPath);
                        photoItem.setPath(cameraPath);
                        photoItem.setName("");
                        photoItem.setLocalPath(cameraPath);
                        photoItem.setType(0);
                        AppComponent.getInstance().getPhotoSelection().add(photoItem);
                        AppComponent.getInstance().getPhotoSelection().notifyChanged();
                        Logger.info(logTag, "SIZE=" + AppComponent.getInstance().getPhotoSelection().getSelectedCount());
                        inputTool.showMediaPanel();
                    }

                    handled = true;
                    break;

                } else {
                    Uri uri = null;

                    if (resultCode == Activity.RESULT_OK) {
                        File file = new File(cameraPath);

                        if (file.exists()) {
                            uri = Uri.parse("file://" + cameraPath);
                            Logger.debug(logTag, uri.toString());
                        }
                    }

                    Logger.info(logTag, "onActResultWebView " + cameraPath);

                    cameraPath = null;
                    fileCallback.onReceiveValue(uri);
                    fileCallback = null;

                    handled = true;
                    break;
                }
            // Code 3 only reopens the media panel so the current selection is shown.
            case 3:
                Logger.info(logTag, "onActResultWebView: showPhotoPrepare");

                if (inputTool != null) {
                    inputTool.showMediaPanel();
                }

                handled = true;
                break;
            // Album result: each selected path is encoded to base64. Paths that fail to encode get
            // a toast and are skipped, so two picks with one too large send a one-element "images"
            // array.
            case 4:
                JSONObject message = new JSONObject();
                PhotoSelection selection = AppComponent.getInstance().getPhotoSelection();
                Logger.info(logTag, "onActResultWebView: size=" + selection.getSelectedCount());

                try {
                    JSONArray jsonArray = new JSONArray();

                    for (int i = 0; i < selection.getSelectedCount(); i++) {
                        String base64 = ImageEncoder.encode(selection.getSelectedItems().get(i).getPath());

                        if (base64 == null) {
                            Toast.makeText(activity, activity.getString(R.string.web_sdk_picture_too_large), Toast.LENGTH_SHORT).show();

                        } else {
                            jsonArray.put(base64);
                        }
                    }

                    message.put("images", jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The JSON goes into a single-quoted replyc2web call, run with evaluateJavascript
                // on KitKat and later and through a javascript: url before that.
                String script = message.toString();
                Logger.info("dy_websdk", "ForumView, sdkInt: " + Build.VERSION.SDK_INT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    script = "replyc2web('" + script + "')";
                    Logger.error("sendMsgToWeb evaJs : " + script);
                    webView.evaluateJavascript(script, null);

                } else {
                    script = "javascript:replyc2web('" + script + "')";
                    Logger.error("sendMsgToWeb url : " + script);
                    webView.loadUrl(script);
                }

                // Cleared after sending, so the next album pick starts from an empty selection.
                selection.clear();
                handled = true;
                break;
            default:
                break;
        }

        return handled;
    }

    /**
     * 内置处理，关闭web聊天输入框。
     */
    public void hideTools() {
        // Hides the bar with hideAnimation.
        inputTool.hideBar(hideAnimation);
    }

    /**
     * 设置拍照临时文件路径。
     * @param name 文件地址。
     */
    public void setCameraPath(String name) {
        Logger.info(logTag, "setTmpTakePhotoName: " + name);
        cameraPath = name;
    }

    /**
     * 输入窗口，发送消息的回调。
     * @param content 由输入框，点击发送按钮，传回的文本内容。
     */
    public void replyToWeb(String content) {
        // Sends {"images":[...],"content":text} to the page's replyc2web, with every selected
        // photo as base64. Photos that fail to encode get a toast and are left out.
        JSONObject message = new JSONObject();
        PhotoSelection photoSelection = AppComponent.getInstance().getPhotoSelection();
        AppComponent.getInstance().init(activity);

        try {
            JSONArray jsonArray = new JSONArray();

            for(int i = 0; i < photoSelection.getSelectedCount(); i ++ ) {
                String base64 = ImageEncoder.encode(photoSelection.getSelectedItems().get(i).getPath());

                if (base64 == null) {
                    Toast.makeText(activity, activity.getString(R.string.web_sdk_picture_too_large), Toast.LENGTH_SHORT).show();
                } else {
                    jsonArray.put(base64);
                }
            }

            message.put("images", jsonArray);
            message.put("content", content);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // escape for embedding in a single-quoted JS string literal, in a javascript: URL that is percent-decoded
        String json = message.toString().replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
        String jsUrl = "javascript:replyc2web('" + json + "')";
        Logger.error("sendMsgToWeb url : " + jsUrl);
        webView.loadUrl(jsUrl);
        // After sending, the selection is emptied and the bar returns to its plain toolbar with a
        // refreshed, empty media panel.
        photoSelection.clear();
        inputTool.showToolBar();
        inputTool.refreshMediaPanel();
    }

    /**
     * Drives the loading bar and retry link from page events and passes every event on to
     * SdkWebViewClient.
     */
    class MyWebViewClient extends SdkWebViewClient {
        public MyWebViewClient(WebView view) {
            super(view);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Progress can still be below 100 here, so the bars are hidden only when the load is
            // complete.
            if (webView.getProgress() >= 100) {
                loadingProgressBar.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.GONE);
            }

            if (pattern == 0 && !pageLoadFailed) {
                Logger.debug(logTag, "webViewOpt, pageFinished loading bar GONE");
                loadingBar.setVisibility(View.GONE);
            }

            currentUrl = url;
            String title = webView.getTitle();
            updateTitle(title);
            Logger.debug(logTag, "webViewOpt, pageFinished, progress=" + webView.getProgress() + ", url=" + url + ", pattern=" + pattern);

            // Runs after the pattern-0 hiding above. After a failure, onPageStarted for
            // about:blank clears pageLoadFailed, so this branch is what keeps the loading bar and
            // retry link visible.
            if (url.equals("about:blank")) {
                loadingBar.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new load clears any earlier failure and the retry link and restarts both progress
            // bars from 0.
            pageLoadFailed = false;

            refreshLayout.setVisibility(View.GONE);
            loadingProgressBar.setVisibility(View.VISIBLE);
            loadingProgress.setProgress(0);
            loadingProgress.setVisibility(View.VISIBLE);

            // Outside pattern 0 the loading bar covers every page load.
            if (pattern != 0) {
                loadingBar.setVisibility(View.VISIBLE);
            }

            Logger.debug(logTag, "webViewOpt, pageStart, url=" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Unsupported-scheme and unsupported-auth-scheme errors go to the base client without
            // a toast or the retry screen.
            boolean showErrorMsg = errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME && errorCode != WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME;

            if (showErrorMsg) {
                Toast.makeText(activity, activity.getString(R.string.web_sdk_network_error), Toast.LENGTH_SHORT).show();
                loadingProgressBar.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.GONE);

                // After 750 ms, on the UI thread, the retry screen is shown and the WebView loads
                // about:blank. The rootView check skips this when the view has been closed
                // meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (rootView != null) {
                                    loadingBar.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.VISIBLE);
                                    pageLoadFailed = true;
                                    hideTools();
                                    webView.loadUrl("about:blank");
                                }
                            }
                        });
                    }
                }, 750);

            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            Logger.debug(logTag, "webViewOpt, pageError, errorCode=" + errorCode + ", desc=" + description + ", url=" + failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Both dialog buttons call handler.cancel(), so the load that had the certificate
            // error is not continued from either choice.
            Logger.error(logTag, "SslError " + error.toString());

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.web_sdk_ssl_error);
            builder.setPositiveButton(R.string.web_sdk_ssl_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton(R.string.web_sdk_ssl_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Records the target and focuses the WebView, and leaves the loading decision to
            // SdkWebViewClient.
            currentUrl = url;
            view.requestFocus();
            Logger.debug(logTag, "webViewOpt, pageOverride, url=" + url);

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Feeds load progress and titles to the views, and turns the page's file-input requests into
     * the chooser menu.
     */
    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Activity progress runs from 0 to 10000, so 100% maps to 100 * 100 = 10000.
            activity.setProgress(newProgress * 100);

            if (newProgress >= 100) {
                loadingProgressBar.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.GONE);
                // Same check as onPageFinished, so whichever event reports completion first hides
                // the loading bar.
                if (pattern == 0 && !pageLoadFailed) {
                    loadingBar.setVisibility(View.GONE);
                }
            } else {
                loadingProgress.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            updateTitle(title);
            Logger.info(ForumView.getTag(), "MyWebChromeClient onReceivedTitle: " + title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            Logger.debug(ForumView.getTag(), "MyWebChromeClient webViewOpt, receiveTouchIconUrl, url=" + url + ", precomposed=" + precomposed);
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            Logger.debug(ForumView.getTag(), "MyWebChromeClient WebBroswerView, Android version 3.0+" + acceptType);
            fileCallback = valueCallback;
            showFileChooser("image/*");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            Logger.debug(ForumView.getTag(), "MyWebChromeClient WebBroswerView, Android version 3.0-");
            openFileChooser(valueCallback, "");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            Logger.debug(ForumView.getTag(), "MyWebChromeClient WebBroswerView, Android version 4.1+");
            openFileChooser(valueCallback, acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            Logger.debug(ForumView.getTag(), "MyWebChromeClient WebBroswerView, Android version 5.0+");
            filesCallback = valueCallback;
            showFileChooser("image/*");

            return true;
        }
    }
}
