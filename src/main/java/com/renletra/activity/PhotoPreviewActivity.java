/*
 * Builds a list of image URIs once in onCreate and shows one per pager page, titling the head bar
 * "page/total". The URIs come from the intent's "urls" list or from the shared selection's paths.
 * The pager adapter makes an ImageView for each page and loads its URI through the file cache's
 * image loader. The head bar's left button and Back both end in interceptBack, which finishes with
 * an animation. Subclasses override interceptBack to set a result and then call super.
 */
package com.renletra.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renletra.R;
import com.renletra.core.AppComponent;
import com.renletra.model.PhotoItem;
import com.renletra.widget.bar.PageHeadBar;
import com.zallarix.lib.cache.FileCacheManager;

import java.util.ArrayList;

/**
 * Shows photos one at a time, swiped in a pager, from the "index" extra on: the chosen photos
 * ("type" 1 or 2) or the "urls" extra (type 3).
 */
public class PhotoPreviewActivity extends BaseActivity {

    protected PageHeadBar headBar = null;
    protected ViewPager pager = null;
    /**
     * Filled only in onCreate, before the adapter is set; its size is the page count the adapter,
     * listener and title all use.
     */
    protected final ArrayList<String> uris = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_photo_preview);
        headBar = (PageHeadBar) findViewById(R.id.page_head_bar);
        pager = (ViewPager) findViewById(R.id.preview_pager);

        // Any other type, including a missing extra (default 1), takes the shared selection.
        if (getIntent().getIntExtra("type", 1) == 3) {
            ArrayList<String> urls = getIntent().getStringArrayListExtra("urls");
            // A missing "urls" extra leaves the list empty, so the pager has no pages.
            if (urls != null) uris.addAll(urls);
        } else {
            for (PhotoItem item : AppComponent.getInstance(this).getPhotoSelection().getSelectedItems()) {
                // Selection paths are bare file paths; the scheme turns them into URIs like those
                // in "urls" for the image loader.
                uris.add("file://" + item.getPath());
            }
        }

        // Must run before the adapter is set, since instantiateItem loads through this manager's
        // loader.
        FileCacheManager.getInstance().init(getApplication());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return uris.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView that instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoPreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The view is added before loading so it is in place while the image arrives;
                // FIT_CENTER shows the whole photo scaled into the page.
                container.addView(imageView);
                FileCacheManager.getInstance().imageLoader.displayImage(uris.get(position), imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Undoes instantiateItem's addView when the pager drops a page.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the third of five pages reads "3/5".
                headBar.setTitle((position + 1) + "/" + uris.size());
            }
        });
        int index = getIntent().getIntExtra("index", 0);
        pager.setCurrentItem(index, false);
        // Sets the opening title directly, e.g. "1/4" for index 0, since the listener only runs on
        // page changes.
        headBar.setTitle((pager.getCurrentItem() + 1) + "/" + uris.size());
        headBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the same path as Back, so a subclass's interceptBack sees both.
                interceptBack();
            }
        });
    }

    @Override
    protected boolean interceptBack() {
        finishWithAnimation();
        return super.interceptBack();
    }
}
