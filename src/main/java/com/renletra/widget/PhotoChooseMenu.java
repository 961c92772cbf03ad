/*
 * Two-row button menu whose rows take a photo (value 0) or pick from the album (value 1). create
 * builds the menu, shows it at the bottom and stores the path callback. Taking a photo first
 * checks the camera permission and requests it if missing. It then picks a cache folder on
 * external storage, or the app's own external files folder when the storage permissions are
 * missing. It reports the target path to the callback and starts the camera with an output URI and
 * request code 1. Picking starts PhotoAlbumForResultActivity with request code 3 or calls
 * ActivityLauncher.openPhotoAlbum, depending on a flag on AppComponent, passing 9 either way.
 */
package com.renletra.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.renletra.R;
import com.renletra.activity.ActivityLauncher;
import com.renletra.activity.PhotoAlbumForResultActivity;
import com.renletra.core.AppComponent;
import com.renletra.misc.Logger;
import com.renletra.misc.MyFileProvider;
import com.renletra.misc.PermissionController;

import java.io.File;

public class PhotoChooseMenu extends ButtonMenu
{

    /**
     * Tag values that onItemSelected switches on.
     */
    private static final int []menuActions = new int []{ 0, 1 };
    private PhotoPathListener callback = null;
    private Activity activity = null;

    protected PhotoChooseMenu(Context context, int layout)
    {
        super(context, layout);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        // Same order as menuActions: the first row takes a photo, the second picks one.
        int[] menuContents = {R.string.web_sdk_take_photo, R.string.web_sdk_pick_photo};
        setItems(menuActions, menuContents);
    }

    public static PhotoChooseMenu create(Activity activity, View parentView, final PhotoPathListener callback)
    {
        PhotoChooseMenu menu = new PhotoChooseMenu(activity, R.layout.sdk_base_buttons_menu_for_round_corner);
        menu.showMenu(parentView);
        menu.setCallback(callback);
        return menu;
    }

    private void takePhoto()
    {
        // Without mounted storage only a toast is shown; no callback is made and no intent is
        // sent.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            try
            {
                // 得到SD卡的路径
                String path = Environment.getExternalStorageDirectory().getPath();

                // 相片SD卡没权限尝试模拟器内部
                if(!PermissionController.hasPermissions(activity, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE })) {

                    // The app-specific external folder, used when the storage permissions are not
                    // granted.
                    path = context.getExternalFilesDir(null).getPath();
                    Logger.debug("PhotoChannelmenu", "change external to internal");
                }

                Logger.debug("path is", path);
                // 建立保存相片文件夹
                path = path + File.separator +"cache"+File.separator;
                File folder = new File(path);
                if (!folder.exists())
                {
                    folder.mkdirs();
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // 为存放相片建立文件名
                String photoFileName = "p" + System.currentTimeMillis() + ".jpg";
                File pictureFile = new File(folder, photoFileName);

                if (callback != null)
                {
                    // The path is reported before the camera starts and the file does not exist
                    // yet, so the callback must keep it to find the photo when the result arrives.
                    callback.onPhotoPicked(pictureFile.getAbsolutePath());
                }

                Uri imageUri = null;

                // From API 24 on, a file URI passed to another app raises FileUriExposedException,
                // so a FileProvider content URI under the package name plus ".fileprovider" is
                // used; that authority must match the provider declared for the app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    String authority = activity.getPackageName() + ".fileprovider";
                    imageUri = MyFileProvider.getUriForFile(activity, authority, pictureFile);
                }
                else
                {
                    imageUri = Uri.fromFile(pictureFile);
                }

                // 置拍照摄后的相片所保存的路径和文件名
                intent.putExtra("orientation", 0);
                // EXTRA_OUTPUT tells the camera app where to write the full-size image.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // 启动照像Activity
                activity.startActivityForResult(intent, 1);
            } catch (Exception e) {
                // Any exception while preparing the folder or the intent ends here, with a log
                // line and a toast.
                Logger.error("PhotoChannelMenu", "catch exception: " + e.getMessage());
                Toast.makeText(activity, activity.getString(R.string.web_sdk_save_path_not_found), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(activity, activity.getString(R.string.web_sdk_sdcard_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    public void setCallback(PhotoPathListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onItemSelected(int item)
    {
        switch (item)
        {
            case 0:
                // The host callback is told on every take-photo tap, before the permission check.
                if (AppComponent.getCallback() != null) AppComponent.getCallback().onTakePhoto();

                // With the permission granted the camera starts at once; otherwise it starts in
                // onGranted, and a denial does nothing.
                if(!PermissionController.hasPermissions(activity, new String[]{ Manifest.permission.CAMERA })){

                    PermissionController permissionController = new PermissionController();
                    permissionController.request(activity, new String[] { Manifest.permission.CAMERA },  new PermissionController.PermissionCallback()
                            {
                                @Override
                                public void onGranted()
                                {
                                    Logger.debug("WebBrowser", "request Camera Permission allow222");
                                    takePhoto();

                                }


                                @Override
                                public void onDenied()
                                {
                                }
                            });

                }else{
                    takePhoto();
                }
                break;
            case 1:
                if(AppComponent.getInstance().useAlbumForResult) {

                    Intent intent = new Intent(activity, PhotoAlbumForResultActivity.class);
                    intent.putExtra("max_num", 9);
                    intent.putExtra("from", false);
                    intent.putExtra("code",3);
                    // The same request code 3 is also put in the "code" extra.
                    activity.startActivityForResult(intent, 3);
                }else{
                    ActivityLauncher.openPhotoAlbum(activity, 9, false);
                }
                break;
        }
    }

    public interface PhotoPathListener
    {
        void onPhotoPicked(String path);
    }
}
