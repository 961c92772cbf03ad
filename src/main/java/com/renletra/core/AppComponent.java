package com.renletra.core;

import android.app.Activity;
import android.content.Context;

import com.renletra.misc.SdkCallback;
import com.renletra.model.PhotoSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * The community SDK's shared state: the photo selection that the photo screens and the input bar
 * share, the open screens, and the host's callbacks.
 */
public class AppComponent {

    /** Hears the paths of the photos chosen on a select screen opened with from = true. */
    public interface SelectCallback {
        void onSelected(ArrayList<String> paths);
    }

    /** The SDK's open screens, so that a flow can close them all at once. */
    public static class ActivityStack {
        private final List<Activity> activities = new ArrayList<Activity>();

        public void addActivity(Activity activity) {
            activities.add(activity);
        }

        public void finishAll() {
            for (Activity activity : activities) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            activities.clear();
        }
    }

    private static AppComponent instance = null;
    private static SdkCallback callback = null;
    private static SelectCallback selectCallback = null;

    /** Set while ForumView is attached: a picked photo must then come back to it as a result. */
    public boolean useAlbumForResult = false;

    private Context context = null;
    private final PhotoSelection photoSelection = new PhotoSelection();
    private final ActivityStack activityStack = new ActivityStack();

    public static synchronized AppComponent getInstance() {
        if (instance == null) {
            instance = new AppComponent();
        }
        return instance;
    }

    public static AppComponent getInstance(Context context) {
        AppComponent component = getInstance();
        component.init(context);
        return component;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public PhotoSelection getPhotoSelection() {
        return photoSelection;
    }

    public ActivityStack getActivityManager() {
        return activityStack;
    }

    public static SdkCallback getCallback() {
        return callback;
    }

    public static void setCallback(SdkCallback sdkCallback) {
        callback = sdkCallback;
    }

    public static SelectCallback getSelectCallback() {
        return selectCallback;
    }

    public static void setSelectCallback(SelectCallback callback) {
        selectCallback = callback;
    }

    /** Drops the shared state and the one-time callback once the embedded forum has closed. */
    public void release() {
        synchronized (AppComponent.class) {
            instance = null;
        }
        callback = null;
    }

    /** What the forum's head bar button does; the host hands it in. */
    public interface MenuHandler {
        void onMenuClick();
    }

    private MenuHandler menuHandler = null;

    public MenuHandler getMenuHandler() {
        return menuHandler;
    }

    public void setMenuHandler(MenuHandler handler) {
        menuHandler = handler;
    }
}
