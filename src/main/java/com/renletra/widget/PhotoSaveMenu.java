/*
 * One-row menu (value 0) that, when tapped, checks that the file at filePath exists and copies it
 * into the app's save directory. After a successful copy it asks the media scanner to index the
 * copy. It reports success, failure or a missing file through BaseActivity.showMessage. create
 * builds the menu and shows it at the bottom.
 */
package com.renletra.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renletra.R;
import com.renletra.activity.BaseActivity;
import com.renletra.app.AppComponent;
import com.renletra.misc.CCFileUtil;
import com.renletra.misc.Logger;

import java.io.File;

/**
 * 保存图片菜单
 */
public class PhotoSaveMenu extends ButtonMenu
{

    private static final int []menuActions = new int []{ 0 };
    private BaseActivity activity = null;

    private String filePath = "";

    /**
     * filePath may be null; it is checked only when the row is tapped.
     */
    protected PhotoSaveMenu(BaseActivity context, String filePath, int layout)
    {
        super(context, layout);
        this.activity = context;
        this.filePath = filePath;
        int[] menuContents = {R.string.web_sdk_save_to_phone};
        setItems(menuActions, menuContents);
    }

    public static PhotoSaveMenu create(BaseActivity context, View parentView, String filePath)
    {
        PhotoSaveMenu menu = new PhotoSaveMenu(context, filePath, R.layout.sdk_base_buttons_menu_for_round_corner);
        menu.showMenu(parentView);
        Logger.debug("PhotoPreviewMenu", "onCreate: PhotoAlbumForResultActivity");
        return menu;
    }

    @Override
    protected void onItemSelected(int item)
    {
        switch (item)
        {
            case 0:
                // 将图片保存到本地

                if(filePath == null){
                    activity.showMessage(activity.stringOf(R.string.web_sdk_file_not_exist));
                    return;
                }

                File temp = new File(filePath);
                if (!temp.exists()) {
                    activity.showMessage(activity.stringOf(R.string.web_sdk_file_not_exist));
                    return;
                }

                // Keeps the part after the last "/", so "/a/b/c.jpg" gives "c.jpg"; a path without
                // "/" gives lastIndexOf -1 plus 1 = 0, which keeps the whole string.
                String fileName = filePath.substring(filePath.lastIndexOf("/")+1);

                fileName = CCFileUtil.resolveFileName(fileName, temp);

                // The directory and the name are joined as plain strings, so the directory must
                // end with a separator for the copy to land inside it.
                String destFilePath = AppComponent.getInstance(activity).getStorage((Context) activity).getSaveDirectory() + fileName;

                boolean copySuccess = CCFileUtil.copyFile(filePath, destFilePath);
                // The scan broadcast is sent only after a successful copy.
                if(copySuccess){

                    // 更新媒体库
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File file = new File(destFilePath);
                    // The scanner takes only file URIs, on every API level (API 24's file URI check
                    // lets this action pass).
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    activity.sendBroadcast(intent);

                    activity.showMessage(activity.stringOf(R.string.web_sdk_copy_success));
                }else{
                    activity.showMessage(activity.stringOf(R.string.web_sdk_copy_failed));
                }

                break;
        }
    }

}
