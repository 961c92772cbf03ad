package com.renletra.misc;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * The file URI behind a content URI from the system's pickers (API 19+): a media document names
 * its MediaStore row, any other URI is asked for its file directly.
 */
public class MediaUriResolver {

    public static Uri resolve(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length == 2 && "image".equals(split[0])) {
                String path = FilePathResolver.queryPath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
                return path == null ? uri : Uri.fromFile(new File(path));
            }
        }
        return FilePathResolver.resolve(context, uri);
    }
}
