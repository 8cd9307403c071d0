/*
 * Builds, on a background thread, the entry list for one directory: rootPath, or external storage
 * when rootPath is null. The list starts with an optional up-to-parent row, then directories, then
 * files. Each group is sorted by name ignoring case, and dot-prefixed names are skipped.
 * createItem gives files with a video or image MIME type a micro thumbnail looked up in the media
 * store by path, and uses icons otherwise. The constructor marks content as changed, so the first
 * onStartLoading triggers the load.
 */
package app.filelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.webkit.MimeTypeMap;

import app.resources.DrawableRes;
import app.resources.StringRes;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import android.support.v4.content.AsyncTaskLoader;
import app.ui.util.AppHelper;

public class FileListLoader extends AsyncTaskLoader<List<FileEntry>> {
    /**
     * Files whose names start with a dot are excluded; DIR_FILTER applies the same rule to
     * directories.
     */
    public static FileFilter FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return (file.isFile() && !file.getName().startsWith("."));
        }
    };

    public static FileFilter DIR_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return (file.isDirectory() && !file.getName().startsWith("."));
        }
    };

    public static Comparator<File> NAME_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            // Case-insensitive, so b.txt sorts before C.txt.
            return (file1.getName().compareToIgnoreCase(file2.getName()));
        }
    };

    public String rootPath;

    public FileEntry createItem(File entry) {
        if (entry.isDirectory()) {
            return new FileEntry(entry, entry.getName(), DrawableRes.ic_folder);
        }

        Bitmap bitmap = null;
        Context context = getContext();

        try {
            String fileEntryName = entry.getName();
            String fileExtension = AppHelper.getFileExtension(fileEntryName);
            // A name with no extension counts as binary data. An unknown extension makes the map
            // return null, so the contains call below throws and the catch leaves the plain file
            // icon.
            String contentType = (fileExtension!=null)
                    ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                    : "application/octet-stream";

            // Media files get a thumbnail from the media store when one is indexed
            if(contentType.contains("video/")) {
                Long videoId = AppHelper.queryIdByPath(context, entry, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA);
                bitmap = (videoId!=null)
                        ? MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MICRO_KIND, null)
                        : null;
            }
            else if(contentType.contains("image/")) {
                Long imageId = AppHelper.queryIdByPath(context, entry, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA);
                bitmap = (imageId!=null)
                        ? MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null)
                        : null;
            }
        }
        catch (Throwable e) {
        }

        // bitmap is still null when no media id or thumbnail was found, or when anything above
        // threw.
        if(bitmap!=null) {
            return new FileEntry(entry, entry.getName(), bitmap);
        }
        else {
            return new FileEntry(entry, entry.getName(), DrawableRes.ic_file);
        }
    }

    @Override
    public void onStartLoading() {
        // takeContentChanged returns the flag and clears it, so after the first load a restart
        // reloads only if the content changed again in the meantime.
        boolean changed = takeContentChanged();
        if (changed) {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }

    @Override
    public List<FileEntry> loadInBackground() {
        List<FileEntry> items = new ArrayList<FileEntry>();
        try {
            String labelUp = getContext().getString(StringRes.labelUpToParent);
            File rootPathDir = (rootPath != null) ? (new File(rootPath)) : Environment.getExternalStorageDirectory();

            if (rootPathDir.exists()) {
                File parentFile = rootPathDir.getParentFile();
                boolean showUp;
                // getParentFile is null at the filesystem root, so no up row is shown there.
                if (parentFile == null) {
                    showUp = false;
                }
                else if ("/".equals(parentFile.toString())) {
                    // the filesystem root is only offered when it can be listed
                    String[] rootEntries = parentFile.list();
                    // list() returns null when the directory cannot be read, which hides the up
                    // row.
                    showUp = rootEntries != null && rootEntries.length > 0;
                }
                else {
                    showUp = true;
                }
                if (showUp) {
                    items.add(new FileEntry(
                            rootPathDir.getParentFile(),
                            Html.fromHtml("<b><i>" + labelUp + "</i></b>"),
                            DrawableRes.ic_up_folder
                    ));
                }

                addEntries(rootPathDir, DIR_FILTER, items);
                addEntries(rootPathDir, FILE_FILTER, items);
            }

            // When a listing of external storage's parent produced only the up row, for instance
            // because the directory could not be read, the storage directory itself is added so
            // the user can step back into it. The title check works because fromHtml keeps the
            // label text without its tags.
            if (items.size() == 1
                    && labelUp.equals(items.get(0).getTitle().toString())
                    && rootPathDir.equals(Environment.getExternalStorageDirectory().getParentFile())) {
                items.add(createItem(Environment.getExternalStorageDirectory()));
            }
        }
        catch (Throwable e) {
        }
        // Any failure above returns whatever entries were gathered so far, possibly none.
        return items;
    }

    public FileListLoader(Context theContext, String theRootPath) {
        super(theContext);

        rootPath = theRootPath;

        // Sets the content-changed flag that onStartLoading consumes to start the first load.
        onContentChanged();
    }

    public void addEntries(File rootPath, FileFilter filter, List<FileEntry> items) {
        // listFiles returns null when rootPath is not a listable directory, and then nothing is
        // added.
        File[] entries = rootPath.listFiles(filter);

        if (entries != null) {
            Arrays.sort(entries, NAME_COMPARATOR);

            for (File entry : entries) {
                items.add(createItem(entry));
            }
        }
    }
}
