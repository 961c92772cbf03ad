/*
 * Shows a grid of photos from the photo selection held by AppComponent and lets the user pick up
 * to a set number, with a footer that counts the picks. onCreate reads the launch extras, clears
 * the selection when the "from" flag is set, binds the views, builds the adapter and then wires
 * the buttons. Each adapter change calls refreshFooter, which redraws the footer from the selected
 * count. Confirming either hands the selected photos to the global select callback and closes the
 * tracked screens, or, without the flag, opens the photo input screen.
 */
package com.renletra.activity;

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
import com.renletra.widget.bar.PageHeadBar;

/**
 * 图片选择界面
 */
public class PhotoSelectActivity extends BaseActivity {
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
     * From the "from" extra; it decides what the confirm button does and whether onCreate clears
     * the selection.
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
                // Opens the photo input screen; its task flags bring back an existing instance of
                // it if one is already in the task.
                ActivityLauncher.openPhotoInput(PhotoSelectActivity.this);
            }
        });
        // 底部-预览按钮事件
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview starts at index 0 with type 1; the URL variant in ActivityLauncher
                // uses type 3.
                ActivityLauncher.openPhotoPreview(PhotoSelectActivity.this, 0, 1, fromFlag);
            }
        });
        // 底部-完成按钮事件
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection.confirm();
                if (fromFlag) {
                    PhotoSelection selection = AppComponent.getInstance(PhotoSelectActivity.this).getPhotoSelection();
                    // The callback is called before clear(), so it is given the photos while they
                    // are still selected.
                    AppComponent.getSelectCallback().onSelected(selection.getSelectedPhotos());
                    selection.clear();
                    // Closes the screens held by the activity manager, which every BaseActivity
                    // joins in its onCreate.
                    AppComponent.getInstance(PhotoSelectActivity.this).getActivityManager().finishAll();
                } else {
                    ActivityLauncher.openPhotoInput(PhotoSelectActivity.this);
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

        // Finishes the screen itself, then returns the base value, false, so
        // BaseActivity.onKeyDown still goes on with its default back handling afterwards.
        finishWithAnimation();
        return super.interceptBack();
    }

    /**
     * Derives the whole footer from the selected count. With 0 selected, preview and confirm are
     * disabled, show their plain labels, and confirm gets the disabled background. With 3
     * selected, both are enabled and read as the label followed by "(3)". Edit is enabled only at
     * exactly 1, though findViews hides it.
     */
    public void refreshFooter() {
        int count = selection.getSelectedCount();

        footLayout.setVisibility(View.VISIBLE);

        // 刷新预览按钮
        previewButton.setEnabled(count > 0);
        previewButton.setText(stringOf(R.string.web_sdk_preview) + (count > 0 ? "(" + count + ")" : ""));

        // 刷新完成按钮
        sendButton.setBackgroundResource(count > 0 ? R.drawable.sdk_btn_light_blue : R.drawable.sdk_btn_lightblue_enabled_false);
        String confirmStr = stringOf(R.string.web_sdk_confirm);
        String btnTxtStr = confirmStr + (count > 0 ? "(" + count + ")" : "");
        sendButton.setText(btnTxtStr);

        editButton.setEnabled(count == 1);    // 编辑按钮
        sendButton.setEnabled(count >= 1);    //完成按钮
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
        // A new flow starts from an empty selection. This must run before findViews, whose
        // refreshFooter() reads the count.
        if (fromFlag) {
            AppComponent.getInstance(this).getPhotoSelection().clear();
        }
        findViews();
        setupAdapter();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid whenever the screen comes back to the front, so it shows the current
        // state of the shared selection. The null check covers the case where onCreate has not yet
        // reached setupAdapter.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

}
