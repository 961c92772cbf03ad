/*
 * Shows the current photo selection as a horizontal strip of thumbnails with delete badges, plus a
 * trailing add slot while fewer than nine photos are chosen. The adapter reads counts and items
 * straight from the shared PhotoSelection, so the strip reflects whatever that object holds when
 * it is redrawn, and callers must call refresh after changing the selection elsewhere. Tapping the
 * add slot opens PhotoChooseMenu with the given path listener, and tapping a photo opens its
 * preview. The delete badge removes that photo from the selection and redraws the strip.
 * Thumbnails load through the image loader taken from FileCacheManager, which falls back to the
 * full image when a thumbnail fails.
 */
package com.renletra.widget.bar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renletra.R;
import com.renletra.activity.ActivityLauncher;
import com.renletra.core.AppComponent;
import com.renletra.model.PhotoSelection;
import com.renletra.misc.Logger;
import com.renletra.model.PhotoItem;
import com.renletra.widget.HorizontalListView;
import com.renletra.widget.PhotoChooseMenu;
import com.zallarix.lib.cache.FileCacheManager;

import java.util.Hashtable;

public class PhotoPrepareBar {
	
	private static DisplayImageOptions 	displayOptions = null;
	private static ImageLoaderConfiguration 					loaderConfig = null;
	private View 						rootView;
	private Activity					activity;
	private HorizontalListView 			listView;
	private PhotoAdapter				adapter;
	private PhotoSelection				photoSelection;
	private PhotoChooseMenu.PhotoPathListener	popupCallback;
	/**
	 * Maps each original image path to the thumbnail path shown for it, so the load-failure
	 * callback can tell whether the failed URI is the thumbnail of the image currently tagged on
	 * the view.
	 */
	private Hashtable<String, String>	pathMap;
	private ImageLoader 				imageLoader;
	
	public PhotoPrepareBar(Context context, PhotoChooseMenu.PhotoPathListener popupCallback) {
		super();
		activity = (Activity)context;
		this.popupCallback = popupCallback;
		rootView = View.inflate(activity, R.layout.sdk_photo_prepare_view, null);
		listView = (HorizontalListView) rootView.findViewById(R.id.content);
		adapter = new PhotoAdapter();
		listView.setAdapter(adapter);
		photoSelection = AppComponent.getInstance().getPhotoSelection();
		pathMap = new Hashtable<String, String>();
		// The cache manager is initialised with the application context before its imageLoader
		// field is read.
		FileCacheManager.getInstance().init(activity.getApplication());
		imageLoader = FileCacheManager.getInstance().imageLoader;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoItem photo = null;
				try {
					// Positions past the selected count return the selection's empty item, whose
					// id is "empty_id"; that item is the add slot.
					photo = (PhotoItem) adapter.getItem(position);
					if ("empty_id".equals(photo.getId())) {
						PhotoChooseMenu.create(activity, activity.getWindow().getDecorView(), PhotoPrepareBar.this.popupCallback);
					} else {
						// The position is passed unchanged; it matches the index in the selected
						// list because the add slot always comes last.
						ActivityLauncher.openPhotoPreview(activity, position, 2, false);
					}
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	public View getView() {
		return rootView;
	}
	
	public int getSelectedCount() {
		return photoSelection.getSelectedCount();
	}
	
	/**
	 * Only redraws; the bar keeps no list of its own, since the adapter queries the PhotoSelection
	 * on every call.
	 */
	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Caches the two ImageViews of one row; it is stored as the row view's tag and reused when the
	 * list recycles the view.
	 */
	private class PhotoItemHolder {
		private ImageView photoView, deleteView;
		
		public PhotoItemHolder(View view) {
			super();
			photoView = (ImageView) view.findViewById(R.id.imageView_photo);
			deleteView = (ImageView) view.findViewById(R.id.imageView_delete);
		}
		
		public void bind(PhotoItem item) {
			if (item == null) return;
			
			final String imagePath = item.getPath();
			final String thumbPath = item.getThumbnailPath();
			Logger.d("test", "ImageGridAdapter, loadImage, image=" + imagePath + ", thum=" + thumbPath);
			// addSlot marks the add slot, which has no delete badge and shows the add icon as its
			// background.
			boolean addSlot = "empty_id".equals(item.getId());
			deleteView.setVisibility(addSlot ? View.GONE : View.VISIBLE);
			if (addSlot) {
				// Clearing the bitmap matters for recycled rows, which may still hold an earlier
				// photo.
				photoView.setImageBitmap(null);
				photoView.setBackgroundResource(R.drawable.sdk_add_icon);
			} else if ((thumbPath != null) && (thumbPath.length() != 0)) {
				pathMap.put(imagePath, thumbPath);
				// The tag records which image this view now shows; a recycled view gets a new tag,
				// so a late failure callback for its old thumbnail does not trigger a fallback.
				photoView.setTag(imagePath);
				imageLoader.displayImage("file://" + thumbPath, photoView, displayOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Logger.d("test", "ImageLoader, onLoadStarted, url=" + imageUri);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Logger.d("test", "ImageLoader, onLoadComplete, url=" + imageUri);
					}
	
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						String message = null;
						switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
						}
						Logger.d("test", "ImageLoader, onLoadFailed, url=" + imageUri + ", failReason=" + message);
						
						// The thumbnail failed to load: fall back to the original image
						String imagePath = (String) view.getTag();
						if ((imagePath == null) || (imagePath.length() == 0)) return;
						String thumbUri = "file://" + pathMap.get(imagePath);
						if ((thumbUri != null) && (thumbUri.equals(imageUri))) {
							imageLoader.displayImage("file://" + imagePath, photoView, displayOptions);
						}
					}
				});
			} else {
				// With no thumbnail path, the full image is loaded directly and failures are only
				// logged.
				imageLoader.displayImage("file://" + imagePath, photoView, displayOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Logger.d("test", "ImageLoader, onLoadStarted, url=" + imageUri);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Logger.d("test", "ImageLoader, onLoadFailed, url=" + imageUri + ", failReason=" + failReason.getType());
					}
				});
			}
		}
		
		/**
		 * The listener is reattached on each bind so a recycled row's badge removes the item it
		 * now shows, not an earlier one.
		 */
		public void bindDeleteClick(final PhotoItem item, final int position) {
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photoSelection.remove(item);
					adapter.notifyDataSetChanged();
				}
			});
		}
		
	}
	
	private class PhotoAdapter extends BaseAdapter {

		// Below 9 photos an extra slot holds the "add" item
		public int getCount() {
			int count = photoSelection.getSelectedCount();
			// Example: 3 selected gives 4 rows, the last being the add slot; 9 selected gives
			// exactly 9 rows and no add slot.
			return count < 9 ? ++count : count;
		}

		@Override
		public Object getItem(int position) {
			// position+1 <= count is the same as position < count: with 3 selected, positions 0 to
			// 2 return selected items and position 3 the empty item.
			return position+1 <= photoSelection.getSelectedCount() ? photoSelection.getSelectedItems().get(position) : photoSelection.getEmptyItem();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotoItemHolder holder;
			// Reused rows already carry their holder as tag; new rows are inflated and tagged
			// once.
			if (convertView != null) {
				holder = (PhotoItemHolder) convertView.getTag();
			} else {
				convertView = View.inflate(activity, R.layout.sdk_photo_prepare_item, null);
				holder = new PhotoItemHolder(convertView);
				convertView.setTag(holder);
			}
			
			PhotoItem item = (PhotoItem) getItem(position);
			holder.bind(item);
			holder.bindDeleteClick(item, position);
			return convertView;
		}
		
	}
}
