/*
 * Resolves a picked image URI to a file path. A file URI gives its path directly. A media-provider
 * document URI is turned into a MediaStore images query by row id. Any other content URI is
 * queried as it is for the DATA column.
 */
package com.solrenex.techscouttouch.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

/**
 * Finds the file behind a picked image's URI. Returns null when the URI names no file.
 */
public class PathUtil {

    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }

        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // A media document id is "<type>:<row id>"
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            // The last part after ":" is the row id, so "image:42" gives "42". The type part is
            // dropped, so the query always looks among images.
            selectionArgs = new String[]{split[split.length - 1]};
        }

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // The column index is checked because a provider may not offer DATA. A cursor with no
            // rows also yields null.
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }
}
