/*
 * Shows a fixed long toast when an asynchronous update run through this handler completes; the
 * message is set at construction.
 */
package app.db;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.widget.Toast;

public class UpdateToastHandler extends AsyncQueryHandler {
    public Context context;
    public String message;

    public UpdateToastHandler(Context theContext, String theMessage) {
        super(theContext.getContentResolver());
        context = theContext;
        message = theMessage;
    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {
        // The row count is ignored, so the toast appears even when zero rows changed.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
