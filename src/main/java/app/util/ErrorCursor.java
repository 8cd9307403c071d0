/*
 * An empty cursor with no columns that carries a failure's message and, when given, its cause to
 * whoever receives the query result.
 */
package app.util;

import android.database.MatrixCursor;

/**
 * The empty cursor a provider returns when a query fails; message says why.
 */
public class ErrorCursor extends MatrixCursor {
    public String message;
    public Throwable cause;

    public ErrorCursor(String message) {
        this(message, null);
    }

    public ErrorCursor(String message, Throwable cause) {
        super(new String[0]);
        this.message = message;
        this.cause = cause;
    }
}
