/*
 * The same photo grid and footer as PhotoSelectActivity, but it reports back to the screen that
 * started it with a result code instead of opening further screens. Back, the header's right
 * button, and confirm without the "from" flag each set RESULT_CANCELED or RESULT_OK and then
 * finish. The preview is started for a result with request code 3, and onActivityResult passes any
 * result other than RESULT_CANCELED back up and closes this screen too. With the flag set, confirm
 * instead hands the selected photos to the global select callback and closes the tracked screens.
 */
package com.renletra.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletra.R;
import com.renletra.adapter.PhotoAdapter;
import com.renletra.core.AppComponent;
import com.renletra.model.PhotoSelection;
import com.renletra.misc.Logger;
import com.renletra.widget.bar.PageHeadBar;

/**
 * 图片选择界面
 */
public class PhotoSelectForResultActivity extends BaseActivity {
    private static final String tag = PhotoSelectForResultActivity.class.getSimpleName();
    /**
     * Static, so all instances share it; each onCreate decodes it again.
     */
    private static Bitmap placeholderBitmap = null;

    private AppComponent selectionManager;
    private PhotoSelection selection = null;

    private PageHeadBar headBar = null; // 标题栏
    private GridView photoGrid = null;

    // 底部相关
    private RelativeLayout rootLayout = null;
    private RelativeLayout footLayout = null;
    private Button previewButton = null;
    private Button editButton = null;
    private Button sendButton = null;

    private RelativeLayout originalPhotoLayout = null;
    private ImageView originalPhotoBox = null;
    private TextView originalPhotoText = null;

    private PhotoAdapter adapter = null;
    /**
     * Limit handed to the adapter; it comes from the "max_num" extra and is 9 when absent.
     */
    private int maxNum;
    /**
     * From the "from" extra; it chooses between the callback path and the result path on confirm,
     * and whether onCreate clears the selection.
     */
    private boolean fromFlag;

    // 设置各按钮的点击事件
    private void setListeners() {
        // 返回按钮事件
        headBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });

        // 标题栏右侧按钮事件
        headBar.setRightBtnOnClickListener(0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // RESULT_CANCELED is set before finishing, so the calling screen sees this exit as
                // a cancel.
                setResult(RESULT_CANCELED);
                finishWithAnimation();
            }
        });
        // 底部-预览按钮事件
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoSelectForResultActivity.this, PhotoPreviewForResultActivity.class);
                intent.putExtra("index", 0); // 索引
                // Request code 3 must match the check in onActivityResult; the preview screen's
                // result then decides whether this screen closes as well.
                startActivityForResult(intent,3);
            }
        });
        // 底部-完成按钮事件
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection.confirm();
                if (fromFlag) {
                    PhotoSelection selection = AppComponent.getInstance()
                            .getPhotoSelection();
                    // The callback is called before clear(), so it is given the photos while they
                    // are still selected.
                    AppComponent.getSelectCallback().onSelected(selection.getSelectedPhotos());
                    selection.clear();
                    // Closes the screens held by the activity manager, which every BaseActivity
                    // joins in its onCreate.
                    AppComponent.getInstance().getActivityManager()
                            .finishAll();
                } else {
                    // RESULT_OK is set before finishing, so the caller can tell a confirmed pick
                    // from the cancel paths.
                    setResult(RESULT_OK);
                    finishWithAnimation();
                }
            }
        });
    }

    /**
     * Photos are loaded before the adapter takes the list. The change listener redraws the footer
     * through refreshFooter() on every adapter change.
     */
    private void setupAdapter() {
        selection.loadPhotos();
        adapter = new PhotoAdapter(this, selection.getPhotos());
        adapter.setMaxSelection(maxNum);
        adapter.setChangeListener(new PhotoAdapter.ChangeListener() {
            @Override
            public void onChanged() {
                refreshFooter();
            }
        });
        selection.notifyChanged();
        photoGrid.setAdapter(adapter);
        selection.setAdapter(adapter);
    }

    // 通过布局加载视图与视图id的绑定
    private void findViews() {
        // Needs setContentView and selection to be set first, because refreshFooter() at the end
        // reads the selected count.
        headBar = (PageHeadBar) findViewById(R.id.page_head_bar);
        photoGrid = (GridView) findViewById(R.id.photo_select_pull);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_photo_select_root);
        footLayout = (RelativeLayout) findViewById(R.id.foot_variable_rl);
        previewButton = (Button) findViewById(R.id.btn_preview);
        editButton = (Button) findViewById(R.id.btn_edit);
        sendButton = (Button) findViewById(R.id.btn_send);

        originalPhotoLayout = (RelativeLayout) findViewById(R.id.rl_original_photo);
        originalPhotoBox = (ImageView) findViewById(R.id.select_photo_box_original_photo);
        originalPhotoText = (TextView) findViewById(R.id.textView_original_photo);

        // 隐藏编辑按钮
        editButton.setVisibility(View.GONE);

        // 隐藏原图选项
        originalPhotoBox.setVisibility(View.GONE);
        originalPhotoText.setVisibility(View.GONE);

        // initTitle reads the title from the selection, so the selection must already be set.
        initTitle();
        refreshFooter();
    }

    // 初始化标题栏
    private void initTitle() {
        String title = selection.getTitle();
        headBar.setTitle(title);
    }

    @Override
    protected boolean interceptBack() {

        // Sets RESULT_CANCELED before finishing; the base's false return then lets
        // BaseActivity.onKeyDown go on with its default back handling.
        setResult(RESULT_CANCELED);
        finishWithAnimation();
        return super.interceptBack();
    }

    /**
     * Derives the whole footer from the selected count. With 0 selected, preview and confirm are
     * disabled and show their plain labels. With 2 selected, both are enabled and read as the
     * label followed by "(2)". Edit is enabled only at exactly 1, though it stays hidden.
     */
    public void refreshFooter() {
        int count = selection.getSelectedCount();

        footLayout.setVisibility(View.VISIBLE);

        // 刷新预览按钮
        previewButton.setEnabled(count > 0);
        previewButton.setText(stringOf(R.string.web_sdk_preview) + (count > 0 ? "(" + count + ")" : ""));

        // 刷新完成按钮
        sendButton.setBackgroundResource(count > 0 ? R.drawable.sdk_btn_light_blue
                : R.drawable.sdk_btn_lightblue_enabled_false);
        String confirmStr = stringOf(R.string.web_sdk_confirm);
        String btnTxtStr = confirmStr + (count > 0 ? "(" + count + ")" : "");
        sendButton.setText(btnTxtStr);

        editButton.setEnabled(count == 1); // 编辑按钮
        sendButton.setEnabled(count >= 1); // 完成按钮
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the preview's request code 3 is handled. If the preview ends with RESULT_OK, this
        // screen also sets RESULT_OK and finishes, so both close. If it ends with RESULT_CANCELED,
        // this screen stays open for more picks. Any other code is passed up unchanged.
        if (requestCode == 3) {
            Logger.debug(tag, "onActivityResult: " + resultCode);
            if (resultCode != RESULT_CANCELED) {
                setResult(resultCode);
                finishWithAnimation();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placeholderBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.sdk_icon_list_image);
        selectionManager = AppComponent.getInstance(this);
        selection = selectionManager.getPhotoSelection();
        setContentView(R.layout.sdk_activity_photo_select);
        maxNum = getIntent().getIntExtra("max_num", 9);
        fromFlag = getIntent().getBooleanExtra("from", false);
        // Clears the shared selection before findViews, whose refreshFooter() reads the count.
        if (fromFlag) {
            AppComponent.getInstance().getPhotoSelection().clear();
        }
        findViews();
        setupAdapter();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid each time the screen comes back to the front, for example after the
        // preview, so it shows the current shared selection.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

}
