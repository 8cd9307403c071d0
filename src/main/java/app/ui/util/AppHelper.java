/*
 * Static helpers shared by the screens and services, mostly independent of one another. Network
 * calls first set the process-wide keep-alive property. openFollowingRedirects then fetches and
 * handles moved responses by hand, while postAndParse posts a UTF-8 body and streams a 200 reply
 * into a ResponseHandler. handlePermissionRequest either prompts through the request's helper or,
 * when hasPermissions already holds, feeds dispatchPermissionsResult at once. saveLastLessonDir
 * and putInitialPath share one stored key, and createMarketIntent backs openInGooglePlay. Three
 * RecyclerView helpers turn the visible children into scroll extent, range and offset.
 * flushResourcesCache keeps its reflection lookups in static fields, each tried once.
 */
package app.ui.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.TooltipCompat;
import android.support.v7.widget.WithHint;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import app.resources.StringRes;
import app.exception.AppNotInstalledException;
import app.exception.MessageException;
import app.exception.ParserException;
import app.exception.ValidationException;
import app.exception.WrappedException;
import app.settings.ServiceConfig;
import app.util.ErrorCursor;
import app.util.LocaleItem;
import app.util.ResponseHandler;
import app.util.StringUtils;
import app.util.TlsSocketFactory;

import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.logic.LBSApplication;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.PermissionCallbacks;
import pub.devrel.easypermissions.PermissionRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Holds only static members and is never instantiated here.
 */
public class AppHelper {

    /**
     * Calculates the hash by reading 64k chunks (16384 x 4bytes) from head and tail of the file
     */
    public static String computeFileHash(File file) {
        // 64 KiB per chunk is 8192 little-endian longs of 8 bytes each.
        final long hashChunkSize = 1024 * 64;
        // A missing or unreadable file reports length 0, so the size check below turns it away
        // before any stream is opened.
        final long fileLen = file.length();
        // Files of 131072 bytes (two chunks) or less, and of 9000000000 bytes or more, get ""
        // instead of a hash, so the head and tail chunks never overlap. "" also stands for any
        // failure below.
        if (fileLen <= (hashChunkSize << 1) || (fileLen >= 9000000000L)) {
            return "";
        }
        // try-with-resources closes the channel on every path, and closing a channel obtained from
        // a FileInputStream also closes that stream.
        try (FileChannel fileChannel = new FileInputStream(file).getChannel()) {
            // Mapping a region doesn't move the channel's position, which is why the tail read
            // below sets the position explicitly.
            LongBuffer longBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, hashChunkSize) //get the first part
                    .order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();
            long hash = 0;
            while (longBuffer.hasRemaining()) {
                // The sum wraps silently on overflow, as Java long arithmetic does, so the order
                // of additions doesn't change the result.
                hash += longBuffer.get();
            }
            fileChannel.position(fileLen - hashChunkSize); //get the last part
            // A heap buffer of exactly one chunk, zero-filled by allocate, so one read takes at
            // most 65536 bytes.
            ByteBuffer buff = ByteBuffer.allocate((int)hashChunkSize);
            // Only a zero-byte read is rejected. Bytes a shorter read leaves unfilled stay zero
            // and add nothing to the sum, because rewind below makes the long view cover the whole
            // buffer.
            int readBytes = fileChannel.read(buff);
            if (readBytes == 0) {
                throw new RuntimeException("Unable to read the tail");
            }
            buff.rewind(); //set position to zero
            longBuffer = buff.order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();
            while (longBuffer.hasRemaining()) {
                hash += longBuffer.get();
            }
            // The file length is added last. %016x prints the 64-bit sum as 16 hex digits, with
            // negatives in two's complement; a sum of 255 gives "00000000000000ff".
            return String.format("%016x", hash + fileLen);
        } catch (Throwable e) {
            // Any failure ends here, including the RuntimeException from the tail check and
            // failures mapping or reading the file.
            return "";
        }
    }

    /**
     * Sends query to Content Provider and returns record as an array of values
     * @param uri the URI, using the content:// scheme, for the content to retrieve
     * @param projection A list of which columns to return.
     * @param selection A filter declaring which rows to return, formatted as an SQL WHERE clause (excluding the WHERE itself).
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values from selectionArgs, in order that they appear in the selection.
     * @param sortOrder How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself). Passing null will use the default sort order, which may be unordered.
     */
    public static Object[] queryRowValues(Context context, Uri uri, String[] projection,
                                          String selection, String[] selectionArgs, String sortOrder) {
        Object[] values = null;
        Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        try {
            // isClosed guards against a provider handing back a cursor that is already closed.
            if (c != null && !c.isClosed() && c.moveToFirst()){
                int idx = 0;
                // Values line up with projection by index, and only the first row is read. null
                // comes back when there is no cursor or no row.
                values = new Object[projection.length];
                for (String colName : projection) {
                    int colIdx = c.getColumnIndex(colName);
                    // Each value keeps its storage class, so callers cast by the actual column
                    // type rather than by the projection's intent, and one column can give
                    // different Java types on different rows.
                    switch(c.getType(colIdx)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            // Integers are always read with getLong, so a small INTEGER column
                            // comes back as a Long, never as an Integer.
                            values[idx] = c.getLong(colIdx);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            // FLOAT columns are read with getFloat, so double values lose
                            // precision.
                            values[idx] = c.getFloat(colIdx);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            values[idx] = c.getString(colIdx);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            values[idx] = c.getBlob(colIdx);
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                        default:
                            values[idx] = null;
                            break;
                    }
                    idx++;
                }
            }
        } finally {
            // The cursor is closed on every path, including when a column read throws.
            if (c != null) {
                c.close();
            }
        }
        return values;
    }

    public static void saveLastLessonDir(Context context, String path) {
        try {
            // new File only parses the path, so the file doesn't need to exist; "/videos/a.mp4"
            // stores "/videos".
            File currentVideo = new File(path);
            LBSApplication app = (LBSApplication) context.getApplicationContext();
            // Stores the parent directory, not the file; a path with no parent stores null. Any
            // failure, including a context whose application isn't an LBSApplication, is ignored.
            app.getStore().setParam("lastLessonVideoPath", currentVideo.getParent(), 0);
        } catch (Throwable e){}
    }

    /**
     * Verifies health of the cursor
     * @param activity the activity used to display error information.
     * @param c the cursor
     * @return True if cursor is valid
     */
    public static boolean isCursorValid(Activity activity, Cursor c) {
        // Only an ErrorCursor wrapped in a CursorWrapper is detected; its message is shown and
        // false returned.
        if (c instanceof CursorWrapper &&
                ((CursorWrapper) c).getWrappedCursor() instanceof ErrorCursor) {
            // Returns false without closing the cursor, which stays with its owner, for example
            // the loader in LessonsFragment.
            ErrorCursor ec = (ErrorCursor) ((CursorWrapper) c).getWrappedCursor();
            AppHelper.showMessageDialog(activity, activity.getString(StringRes.titleError), ec.message);
            return false;
        }
        // A null cursor also reaches here, because instanceof is false for null, so it counts as
        // valid.
        return true;
    }

    /**
     * System callback. Dispatches the system callback to interested parties based on grant results.
     */
    public static void dispatchPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... objects) {
        // Raw lists filled in the order of permissions, which is the order the callbacks receive
        // them in.
        List<String> granted = new ArrayList();
        List<String> denied = new ArrayList();

        for(int i = 0; i < permissions.length; ++i) {
            String perm = permissions[i];
            // Any value other than PackageManager.PERMISSION_GRANTED counts as denied.
            // grantResults must be at least as long as permissions.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }

        // Each object is handled on its own. A PermissionCallbacks instance gets onPermissionsGranted
        // with the granted list and onPermissionsDenied with the denied list before the
        // annotated-method scan.
        for (Object object : objects) {
            if (!granted.isEmpty() && object instanceof PermissionCallbacks) {
                ((PermissionCallbacks)object).onPermissionsGranted(requestCode, granted);
            }

            if (!denied.isEmpty() && object instanceof PermissionCallbacks) {
                ((PermissionCallbacks)object).onPermissionsDenied(requestCode, denied);
            }

            // Annotated methods run only when at least one permission was granted and none was
            // denied, so an empty permissions array runs nothing.
            if (!granted.isEmpty() && denied.isEmpty()) {
                // The scan starts at the object's runtime class, not at the declared type the
                // caller holds.
                Class clazz = object.getClass();
                boolean isViewHasViews;
                // A class counts as generated only if its simple name ends with "_" and it
                // implements HasViews. If that interface isn't on the classpath, the class itself
                // is scanned.
                if (object.getClass().getSimpleName().endsWith("_")) {
                    try {
                        // Resolved by name, so this runs without the annotation library present;
                        // ClassNotFoundException only means no class is treated as generated.
                        isViewHasViews = Class.forName("org.androidannotations.api.view.HasViews").isInstance(object);
                    } catch (ClassNotFoundException ex) {
                        isViewHasViews = false;
                    }
                } else {
                    isViewHasViews = false;
                }
                // generated subclasses are skipped, their superclass holds the annotated methods
                boolean subClassCall = isViewHasViews;

                // Walks every class up to Object, so annotated methods in superclasses also run;
                // subClassCall skips only the first class.
                while(true) {
                    // For a generated Foo_ that extends Foo, the first pass skips Foo_ and the
                    // next scans Foo, then each superclass up to Object.
                    if (!subClassCall) {
                        if (clazz == null) {
                            break;
                        }

                        // getDeclaredMethods includes private methods, which setAccessible below
                        // makes callable; inherited methods are found when the walk reaches their
                        // declaring class.
                        for(Method m : clazz.getDeclaredMethods()) {
                            AfterPermissionGranted annotation = m.getAnnotation(AfterPermissionGranted.class);
                            // Every method in the class whose annotation value equals requestCode
                            // runs, in the order getDeclaredMethods returns them, and that order
                            // isn't specified.
                            if (annotation != null && annotation.value() == requestCode) {
                                // A matching method with parameters aborts the whole dispatch with
                                // a RuntimeException, including for later objects. Failures inside
                                // invoke are only logged.
                                if (m.getParameterTypes().length > 0) {
                                    throw new RuntimeException("Cannot execute method " + m.getName() + " because it is non-void method and/or has input parameters.");
                                }

                                try {
                                    if (!m.isAccessible()) {
                                        m.setAccessible(true);
                                    }

                                    // Called with no arguments and any return value dropped; an
                                    // exception thrown inside arrives wrapped in
                                    // InvocationTargetException and is logged below.
                                    m.invoke(object);
                                } catch (IllegalAccessException ex) {
                                    Log.e("EasyPermissions", "runDefaultMethod:IllegalAccessException", ex);
                                } catch (InvocationTargetException ex) {
                                    Log.e("EasyPermissions", "runDefaultMethod:InvocationTargetException", ex);
                                }
                            }
                        }
                    }

                    subClassCall = false;
                    // Object's superclass is null, which ends the loop on the next pass.
                    clazz = clazz.getSuperclass();
                }
            }
        }

    }

    public static HttpURLConnection openFollowingRedirects(Context context, URL url) throws MessageException, IOException {
        // Set before the connection is opened, so the property is already in place for this
        // request.
        disableKeepAlive();

        // openConnection doesn't contact the server yet; the first getResponseCode below sends the
        // request.
        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
        // On API 19 and lower, HTTPS connections get a TlsSocketFactory over a default TLS
        // context. Any failure there becomes a MessageException carrying only the cause's message.
        if (Build.VERSION.SDK_INT <= 19 && urlConnection instanceof HttpsURLConnection) {
            try {
                HttpsURLConnection httpsConnection = (HttpsURLConnection)urlConnection;
                SSLContext sc = SSLContext.getInstance("TLS");
                // Null key and trust managers make init use the platform defaults, so only the
                // socket factory wrapper changes.
                sc.init(null, null, new SecureRandom());
                httpsConnection.setSSLSocketFactory(new TlsSocketFactory(sc.getSocketFactory()));
            } catch (Throwable e) {
                throw new MessageException(e.getMessage());
            }
        }

        // An offset of 0 adds no Range header, so these requests stay plain full GETs.
        setRangeHeader(0, urlConnection);
        // This connects, sends the GET and reads the status line; an IOException here goes
        // straight to the caller.
        int code = urlConnection.getResponseCode();
        // HttpURLConnection follows same-protocol redirects itself by default, so the 301 and 302
        // codes seen here are mainly the ones it declines, such as a switch between http and
        // https.
        int cnt = 0;
        // Only 301 and 302 are followed; 303, 307, 308 and other codes come back to the caller
        // unchanged. The returned connection has already read its response code.
        while (code == HttpURLConnection.HTTP_MOVED_PERM ||
                code == HttpURLConnection.HTTP_MOVED_TEMP) {
            // Counting from 0, eleven redirects are followed and the twelfth consecutive one
            // throws.
            if (cnt > 10) {
                throw new MessageException(context.getString(StringRes.errTooManyRedirects));
            }
            // Location is parsed with new URL, which needs an absolute URL.
            String url1 = urlConnection.getHeaderField("Location");
            // The previous connection is released before the next one opens, so at most one is
            // open at a time.
            urlConnection.disconnect();
            urlConnection = (HttpURLConnection) new URL(url1).openConnection();
            setRangeHeader(0, urlConnection);
            code = urlConnection.getResponseCode();
            cnt++;
        }
        // The caller owns the connection and must read from it and disconnect it.
        return urlConnection;
    }

    public static void replaceFragment(FragmentActivity activity, DialogFragment fragment, String fragmentTag) {
        // One transaction removes any fragment already under the tag and adds the new dialog, so
        // two dialogs with the same tag never coexist.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment currentFragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (currentFragment != null) {
            transaction.remove(currentFragment);
        }
        // With the back stack entry, Back reverses the whole transaction and restores a fragment
        // that was removed.
        transaction.addToBackStack(null);
        // show(transaction, tag) adds the fragment and commits the transaction itself, so no
        // separate commit follows.
        fragment.show(transaction, fragmentTag);
    }

    /**
     * Headers come only from the handler and the body is written as UTF-8. Only IOException
     * becomes WrappedException; a non-200 status throws a bare RuntimeException, as does any
     * unchecked exception from handler.parse.
     */
    public static void postAndParse(URL url, final String requestXml, final ResponseHandler handler) throws WrappedException {
        try {
            disableKeepAlive();

            // Create an HTTP connection to the server.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                // Set header information
                for (Map.Entry<String, String> entry : handler.getHeaders().entrySet()) {
                    // Headers must be set before connect(), since HttpURLConnection rejects
                    // request properties once connected.
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }

                // Allow sending request data
                conn.setDoOutput(true);
                // Don't use caches
                conn.setUseCaches(false);
                // Using POST here
                conn.setRequestMethod("POST");

                conn.connect();

                // Stream the request to the server
                {
                    // The body is encoded as UTF-8 whatever charset the handler's Content-Type
                    // header names.
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                    try {
                        writer.write(requestXml);
                    } finally {
                        // Closing the writer before getResponseCode completes the request body.
                        writer.close();
                    }
                }
                final int responseCode = conn.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    // Locale.US keeps the response code in ASCII digits whatever the device locale
                    // is.
                    String s = String.format(Locale.US, "Unexpected server response with code %d and the message: %s",
                            responseCode, conn.getResponseMessage());
                    throw new RuntimeException(s);
                }
                {
                    // The body is read only after a 200, so the handler never sees an error body.
                    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                    try {
                        // parse reads the stream on the calling thread, so this method blocks
                        // until the handler returns.
                        handler.parse(in);
                    } finally {
                        in.close();
                    }
                }
            } finally {
                // Runs on every path, including non-200 responses and parse failures.
                conn.disconnect();
            }
        } catch (IOException e) {
            // The IOException is passed to WrappedException, so callers deal with a single checked
            // exception type.
            throw new WrappedException(e);
        }
    }

    public static void handlePermissionRequest(PermissionRequest request) {
        // When every permission is already held, no system prompt is shown. Results are dispatched
        // at once with every grantResult 0, so the annotated methods for the code run.
        if (AppHelper.hasPermissions(request.getHelper().getContext(), request.getPerms())) {
            // The host is the object whose callbacks and @AfterPermissionGranted methods receive
            // the result.
            Object object = request.getHelper().getHost();
            int requestCode = request.getRequestCode();
            String[] permissions = request.getPerms();
            int[] grantResults = new int[permissions.length];
            // Java already zero-fills new int arrays; the loop spells out the granted value.
            for(int i = 0; i < permissions.length; grantResults[i++] = PackageManager.PERMISSION_GRANTED)
                ;
            AppHelper.dispatchPermissionsResult(requestCode, permissions, grantResults, object);
        } else {
            // Otherwise the rationale, button texts, theme, code and permissions are passed
            // unchanged to the request's helper, which prompts the user.
            request.getHelper().requestPermissions(request.getRationale(), request.getPositiveButtonText(),
                    request.getNegativeButtonText(), request.getTheme(), request.getRequestCode(), request.getPerms());
        }
    }

    public static boolean startServiceIfNotBusy(Context context, Class aClass, String serviceName, String errorMessage, String message, Object... extras) {
        // The application context must implement ServiceConfig. The first two refusal branches
        // cast context to Activity, so callers pass an Activity.
        ServiceConfig sc = (ServiceConfig)context.getApplicationContext();
        // sClass is whatever this method last recorded. Once that service has finished it no
        // longer blocks anything, because isServiceRunning asks the system.
        final Class sClass = sc.getServiceClass();
        // Refuses while the last recorded service is still running, or while aClass is running
        // under a different record. Otherwise aClass is recorded before it is started.
        if (sClass != null && isServiceRunning(context, sClass.getName())) {
            // While the recorded class runs, every request is refused here, even one for that same
            // class.
            showErrorDialog((Activity)context, "Please wait!", "Another work is still in progress...");
        } else if (sClass != aClass && isServiceRunning(context, aClass.getName())) {
            showErrorDialog((Activity)context, "Please wait!", message);
        } else {
            try {
                // aClass is recorded before the start call, so a start that fails still leaves
                // aClass as the record.
                sc.setServiceClass(aClass);

                Intent intent = new Intent(context, aClass);
                // extras go through putAllExtras, so they must alternate String keys and values.
                AppHelper.putAllExtras(intent, extras);

                ComponentName cn;
                // From API 26 the started service must call startForeground soon after, or the
                // system stops it.
                if (Build.VERSION.SDK_INT >= 26) {
                    cn = context.startForegroundService(intent);
                } else {
                    cn = context.startService(intent);
                }
                // A null ComponentName means no such service was found. It is reported like an
                // exception, with errorMessage prefixed directly to the message.
                if (cn == null) {
                    // The thrown Exception is caught just below and only shown.
                    throw new Exception(String.format("Unable to start the %s service.", serviceName));
                }
                // Returns true only when the start was accepted; every refusal or failure returns
                // false.
                return true;
            } catch (Exception e) {
                // For a non-Activity context nothing is shown, and the method returns false.
                if (context instanceof Activity) {
                    showErrorDialog((Activity) context, "Error!", errorMessage + e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Convenience function
     * @param text the value of text is allowed to be null to dismiss a previous tooltip on this view
     */
    public static void setTooltip(View view, CharSequence text) {
        // From API 26 the platform shows the tooltip, and null text clears it.
        if (Build.VERSION.SDK_INT >= 26) {
            view.setTooltipText(text);
        } else {
            // Below API 26, null or empty text removes the long-click and hover listeners and
            // makes the view not long-clickable, so listeners set elsewhere on the view are lost
            // too.
            TooltipCompat.setTooltipText(view, text);
        }
    }

    /**
     * Used for intent to video selection activity
     */
    public static void putInitialPath(Context context, Intent activityIntent) {
        try {
            LBSApplication app = (LBSApplication) context.getApplicationContext();
            // Reads the "lastLessonVideoPath" key written by saveLastLessonDir, so the extra holds
            // a directory or null. On failure the intent is left unchanged.
            activityIntent.putExtra("initialPath", app.getStore().getParam("lastLessonVideoPath"));
        } catch (Throwable e){}
    }

    public static float dpToPx(Context context, float dp){
        // 1.5 dp at density 2.0 gives 3.0 px; the result isn't rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int updateIntColumn(Context context, Uri uri,
                                      String idColumn, long idValue, String fieldName, int newValue) {
        // Only fieldName is written; the row's other columns keep their values.
        ContentValues cv = new ContentValues();
        cv.put(fieldName, newValue);
        // The id is inlined, and as a long it is only digits, e.g. "_id=42". Returns the number of
        // rows updated.
        return context.getContentResolver().update(uri, cv, idColumn + "=" + idValue, null);
    }

    /**
     * Helper to substitute expensive and difficult calculation RecyclerView item Count
     */
    public static int getItemCountBetween(RecyclerView.State state,
                                          OrientationHelper orientationHelper,
                                          View startChild, View endChild,
                                          RecyclerView.LayoutManager layoutManager,
                                          boolean expensiveColumnCount) {
        // An empty layout, an empty adapter or a missing edge child gives 0, so the scroll math
        // falls back to no extent.
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 ||
                startChild == null || endChild == null) {
            return 0;
        }
        if (!expensiveColumnCount) {
            // Inclusive count between the two positions: getPosition values 3 and 7 give 5, in either
            // order.
            return Math.abs(layoutManager.getPosition(startChild)
                - layoutManager.getPosition(endChild)) + 1;
        }
        // Decorated edges include item decorations and margins, so dividers count toward the span.
        int diff = orientationHelper.getDecoratedEnd(endChild)
                - orientationHelper.getDecoratedStart(startChild);
        // In expensive mode the result is a pixel span from getDecoratedStart(start) to getDecoratedEnd(end), capped at getTotalSpace().
        return Math.min(orientationHelper.getTotalSpace(), diff);
    }

    public static int getScaledItemCount(RecyclerView.State state,
                                          OrientationHelper orientationHelper,
                                          View startChild, View endChild,
                                          RecyclerView.LayoutManager layoutManager,
                                          boolean expensiveColumnCount) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 ||
                startChild == null || endChild == null) {
            return 0;
        }
        if (!expensiveColumnCount) {
            // Without expensive counting, the extent is simply the item count, in the same item
            // units as getItemCountBetween's cheap branch.
            return state.getItemCount();
        }
        int diff = orientationHelper.getDecoratedEnd(endChild)
                - orientationHelper.getDecoratedStart(startChild);
        // Average span per visible item times state.getItemCount(). A 500 px span over 5 items with state.getItemCount()
        // of 40 gives 4000, truncated toward zero.
        float distToItemRatio = (float) diff
                / (Math.abs(layoutManager.getPosition(startChild)
                - layoutManager.getPosition(endChild)) + 1);
        return (int) (distToItemRatio * state.getItemCount());
    }

    public static int getScrollOffsetAdjust(RecyclerView.State state,
                                            OrientationHelper orientationHelper,
                                            View startChild, View endChild,
                                            RecyclerView.LayoutManager layoutManager,
                                            boolean expensiveColumnCount, boolean requestToEnd) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 ||
                startChild == null || endChild == null) {
            return 0;
        }
        // minPos and maxPos don't depend on which child is passed as start, so a reversed layout
        // gives the same range.
        int minPos = Math.min(layoutManager.getPosition(startChild),
                layoutManager.getPosition(endChild));
        int maxPos = Math.max(layoutManager.getPosition(startChild),
                layoutManager.getPosition(endChild));
        int directDistance;
        if (requestToEnd) {
            // Counts the items after the last visible one: state.getItemCount() of 40 and maxPos of 12 give
            // 27. Both directions are clamped at 0.
            directDistance = Math.max(0, state.getItemCount() - maxPos - 1);
        } else {
            // Toward the start, the distance is the number of items before the first visible one:
            // minPos 5 gives 5.
            directDistance = Math.max(0, minPos);
        }
        if (!expensiveColumnCount) {
            return directDistance;
        }
        // abs keeps the span positive even when the end child lies before the start child, as in a
        // reversed layout.
        int diff = Math.abs(orientationHelper.getDecoratedEnd(endChild)
                - orientationHelper.getDecoratedStart(startChild));
        float distToItemRatio = (float) diff
                / (Math.abs(layoutManager.getPosition(startChild)
                - layoutManager.getPosition(endChild)) + 1);
        // Converts the item distance to pixels and adds getStartAfterPadding() - getDecoratedStart(start). A ratio of 100 with 3
        // items and an offset of 20 gives 320.
        return Math.round(
                distToItemRatio * directDistance
                        + (orientationHelper.getStartAfterPadding()
                        - orientationHelper.getDecoratedStart(startChild)));
    }

    public static int indexOfItemByCode(String code, LocaleItem[] items) {
        // Exact, case-sensitive match on getLocaleTag, and the first match wins. Returns -1 when
        // code is empty or nothing matches.
        if (!StringUtils.isEmpty(code)) {
            for (int i = 0; i < items.length; i++) {
                // A null getLocaleTag just fails to match, because code is the receiver of equals.
                if (code.equals(items[i].getLocaleTag())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static long queryLong(Context context, Uri uri, String[] projection,
                                 String selection, String[] selectionArgs, String sortOrder) {
        long val = -1;
        // The projection decides what column 0 is; the other arguments go to the provider
        // unchanged.
        Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        try {
            if (c != null && !c.isClosed() && c.moveToFirst()){
                // Reads column 0, the first projected column. -1 means no row and can't be told
                // apart from a stored -1.
                val = c.getLong(0);
            }
        } finally {
            // The cursor is closed on every path, including when getLong throws.
            if (c != null) {
                c.close();
            }
        }
        return val;
    }

    public static Intent createMarketIntent(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Flags 0 list every activity that declares it handles the market URI; the loop below
        // keeps only the store app's.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // Only an activity from the com.android.vending package qualifies. Returns null
                // when none resolves, and openInGooglePlay then falls back to the web URL.
                if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    // Setting the component sends the intent straight to that activity, with no
                    // chooser.
                    intent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
                    return intent;
                }
            }
        }
        return null;
    }

    /**
     * Creates a paint used to draw the color preview background
     */
    public static Paint createCheckerPaint(Context context) {
        Paint paint = new Paint();
        Resources res = context.getResources();
        // decodeResource scales the bitmap to the screen density, which sets the size of each
        // checker tile.
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.checker_background);
        // REPEAT on both axes tiles the bitmap over any area drawn.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(shader);
        paint.setStrokeWidth(AppHelper.dpToPx(context, 1.5f));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        return paint;
    }

    public static Paint createStrokePaint(Context context) {
        Paint paint = new Paint();
        // Opaque mid grey, with alpha 0xFF and each color channel 0x80.
        paint.setColor(0xFF808080);
        paint.setStrokeWidth(dpToPx(context, 1.5f));
        // STROKE draws outlines only, 1.5 dp wide, which is 3 px at density 2.0.
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        return paint;
    }

    public static InputConnection setEditorHintFromParent(InputConnection ic, EditorInfo outAttrs, View view) {
        // An existing hint is kept, and nothing happens without a connection. The walk stops at
        // the first non-View parent and takes the hint from the nearest WithHint ancestor; ic is
        // returned unchanged.
        if (ic != null && outAttrs.hintText == null) {
            ViewParent parent = view.getParent();
            while (parent instanceof View) {
                if (parent instanceof WithHint) {
                    // Only the nearest WithHint ancestor counts, even if its hint is null.
                    outAttrs.hintText = ((WithHint) parent).getHint();
                    break;
                }
                parent = parent.getParent();
            }
        }
        return ic;
    }

    public static Long queryIdByPath(Context context, File sourceFile, Uri contentUri, String idField, String pathField){
        // The path is bound as a selection argument and must equal the stored absolute path
        // exactly; pathField and idField go into the SQL as given. Returns null when no row
        // matches.
        Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{idField},
                pathField + "=? ",
                new String[]{sourceFile.getAbsolutePath()},
                null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first match is read, so further rows with the same path are ignored; a
                // null cursor also returns null.
                return cursor.getLong(cursor.getColumnIndex(idField));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getFileExtension(String path) {
        if (path != null && path.length() > 2) {
            int dotIdx = path.lastIndexOf(".");
            // "a.mp4" gives "mp4", while ".srt", "name." and any path of 2 characters or fewer
            // give null. The dot is excluded and case is kept.
            if (dotIdx > 0 && dotIdx < path.length() - 1) {
                return path.substring(dotIdx + 1);
            }
        }
        return null;
    }

    public static String toBibliographicIso3Language(Locale locale) {
        // Keys on locale.toString(), so only bare-language locales match. "de_DE" falls to the
        // default and gets getISO3Language's "deu" rather than "ger". The listed values are ISO
        // 639-2 bibliographic codes, while getISO3Language returns terminology codes.
        switch (locale.toString()) {
            case "hy":
                return "arm";
            case "eu":
                return "baq";
            case "cs":
                return "cze";
            case "nl":
                return "dut";
            case "fr":
                return "fre";
            case "ka":
                return "geo";
            case "de":
                return "ger";
            case "el":
                return "gre";
            case "is":
                return "ice";
            case "mk":
                return "mac";
            case "mi":
                return "mao";
            case "ms":
                return "may";
            case "fa": //Also known as Farsi
                return "per";
            case "ro":
                return "rum";
            case "sk":
                return "slo";
            case "cy":
                return "wel";
            // Where default sits inside the switch doesn't matter; the cases after it still match.
            default:
                // getISO3Language throws MissingResourceException when the language has no
                // three-letter code.
                return locale.getISO3Language();
            case "my":
                return "bur"; //Burmese
            case "zh":
                return "chi"; //Chinese
            case "sq":
                return "alb"; //Albanian
            case "bo":
                return "tib"; //Tibetan
        }
    }

    /**
     * The property is process-wide: every later HttpURLConnection in the process is affected, not
     * only these callers.
     */
    public static void disableKeepAlive() {
        // Every call writes the same value, so calling this before each request changes nothing
        // after the first time.
        System.setProperty("http.keepAlive", "false");
    }

    public static void setRangeHeader(long offset, HttpURLConnection urlConnection) {
        // Non-positive offsets send no header; 1024 sends "bytes=1024-", an open-ended range.
        if (offset > 0) {
            // This must run before the connection connects, because request properties can't
            // change once it is connected.
            urlConnection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
    }

    public static void showMessageDialog(Activity activity, String title, String text) {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setPositiveButton(activity.getString(android.R.string.ok), null)
                .setTitle(title)
                .setMessage(text)
                .create().show();
    }

    public static void showConfirmDialog(Activity activity, String title, String text,
                                  DialogInterface.OnClickListener yesListener,
                                  DialogInterface.OnClickListener noListener) {
        // No is placed as the neutral button. Either listener may be null, in which case that
        // button only dismisses.
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(activity.getString(android.R.string.yes), yesListener)
                .setNeutralButton(activity.getString(android.R.string.no), noListener)
                .setTitle(title)
                .setMessage(text)
                .create().show();
    }

    public static void verifyAppInstalled(Context context, String packageName, int expectedVersion) throws ParserException, AppNotInstalledException, ValidationException {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info =
                    pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            // Checks run in order: not installed, then versionCode below expectedVersion, then
            // missing or disabled application. Each maps to its own exception type.
            if (info == null) {
                throw new AppNotInstalledException();
            } else if (info.versionCode < expectedVersion) {
                // versionCode is the integer version: expectedVersion 5 against an installed 4
                // throws ValidationException.
                throw new ValidationException();
            } else if ((info.applicationInfo == null) ||
                       (!info.applicationInfo.enabled)) {
                throw new ParserException();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo signals a missing package by throwing, which maps to the same
            // exception as a null result.
            throw new AppNotInstalledException();
        }
    }

    // not universal, but working for Intents
    public static void putAllExtras(Intent intent, Object... values) {
        if (values.length > 0) {
            // values alternate key then value, and keys must be Strings. An odd count throws
            // ArrayIndexOutOfBoundsException. Null values and values of other types are skipped;
            // Long, Integer and Boolean are unboxed.
            for (int i = 0; i < values.length; i+=2) {
                if (values[i+1] instanceof String) {
                    intent.putExtra((String) values[i], (String)values[i+1]);
                } else if (values[i+1] instanceof Long) {
                    // The boxed type selects the putExtra overload, so readers must use the
                    // matching getter, for example getLongExtra for a Long.
                    intent.putExtra((String) values[i], (Long)values[i+1]);
                } else if (values[i+1] instanceof Integer) {
                    intent.putExtra((String) values[i], (Integer)values[i+1]);
                } else if (values[i+1] instanceof Boolean) {
                    intent.putExtra((String) values[i], (Boolean)values[i+1]);
                }
            }
        }
    }

    /**
     * This flag and the other LookedUp flags are set after the first lookup attempt whether or not
     * it worked, so a failure is never retried.
     */
    public static boolean themedCacheClassLookedUp;

    public static boolean themedCacheLookupFlag;

    public static boolean unthemedEntriesFieldLookedUp;

    /**
     * Found classes and fields are kept for the process, and every later call reuses them.
     */
    public static Class themedResourceCacheClass;

    public static Field themedCacheField;

    public static Field unthemedEntriesField;

    public static Field themedSizeField;

    public static boolean themedSizeFieldLookedUp;

    public static void flushResourcesCache(Object resources) {
        // Each lookup is tried once per process. After a failure the flag stays set, and later
        // calls return early without retrying.
        if (!themedCacheClassLookedUp) {
            try {
                // The class isn't public API, so it is found by name and may be missing.
                themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException e) {
                Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", e);
            }
            themedCacheClassLookedUp = true;
        }

        final Class cacheClass = themedResourceCacheClass;
        if (cacheClass == null) {
            // Not found, can't continue
            return;
        }

        if (!unthemedEntriesFieldLookedUp) {
            try {
                unthemedEntriesField = cacheClass.getDeclaredField("mUnthemedEntries");
                // setAccessible lets field.get below read the field even though it isn't public.
                unthemedEntriesField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", e);
            }
            unthemedEntriesFieldLookedUp = true;
        }
        final Field field = unthemedEntriesField;
        if (field == null) {
            return;
        }
        LongSparseArray<?> unthemedEntries;
        try {
            // resources must be a ThemedResourceCache instance; for any other object field.get
            // throws an IllegalArgumentException that isn't caught here.
            unthemedEntries = (LongSparseArray<?>) field.get(resources);
        } catch (IllegalAccessException e) {
            Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", e);
            unthemedEntries = null;
        }
        // clear empties the sparse array in place, so the cache object itself stays in use.
        if (unthemedEntries != null) {
            // Only the unthemed entries are cleared; themed entries stay cached.
            unthemedEntries.clear();
        }
    }

    /**
     * Check if the calling context has a set of permissions.
     * @param context the calling context.
     * @param perms one ore more permissions, such as {@link android.Manifest.permission#CAMERA}.
     * @return true if all permissions are already granted, false if at least one permission is not
     * yet granted.
     * @see android.Manifest.permission
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // Always return true for SDK < M, let the system deal with the permissions
        if (Build.VERSION.SDK_INT < 23) {
            Log.w("EasyPermissions", "hasPermissions: API version < M, returning true by default");
            return true;
        } else if (context == null) {
            // The API check comes first, so below API 23 even a null context returns true.
            throw new IllegalArgumentException("Can't check permissions for null context");
        } else {
            for (String perm : perms) {
                // Any result other than PERMISSION_GRANTED fails the check; an empty perms
                // list passes.
                if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

            return true;
        }
    }

    public static boolean showContentDescriptionToast(View v) {
        // Always returns true, which as a long-click listener result marks the event consumed.
        Toast.makeText(v.getContext(), v.getContentDescription(), Toast.LENGTH_LONG).show();
        return true;
    }

    public static LocaleItem[] setupLanguageSpinners(Context context, Spinner originalText, Spinner destText, boolean usePredefined) {
        LocaleItem[] locales = LocaleItem.listAvailable(usePredefined);
        // Both spinners share one array through separate adapters, so an index from
        // indexOfItemByCode picks the same locale in either.
        originalText.setAdapter(new ArrayAdapter<LocaleItem>(context,
                android.R.layout.simple_spinner_dropdown_item, locales));
        destText.setAdapter(new ArrayAdapter<LocaleItem>(context,
                android.R.layout.simple_spinner_dropdown_item, locales));
        return locales;
    }

    public static void openInGooglePlay(Context context, final String packageName) {
        try {
            Intent intent = createMarketIntent(context, packageName);
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            }
            // NEW_DOCUMENT with MULTIPLE_TASK opens the store in its own task, and NO_HISTORY
            // drops it from the back stack once the user leaves. Any failure is shown as an
            // internal error dialog.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(intent);
        } catch (Throwable ex2) {
            // The dialog text carries the exception's toString, prefixed with the method label.
            AppHelper.showInternalError(context, "UIHelper.openAppInGooglePlay: " + ex2.toString());
        }
    }

    public static void showInternalError(Context context, String content) {
        // errorInternal is formatted with content as its single argument.
        try {
            // context must be an Activity; otherwise the cast fails, the exception is swallowed
            // and nothing is shown.
            AppHelper.showMessageDialog(
                    (Activity) context,
                    context.getString(StringRes.titleError),
                    context.getString(StringRes.errorInternal, content)
            );
        } catch (Throwable e) {
        }
    }

    public static boolean isServiceRunning(Context context, String name) {
        // getSystemService runs outside the try, so only the listing below is protected.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Integer.MAX_VALUE asks for every running service rather than a capped list.
            List<ActivityManager.RunningServiceInfo> res = manager.getRunningServices(Integer.MAX_VALUE);
            if (res != null) {
                for (ActivityManager.RunningServiceInfo service : res) {
                    // Compares fully qualified class names, and any failure reads as not running.
                    // From API 26, getRunningServices lists only the caller's own services.
                    if (name.equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public static void showErrorDialog(Activity activity, String title, String message) {
        // Unlike showMessageDialog, the button text is the fixed string "Ok" rather than the
        // localized resource.
        new AlertDialog.Builder(activity)
                .setPositiveButton("Ok", null)
                .setTitle(title)
                .setMessage(message)
                .create().show();
    }
}
