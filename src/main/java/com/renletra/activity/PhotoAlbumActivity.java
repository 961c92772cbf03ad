/*
 * Lets the user pick a photo folder. Once READ_EXTERNAL_STORAGE is granted, it lists the folders
 * from FilePathResolver in a ListView through a FolderAdapter. Tapping a folder sorts that
 * folder's photos newest first and stores them, with the folder cover, in the PhotoSelection
 * shared through AppComponent. It then opens the photo-select screen with the limit and flag this
 * screen received. The views are looked up before the permission request, and the adapter exists
 * only after the grant. A denial shows a short toast and leaves the screen.
 */
package com.renletra.activity;

import android.Manifest;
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
import com.renletra.misc.PermissionController;
import com.renletra.widget.bar.PageHeadBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class PhotoAlbumActivity extends BaseActivity {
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

        // Without a "max_num" extra, the limit passed on to the select screen is 9, and a missing
        // "from" extra becomes false.
        maxNum = this.getIntent().getIntExtra("max_num", 9);
        from = this.getIntent().getBooleanExtra("from", false);

        findViews();

        // Order matters on grant: loadAlbums creates albumAdapter, which init then uses.
        // Swapping them causes a NullPointerException.
        permissionHelper = new PermissionController();
        permissionHelper.request(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, new PermissionController.PermissionCallback() {
            @Override
            public void onGranted() {
                loadAlbums();
                init();
            }

            @Override
            public void onDenied() {
                Toast.makeText(PhotoAlbumActivity.this, "没有存储权限", Toast.LENGTH_SHORT).show();
                interceptBack();
            }
        });
    }

    private PermissionController permissionHelper;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system's answer to the controller that issued the request, then lets the
        // base class see it too.
        if (permissionHelper != null)
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected boolean interceptBack() {
        // Finishes with the transition animation before the base class picks the return value. The
        // denial callback also uses this as its exit path.
        finishWithAnimation();
        return super.interceptBack();
    }

    private void loadAlbums() {
        albumManager = FilePathResolver.getInstance();
        // The shared resolver is given the application context rather than this activity.
        albumManager.setContext(getApplicationContext());
        // The adapter is built from the album list as read at this moment, so folders added later
        // appear only when the screen is created again.
        albumAdapter = new FolderAdapter(this, albumManager.getAlbums(true));
        albumListView.setAdapter(albumAdapter);
    }

    /**
     * Must run before loadAlbums and init, which use both views.
     */
    private void findViews() {
        headBar = (PageHeadBar) findViewById(R.id.page_head_bar);
        albumListView = (ListView) findViewById(R.id.album_list);
    }

    private void init() {
        headBar.setLeftBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });

        // Only valid after loadAlbums, because albumAdapter stays null until permission is
        // granted.
        albumAdapter.setFolderClickListener(new FolderAdapter.FolderClickListener() {

            @Override
            public void onFolderClick(int position) {
                PhotoFolder folder = albumAdapter.getFolder(position);
                LinkedList<PhotoItem> list = folder.getPhotos();
                // newest photos first
                Collections.sort(list, new Comparator<PhotoItem>() {
                    public int comparePhotos(PhotoItem lhs, PhotoItem rhs) {
                        // Negating compareTo reverses the order. Against a photo dated 10, a photo
                        // dated 20 gives compareTo > 0, negated to < 0, so the photo dated 20
                        // sorts first.
                        return -lhs.getDateTaken().compareTo(rhs.getDateTaken());
                    }

                    @Override
                    public int compare(PhotoItem lhs, PhotoItem rhs) {
                        return comparePhotos(lhs, rhs);
                    }
                });
                // The photos and cover travel through the shared PhotoSelection rather than the
                // intent, which carries only maxNum and from.
                photoSelection.setPhotos(list);
                photoSelection.setCover(folder.getCover());

                ActivityLauncher.openPhotoSelect(PhotoAlbumActivity.this ,maxNum, from);
            }
        });
    }
}
