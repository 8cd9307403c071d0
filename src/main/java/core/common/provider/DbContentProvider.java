/*
 * Maps each URI onto one table of the database that the subclass's helper opens, passing
 * selections and values straight to SQLiteDatabase. Queries register their URI for notification,
 * and changes call notifyChange on the same URI, so cursors open on it reload. applyBatch wraps
 * the base class's per-operation dispatch in one database transaction.
 */
package core.common.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * A provider over one SQLite database: the URI's path names the table ("/Lessons" is the table
 * Lessons). Every change is told to the URI's observers.
 */
public abstract class DbContentProvider extends ContentProvider {

    public abstract SQLiteOpenHelper getDbHelper();

    public String getTableName(Uri uri) {
        // Only the leading slash is cut, so the path must be exactly one segment: "/Lessons" gives
        // "Lessons".
        return uri.getPath().substring(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        Cursor cursor = db.query(getTableName(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // For "/Lessons" this gives "vnd.android.cursor.dir/Lessons"; every URI is typed as a
        // directory of rows.
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + getTableName(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        // insertOrThrow raises SQLException on failure instead of returning -1, so no -1 id
        // reaches the returned URI; ".../Lessons" with id 7 gives ".../Lessons/7".
        long id = db.insertOrThrow(getTableName(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        int count = db.delete(getTableName(uri), selection, selectionArgs);
        // No notification when nothing matched, so observers don't reload for a no-op.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        int count = db.update(getTableName(uri), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * All operations of the batch in one transaction: all of them are applied or none.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // The base applyBatch calls this provider's insert, update and delete, which take the
            // writable database from the same helper and so run inside this transaction. An
            // exception skips setTransactionSuccessful, and endTransaction then rolls everything
            // back.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
