/*
 * Static helpers that build an explicit Intent for one of this package's photo or web screens, put
 * that screen's settings in string-keyed extras and start it through startWithTransition, which
 * adds a slide animation. The receiving screens read these same keys, such as "max_num" and
 * "from", so a key renamed here has to be renamed where it is read as well.
 */
package com.renletra.activity;

import android.app.Activity;
import android.content.Intent;

import com.renletra.R;

import java.util.ArrayList;

public class ActivityLauncher {

    /**
     * 打开选照片浏览
     */
    public static void openPhotoInput(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, WithInputToolWebActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, if this screen is already in the task, the screens above
        // it are closed and the existing instance receives the Intent in onNewIntent, instead of a
        // new instance being made.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("key_photo", true);

        startWithTransition(activity, intent);
    }

    /**
     * 打开选定照片浏览
     */
    public static void openPhotoPreview(Activity activity, int index, int type, boolean fromFlag) {
        Intent intent = new Intent();
        intent.setClass(activity, PhotoPreviewActivity.class);

        intent.putExtra("index", index); // 索引
        intent.putExtra("type", type); // 类型
        intent.putExtra("from", fromFlag); // 调用者的标识

        startWithTransition(activity, intent);
    }

    /**
     * 根据图片url打开浏览
     */
    public static void openPhotoPreviewUrls(Activity activity, int index, ArrayList<String> urls, boolean fromFlag) {
        Intent intent = new Intent();
        intent.setClass(activity, PhotoPreviewActivity.class);

        intent.putExtra("index", index); // 索引
        // Type is fixed at 3 for a list of URLs, while openPhotoPreview takes the type from its
        // caller; PhotoSelectActivity passes 1 there.
        intent.putExtra("type", 3); // 类型
        intent.putStringArrayListExtra("urls", urls); // urls
        intent.putExtra("from", fromFlag); // 调用者的标识

        startWithTransition(activity, intent);
    }

    /**
     * 打开图片文件夹
     */
    public static void openPhotoAlbum(Activity activity, int maxNum, boolean fromFlag) {
        Intent intent = new Intent();
        intent.setClass(activity, PhotoAlbumActivity.class);

        intent.putExtra("max_num", maxNum);
        intent.putExtra("from", fromFlag);

        startWithTransition(activity, intent);
    }

    /**
     * 扩展的跳转方法<br/>
     * 添加了跳转过程的动画<br/>
     * Activity跳转拓展方法，如果不添加过度动画的话，直接调用activity.starActivity()即可
     *
     * @param activity
     * @param intent
     */
    private static void startWithTransition(Activity activity, Intent intent) {
        // overridePendingTransition has to follow startActivity to apply to this switch; the two
        // animation resources are for the entering and the leaving screen.
        activity.startActivity(intent);
        // 设置跳转动画
        activity.overridePendingTransition(R.anim.sdk_base_slide_right_in,
                R.anim.sdk_base_slide_remain);
    }

    public static void openWebPage(Activity activity, String url, boolean showHead) {
        Intent intent = new Intent();
        intent.setClass(activity, WithInputToolWebActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_head", showHead);

        startWithTransition(activity, intent);
    }

    /**
     * PhotoSelectActivity falls back to 9 when "max_num" is absent, so callers here always send it
     * explicitly.
     */
    public static void openPhotoSelect(Activity activity, int maxNum, boolean fromFlag) {
        Intent intent = new Intent();
        intent.setClass(activity, PhotoSelectActivity.class);
        intent.putExtra("max_num", maxNum);
        intent.putExtra("from", fromFlag);

        startWithTransition(activity, intent);
    }
}
