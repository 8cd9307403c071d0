/*
 * One row of a file list: the file, its display title, and either a drawable resource id or a
 * thumbnail bitmap, chosen by constructor.
 */
package app.filelist;

import android.graphics.Bitmap;

import app.list.ListItem;

import java.io.File;

public class FileEntry implements ListItem {
    public File file;
    public CharSequence title;
    /**
     * Stays 0 under the bitmap constructor, while the icon constructor leaves thumbnail null.
     */
    public int iconRes = 0;
    public Bitmap thumbnail = null;

    public FileEntry(File theFile, CharSequence theTitle, int resIcon) {
        file = theFile;
        title = theTitle;
        iconRes = resIcon;
    }

    public FileEntry(File theFile, CharSequence theTitle, Bitmap bitmap) {
        file = theFile;
        title = theTitle;
        thumbnail = bitmap;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }
}
