/*
 * Shows a web page in a WebView with a native chat-style input bar (ChatFootBar) under it, and
 * links the two. Page scripts control the bar, navigation and photo preview through named JSKit
 * objects. The bar sends typed text and selected photos back by calling the page's replyc2web
 * function with a JSON string. File uploads the page asks for go through a chooser menu to the
 * system picker or the camera, and the result comes back through onActivityResult to the pending
 * filePathCallback. filePathCallback, cameraPath and currentUrl are shared by the activity, its
 * two inner client classes and the listeners.
 */
package com.renletra.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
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

import com.renletra.R;
import com.renletra.core.AppComponent;
import com.renletra.model.PhotoItem;
import com.renletra.model.PhotoSelection;
import com.renletra.misc.FilePathResolver;
import com.renletra.misc.ImageEncoder;
import com.renletra.misc.Logger;
import com.renletra.misc.MediaUriResolver;
import com.renletra.misc.MyFileProvider;
import com.renletra.misc.PermissionController;
import com.renletra.misc.SdkWebViewClient;
import com.renletra.widget.CCResizeLayout;
import com.renletra.widget.FileChooseMenu;
import com.renletra.widget.JSKit;
import com.renletra.widget.PhotoChooseMenu;
import com.renletra.widget.StateListener;
import com.renletra.widget.bar.ChatFootBar;
import com.renletra.widget.bar.PageHeadBar;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The starting url comes from the key_url intent extra, the entry type from key_enter and the
 * header's visibility from key_head; onNewIntent also reads key_photo.
 */
public class WithInputToolWebActivity extends BaseActivity {

    /**
     * Used only as the log tag for the exceptions caught in openCamera.
     */
    private static final  String TAG = WithInputToolWebActivity.class.getSimpleName();

    private PageHeadBar pageHeadBar = null;
    /**
     * Made visible at every page start. When a load completes it is hidden only if enterType is 0,
     * so other entry types keep its back and close buttons on screen.
     */
    private RelativeLayout loadingBar = null;    // 加载提示层
    private ImageView loadingBack = null;        // 返回按钮
    private ImageView loadingClose = null;       // 关闭按钮

    private WebView webView = null;
    private MyWebViewClient webViewClient;
    /**
     * Its visibility is switched on page start and finish, while loadingProgress holds the numeric
     * value from 0 to 100.
     */
    private ProgressBar loadingProgressBar = null;   // 进度条
    /**
     * Made visible when a load fails or ends on about:blank. Tapping refreshText reloads the
     * starting url.
     */
    private RelativeLayout refreshLayout = null; // 刷新布局
    private TextView refreshText = null;
    private ProgressBar loadingProgress = null;

    /**
     * Created on the first upload request and reused after that, with a reset before each show.
     */
    FileChooseMenu           fileChooseMenu            = null;
    private PermissionController permissionController = new PermissionController();

    private CCResizeLayout resizeLayout = null;

    /**
     * Updated by shouldOverrideUrlLoading and onPageFinished, so it holds the latest page rather
     * than the starting one.
     */
    private String currentUrl = null; //刷新用

    private boolean pendingReload = false; // 预约刷新标识
    private String lastUrl = null;         // 上一个页面的URL

    private String url = null;  // 起始页面
    /**
     * Read from the key_enter extra, default 0. Only the value 0 lets finished loads hide
     * loadingBar.
     */
    private int enterType = 0;  // 进入页面的类型判断
    private ChatFootBar chatFootBar = null; // 底部输入框
    /**
     * Written by openCamera and by the foot bar's photo listener, and read when request code 1
     * returns. It is set to null after a camera result is handed to the page.
     */
    private String cameraPath = "";     // 保存的文件路径

    /**
     * Both animations are built in initAnimations, which must run before initViews because
     * initViews ends by hiding the bar with hideAnimation.
     */
    private TranslateAnimation showAnimation = null;//输入框从下显示动画
    private TranslateAnimation hideAnimation = null;//消失动画

    private boolean hasInput = false;//是否有输入

    //上传文件回调
    private ValueCallback<Uri> filePathCallback = null;


    /**
     * Runs this activity's own result routing first, then passes the result on to the base class.
     */
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        Logger.warn("拍照回调：request=" + request + " result=" + result);
        handleActivityResult(request, result, data);
        super.onActivityResult(request, result, data);
    }

    /**
     * Results go only to permissionController, which holds the callback of the CAMERA request made
     * in checkCameraPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 初始化关联
     */
    private void bindListeners() {
        // Nothing happens on ACTION_UP and the listener returns false, so the WebView still gets
        // and handles every touch.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                }

                return false;
            }
        });

        // The header close button at index 0 and loadingClose both close every activity the
        // activity manager tracks, not just this one.
        pageHeadBar.setRightBtnOnClickListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭按钮
                AppComponent.getInstance(WithInputToolWebActivity.this).getActivityManager().finishAll();
            }
        });

        pageHeadBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithAnimation();
            }
        });

        // Works like interceptBack: it steps back in the WebView history while there is history,
        // otherwise it finishes this screen.
        loadingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finishWithAnimation();
                }
            }
        });
        loadingClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关闭按钮
                AppComponent.getInstance(WithInputToolWebActivity.this).getActivityManager().finishAll();
            }
        });
    }

    /**
     * Both animations move the bar vertically by its own height over 500 ms. Show starts one full
     * height below (Y from 1 to 0) and slides up, and hide does the reverse (Y from 0 to 1); X
     * stays at 0.
     */
    private void initAnimations() {
        //显示输入框动画
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        showAnimation.setDuration(500);
        //隐藏输入框动画
        hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        hideAnimation.setDuration(500);
    }

    /**
     * A null title falls back to the WebView's current title. An empty title, about:blank or a
     * URL-like title leaves the header as it is. The pattern needs text, a dot, text, a slash and
     * text, so "a.b/c" is skipped while "News" or "v1.2" is shown.
     */
    private void updateTitle(String titleStr) {
        Logger.info( "临时测试, 刷新标题, title=" + titleStr + ", title=" + webView.getTitle());

        if (titleStr == null) {
            // 标题为空时取WebView的标题
            titleStr = webView.getTitle();
        }
        if ( titleStr == null || titleStr.length() == 0 || titleStr.equals("about:blank") ||
                titleStr.matches("[\\s\\S]+\\.[\\s\\S]+\\/[\\s\\S]+")) {
            return;
        }
        pageHeadBar.setTitle(titleStr);
    }




    /**
     * Finds the views, sets up the WebView, starts loading url and then builds the foot bar.
     * hideInputTool at the end needs chatFootBar and hideAnimation, so the bar must be built first
     * and initAnimations must already have run.
     */
    private void initViews() {
        pageHeadBar = (PageHeadBar)findViewById(R.id.page_head_bar);
        loadingBar = (RelativeLayout) findViewById(R.id.loading_bar);
        loadingBack = (ImageView) findViewById(R.id.loading_back);
        loadingClose = (ImageView) findViewById(R.id.loading_close);

        // key_head defaults to true, so the header shows unless the launching intent passes false.
        boolean needHead = getIntent().getBooleanExtra("key_head", true);
        pageHeadBar.setVisibility(needHead ? View.VISIBLE : View.GONE);

        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);

        refreshLayout = (RelativeLayout) findViewById(R.id.rl_refresh);
        refreshLayout.setVisibility(View.GONE);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        refreshText.setText(Html.fromHtml(
                "<u>" + getResources().getString(R.string.web_sdk_click_to_refresh) + "</u>"));

        webView = (WebView) findViewById(R.id.webbroswer);
        // The client and the JS interfaces are attached before the first loadUrl, so the first
        // page already has the bridge and the loading callbacks.
        webViewClient = new MyWebViewClient(webView);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new MyWebChromeClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);// 必须打开js支持.
        webSettings.setSupportZoom(true);
        // 支持缩放
        webSettings.setBuiltInZoomControls(true);// 显示缩放工具
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true); // 可以解析DataURL的Image
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 打开子窗口
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
        webSettings.setAppCacheEnabled(true);
        // 100 * 1024 * 1024 = 104857600 bytes, a 100 MB limit for the app cache kept in the cache
        // directory set above.
        webSettings.setAppCacheMaxSize(100 * 1024 * 1024);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The stock user agent is kept and a suffix is added to it, so the page still sees the
        // normal browser identity plus this marker.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " DyMessenger/1.0");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 an HTTPS page may not load HTTP subresources. Older versions keep the
            // WebView default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 注册JS接口
        initJsBridge();

        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        loadingProgress.setProgress(0);
        loadingProgress.setVisibility(View.GONE);
        // currentUrl starts as the starting url and is later overwritten by page overrides and
        // finished loads.
        currentUrl = url;
        webView.loadUrl(currentUrl);

        resizeLayout = (CCResizeLayout) findViewById(R.id.webbroswer_view);
        // The send listener passes text to sendMsgToWeb. The photo listener stores the picked path
        // in cameraPath, which handleActivityResult reads for request code 1.
        chatFootBar = new ChatFootBar(this, resizeLayout, new ChatFootBar.SendTextListener() {
            @Override
            public void onSend(String msg) {
                sendMsgToWeb(msg);
            }
        }, new PhotoChooseMenu.PhotoPathListener() {
            @Override
            public void onPhotoPicked(String path) {
                setCameraPath(path);
            }
        });
        // When the layout reports a state change while the bar is in function mode, refreshMode is
        // posted to the view's queue so it runs after the current callback instead of inside it.
        resizeLayout.setCCResizeLayoutCallBack(new StateListener() {
            @Override
            public void onStateChanged(boolean layoutSizeChanged, int newBottomLayoutSize) {
                if (chatFootBar.isFunctionMode()) {
                    resizeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            chatFootBar.refreshMode();
                        }
                    });
                }
            }
        });
        refreshText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads the starting url, not currentUrl, so a failed deeper page restarts from
                // the page the activity was opened with.
                webView.loadUrl(url);
            }
        });
        // The bar starts hidden. A page shows it through replyweb2c or replywithparamweb2c.
        hideInputTool();
    }

    private void openFilePicker(String type) {
        if (type == null || type.equals("")) {
            type = "*/*";
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType(type);
        // 请求码 2：选择文件
        startActivityForResult(intent, 2);
    }

    /**
     * js接口（JS Bridge）
     */
    private void initJsBridge() {

        //取消本次请求
        JSKit dismissToolKit = new JSKit(this,
                new JSKit.JSCallback() {
                    @Override
                    public void onCall(String args) {
                        Logger.info("dissmisstoolweb2c->dissinputInputTool");
                        // Only hides the bar. hideinputandsoftsweb2c also closes the keyboard
                        // first.
                        hideInputTool();
                    }
                });

        // 显示输入框
        JSKit replyKit = new JSKit(WithInputToolWebActivity.this, new JSKit.JSCallback() {

            @Override
            public void onCall(String args) {
                Logger.info("replyweb2c->showInputTool");
                // Any JSON error, including a missing disableImg key, leaves disableImg false.
                // This path never asks for the keyboard.
                boolean disableImg = false;
                try {
                    JSONObject jsonObject = new JSONObject(args);
                    disableImg = jsonObject.getBoolean("disableImg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showInputTool(disableImg, false, false);
            }
        });

        JSKit replyWithParamKit = new JSKit(WithInputToolWebActivity.this, new JSKit.JSCallback() {

            @Override
            public void onCall(String args) {
                Logger.info("replywithparamweb2c->showInputToolWithParam");
                // The keys are read in order and the first failure stops the rest. For
                // {"disableImg":true} the missing disableAt throws, so disableImg stays true while
                // disableAt and showKeyboard stay false.
                boolean disableImg = false;
                boolean disableAt = false;
                boolean showKeyboard = false;
                try {
                    JSONObject jsonObject = new JSONObject(args);
                    disableImg = jsonObject.getBoolean("disableImg");
                    disableAt = jsonObject.getBoolean("disableAt");
                    showKeyboard = jsonObject.getBoolean("isShowKeyboard");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showInputTool(disableImg, disableAt, showKeyboard);
            }
        });

        //打开新网页[传入url]
        JSKit newSwitchKit = new JSKit(WithInputToolWebActivity.this, new JSKit.JSCallback() {

            @Override
            public void onCall(String args) {
                Logger.info("newswitchweb2c->swithNewWebView");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(args);
                    // Expects the url and showNavbar keys. A missing key throws, it is logged and
                    // no page opens. This local url hides the activity's starting-url field inside
                    // this block.
                    String url = jsonObject.getString("url");
                    boolean showNavBar = jsonObject.getBoolean("showNavbar");
                    ActivityLauncher.openWebPage(WithInputToolWebActivity.this, url, showNavBar);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //隐藏键盘
        JSKit hideSoftInputKit = new JSKit(WithInputToolWebActivity.this, new JSKit.JSCallback() {

            @Override
            public void onCall(String args) {
                Logger.info("hidesoftinputweb2c->hideSoftInput");
                // Only the keyboard is closed; the bar and its function panel stay as they are.
                chatFootBar.hideKeyboard();
            }
        });

        //隐藏功能模块
        JSKit hideFunctionKit = new JSKit(WithInputToolWebActivity.this, new JSKit.JSCallback() {

            @Override
            public void onCall(String args) {
                Logger.info("hidefunctionviewweb2c->hideTools");
                // Resets only the function panel and leaves the keyboard and the bar alone.
                chatFootBar.resetFunctionBar();
            }
        });

        //隐藏输入和功能模块
        JSKit hideInputToolsKit = new JSKit(WithInputToolWebActivity.this, new JSKit.JSCallback() {

            @Override
            public void onCall(String args) {
                Logger.info("hideinputandtoolsweb2c->hideInputAndTools");
                // The keyboard is closed and then the function panel is reset. The bar itself
                // stays visible.
                chatFootBar.hideKeyboard();
                chatFootBar.resetFunctionBar();
            }
        });

        //隐藏输入和键盘
        JSKit hideInputSoftKit = new JSKit(WithInputToolWebActivity.this, new JSKit.JSCallback() {

            @Override
            public void onCall(String args) {
                Logger.info("hideinputandsoftsweb2c->hideInputAndSoft");
                // The keyboard is closed before the bar slides away with hideAnimation.
                chatFootBar.hideKeyboard();
                hideInputTool();
            }
        });


        // 图片预览
        JSKit switchPhotoKit = new JSKit(WithInputToolWebActivity.this, new JSKit.JSCallback() {

            @Override
            public void onCall(String args) {
                Logger.info("switchphotopreviewweb2c->switchPhotoPreview");
                try {
                    JSONObject jsonObject = new JSONObject(args);
                    // images is read as a string and parsed again as a JSON array, and index is
                    // read as a string and turned into an int. For images ["a.jpg","b.jpg"] and
                    // index "1", the preview opens at b.jpg.
                    JSONArray jimages = new JSONArray(jsonObject.getString("images"));
                    String index = jsonObject.getString("index");

                    ArrayList<String> images = new ArrayList<String>();
                    for (int i = 0; i < jimages.length(); i++) {
                        images.add(jimages.getString(i));
                    }

                    ActivityLauncher.openPhotoPreviewUrls(WithInputToolWebActivity.this, Integer.valueOf(index), images, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        //关闭当前页面
        JSKit closeCurrentKit = new JSKit(WithInputToolWebActivity.this, new JSKit.JSCallback() {

            @Override
            public void onCall(String args) {
                Logger.info("closecurrentweb2c->closeCurrentWebView");
                finishWithAnimation();
            }
        });
        //关闭所有页面
        JSKit closeAllKit = new JSKit(WithInputToolWebActivity.this, new JSKit.JSCallback() {

            @Override
            public void onCall(String args) {
                Logger.info("closeallweb2c->closeAllWebView");
                // Same effect as the header close button: every activity the manager tracks is
                // finished.
                AppComponent.getInstance(WithInputToolWebActivity.this).getActivityManager().finishAll();
            }
        });


        // 给类(JSKit)起个别名，让该别名替代该类进行对应类的方法调用
        webView.addJavascriptInterface(
                closeCurrentKit, "closecurrentweb2c");
        // Each kit becomes a global object in the page under the name given here, so renaming one
        // breaks the pages that call it. Eleven names are registered in all.
        webView.addJavascriptInterface(
                newSwitchKit, "newswitchweb2c");
        webView.addJavascriptInterface(
                switchPhotoKit, "switchphotopreviewweb2c");
        webView.addJavascriptInterface(
                replyKit, "replyweb2c");
        webView.addJavascriptInterface(
                replyWithParamKit, "replywithparamweb2c");
        webView.addJavascriptInterface(
                dismissToolKit, "dissmisstoolweb2c");
        webView.addJavascriptInterface(
                closeAllKit, "closeallweb2c");

        webView.addJavascriptInterface(
                hideSoftInputKit, "hidesoftinputweb2c");
        webView.addJavascriptInterface(
                hideFunctionKit, "hidefunctionviewweb2c");
        webView.addJavascriptInterface(
                hideInputToolsKit, "hideinputandtoolsweb2c");
        webView.addJavascriptInterface(
                hideInputSoftKit, "hideinputandsoftsweb2c");
    }

    /**
     * Drives the loading, progress and refresh views from page events. It hands finished pages,
     * errors it does not handle, URL overrides and unsupported schemes to SdkWebViewClient.
     */
    class MyWebViewClient extends SdkWebViewClient {

        public MyWebViewClient(WebView webView) {
            super(webView);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // A new load hides the refresh layer and resets the progress indicators to 0.
            refreshLayout.setVisibility(View.GONE);

            loadingProgressBar.setVisibility(View.VISIBLE);
            loadingProgress.setProgress(0);
            loadingProgress.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);

            Logger.debug("WebBrowser","webViewOpt, pageStart, url=" + url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // The bars are hidden here only when progress has reached 100. Otherwise
            // onProgressChanged hides them once it gets there.
            if (WithInputToolWebActivity.this.webView.getProgress() >= 100) {
                loadingProgressBar.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.GONE);
            }
            if (enterType == 0) {
                loadingBar.setVisibility(View.GONE);
            }

            currentUrl = url;
            String title = WithInputToolWebActivity.this.webView.getTitle();
            updateTitle(title);

            Logger.debug("WebBrowser","webViewOpt, pageFinished, progress=" +
                    WithInputToolWebActivity.this.webView.getProgress() + ", url=" + url);
            // onReceivedError loads about:blank, so a failed load also ends here and the refresh
            // layer stays visible.
            if (url.equals("about:blank")) {
                refreshLayout.setVisibility(View.VISIBLE); // the blank page that a failed load shows
            }

            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // The two unsupported-scheme error codes go to the base client unchanged. Any other
            // code, such as a host lookup failure, shows the network message, stops the indicators
            // and replaces the page with about:blank.
            boolean showErrorMsg = (errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME) &&
                    (errorCode != WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME);
            if (showErrorMsg) {
                showMessage(getString(R.string.web_sdk_network_error));
                loadingProgressBar.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.GONE);
                WithInputToolWebActivity.this.webView.loadUrl("about:blank");
                refreshLayout.setVisibility(View.VISIBLE);
            } else {

                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
            Logger.debug("WebBrowser","webViewOpt, pageError, errorCode=" + errorCode + ", desc=" +
                    description + ", url=" + failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Stores the target as currentUrl and gives the WebView focus before SdkWebViewClient
            // decides whether the WebView loads it.
            currentUrl = url;
            webView.requestFocus();

            Logger.debug("WebBrowser","webViewOpt, pageOverride, url=" + url);
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onReceivedSslError(final WebView webView, final SslErrorHandler handler, SslError error) {
            Logger.error("WebBrowser","SslError " + error.toString());
            final AlertDialog.Builder builder = new AlertDialog.Builder(WithInputToolWebActivity.this);
            builder.setMessage(R.string.web_sdk_ssl_error);
            builder.setPositiveButton(R.string.web_sdk_ssl_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton(R.string.web_sdk_ssl_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Activity progress runs from 0 to 10000, so the WebView's 0 to 100 is multiplied by
            // 100; for example 45 becomes 4500.
            WithInputToolWebActivity.this.setProgress(newProgress * 100);
            // At 100 both indicators go away, and for enterType 0 the loading layer too. Below 100
            // only the value of loadingProgress changes.
            if (newProgress >= 100) {
                loadingProgressBar.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.GONE);
                if (enterType == 0) {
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
            // updateTitle ignores blank and URL-like titles, so the header keeps its last valid
            // title until a usable one arrives here or in onPageFinished.
            updateTitle(title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            Logger.debug("WebBrowser", "webViewOpt, receiveTouchIconUrl, url=" + url + ", precomposed=" + precomposed);
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        // For Android 3.0-
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Logger.debug("WebBrowser","WebBroswerView, Android version 3.0-");
            openFileChooser(uploadMsg, "");
        }

        // For Android 3.0+
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Logger.debug("WebBrowser","WebBroswerView, Android version 3.0+" + acceptType);
            filePathCallback = uploadMsg;
            showFileChooser("image/*");
        }

        //For Android 4.1
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Logger.debug("WebBrowser","WebBroswerView, Android version 4.1");
            openFileChooser(uploadMsg, acceptType);
        }

        // For Android 5.0+, which calls only this form: the chosen file goes the same way
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filesCallback, FileChooserParams params) {
            // Fits the single-Uri flow to the array callback: a chosen Uri becomes a one-element
            // array and a cancel (null) stays null. Returning true tells the WebView that
            // filesCallback will be answered later.
            openFileChooser(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri uri) {
                    filesCallback.onReceiveValue(uri == null ? null : new Uri[] {uri});
                }
            }, "");
            return true;
        }
    }


    /**
     * 安装h5 file upload
     */

    private void showFileChooser(String type) {
        Logger.info("WebBrowser","WithInputToolWebActivity(activateFileChooserMenu): TYPE = " + type);

        // The listener maps menu choice 1 to the file picker with the menu's own accept type and
        // choice 2 to the camera. Any other choice answers the page with null so its upload
        // request ends.
        if (fileChooseMenu == null) {
            fileChooseMenu = new FileChooseMenu(this,
                    new FileChooseMenu.ChooseResultListener() {

                        @Override
                        public void onTypeChosen(int chosenType) {
                            Logger.debug("WebBrowser","choose file mode1 = " + chosenType);

                            switch (chosenType) {
                                case 1:
                                    openFilePicker(fileChooseMenu.getAcceptType());
                                    break;
                                case 2:
                                    checkCameraPermission();
                                    break;
                                default:
                                    if (filePathCallback != null) {
                                        filePathCallback.onReceiveValue(null);
                                        filePathCallback = null;
                                    }
                                    break;
                            }
                        }
                    }, R.layout.sdk_webview_file_choose_menu);
        } else {
            fileChooseMenu.reset();
        }

        fileChooseMenu.showFileMenu(type, getWindow().getDecorView());
    }

    /**
     * Opens the camera at once if CAMERA is already granted, otherwise asks for it first. A denial
     * answers the pending upload with null.
     */
    private void checkCameraPermission() {
        if (!PermissionController.hasPermissions(this,
                new String[] { Manifest.permission.CAMERA })) {
            permissionController.request(this,
                    new String[] { Manifest.permission.CAMERA },
                    new PermissionController.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Logger.debug("WebBrowser","request Camera Permission allow33");
                            openCamera();
                        }

                        @Override
                        public void onDenied() {
                            if (filePathCallback != null) {
                                filePathCallback.onReceiveValue(null);
                                filePathCallback = null;
                            }
                        }
                    });
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        // Needs mounted external storage. Without both storage permissions it switches to the
        // app's own external files directory.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            try {
                String photoPath = Environment.getExternalStorageDirectory().getPath();
                if (!PermissionController.hasPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                })) {
                    photoPath = getExternalFilesDir(null).getPath();
                    Logger.debug("WithInputToolWeb", "change external to internal");
                }
                Logger.debug("path is", photoPath);

                // For a photoPath of /x the folder is /x/cache/, created if it is missing, and the
                // photo inside it is named "p" plus the current milliseconds plus ".jpg".
                String savePath = photoPath + File.separator + "cache" + File.separator;
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String fileName = "p" + System.currentTimeMillis() + ".jpg";
                File tmpFile = new File(file, fileName);
                // Stored before the camera starts so handleActivityResult can find the file when
                // request code 1 returns.
                setCameraPath(tmpFile.getAbsolutePath());
                Logger.info("WebBrowser","activateCamera " + tmpFile.getAbsolutePath());
                Uri camUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //默认支持7.0+, 利用FileProvider适配
                    camUri = MyFileProvider.getUriForFile(this, getPackageName()
                            + ".fileprovider", tmpFile);
                } else {
                    camUri = Uri.fromFile(tmpFile);
                }

                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, camUri);
                // 请求码 1：拍照
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Logger.error(TAG, "catch exception: " + e.getMessage().toString());
                showMessage(getResources().getString(R.string.web_sdk_save_path_not_found));
            } catch (Exception e) {
                Logger.error(TAG, "catch exception: " + e.getMessage().toString());
                showMessage(getResources().getString(R.string.web_sdk_save_path_not_found));
            }
        } else {
            showMessage(getResources().getString(R.string.web_sdk_sdcard_not_found));
        }
    }

    /**
     * Routes results by request code: 2 and 65537 are picker results, 1 and 65538 are camera
     * results. For a camera result, a pending page upload takes priority. With no page waiting,
     * the photo joins the shared PhotoSelection for the foot bar instead.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("WebBrowser","onActResult, requestCode=" + requestCode + ", resultCode=" +
                resultCode + ", data=" + (data == null? "null" : data.getData()
                + ", SDK=" + Build.VERSION.SDK_INT) + ", handleMsg=" + filePathCallback +
                ", cameraPath=" + cameraPath);

        if (requestCode == 2 || requestCode == 65537) {
            if (filePathCallback != null) {
                Uri resultUri = null;
                // Only an OK result with data gives a Uri. A cancel still sends null, so the
                // page's request completes.
                if (data != null && resultCode == RESULT_OK) {
                    resultUri = data.getData();
                    Logger.debug("WebBrowser","StartsWith:"
                            + (resultUri != null && resultUri.toString().startsWith("content://")));
                    if (resultUri != null && resultUri.toString().startsWith("content://")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            resultUri = MediaUriResolver.resolve(this, resultUri);
                        } else {
                            resultUri = FilePathResolver.resolve(this, resultUri);
                        }
                        Logger.debug("WebBrowser",resultUri.toString());
                    }
                }
                filePathCallback.onReceiveValue(resultUri);
                filePathCallback = null;
            }
        } else if (requestCode == 1 || requestCode == 65538) {
            // No page upload is waiting, so the shot came from the foot bar. The photo is added
            // only if the file was actually written.
            if (filePathCallback == null) {
                File tmpFile = new File(cameraPath);
                if (tmpFile.exists()) {
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.setPath(cameraPath);
                    photoItem.setLocalPath(cameraPath);
                    photoItem.setName("");
                    photoItem.setThumbnailPath(cameraPath);
                    photoItem.setType(0);
                    // notifyChanged follows add so observers of the selection see the new item
                    // before the media panel opens.
                    AppComponent.getInstance(this).getPhotoSelection().add(photoItem);
                    AppComponent.getInstance(this).getPhotoSelection().notifyChanged();
                    Logger.info("WebBrowser","SIZE=" +
                            AppComponent.getInstance(this).getPhotoSelection().getSelectedCount());
                    chatFootBar.showMediaPanel();
                }
            } else {
                Uri resultUri = null;
                if (resultCode == RESULT_OK) {
                    File tmpFile = new File(cameraPath);
                    if (tmpFile.exists()) {
                        resultUri = Uri.parse("file://" + cameraPath);
                        Logger.debug("WebBrowser", resultUri.toString());
                    }
                }
                Logger.info("WebBrowser","onActResultWebView " + cameraPath);
                // Both the path and the callback are cleared, so the next upload request starts
                // from nothing.
                cameraPath = null;

                filePathCallback.onReceiveValue(resultUri);
                filePathCallback = null;
            }
        }
    }


    /**
     * Slides the bar in with showAnimation and passes the three flags unchanged to
     * ChatFootBar.showBar.
     */
    public void showInputTool(boolean disableImg, boolean disableAt, boolean isShowKeyboard) {
        chatFootBar.showBar(showAnimation, disableImg, disableAt, isShowKeyboard);
    }

    /**
     * Null becomes an empty string, and whitespace at both ends is removed, so "  x " is loaded as
     * "x".
     */
    public void setUrl(String url) {
        if (url != null) {
            this.url = url;
        } else {
            this.url = "";
        }
        this.url = this.url.trim();
    }

    /**
     * The back key moves back in the page history first and finishes only when there is no
     * history. It returns true in both cases.
     */
    @Override
    protected boolean interceptBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishWithAnimation();
        }
        return true;
    }

    public void hideInputTool() {
        chatFootBar.hideBar(hideAnimation);
    }

    /**
     * 设置图片拍摄路径
     * @param cameraPath
     */
    public void setCameraPath(String cameraPath) {
        this.cameraPath = cameraPath;
    }

    /**
     * Builds {"images":[...],"content":msg}, with each selected photo's local file encoded by
     * ImageEncoder. A photo that fails to encode is left out with a message, and the rest are
     * still sent.
     */
    public void sendMsgToWeb(String msg) {
        JSONObject message = new JSONObject();
        PhotoSelection selection = AppComponent.getInstance(WithInputToolWebActivity.this).getPhotoSelection();
        AppComponent.getInstance(WithInputToolWebActivity.this).init(WithInputToolWebActivity.this);
        try {
            JSONArray images = new JSONArray();
            for (int i = 0; i < selection.getSelectedCount(); i++) {
                String encoded = ImageEncoder.encode(selection.getSelectedItems().get(i).getLocalPath());
                if (encoded == null) {
                    showMessage(getResources().getString(R.string.web_sdk_picture_read_failed));
                } else {
                    images.put(encoded);
                }
            }
            message.put("images", images);
            message.put("content", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 转义后放入JS单引号字符串（javascript: 地址会先做百分号解码）
        String escaped = message.toString().replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. Content it's 50% goes into replyc2web('...') as it\'s 50%25.
        String url = "javascript:replyc2web('" + escaped + "')";
        Logger.error("sendMsgToWeb url : " + url);
        webView.loadUrl(url);

        // After sending, the selection is emptied and the panel redrawn, so the same photos are
        // not sent again with the next message.
        selection.clear();
        chatFootBar.refreshMediaPanel();
    }

    /**
     * setUrl runs before initViews because initViews loads url. initAnimations runs before it
     * because initViews ends with hideInputTool. bindListeners runs last because it uses the views
     * initViews finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("key_url");
        enterType = getIntent().getIntExtra("key_enter", 0);

        setUrl(url);

        setContentView(R.layout.sdk_activity_web_withinput);
        initAnimations();
        initViews();
        bindListeners();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A key_photo extra set to true reopens the media panel on this existing instance; it is
        // skipped while chatFootBar is null.
        if (intent.getBooleanExtra("key_photo", false) && chatFootBar != null) {
            chatFootBar.showMediaPanel();
        }
    }

}
