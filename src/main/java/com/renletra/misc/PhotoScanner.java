/*
 * scan asks MediaStore for external images, newest taken first, and walks the cursor once. Each
 * row goes into the PhotoFolder for its bucket, and the folder is made when its bucket first
 * appears. The LinkedHashMap keeps folders in order of first appearance, so the album with the
 * newest photo comes first, and each album keeps its photos newest first. With no context set on
 * FilePathResolver, or no cursor, scan returns an empty list.
 */
package com.renletra.misc;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.renletra.model.PhotoFolder;
import com.renletra.model.PhotoItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's photos from MediaStore, newest first, grouped into their albums (buckets).
 * It uses the context given to FilePathResolver.
 */
public class PhotoScanner {

    /** Listener for an album scan that found no photos. */
    public interface EmptyListener {
    }

    /**
     * scan reads columns by position in this order: 0 id, 1 path, 2 bucket id, 3 bucket name, 4
     * file name, 5 date taken.
     */
    private static final String[] COLUMNS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN };

    public List<PhotoFolder> scan() {
        LinkedHashMap<String, PhotoFolder> folders = new LinkedHashMap<String, PhotoFolder>();
        Context context = FilePathResolver.getInstance().context;
        Cursor cursor = context == null ? null : context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor == null) {
            Logger.warn("PhotoScanner: no media store");
            return new ArrayList<PhotoFolder>();
        }
        try {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(2);
                PhotoFolder folder = folders.get(bucketId);
                if (folder == null) {
                    // A folder's name comes from the first, newest row of its bucket.
                    folder = new PhotoFolder(bucketId, cursor.getString(3));
                    folders.put(bucketId, folder);
                }
                PhotoItem photo = new PhotoItem(cursor.getString(0));
                photo.setPath(cursor.getString(1));
                photo.setName(cursor.getString(4));
                photo.setDateTaken(cursor.getLong(5));
                folder.getPhotos().add(photo);
            }
        } finally {
            // In finally so the cursor is closed even when reading a row throws.
            cursor.close();
        }
        // Copies the folders into a new list in map order.
        return new ArrayList<PhotoFolder>(folders.values());
    }
}
