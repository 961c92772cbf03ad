/*
 * Works as the album folder picker, but runs for a result. After storage permission is granted, it
 * lists the folders from FilePathResolver. A folder tap stores that folder's photos, sorted newest
 * first, and its cover in the shared PhotoSelection. It then starts PhotoSelectForResultActivity
 * with startActivityForResult, using the caller's "code" extra. If that child returns a
 * non-cancelled result under request code 3 or 4, the result code is copied to this activity and
 * it closes. Every way out without a choice (back, the head-bar left button, or a permission
 * denial) sets RESULT_CANCELED before finishing.
 */
package com.renletra.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.renletra.R;
import com.renletra.adapter.FolderAdapter;
import com.renletra.core.AppComponent;
import com.renletra.model.PhotoSelection;
import com.renletra.model.PhotoFolder;
import com.renletra.model.PhotoItem;
import com.renletra.misc.FilePathResolver;
import com.renletra.misc.Logger;
import com.renletra.misc.PermissionController;
import com.renletra.widget.bar.PageHeadBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class PhotoAlbumForResultActivity extends BaseActivity {
    private final static String TAG = PhotoAlbumForResultActivity.class.getSimpleName();
    private PageHeadBar headBar = null;
    private ListView albumListView = null;

    private FilePathResolver albumManager;
    private FolderAdapter albumAdapter;

    private PhotoSelection photoSelection = null;
    private AppComponent photoDataManager;

    private static Bitmap iconBitmap = null;

    private int maxNum;
    private boolean from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sdk_icon_list_image);

        super.onCreate(savedInstanceState);

        photoDataManager = AppComponent.getInstance(this);
        photoSelection = photoDataManager.getPhotoSelection();

        setContentView(R.layout.sdk_activity_photo_album);

        // A missing "max_num" extra gives 9, and a missing "from" extra gives false. Both are
        // passed unchanged to the select screen.
        maxNum = this.getIntent().getIntExtra("max_num", 9);
        from = this.getIntent().getBooleanExtra("from", false);

        findViews();

        permissionHelper = new PermissionController();
        permissionHelper.request(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, new PermissionController.PermissionCallback() {
            @Override
            public void onGranted() {
                // loadAlbums must run first because init needs the albumAdapter it creates.
                loadAlbums();
                init();
            }

            @Override
            public void onDenied() {
                Toast.makeText(PhotoAlbumForResultActivity.this, "没有存储权限", Toast.LENGTH_SHORT).show();
                interceptBack();
            }
        });
    }

    private PermissionController permissionHelper;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the permission result to the controller that made the request, then to the base
        // class.
        if (permissionHelper != null)
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected boolean interceptBack() {
        // Setting the result as cancelled before finishing tells the caller that nothing was
        // chosen. This covers both back presses and the path taken on a permission denial.
        setResult(RESULT_CANCELED);
        finishWithAnimation();
        return super.interceptBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two request codes this screen can use are handled. If the caller passed "code"
        // 4, the child was started with 4 and its reply arrives here as 4. A caller code such as 5
        // would send the reply to no branch, so it would be ignored.
        if (requestCode == 3 || requestCode == 4) {
            Logger.debug(TAG, "onActivityResult: " + resultCode);
            // A cancelled child leaves this screen open, so the user can pick another folder.
            if (resultCode != RESULT_CANCELED) {
                // Only the result code is copied on; the data intent from the child is not
                // attached to this activity's result.
                setResult(resultCode);
                finishWithAnimation();
            }
        }
    }

    private void loadAlbums() {
        albumManager = FilePathResolver.getInstance();
        albumManager.setContext(getApplicationContext());
        // The adapter reflects the folders as they are at load time, and init depends on it being
        // non-null.
        albumAdapter = new FolderAdapter(this, albumManager.getAlbums(true));
        albumListView.setAdapter(albumAdapter);
    }

    private void findViews() {
        headBar = (PageHeadBar) findViewById(R.id.page_head_bar);
        albumListView = (ListView) findViewById(R.id.album_list);
    }

    private void init() {
        headBar.setLeftBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same cancelled result as a back press, so the caller cannot tell these two exits
                // apart.
                setResult(RESULT_CANCELED);
                finishWithAnimation();
            }
        });

        albumAdapter.setFolderClickListener(new FolderAdapter.FolderClickListener() {
            @Override
            public void onFolderClick(int position) {
                PhotoFolder folder = albumAdapter.getFolder(position);
                LinkedList<PhotoItem> list = folder.getPhotos();
                // newest photos first
                Collections.sort(list, new Comparator<PhotoItem>() {
                    public int comparePhotos(PhotoItem lhs, PhotoItem rhs) {
                        // A photo dated 20 against one dated 10 gives a positive compareTo, which
                        // is negated, so the photo dated 20 is placed first.
                        return -lhs.getDateTaken().compareTo(rhs.getDateTaken());
                    }

                    @Override
                    public int compare(PhotoItem lhs, PhotoItem rhs) {
                        return comparePhotos(lhs, rhs);
                    }
                });
                // The chosen folder's photos and cover reach the next screen through the shared
                // PhotoSelection, not through the intent.
                photoSelection.setPhotos(list);
                photoSelection.setCover(folder.getCover());

                Intent intent = new Intent(PhotoAlbumForResultActivity.this, PhotoSelectForResultActivity.class);
                intent.putExtra("max_num", maxNum);
                intent.putExtra("from", from);
                // The request code defaults to 3 when the caller sent no "code" extra. It must be
                // 3 or 4 for onActivityResult to act on the reply.
                startActivityForResult(intent, getIntent().getIntExtra("code", 3));
            }
        });
    }
}
