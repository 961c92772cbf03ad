/*
 * Shares an image file, a text string or raw video bytes to one specific installed app. It builds
 * an explicit ACTION_SEND intent for a fixed package and activity class and launches it through a
 * chooser. The public share methods only pick a package and class pair. shareImg and shareText
 * first run checkArgs, which rejects a missing app, an empty payload, or a too-old version for the
 * timeline target. Failures are reported as toasts through toastOnUiThread, which needs the
 * Context to be an Activity.
 */
package com.zallarix.duoyioriginshare;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.renletra.misc.MyFileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * 区分api版本,使用原生分享图片的controller
 */
public class OriginShareImgController {
    /**
     * Passed to checkArgs only to choose which empty-payload message to show.
     */
    private static final int SHARE_IMAGE = 0;
    private static final int SHARE_TEXT = 1;
    private static final String FACEBOOK_CLASS_NAME = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    private static final String QQ_FRIEND_CLASS_NAME = "com.tencent.mobileqq.activity.JumpActivity";
    private static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    private static final String QQ_ZONE_CLASS_NAME = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";
    private static final String QQ_ZONE_PACKAGE_NAME = "com.qzone";
    private static final String SINA_PACKAGE_NAME = "com.sina.weibo";
    private static final String SHARE_TITLE = "";
    private static final String TIME_LINE_CLASS_NAME = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String WEI_BO_CLASS_NAME = "com.sina.weibo.composerinde.ComposerDispatchActivity";
    private static final String WX_FRIEND_CLASS_NAME = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WX_PACKAGE_NAME = "com.tencent.mm";
    /**
     * Minimum versionCode of WX_PACKAGE_NAME required for the TIME_LINE_CLASS_NAME target;
     * compared in checkArgs.
     */
    private static final int WX_SHARE_MIN_VERSION_CODE = 190;

    /**
     * Returns true only when the context is non-null, the package is installed, the payload is
     * non-empty and, for the timeline target, the installed version is high enough. Every false
     * result except a null context first shows a toast; a null context returns false silently
     * because there is nothing to toast on.
     */
    private static boolean checkArgs(Context context, String path, String packageName, String className, int type) {
        String alertMsg = "";
        if (context == null) {
            return false;
        }
        if (!isInstalledApp(context, packageName)) {
            // The package maps to an index and the index to its uninstall message. A package
            // outside the five known ones keeps flag -1 and an empty message.
            int flag = -1;
            switch (packageName) {
                case WX_PACKAGE_NAME:
                    flag = 0;
                    break;

                case QQ_PACKAGE_NAME:
                    flag = 1;
                    break;

                case SINA_PACKAGE_NAME:
                    flag = 2;
                    break;

                case QQ_ZONE_PACKAGE_NAME:
                    flag = 3;
                    break;

                case FACEBOOK_PACKAGE_NAME:
                    flag = 4;
                    break;


            }
            switch (flag) {
                case 0:
                    alertMsg = context.getString(R.string.share_wx_uninstall);
                    break;

                case 1:
                    alertMsg = context.getString(R.string.share_qq_uninstall);
                    break;

                case 2:
                    alertMsg = context.getString(R.string.share_wb_uninstall);
                    break;

                case 3:
                    alertMsg = context.getString(R.string.share_qq_zone_uninstall);
                    break;

                case 4:
                    alertMsg = context.getString(R.string.share_facebook_uninstall);
                    break;
            }
            toastOnUiThread(context, alertMsg);
            return false;
        } else if (TextUtils.isEmpty(path)) {
            // For text shares the text itself arrives in path, so this branch also rejects empty
            // text.
            alertMsg = (type == SHARE_IMAGE)
                    ? context.getString(R.string.share_img_not_found)
                    : context.getString(R.string.share_text_is_null);
            toastOnUiThread(context, alertMsg);
            return false;
        } else {
            //判断是否是朋友圈微信版本是否支持分享
            if (packageName.equals(WX_PACKAGE_NAME)
                    && className.equals(TIME_LINE_CLASS_NAME)) {
                int version = 0;
                try {
                    // If the lookup fails, version stays 0 and the share is refused as too old.
                    // Example: versionCode 180 is below 190 and refused, while 190 passes.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(WX_PACKAGE_NAME, 0);
                    version = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Log.d(Log.TAG, "version code " + version);
                if (version < WX_SHARE_MIN_VERSION_CODE) {
                    alertMsg = context.getString(R.string.share_wx_version_low_error);
                    toastOnUiThread(context, alertMsg);
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 复制text 到剪贴板
     */
    @SuppressWarnings("deprecation")
    private static void copyText(Context context, String text) {
        // API 11 and above use the clip-based ClipboardManager; older levels use the text-only
        // android.text.ClipboardManager. The copied toast is shown either way, even after
        // setPrimaryClip threw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("share text ", text));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(text);
        }
        toastOnUiThread(context, context.getString(R.string.copy_to_clip));
    }

    private static Uri getVideoContentUri(Context context, File videoFile) {
        Uri uri = null;
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?",
                new String[]{filePath}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri baseUri = Uri.parse("content://media/external/video/media");
                    uri = Uri.withAppendedPath(baseUri, "" + id);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                cursor.close();
            }

        }
        if (uri == null) {
            // 如果媒体库没有记录，则需要插入到MediaStore
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            try {
                uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i(Log.TAG, "getVideoContentUri by cursor " + uri.toString());
        }
        if (uri == null) {
            String authority = context.getPackageName() + ".fileprovider";
            Log.i(Log.TAG, "authority " + authority);
            uri = MyFileProvider.getUriForFile(context, authority, videoFile);
        }
        return uri;
    }

    /**
     * Linear scan over every installed package. A null context or empty name counts as not
     * installed, which checkArgs turns into the uninstall toast.
     */
    private static boolean isInstalledApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each image entry point only fixes the target package and activity; validation and URI choice
     * happen in shareImg.
     */
    public static void shareImageToFaceBook(Context context, String path) {
        shareImg(context, path, FACEBOOK_PACKAGE_NAME, FACEBOOK_CLASS_NAME);

    }

    public static void shareImageToQQFriend(Context context, String path) {

        shareImg(context, path, QQ_PACKAGE_NAME, QQ_FRIEND_CLASS_NAME);

    }

    public static void shareImageToQQZone(Context context, String path) {

        shareImg(context, path, QQ_ZONE_PACKAGE_NAME, QQ_ZONE_CLASS_NAME);

    }

    public static void shareImageToSinaWeiBo(Context context, String path) {
        shareImg(context, path, SINA_PACKAGE_NAME, WEI_BO_CLASS_NAME);
    }

    public static void shareImageToWXFriend(Context context, String path) {
        shareImg(context, path, WX_PACKAGE_NAME, WX_FRIEND_CLASS_NAME);
    }

    public static void shareImageToWXTimeLine(Context context, String path) {
        shareImg(context, path, WX_PACKAGE_NAME, TIME_LINE_CLASS_NAME);
    }

    private static void shareImg(Context context, String path, String packageName, String className) {

        // checkArgs already toasts its own reason on failure, so nothing else happens when it
        // returns false.
        if (checkArgs(context, path, packageName, className, SHARE_IMAGE)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            Uri uri = null;
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                try {
                    // From API 24, file URIs cannot be handed to another app, so the image is
                    // exposed either through MediaStore or through a FileProvider URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (packageName.equals(WX_PACKAGE_NAME)
                                && className.equals(TIME_LINE_CLASS_NAME)) {
                            // insertImage copies the file into the media store and returns a
                            // content URI string, or null on failure. A null result leaves uri
                            // null and leads to the share_error toast below.
                            String stored = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), "screenshot.jpg", null);
                            uri = stored == null ? null : Uri.parse(stored);
                        } else {
                            // The authority is the app's package name plus ".fileprovider" and has
                            // to match the one MyFileProvider is registered with.
                            String authority = context.getPackageName() + ".fileprovider";
                            Log.i(Log.TAG, "authority " + authority);
                            uri = MyFileProvider.getUriForFile(context, authority, new File(path));
                        }
                    } else {
                        // Below API 24, the timeline target gets a media store copy unless the
                        // lowercased path contains "sdcard". For example, "/sdcard/Pictures/a.jpg"
                        // is shared as a file URI, while a path without "sdcard" is inserted
                        // first. Other targets always get a file URI here.
                        String lwPath = path.toLowerCase();
                        if (className.equals(TIME_LINE_CLASS_NAME)
                                && !lwPath.contains("sdcard")) {
                            String stored = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), "screenshot.jpg", null);
                            uri = stored == null ? null : Uri.parse(stored);
                            Log.d(Log.TAG, "get uri by MediaStore insertImage");
                        } else {
                            Log.d(Log.TAG, "get uri by fromFile");
                            uri = Uri.fromFile(file);
                        }
                    }
                } catch (FileNotFoundException e) {
                    // Thrown by insertImage when the file cannot be opened; uri stays null, so the
                    // error toast below is shown.
                    e.printStackTrace();
                    Log.e(Log.TAG, e.toString());
                }
                if (uri == null) {
                    toastOnUiThread(context, context.getString(R.string.share_error));
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // NEW_TASK lets startActivity work from a non-Activity context. setPackage
                    // plus setClassName pin the one target activity inside the chooser.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(packageName);
                    intent.setClassName(packageName, className);
                    context.startActivity(Intent.createChooser(intent, ""));
                }
            } else {
                // Reached when the path passed checkArgs but names no regular file, such as a
                // directory or a deleted image.
                String alertMsg = context.getString(R.string.share_img_not_found);
                toastOnUiThread(context, alertMsg);
            }
        }
    }

    private static void shareText(Context context, String text, String packageName, String className) {
        // The text goes into checkArgs' path slot with SHARE_TEXT, so an empty string toasts
        // share_text_is_null.
        if (checkArgs(context, text, packageName, className, SHARE_TEXT)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The text travels only as EXTRA_TEXT; nothing is copied to the clipboard here.
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(packageName);
            intent.setClassName(packageName, className);
            context.startActivity(Intent.createChooser(intent, ""));
        }
    }

    public static void shareTextToFaceBook(Context context, String text) {
        shareText(context, text, FACEBOOK_PACKAGE_NAME, FACEBOOK_CLASS_NAME);
        // Runs after shareText whatever its outcome, so the text is copied and the copy toast
        // shown even when the share was rejected.
        copyText(context, text);
    }

    public static void shareTextToQQFriend(Context context, String text) {
        shareText(context, text, QQ_PACKAGE_NAME, QQ_FRIEND_CLASS_NAME);
    }

    public static void shareTextToQQZone(Context context, String text) {
        shareText(context, text, QQ_ZONE_PACKAGE_NAME, QQ_ZONE_CLASS_NAME);
    }

    public static void shareTextToSinaWeiBo(Context context, String text) {
        shareText(context, text, SINA_PACKAGE_NAME, WEI_BO_CLASS_NAME);
    }

    public static void shareTextToWXFriend(Context context, String text) {
        shareText(context, text, WX_PACKAGE_NAME, WX_FRIEND_CLASS_NAME);
    }

    /**
     * Skips checkArgs. It writes data to a new file in the external cache directory, turns that
     * file into a URI, and opens the FACEBOOK_PACKAGE_NAME activity with it. Files written here
     * are not deleted by this method.
     */
    public static void shareVideoToFb(Context context, byte[] data) {
        Intent fbIntent = new Intent();
        fbIntent.setAction(Intent.ACTION_SEND);
        fbIntent.setType("*/*");
        // Null or empty data is rejected before any file is written.
        if (data == null || data.length == 0) {
            toastOnUiThread(context, context.getString(R.string.share_error));
            Log.i(Log.TAG, "data is null");
            return;
        }
        Log.i(Log.TAG, "data length is " + data.length);
        // getExternalCacheDir returns null when shared storage is unavailable, so the share stops
        // with an error toast.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            toastOnUiThread(context, context.getString(R.string.share_error));
            Log.i(Log.TAG, "catchDir is null");
            return;
        }
        String path = cacheDir.getAbsolutePath() + "/";
        // The name is "v", the current time in milliseconds, then ".mp4", so each call writes
        // under a new name.
        String fileName = "v" + System.currentTimeMillis() + ".mp4";
        File videoFile = new File(path + fileName);
        OutputStream os = null;
        try {
            os = new FileOutputStream(videoFile);
            os.write(data);
            os.close();
        } catch (IOException e) {
            // A write failure closes and drops the partial file, so the existence check below
            // stops the share.
            e.printStackTrace();
            try { if (os != null) os.close(); } catch (IOException ignored) { }
            videoFile.delete();
        }
        // This check also stops the share when FileOutputStream could not create the file at all.
        if (!videoFile.exists()) {
            toastOnUiThread(context, context.getString(R.string.share_video_not_found));
            return;
        }
        Uri uri = null;
        // Same rule as shareImg: a FileProvider URI on API 24 and above, a plain file URI below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getPackageName() + ".fileprovider";
            Log.i(Log.TAG, "authority " + authority);
            uri = MyFileProvider.getUriForFile(context, authority, videoFile);
        } else {
            Log.d(Log.TAG, "get uri by fromFile");
            uri = Uri.fromFile(videoFile);
        }

        if (uri == null) {
            toastOnUiThread(context, context.getString(R.string.share_error));
            Log.i(Log.TAG, "uri is null");
            return;
        }
        fbIntent.putExtra(Intent.EXTRA_STREAM, uri);
        fbIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Grants the receiving app read access to the content URI; without it, a FileProvider URI
        // could not be opened by the target.
        fbIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fbIntent.setPackage(FACEBOOK_PACKAGE_NAME);
        fbIntent.setClassName(FACEBOOK_PACKAGE_NAME, FACEBOOK_CLASS_NAME);
        context.startActivity(Intent.createChooser(fbIntent, ""));
    }

    /**
     * Casts context to Activity, so any caller that can reach a toast must pass an Activity, or a
     * ClassCastException is thrown. The toast is posted to the UI thread, so callers may run on
     * any thread.
     */
    private static void toastOnUiThread(final Context context, final String msg) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
