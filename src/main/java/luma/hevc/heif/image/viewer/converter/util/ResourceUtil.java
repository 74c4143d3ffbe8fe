/*
 * Turns Uris into file paths, and resource ids into android.resource Uris.
 */
package luma.hevc.heif.image.viewer.converter.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ResourceUtil {

    /**
     * The file path behind a file: or content: Uri; the Uri's own path when none is known.
     */
    public static String getFilePath(Context context, Uri uri) {
        // A null scheme fails this test, so such a Uri goes straight to getPath.
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor; a null cursor is checked below and is not
            // closed.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // getColumnIndex returns -1 when the provider lacks the DATA column.
                    if (index >= 0 && cursor.getString(index) != null) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception ex) {
                Logger.logError(ResourceUtil.class, "Can not query " + uri, ex);
            }
        }
        return uri.getPath();
    }

    public static String getResourceUri(int resId) {
        return String.format("%s://%s/%d", ContentResolver.SCHEME_ANDROID_RESOURCE,
                AppContextHolder.getAppContext().getPackageName(), resId);
    }
}
