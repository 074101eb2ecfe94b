/*
 * Serves the camera's photo files for ChromeClient's capture URIs under the authority
 * live.fourthepeople.keeply.capture. openFile maps a URI to its file in the cache's captures
 * folder through CommonUtils.captureFile, which accepts only names that captureNamePattern
 * matches.
 */
package live.fourthepeople.keeply;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

import unnamed.CommonUtils;
import unnamed.SafeNamePattern;

public final class CaptureProvider extends ContentProvider {
    /** The pattern a capture file's name must match. */
    public static final SafeNamePattern captureNamePattern = new SafeNamePattern();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(CommonUtils.captureFile(getContext(), uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
