/*
 * Shows photos as grid cells, each with a selection check box and a preview button, tied to the
 * PhotoSelection obtained from AppComponent. getView reuses cells through a PhotoHolder in the
 * view tag. bind sets the tags that the listeners and image loader callbacks later read back. A
 * thumbnail, when one exists, is loaded first through the image loader from FileCacheManager, and
 * its failure falls back to the full image. Checking is capped at maxSelection, and the change and
 * image click listeners are set from outside.
 */
package com.renletra.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zallarix.lib.cache.FileCacheManager;
import com.renletra.R;
import com.renletra.activity.BaseActivity;
import com.renletra.core.AppComponent;
import com.renletra.model.PhotoSelection;
import com.renletra.model.PhotoItem;
import com.renletra.misc.Logger;
import com.renletra.misc.PhotoScanner;
import com.renletra.misc.UniqueSet;
import com.renletra.widget.checkbox.CheckImageView;
import com.renletra.widget.checkbox.OnCheckChangeListener;
import com.renletra.widget.checkbox.PhotoSelectImageCheckBox;

import java.util.Hashtable;
import java.util.LinkedList;

public class PhotoAdapter extends BaseAdapter {
	
	public static interface ChangeListener {
		public void onChanged();
	}

	/** Callback for image click. */
	public static interface ImageClickListener {
		public void onImageClick(PhotoItem item, int position);
	}

	class PhotoHolder {
		
		private ImageView photoView = null;
		private ImageView previewButton = null;
		private PhotoSelectImageCheckBox checkBox = null;
		private PhotoItem photo = null;
		
		public void bind(PhotoItem item) {
			photo = item;
			checkBox.setTag(item);
			previewButton.setTag(item);
			// The full path in the photo view's tag is the key the failure callback uses to find
			// this cell's thumbnail.
			photoView.setTag(item.getPath());
			if (item.isSelected()) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			loadThumbnail(item);
		}
		
		public void loadThumbnail(PhotoItem item) {
			String path = item.getPath();
			String thumb = item.getThumbnailPath();
			Logger.debug("test", "ImageGridAdapter, loadImage, image=" + path + ", thum=" + thumb);
			if (thumb != null && thumb.length() != 0) {
				// Maps each bound photo's path to its thumbnail so a failed load can be traced
				// back to its photo; entries stay for every thumbnail bound so far.
				thumbnailPaths.put(path, thumb);
				imageLoader.displayImage("file://" + thumb, photoView, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
					
					/** {@inheritDoc} */
					public void onLoadingStarted(String imageUri, View view) {
						Logger.debug("test", "ImageLoader, onLoadStarted, url=" + imageUri);
					}
					
					/** {@inheritDoc} */
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Logger.debug("test", "ImageLoader, onLoadComplete, url=" + imageUri);
					}
					
					/** {@inheritDoc} */
					public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						String msg = null;
						switch (failReason.getType()) {
							case IO_ERROR:
								msg = "Input/Output error";
								break;
							case DECODING_ERROR:
								msg = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								msg = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								msg = "Out Of Memory error";
								break;
							case UNKNOWN:
								msg = "Unknown error";
								break;
							default:
								break;
						}
						Logger.debug("test", "ImageLoader, onLoadFailed, url=" + imageUri + ", failReason=" + msg);
						// thumbnail failed: fall back to the full image
						String key = (String)view.getTag();
						if (key != null && key.length() != 0) {
							// The full image is loaded only if the failed URI is this view's
							// current thumbnail. A cell rebound to another photo meanwhile carries
							// a different tag, so a late failure does not load the wrong image
							// into it.
							String thumbUri = "file://" + thumbnailPaths.get(key);
							if (thumbUri != null && thumbUri.equals(imageUri)) {
								imageLoader.displayImage("file://" + key, photoView, displayOptions);
							}
						}
					}
				});
			} else {
				// Without a thumbnail the full image loads directly, and a failure is only logged.
				imageLoader.displayImage("file://" + path, photoView, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
					
					/** {@inheritDoc} */
					public void onLoadingStarted(String imageUri, View view) {
						Logger.debug("test", "ImageLoader, onLoadStarted, url=" + imageUri);
					}
					
					/** {@inheritDoc} */
					public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						Logger.debug("test", "ImageLoader, onLoadFailed, url=" + imageUri + ", failReason=" + failReason.getType());
					}
				});
			}
		}
		
		public PhotoHolder(View view) {
			photoView = (ImageView) view.findViewById(R.id.imageView_photo);
			previewButton = (ImageView) view.findViewById(R.id.cover);
			checkBox = (PhotoSelectImageCheckBox) view.findViewById(R.id.checkbox_select_item);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setOnCheckChangeListener(new OnCheckChangeListener() {
				
				public void onCheckChanged(CheckImageView checkImage, boolean checked) {
					PhotoItem item = (PhotoItem) checkImage.getTag();
					if (checked) {
						// The cap is checked before adding. With the default of 9 and 9 already
						// selected, a tenth check is undone and a toast shows the limit.
						if (selection.getSelectedCount() >= maxSelection) {
							checkBox.setChecked(false);
							Toast.makeText(activity, activity.getString(R.string.web_sdk_mention_max_upload_size) + maxSelection + activity.getString(R.string.web_sdk_photo_per), Toast.LENGTH_SHORT).show();
						} else {
							selection.select(item);
						}
					} else {
						selection.deselect(item);
					}
				}
			});
			previewButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The item comes from the tag set by bind, so the listener reports the photo
					// this cell shows now.
					PhotoItem item = (PhotoItem) previewButton.getTag();
					// The position passed on is the item's index in the selection, not its adapter
					// position. An item not found there (index -1) reports nothing.
					int position = selection.indexOf(item);
					if (position != -1) {
						if (itemClickListener != null) {
							itemClickListener.onImageClick(item, position);
						}
					}
				}
			});
		}
		
	}
	
	private static DisplayImageOptions displayOptions = null;
	private static ImageLoaderConfiguration loaderConfig = null;
	ImageLoader imageLoader = null;
	private ChangeListener changeListener;
	private LinkedList<PhotoItem> photos = null;
	private UniqueSet<View> viewRecycler = null;
	private Activity activity;
	private PhotoSelection selection = null;
	private Hashtable<String, String> thumbnailPaths;
	/**
	 * Upper bound on selected photos, 9 unless setMaxSelection changes it. It is compared against
	 * the selection's count, which comes from the object AppComponent returns.
	 */
	private int maxSelection = 9;
	private ImageClickListener itemClickListener = null;
	PhotoScanner.EmptyListener emptyListener = new PhotoScanner.EmptyListener() {};
	
	/**
	 * Notifies the change listener without refreshing the views, unlike notifyDataSetChanged.
	 */
	public void fireChanged() {
		if (changeListener != null) {
			changeListener.onChanged();
		}
	}
	
	public void setMaxSelection(int max) {
		maxSelection = max;
	}
	
	/**
	 * Set change listener.
	 */
	public void setChangeListener(ChangeListener listener) {
		changeListener = listener;
	}
	
	public PhotoAdapter(BaseActivity activity, LinkedList<PhotoItem> photos) {
		this.photos = photos;
		viewRecycler = new UniqueSet<View>();
		thumbnailPaths = new Hashtable<String, String>();
		this.activity = activity;
		// The selection comes from AppComponent, not from this adapter, so the count checked
		// against the cap covers everything held in that object.
		selection = AppComponent.getInstance().getPhotoSelection();
		// The cache manager is initialized before its image loader is read, so imageLoader is set
		// before the first getView.
		FileCacheManager.getInstance().init(this.activity.getApplication());
		imageLoader = FileCacheManager.getInstance().imageLoader;
	}

	public int getCount() {
		return(photos == null ? 0:photos.size());
	}

	/**
	 * getItem returns null and getItemId 0 for every position; cells take their data from photos
	 * directly in getView.
	 */
	public Object getItem(int position) {
		return(null);
	}

	public long getItemId(int position) {
		return(0);
	}

	/**
	 * <pre>
	 * If `convertView` is null, instantiate a view and set holder as it's tag,
	 * else get holder by the view tag. Then bind the current position of data.
	 * Last, add the view to the recycler set.
	 * </pre>
	 * <hr/>
	 * {@inheritDoc}
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.sdk_photo_item, null);
			holder = new PhotoHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PhotoHolder) convertView.getTag();
		}
		holder.bind(photos.get(position));
		// Every view handed out is added to viewRecycler, reused ones included.
		viewRecycler.add(convertView);
		return(convertView);
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The change listener hears of the change before the base class refreshes the attached
		// views.
		if (changeListener != null) {
			changeListener.onChanged();
		}
		super.notifyDataSetChanged();
	}

}
