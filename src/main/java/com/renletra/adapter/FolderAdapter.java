package com.renletra.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallarix.lib.cache.FileCacheManager;
import com.renletra.R;
import com.renletra.activity.BaseActivity;
import com.renletra.model.PhotoFolder;
import com.renletra.model.PhotoItem;
import com.renletra.misc.Logger;
import com.renletra.misc.PhotoScanner;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * Lists photo folders with a cover, name and photo count. The constructor sorts the caller's list
 * in place.
 */
public class FolderAdapter extends BaseAdapter {
	
	/** Interface of item click listener. */
	public static interface FolderClickListener {
		public void onFolderClick(int index);
	}

	/**
	 * Holder of folder.
	 */
	class FolderHolder {
		
		private TextView count;
		private TextView name;
		private ImageView cover;
		private RelativeLayout coverLayout = null;
		
	}
	
	List<PhotoFolder> folders;
	PhotoScanner scanner;
	Hashtable<String, String> folderCovers;
	private BaseActivity activity;
	private static DisplayImageOptions displayOptions = null;
	ImageLoader imageLoader = null;
	PhotoScanner.EmptyListener emptyListener = new PhotoScanner.EmptyListener() {};
	private FolderClickListener folderClickListener = null;
	
	/** Set a click listener. */
	public void setFolderClickListener(FolderClickListener listener) {
		folderClickListener = listener;
	}
	
	@SuppressWarnings("unchecked")
	public FolderAdapter(BaseActivity activity, List<PhotoFolder> folders) {
		this.activity = activity;
		this.folders = folders;
		folderCovers = new Hashtable<String, String>();
		Collections.sort(folders, new Comparator() {
			
			// Rank is 0 for bucket id "-1", 1 for a folder named "Camera", and 1000 for any other
			// folder or when either value is null.
			private int rank(String bucketId, String name) {
				int r = 1000;
				if (name != null && bucketId != null) {
					if (bucketId.equals("-1")) {
						r = 0;
					} else if (name.equals("Camera")) {
						r = 1;
					}
				}
				return(r);
			}

			/**
			 * Compare two folders with specific rule. The folder with bucket id
			 * "-1" comes first, then the folder named "Camera", then all other
			 * folders sorted by name.
			 */
			public int compareFolders(PhotoFolder lhs, PhotoFolder rhs) {
				int r1 = rank(lhs.getBucketId(), lhs.getName());
				int r2 = rank(rhs.getBucketId(), rhs.getName());
				String n1 = lhs.getName() != null ? lhs.getName() : "", n2 = rhs.getName() != null ? rhs.getName() : "";
				// Names decide only when both ranks are 1000; otherwise the rank difference orders
				// them. For example, 0 against 1000 gives -1000, so the "-1" bucket sorts first. A
				// missing name sorts as an empty one.
				return(r1 == 1000 && r2 == 1000 ? n1.compareTo(n2):r1-r2);
			}

			/** {@inheritDoc} */
			public int compare(Object lhs, Object rhs) {
				return(compareFolders((PhotoFolder)lhs, (PhotoFolder)rhs));
			}
			
		});
		scanner = new PhotoScanner();
		scanner.scan();
		FileCacheManager.getInstance().init(this.activity.getApplication());
		imageLoader = FileCacheManager.getInstance().imageLoader;
	}

	public PhotoFolder getFolder(int position) {
		return(folders.get(position));
	}

	/**
	 * Return the folder count.
	 */
	public int getCount() {
		return(folders != null ? folders.size():0);
	}
	
	/**
	 * Return null.
	 */
	public Object getItem(int position) {
		return(null);
	}
	
	/**
	 * Return the position as id.
	 */
	public long getItemId(int position) {
		return(position);
	}

	/**
	 * <pre>
	 * Get the view at position.
	 * If the `convertView` is null, instantiate one and set holder as view tag,
	 * else get the holder of view tag. Then just bind the view with current
	 * position of folder data.
	 * </pre>
	 * <hr/>
	 * {@inheritDoc}
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final FolderHolder holder;
		if (convertView == null) {
			holder = new FolderHolder();
			convertView = View.inflate(activity, R.layout.sdk_photo_folder_item, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.imageView_folder);
			holder.name = (TextView) convertView.findViewById(R.id.textView_folder_name);
			holder.count = (TextView) convertView.findViewById(R.id.textView_folder_count);
			holder.coverLayout = (RelativeLayout) convertView.findViewById(R.id.cover);
			// The listener is attached once per inflated view and reads the position from the tag
			// at click time, so a recycled view reports the folder it shows now.
			holder.coverLayout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Object tag = v.getTag();
					if (tag != null && tag instanceof Integer) {
						if (folderClickListener != null) {
							int index = ((Integer)tag).intValue();
							folderClickListener.onFolderClick(index);
						}
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (FolderHolder) convertView.getTag();
		}
		// Set on every bind because the view may have shown another folder before.
		holder.coverLayout.setTag(Integer.valueOf(position));
		PhotoFolder folder = folders.get(position);
		holder.count.setText(folder.getPhotoCount() + activity.getResources().getString(R.string.web_sdk_zhang));
		holder.name.setText(folder.getName());
		if (folder.getPhotos() != null && folder.getPhotos().size() > 0) {
			List<PhotoItem> photos = folder.getPhotos();
			// Sorts the folder's own photo list newest first by date taken on each bind; the first
			// photo after sorting becomes the cover.
			Collections.sort(photos, new Comparator() {
				
				/** Compare two photos with date taken as sort key. */
				public int compareByDate(PhotoItem lhs, PhotoItem rhs) {
					return(-lhs.getDateTaken().compareTo(rhs.getDateTaken()));
				}

				/** {@inheritDoc} */
				public int compare(Object lhs, Object rhs) {
					return(compareByDate((PhotoItem) lhs, (PhotoItem) rhs));
				}
				
			});
			String thumbPath = photos.get(0).getThumbnailPath();
			String coverPath = photos.get(0).getPath();
			// The full path tagged on the cover, and its thumbnail entry in folderCovers, let the
			// failure callback tell whether the view still shows this folder.
			holder.cover.setTag(coverPath);
			if (thumbPath != null && thumbPath.length() != 0) {
				folderCovers.put(coverPath, thumbPath);
				imageLoader.displayImage("file://" + thumbPath, holder.cover, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
					
					/** {@inheritDoc} */
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					/** {@inheritDoc} */
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}
					
					/** {@inheritDoc} */
					public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						switch (failReason.getType()) {
							case IO_ERROR:
							case DECODING_ERROR:
							case NETWORK_DENIED:
							case OUT_OF_MEMORY:
							case UNKNOWN:
							// Every failure reason takes the same path.
							default:
								// thumbnail failed: fall back to the full image
								String key = (String)view.getTag();
								if (key != null && key.length() != 0) {
									String thumbUri = "file://" + folderCovers.get(key);
									// Reloads only if the view still belongs to this photo and the
									// failed URI is its thumbnail. A recycled view then never gets
									// another folder's image, and a failing full image is not
									// retried.
									if (thumbUri != null && thumbUri.equals(imageUri)) {
										imageLoader.displayImage("file://" + key, holder.cover, displayOptions);
									}
								}
								break;
						}
					}
				});
			} else {
				imageLoader.displayImage("file://" + coverPath, holder.cover, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
					
					/** {@inheritDoc} */
					public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
					}
				});
			}
		} else {
			// Clears the cover so a recycled view does not keep the previous folder's image.
			holder.cover.setImageBitmap(null);
			Logger.warn("no images in bucket " + folder.getName());
		}
		return(convertView);
	}
	     
}
