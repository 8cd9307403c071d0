/*
 * Reads and writes named string settings as rows of a content provider at the given Uri, using the
 * columns paramName, paramValue and paramType.
 */
package app.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ParamStore {

    public static final String[] projection = new String[]{
            "paramValue",
    };

    public Uri uri;
    public Context context;

    public ParamStore(Context context, Uri uri) {
        super();
        this.context = context;
        this.uri = uri;
    }

    public String getParam(String paramName) {
        // Sort order "_id LIMIT 1" returns only the lowest-_id row, so duplicate names resolve to
        // that row. The try block closes the cursor, and a null cursor yields null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection,
                "paramName = ?",
                new String[]{paramName},
                "_id LIMIT 1")) {
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        }
    }

    public void setParam(String paramName, String paramValue, int paramType) {
        ContentValues values = new ContentValues();
        values.put("paramValue", paramValue);
        // Updates first and inserts only when no row matched. The type is therefore written only
        // for new names, and an existing row keeps its type.
        int updated = context.getContentResolver().update(uri, values, "paramName = ?", new String[]{paramName});
        if (updated == 0) {
            values.put("paramName", paramName);
            values.put("paramType", paramType);
            context.getContentResolver().insert(uri, values);
        }
    }

    public void setParam(String paramName, boolean value) {
        // Booleans are stored as the strings "true" or "false" with type 0.
        setParam(paramName, value ? "true" : "false", 0);
    }
}
