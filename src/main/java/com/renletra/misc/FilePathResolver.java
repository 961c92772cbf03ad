package com.renletra.misc;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renletra.model.PhotoFolder;

import java.io.File;
import java.util.List;

/**
 * The device's photo albums (scanned by PhotoScanner and kept), and the file behind a content URI.
 */
public class FilePathResolver {

    private static FilePathResolver instance = null;

    Context context = null;
    private List<PhotoFolder> albums = null;

    public static synchronized FilePathResolver getInstance() {
        if (instance == null) {
            instance = new FilePathResolver();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** The albums, scanned again when rescan is set or none were scanned yet. */
    public List<PhotoFolder> getAlbums(boolean rescan) {
        if (rescan || albums == null) {
            albums = new PhotoScanner().scan();
        }
        return albums;
    }

    /** The file URI of the file behind a content URI, or the URI itself when it has none. */
    public static Uri resolve(Context context, Uri uri) {
        String path = queryPath(context, uri, null, null);
        return path == null ? uri : Uri.fromFile(new File(path));
    }

    static String queryPath(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.warn("FilePathResolver: " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
