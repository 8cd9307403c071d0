/*
 * Exposes two read-only remote queries as a content provider. The URI path picks either an IMDb
 * title suggestion lookup over HTTP JSON or an XML-RPC subtitle search, and each returns a Cursor.
 * Failures are not thrown to the caller but come back as an ErrorCursor holding a localized
 * message plus the exception text. A subtitle search first logs in to get a token, runs
 * SearchSubtitles with it, and logs out in a finally block so the session is closed whichever mode
 * ran. Insert, update and delete all throw UnsupportedOperationException.
 */
package lanneren.learnbysubtitles.providers;

import app.ui.util.AppHelper;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.exception.WrappedException;
import app.util.ErrorCursor;
import app.util.StringUtils;
import app.lesson.data.DbColumns;
import xmlrpc.MethodCall;
import xmlrpc.XmlRpcClient;
import xmlrpc.handler.LoginHandler;
import xmlrpc.handler.SubtitleSearchHandler;
import xmlrpc.handler.TokenHandler;

import lanneren.learnbysubtitles.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenSubtitlesProvider extends ContentProvider {

    static public final Uri IMDB_QUERY_URI = Uri.parse("content://lanneren.learnbysubtitles.providers.opensubtitles/ImdbQuery");
    static public final Uri SEARCH_SUBTITLES_URI = Uri.parse("content://lanneren.learnbysubtitles.providers.opensubtitles/SearchSubtitles");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result;
        try {

            // The path starts with a slash, so substring(1) yields the table name; for example
            // "/SearchSubtitles" gives "SearchSubtitles".
            String tableName = uri.getPath().substring(1);
            if ("ImdbQuery".equals(tableName)) {
                result = queryImdb(selectionArgs);
            } else if ("SearchSubtitles".equals(tableName)) {
                result = searchSubtitles(selectionArgs);
            } else {
                throw new RuntimeException("Unknown remote table: " + tableName);
            }

            // Registering the notification URI lets a loader observing this URI reload when
            // notifyChange is called for it.
            result.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Throwable e) {
            // Because Throwable is caught, the unknown-table exception also ends up here, so
            // callers always get a cursor back and must check for an ErrorCursor rather than catch
            // exceptions.
            result = new ErrorCursor(getContext().getString(R.string.errorUnableToRequestOpenSubtitles) + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Expects args[0] to be the movie name, which is URL-encoded, and args[1] to be the subtitle
     * language id, which is inserted as it is. The server base can be overridden with the system
     * property opensubtitles.server.
     */
    public Cursor queryImdb(String[] args) {
        try {

            URL url = new URL(String.format(System.getProperty("opensubtitles.server", "http://www.opensubtitles.org") + "/libs/suggest.php?format=json3&MovieName=%s&SubLanguageID=%s", URLEncoder.encode(args[0]), args[1]));
            HttpURLConnection connection = AppHelper.openFollowingRedirects(getContext(), url);

            // Any status other than 200, including a redirect code left over after
            // openFollowingRedirects, becomes an exception whose localized message includes the
            // code and the reason phrase.
            int response = connection.getResponseCode();
            if (response != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException(
                        String.format(Locale.getDefault(), getContext().getString(R.string.errorUnexpectedServerResponseWithCode), response, connection.getResponseMessage()));
            }

            MatrixCursor result = new MatrixCursor(DbColumns.MOVIE_COLUMNS);

            // try-with-resources closes the stream even when reading or JSON parsing fails.
            try (BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream())) {

                String data = StringUtils.readStream(inputStream);

                JSONArray json = new JSONArray(data);
                for (int i = 0; i < json.length(); i++) {
                    JSONObject item = json.getJSONObject(i);
                    // The first value of each row is the element's position in the response array,
                    // so the third suggestion gets 2. A missing name or pic key throws, and the
                    // whole query then becomes an ErrorCursor.
                    result.addRow(new Object[]{i, item.getString("name"), item.getString("pic")});
                }
            }

            return result;
        } catch (Throwable e) {
            return new ErrorCursor(getContext().getString(R.string.errorOstUnableToQueryImdb) + e.getMessage(), e);
        }
    }

    /**
     * args[0] is the subtitle language id and args[1] the mode. Mode "0" searches by IMDb id, with
     * args[2] to args[4] passed to buildSearchParams. Mode "1" searches by the hash and byte size
     * of the video file at path args[2]. Any other value yields an ErrorCursor without a search
     * request, but still logs out.
     */
    public final Cursor searchSubtitles(String[] args) {
        Cursor result;
        String token = null;
        try {
            token = logIn();

            try {

                SubtitleSearchHandler parser = new SubtitleSearchHandler();
                XmlRpcClient parserClient = new XmlRpcClient(parser);

                boolean byImdbId = "0".equals(args[1]);
                if (byImdbId) {

                    MethodCall methodCall = new MethodCall("SearchSubtitles", token, buildSearchParams(args));
                    String request = methodCall.toString();
                    AppHelper.postAndParse(DbColumns.OPEN_SUBTITLES_URL, request, parserClient);
                    result = parser.cursor;

                } else if ("1".equals(args[1])) {

                    File file = new File(args[2]);
                    String movieHash = AppHelper.computeFileHash(file);
                    // The hash must be exactly 16 characters; any other length reports a wrong
                    // video file instead of sending a request.
                    if (movieHash.length() != 16) {
                        result = new ErrorCursor(getContext().getString(R.string.errorWrongVideoFile));
                    } else {

                        // Parameters alternate key and value, the same flat layout
                        // buildSearchParams produces; the byte size is sent as a decimal string.
                        MethodCall methodCall = new MethodCall("SearchSubtitles", token, new Object[]{
                                "sublanguageid", args[0],
                                "moviehash", movieHash,
                                "moviebytesize", "" + file.length()});

                        String request = methodCall.toString();
                        AppHelper.postAndParse(DbColumns.OPEN_SUBTITLES_URL, request, parserClient);

                        result = parser.cursor;

                    }
                } else {
                    result = new ErrorCursor(getContext().getString(R.string.errorUnknownSearchSubtitlesMode));
                }
            } finally {
                // If logIn throws, this finally is never entered, so logOut only runs with a token
                // that logIn returned. If logOut throws after a result was set, the outer catch
                // replaces that result with an ErrorCursor.
                logOut(token);
            }
        } catch (Throwable e) {
            result = new ErrorCursor(getContext().getString(R.string.errorOstUnableToQueryImdb) + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Builds a flat key and value list. Language and IMDb id are always present; season and
     * episode are added only when args[3] or args[4] is non-null. For example {"eng", "0", "123",
     * null, "4"} gives [sublanguageid, eng, imdbid, 123, episode, 4]. args needs at least five
     * elements, or indexing throws.
     */
    public Object[] buildSearchParams(String[] args) {

        List<String> items = new ArrayList<>();
        items.add("sublanguageid");
        items.add(args[0]);
        items.add("imdbid");
        items.add(args[2]);

        if (args[3] != null) {
            items.add("season");
            items.add(args[3]);
        }

        if (args[4] != null) {
            items.add("episode");
            items.add(args[4]);
        }

        return items.toArray();
    }

    @Override
    public String getType(Uri uri) {
        // Builds a directory MIME type from the path; for example /ImdbQuery gives
        // vnd.android.cursor.dir/ImdbQuery.
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + uri.getPath().substring(1);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Sends LogIn with an empty user name and password, language "en" and a user agent string,
     * then returns the token that TokenHandler parsed from the response.
     */
    public String logIn() throws WrappedException {

        URL url = DbColumns.OPEN_SUBTITLES_URL;

        MethodCall methodCall = new MethodCall("LogIn", "", "", "en", "YOUR_OPENSUBTITLES_USER_AGENT");
        String request = methodCall.toString();

        TokenHandler parser = new TokenHandler();
        XmlRpcClient parserClient = new XmlRpcClient(parser);

        AppHelper.postAndParse(url, request, parserClient);

        return parser.token;
    }

    /**
     * Ends the session named by token. The parsed LoginHandler result is never read, so only a
     * failed post or parse surfaces, as a WrappedException.
     */
    public void logOut(String token) throws WrappedException {

        URL url = DbColumns.OPEN_SUBTITLES_URL;

        MethodCall methodCall = new MethodCall("LogOut", token);
        String request = methodCall.toString();

        LoginHandler parser = new LoginHandler();
        XmlRpcClient parserClient = new XmlRpcClient(parser);

        AppHelper.postAndParse(url, request, parserClient);
    }

};
