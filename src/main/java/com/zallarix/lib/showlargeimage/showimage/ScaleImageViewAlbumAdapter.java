/*
 * Pager adapter that builds one black FrameLayout per page, holding an image view chosen per item
 * (GifImageView for URLs ending in ".gif", b_2 when the item uses a photo view, otherwise c), then
 * a centred ProgressBar and an optional preview view. instantiateItem attaches the page and calls
 * loadItemImage, which chooses GIF loading, remote loading (loadSubsampledImage, or loadBigImage
 * after the first layout pass) or local loading (loadThumbnail or loadBigImageSize). Results come
 * back through AlbumImageListener and AlbumProgressListener, which hold the adapter and views
 * weakly, hide progress views, and for c views call applyLargeImage with the size parsed from the
 * URI. The load paths call finishPending, so bigmapListener.a() runs once each time needsRefresh
 * is set.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.a.a.a.b_2;
import b.a.a.a.c_2;

import com.b.a.a.c;
import com.d.a.b.d_2;
import com.d.a.b.f.a_2;
import com.zallarix.lib.cache.FileCacheManager;
import com.zallarix.lib.common.StringUtils;
import com.zallarix.lib.gif.GifImageView;
import com.zallarix.lib.gif.GifLoadCallback;
import com.zallarix.lib.gif.GifLoader;
import com.zallarix.lib.imageloader.ScaledImageLoader;
import com.zallarix.lib.log.Logger;
import com.zallarix.lib.showlargeimage.loader.LargeImageLoader;
import com.zallarix.lib.util.BitmapUtil;
import com.zallarix.lib.util.UrlUtil;
import com.syrario.myz.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Besides view clicks, it receives photo taps through a(View, float, float), which are routed into
 * onClick.
 */
public class ScaleImageViewAlbumAdapter extends PagerAdapter implements View.OnClickListener, View.OnLongClickListener, c_2.d {

    /**
     * Its a() is called from finishPending, and its b() from the three image-event callbacks in
     * applyLargeImage that receive an Exception.
     */
    private com.b.a.a.c.g bigmapListener;
    /**
     * While true, a failed load leaves the preview (hide view) visible instead of hiding it.
     */
    public boolean pendingReload;
    /**
     * Preview views are added only when this is set and the item reports isLargeImage.
     */
    private boolean thumbnailsEnabled;
    /**
     * Used on both sides of the memory cache key in loadSizedThumbnail, so 200 gives a key ending
     * "_size200x200".
     */
    private int thumbnailSize;
    /**
     * Width and height start as the layout params of photo and big-image pages, and
     * applyLargeImage sets no image while either is 0.
     */
    private int viewWidth;
    private int viewHeight;
    private List<ImageInfo> items;
    private android.view.View.OnClickListener clickListener;
    private android.view.View.OnLongClickListener longClickListener;
    /**
     * One-shot flag cleared by finishPending before it notifies bigmapListener.
     */
    private boolean needsRefresh;
    private ViewPager viewPager;
    private Bitmap thumbnailBitmap;
    /**
     * Static, so one loader is shared by every adapter instance.
     */
    private static ScaledImageLoader imageLoader;
    /**
     * Pages handed back by destroyItem wait here until takeRecycledLayout removes them.
     */
    private List<FrameLayout> recycledLayouts;
    private Context context;

    public int getCount() {
        return this.items.size();
    }

    /**
     * Returns the first recycled layout whose tagged item gives isSmallImage equal to
     * usePhotoView, removing it from the list, or null when none matches.
     */
    public FrameLayout takeRecycledLayout(boolean usePhotoView) {
        int size = this.recycledLayouts.size();

        for(int i = 0; i < size; ++i) {
            FrameLayout layout = this.recycledLayouts.get(i);
            ImageInfo item = (ImageInfo)layout.getTag();
            if(usePhotoView == BitmapUtil.isSmallImage(item.getWidth(), item.getHeight())) {
                return this.recycledLayouts.remove(i);
            }
        }

        return null;
    }

    /**
     * The layout is tagged with its item and keeps the image view at child 0 and the progress bar
     * at child 1; the GIF completion callback reads the page by those indexes and that tag.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        ImageInfo item = this.items.get(position);
        boolean usePhotoView = item.isUsePhotoView();
        View preViewView = null;
        this.takeRecycledLayout(usePhotoView);
        FrameLayout layout = new FrameLayout(this.context);
        layout.setBackgroundResource(android.R.color.black);
        FrameLayout.LayoutParams paras = new FrameLayout.LayoutParams(this.viewWidth, this.viewHeight);
        View imageView;
        // The suffix test is case sensitive, so a URL ending ".GIF" goes to one of the other
        // branches.
        if(item.getImageUrl().endsWith(".gif")) {
            GifImageView gifImageView = new GifImageView(this.context);
            paras.gravity = Gravity.CENTER;
            // The GIF view fills its parent instead of using viewWidth and viewHeight.
            paras.width = FrameLayout.LayoutParams.MATCH_PARENT;
            paras.height = FrameLayout.LayoutParams.MATCH_PARENT;
            gifImageView.setLayoutParams(paras);
            gifImageView.setLoadOrigGif(true);
            layout.addView(gifImageView);
            imageView = gifImageView;
        } else if(usePhotoView) {
            b_2 photoView = new b_2(this.context);
            paras.gravity = Gravity.CENTER;
            photoView.setLayoutParams(paras);
            layout.addView(photoView);
            imageView = photoView;
        } else {
            c bigImageView = new c(this.context);
            bigImageView.setOnPreviewBigmapDrawed(this.bigmapListener);
            paras.gravity = Gravity.CENTER;
            bigImageView.setLayoutParams(paras);
            layout.addView(bigImageView);
            imageView = bigImageView;
        }

        // Read back by takeRecycledLayout and by the GIF completion callback.
        layout.setTag(item);
        ProgressBar progressBar = new ProgressBar(this.context);
        // A fixed 30 dp square converted to pixels.
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(30.0F), DisplayUtil.dpToPx(30.0F));
        progressParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressParams);
        layout.addView(progressBar);
        if(item.isLargeImage() && this.thumbnailsEnabled) {
            preViewView = this.addPreviewView(layout);
        }

        // The page is in the container before loading starts, so the layout listeners added by the
        // load paths get a layout pass.
        container.addView(layout);
        this.bindListeners(imageView, usePhotoView, item);
        if(item.isLargeImage() && this.thumbnailsEnabled) {
            this.setViewTags(preViewView, usePhotoView, imageView, item);
            this.bindLayout(item, (RelativeLayout)preViewView);
        }

        this.loadItemImage(imageView, progressBar, preViewView, position, usePhotoView);
        if(Logger.isEnabled()) {
            Logger.d("ScaleImageViewAlbumAdapter", "instantiateItem : " + layout + "  " + imageView);
        }

        return layout;
    }

    /**
     * Stores the view type, image view and item under three resource-id keys; loadOriginal reads
     * them back with the same keys.
     */
    private void setViewTags(View previewView, boolean usePhotoView, View imageView, ImageInfo item) {
        previewView.setTag(R.color.common_google_signin_btn_text_dark_focused, Boolean.valueOf(usePhotoView));
        previewView.setTag(R.color.material_blue_grey_800, imageView);
        previewView.setTag(R.color.primary_material_dark, item);
    }

    /**
     * A b_2 reports taps through a(View, float, float), which this adapter turns into onClick;
     * other views get a plain click listener, and every view gets the long-click listener.
     */
    private void bindListeners(View view, boolean usePhotoView, ImageInfo item) {
        if(usePhotoView && view instanceof b_2) {
            ((b_2)view).setOnPhotoTapListener(this);
        } else {
            view.setOnClickListener(this);
        }

        view.setOnLongClickListener(this);
    }

    private View createPreviewView() {
        return null;
    }

    /**
     * The click listener lets onClick pass the preview to loadOriginal, which happens only when
     * the preview is a RelativeLayout.
     */
    private View addPreviewView(FrameLayout layout) {
        View preViewView = this.createPreviewView();
        preViewView.setOnClickListener(this);
        layout.addView(preViewView);
        return preViewView;
    }

    /**
     * The image URL doubles as the cache key: a ".gif" suffix goes to GifLoader, a non-local path
     * to loadImageForItem, and a local path to loadImageAt.
     */
    private void loadItemImage(View view, View progressBar, View preViewView, int position, boolean usePhotoView) {
        ImageInfo item = this.items.get(position);
        String cacheKey = item.getImageUrl();
        if(cacheKey.endsWith(".gif")) {
            GifLoader.load((GifImageView)view, progressBar, item.getMemoryKey(), item.getImageUrl(), new GifLoadCallback() {

                public void onLoadFailed(String key, String path) {
                }

                // Scans every pager child instead of the view it was started for, so each page
                // whose item cache path equals the loaded path gets the movie and has its progress
                // bar hidden.
                public void onLoadComplete(final String key, final String path, final Movie movie) {
                    int childCount = ScaleImageViewAlbumAdapter.this.viewPager.getChildCount();

                    for(int i = 0; i < childCount; ++i) {
                        FrameLayout layout = (FrameLayout)ScaleImageViewAlbumAdapter.this.viewPager.getChildAt(i);
                        final View childView = layout.getChildAt(0);
                        ImageInfo showImageItem = (ImageInfo)layout.getTag();
                        if(path.equals(showImageItem.getCachePath()) && childView instanceof GifImageView) {
                            ((GifImageView)childView).setMovie(movie);
                            View progressBar = layout.getChildAt(1);
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                }
            });
        } else if(!StringUtils.isLocalPath(cacheKey)) {
            this.loadImageForItem(view, progressBar, preViewView, item, usePhotoView);
        } else {
            this.loadImageAt(view, progressBar, position, usePhotoView);
        }

    }

    /**
     * Local files: photo views go through loadThumbnail; other views are marked local and sized
     * from the file in loadBigImageSize.
     */
    private void loadImageAt(final View view, final View progressBar, final int position, boolean usePhotoView) {
        if(usePhotoView) {
            this.loadThumbnail((b_2)view, (ProgressBar)progressBar, position);
        } else {
            c bigImageView = (c)view;
            bigImageView.setIsLocalImage(true);
            this.loadBigImageSize(bigImageView, (ProgressBar)progressBar, position);
        }

    }

    /**
     * Remote files: photo views load at once, while big-image views wait for their first global
     * layout so they have a size, then call loadBigImage once and remove the listener.
     */
    private void loadImageForItem(View view, final View progressBar, final View hideView, final ImageInfo item, boolean usePhotoView) {
        if(usePhotoView) {
            this.loadSubsampledImage((b_2)view, (ProgressBar)progressBar, null, item);
        } else {
            final c bigImageView = (c)view;
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    if(Logger.isEnabled()) {
                        Logger.d("SubsamplingScaleImageView", "imageview size is " + bigImageView.getWidth() + " " + bigImageView.getHeight());
                    }

                    ScaleImageViewAlbumAdapter.this.loadBigImage(bigImageView, (ProgressBar)progressBar, null, item);
                    bigImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

    }

    /**
     * Shows something at once (the memory-cached bitmap when present and not recycled, else a load
     * at the item's own size with no listener), then asks again at half the screen's short and
     * long sides, for example 540 x 960 on a 1080 x 1920 screen, and hides the progress bar when
     * that load finishes.
     */
    private void loadThumbnail(final ImageView view, final ProgressBar progressBar, int position) {
        final ImageInfo item = this.items.get(position);
        final String filename = item.getPath();
        progressBar.setVisibility(View.VISIBLE);
        Bitmap bitmap = FileCacheManager.getInstance().getBitmap(item.getMemoryKey());
        if(Logger.isEnabled()) {
            Logger.d("ImageLoader", "memery bitmap 2 : " + bitmap + " " + item.getMemoryKey());
        }

        if(bitmap != null && !bitmap.isRecycled()) {
            view.setImageBitmap(bitmap);
        } else {
            imageLoader.displayImage(view, filename, 0, ImageView.ScaleType.FIT_CENTER, item.getWidth(), item.getHeight(), item.getMaxSize(), null, 0);
        }

        this.finishPending();
        int width = DisplayUtil.getScreenShortSide() / 2;
        int heigth = DisplayUtil.getScreenLongSide() / 2;
        imageLoader.displayImage(view, filename, 0, ImageView.ScaleType.FIT_CENTER, width, heigth, item.getMaxSize(), new a_2() {
            public void a(String imageUri, View view) {
            }

            public void a(String loadingUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            // The failure path posts to the UI thread, which needs context to be an Activity or
            // the cast throws.
            public void a(String imageUri, View view, com.d.a.b.a.b_2 failReason) {
                ((Activity)ScaleImageViewAlbumAdapter.this.context).runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            public void b(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        }, 1);
    }

    /**
     * Looks only in the memory cache, under the formatted thumbnail URL plus "_size" and the size
     * twice, and leaves the view as it is on a miss or a recycled bitmap.
     */
    private void loadSizedThumbnail(ImageView view, ImageInfo item) {
        String pathUrl = UrlUtil.formatUrl(item.getThumbnailUrl(), 0);
        String key = pathUrl + "_size" + this.thumbnailSize + "x" + this.thumbnailSize;
        this.thumbnailBitmap = FileCacheManager.getInstance().getBitmap(key);
        if(this.thumbnailBitmap != null && !this.thumbnailBitmap.isRecycled()) {
            view.setImageBitmap(this.thumbnailBitmap);
        }

    }

    /**
     * Shows the memory-cached bitmap or, failing that, the sized thumbnail, then starts the full
     * load through LargeImageLoader.display with isRound 0 and resid 0.
     */
    private void loadSubsampledImage(final b_2 view, final ProgressBar progressBar, final View hideView, final ImageInfo item) {
        progressBar.setVisibility(View.VISIBLE);
        String key = item.getMemoryKey();
        Bitmap bitmap = FileCacheManager.getInstance().getBitmap(key);
        if(Logger.isEnabled()) {
            Logger.d("ImageLoader", "memery bitmap 2 : " + bitmap + " " + key);
        }

        if(bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            this.loadSizedThumbnail(view, item);
        }

        this.finishPending();
        LargeImageLoader.display(item.getPath(), view, 0, new ScaleImageViewAlbumAdapter.AlbumImageListener(this, view, progressBar, hideView, item), null);
    }

    /**
     * Installs an event listener that hides the progress bar, then works out the size: an override
     * value is used when non-zero, else the item's own value, and if either result is 0 or less
     * the file bounds at cacheKey are decoded. Override 0 x 0 with an item of 800 x 600 gives 800
     * x 600.
     */
    private void applyLargeImage(final c bigImageView, View progressbar, ImageInfo item, final String cacheKey, final boolean localImage, final Bitmap bitmap, final Bitmap thubNailBitmap) {
        com.b.a.a.c.d onImageEventListener = new com.b.a.a.c.d() {
            public void a() {
                super.a();
            }

            public void a(Exception e) {
                super.a(e);
                if(progressbar != null) {
                    progressbar.setVisibility(View.GONE);
                }

                if(ScaleImageViewAlbumAdapter.this.bigmapListener != null) {
                    ScaleImageViewAlbumAdapter.this.bigmapListener.b();
                }

            }

            public void b() {
                super.b();
                if(progressbar != null) {
                    progressbar.setVisibility(View.GONE);
                }

            }

            public void b(Exception e) {
                super.b(e);
                if(progressbar != null) {
                    progressbar.setVisibility(View.GONE);
                }

                if(ScaleImageViewAlbumAdapter.this.bigmapListener != null) {
                    ScaleImageViewAlbumAdapter.this.bigmapListener.b();
                }

            }

            public void c(Exception e) {
                super.c(e);
                if(progressbar != null) {
                    progressbar.setVisibility(View.GONE);
                }

                if(ScaleImageViewAlbumAdapter.this.bigmapListener != null) {
                    ScaleImageViewAlbumAdapter.this.bigmapListener.b();
                }

            }
        };
        bigImageView.setOnImageEventListener(onImageEventListener);
        this.finishPending();
        if(this.viewWidth != 0 && this.viewHeight != 0) {
            int overrideWidth = item.getOverrideWidth() == 0?item.getWidth():item.getOverrideWidth();
            int overrideHeight = item.getOverrideHeight() == 0?item.getHeight():item.getOverrideHeight();
            int width = overrideWidth;
            int height = overrideHeight;
            if(overrideWidth <= 0 || overrideHeight <= 0) {
                BitmapFactory.Options opt = BitmapUtil.decodeBounds(cacheKey);
                width = opt.outWidth;
                height = opt.outHeight;
            }

            if(width > 0 && height > 0) {
                // With no preview bitmap only a remote image is set, so a local image without a
                // memory bitmap gets no image here; with a preview bitmap the full image and
                // preview are passed together.
                if(thubNailBitmap == null) {
                    if(!localImage) {
                        bigImageView.setImage(com.b.a.a.a_2.a(cacheKey).a(width, height));
                    }
                } else {
                    bigImageView.a(com.b.a.a.a_2.a(cacheKey).a(width, height), com.b.a.a.a_2.a(thubNailBitmap));
                }
            }
        }

    }

    /**
     * Decodes the local file's bounds straight away, stores them on the item and marks it loaded,
     * then after the first layout calls applyLargeImage with the memory-cached bitmap as the
     * preview.
     */
    private void loadBigImageSize(final c bigImageView, final ProgressBar progressbar, int position) {
        final ImageInfo item = this.items.get(position);
        final String cacheKey = item.getPath();
        final Bitmap bitmap = FileCacheManager.getInstance().getBitmap(item.getMemoryKey());
        if(Logger.isEnabled()) {
            Logger.d("ImageLoader", "memery bitmap 2 : " + bitmap + " " + item.getMemoryKey());
        }

        BitmapFactory.Options opt = BitmapUtil.decodeBounds(cacheKey);
        item.setWidth(opt.outWidth);
        item.setHeight(opt.outHeight);
        item.setLoaded(true);
        bigImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                ScaleImageViewAlbumAdapter.this.applyLargeImage(bigImageView, progressbar, item, cacheKey, true, null, bitmap);
                bigImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Shows any memory-cached bitmap at once, then requests the full image at an unbounded target
     * size; AlbumImageListener later calls applyLargeImage with the path taken from the URI.
     */
    private void loadBigImage(final c view, final ProgressBar progressBar, final View hideView, final ImageInfo item) {
        progressBar.setVisibility(View.VISIBLE);
        String key = item.getMemoryKey();
        Bitmap bitmap = FileCacheManager.getInstance().getBitmap(key);
        if(Logger.isEnabled()) {
            Logger.d("ImageLoader", "memery bitmap 2 : " + bitmap + " " + key);
        }

        if(bitmap != null) {
            view.setImage(com.b.a.a.a_2.a(bitmap).a(true));
        }

        this.finishPending();
        LargeImageLoader.displayInto(item.getPath(), new com.d.a.b.a.e(Integer.MAX_VALUE,Integer.MAX_VALUE), 0, new ScaleImageViewAlbumAdapter.AlbumImageListener(this, view, progressBar, hideView, item), null);
    }

    /**
     * The layout is kept in recycledLayouts after removal, so its views stay referenced until
     * takeRecycledLayout removes it.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(Logger.isEnabled()) {
            Logger.d("ScaleImageViewAlbumAdapter", "destroyItem     : " + object);
        }

        FrameLayout layout = (FrameLayout)object;
        this.recycledLayouts.add(layout);
        container.removeView(layout);
    }

    /**
     * Each page object is its own FrameLayout.
     */
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private void bindLayout(ImageInfo item, RelativeLayout layout) {
    }

    /**
     * Nothing is saved, and restoreState ignores what it is given.
     */
    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Tap coordinates are dropped and the tap is handled as a click.
     */
    public void a(View view, float x, float y) {
        this.onClick(view);
    }

    /**
     * Reads the tags written by setViewTags and loads the item's image URL, with a progress
     * listener bound to the preview view, so download progress fills the preview and success hides
     * it.
     */
    private void loadOriginal(View previewView) {
        ImageInfo info = (ImageInfo)previewView.getTag(R.color.primary_material_dark);
        info.setLoaded(true);
        boolean usePhotoView = ((Boolean)previewView.getTag(R.color.common_google_signin_btn_text_dark_focused)).booleanValue();
        View imageView = (View)previewView.getTag(R.color.material_blue_grey_800);
        if(info != null) {
            if(imageView instanceof b_2) {
                LargeImageLoader.display(info.getImageUrl(), (b_2)imageView, 0, new ScaleImageViewAlbumAdapter.AlbumImageListener(this, imageView, null, previewView, info), new ScaleImageViewAlbumAdapter.AlbumProgressListener(this,previewView, null, info));
            } else {
                LargeImageLoader.displayInto(info.getImageUrl(), new com.d.a.b.a.e(Integer.MAX_VALUE,Integer.MAX_VALUE), 0, new ScaleImageViewAlbumAdapter.AlbumImageListener(this, imageView, null, previewView, info), new ScaleImageViewAlbumAdapter.AlbumProgressListener(this, previewView, null, info));
            }
        }

    }

    /**
     * A RelativeLayout click is taken as a preview tap and starts the original-image load; any
     * other click goes to clickListener if one is set.
     */
    public void onClick(View view) {
        if(view instanceof RelativeLayout) {
            this.loadOriginal(view);
        } else if(this.clickListener != null) {
            this.clickListener.onClick(view);
        }

    }

    /**
     * The long click is always reported as not consumed, whatever the outer listener returns.
     */
    public boolean onLongClick(View v) {
        if(this.longClickListener != null) {
            this.longClickListener.onLongClick(v);
        }

        return false;
    }

    private void finishPending() {
        // The flag is cleared before notifying, so the many load paths that call this trigger
        // bigmapListener.a() only once per time the flag is set.
        if(this.needsRefresh) {
            this.needsRefresh = false;
            if(this.bigmapListener != null) {
                this.bigmapListener.a();
            }
        }

    }

    /**
     * rootView is expected to be a RelativeLayout with a TextView at child 0 and a ProgressBar at
     * child 1; the adapter is held weakly so a running download does not keep it alive.
     */
    private static class AlbumProgressListener implements com.d.a.b.f.b_2 {
        private TextView percentLabel;
        private ProgressBar progressBar;
        private ImageInfo item;
        private CircleProgressView circleProgress;
        private View rootView;
        private StringBuilder percentBuffer;
        private WeakReference<ScaleImageViewAlbumAdapter> adapterRef;

        public AlbumProgressListener(ScaleImageViewAlbumAdapter adapter, View rootView, CircleProgressView progressView, ImageInfo item) {
            this.adapterRef = new WeakReference(adapter);
            this.rootView = rootView;
            this.circleProgress = progressView;
            this.item = item;
            if(rootView != null) {
                this.percentLabel = (TextView)((RelativeLayout)rootView).getChildAt(0);
                this.progressBar = (ProgressBar)((RelativeLayout)rootView).getChildAt(1);
            }

        }

        public void a(String imageUri, View view, int current, int total) {
            if(this.circleProgress != null) {
                // A total of -1 hides the circle, and reaching the total schedules a redraw after
                // 800 ms.
                if(total == -1) {
                    this.circleProgress.setVisibility(View.GONE);
                } else {
                    this.circleProgress.setMax(total);
                    this.circleProgress.setProgress(current);
                    if(total == current) {
                        this.circleProgress.scheduleDraw(800L);
                    }
                }
            }

            if(this.rootView != null && this.adapterRef.get() != null) {
                ScaleImageViewAlbumAdapter adapter = this.adapterRef.get();
                // Updates are skipped at 0 bytes; otherwise, for example, 512 of 2048 gives 25,
                // shown as "25%".
                if(current != 0) {
                    int percent = (int)((float)current * 1.0F / (float)total * 100.0F);
                    // The builder is created once and cleared on each later update.
                    if(this.percentBuffer == null) {
                        this.percentBuffer = new StringBuilder();
                    } else {
                        this.percentBuffer.delete(0, this.percentBuffer.length());
                    }

                    this.percentBuffer.append(percent).append("%");
                    String p = this.percentBuffer.toString();
                    this.percentLabel.setText(p);
                    this.progressBar.setProgress(percent);
                    // At 100 percent the whole preview view is hidden.
                    if(percent == 100) {
                        this.rootView.setVisibility(View.GONE);
                    }

                    // The text and the number are stored on the item along with the download.
                    this.item.setTag(p);
                    this.item.setDownloadPercent(percent);
                }
            }

        }
    }

    /**
     * The views and the adapter are held weakly, so callbacks after a page is gone find null and
     * skip that view; placeholderRef holds the progress bar.
     */
    private static class AlbumImageListener implements a_2 {
        private WeakReference<View> hideViewRef;
        private WeakReference<ScaleImageViewAlbumAdapter> adapterRef;
        private WeakReference<View> imageViewRef;
        private ImageInfo item;
        private WeakReference<View> placeholderRef;

        public AlbumImageListener(ScaleImageViewAlbumAdapter adapter, View view, View progressBar, View hideView, ImageInfo item) {
            this.adapterRef = new WeakReference(adapter);
            this.imageViewRef = new WeakReference(view);
            this.placeholderRef = new WeakReference(progressBar);
            this.hideViewRef = new WeakReference(hideView);
            this.item = item;
        }

        public void a(String imageUri, View view) {
        }

        /**
         * On success the hide view is hidden; a c view gets the size and file path parsed from the
         * URI and passed to applyLargeImage, and other views only have the progress bar hidden.
         */
        public void a(String imageUri, View view, Bitmap loadedImage) {
            View progressBar = this.placeholderRef.get();
            if(this.hideViewRef.get() != null) {
                this.hideViewRef.get().setVisibility(View.GONE);
            }

            View image = this.imageViewRef.get();
            ScaleImageViewAlbumAdapter adapter = this.adapterRef.get();
            if(image instanceof c) {
                c bigImageView = (c)image;
                // the uri carries the image size as "<width>x<height>" ahead of the separator, the file path after it
                if(imageUri.contains(d_2.a)) {
                    int pIndex = imageUri.indexOf(d_2.a);
                    String filePath = imageUri.substring(d_2.a.length() + pIndex);
                    // A prefix of "1080x1920" gives width 1080 and height 1920; a prefix with no
                    // "x" yields one part, so nothing is applied, and non-numeric parts make
                    // Integer.valueOf throw.
                    String[] sizes = imageUri.substring(0, pIndex).split("x");
                    if(sizes.length > 1) {
                        this.item.setWidth(Integer.valueOf(sizes[0]).intValue());
                        this.item.setHeight(Integer.valueOf(sizes[1]).intValue());
                        FileCacheManager.getInstance().getBitmap(this.item.getMemoryKey());
                        adapter.applyLargeImage(bigImageView, progressBar, this.item, filePath, false, loadedImage, null);
                    }
                }
            } else if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            if(Logger.isEnabled() && loadedImage != null) {
                Logger.d("ScaleImageViewAlbumAdapter", "bitmap size : " + loadedImage.getWidth() + " " + loadedImage.getHeight());
            }

        }

        public void a(String imageUri, View view, com.d.a.b.a.b_2 failReason) {
            View progressBar = this.placeholderRef.get();
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            // The hide view stays visible while the adapter has pendingReload set, or once the
            // adapter has been collected.
            if(this.adapterRef.get() != null && !this.adapterRef.get().pendingReload && this.hideViewRef.get() != null) {
                this.hideViewRef.get().setVisibility(View.GONE);
            }

        }

        public void b(String imageUri, View view) {
            View progressBar = this.placeholderRef.get();
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

        }
    }
}
