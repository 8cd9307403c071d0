/*
 * Contract for a selector that drives a list screen: it supplies query values, a title, an
 * optional description and a header, reacts to row taps, colours rows, reports readiness and runs
 * its action with the list's cursor adapter. getDescription defaults to null.
 */
package app.selector.list;

import android.content.Context;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import app.selector.Selector;

public abstract class ListSelector extends Selector {

    public ListSelector() {
    }

    public ListSelector(Context context) {
        super(context);
    }

    public abstract String[] getRowValues();
    public abstract String getTitle();
    public String getDescription() {
        return null;
    }
    public abstract String getHeader();
    public abstract boolean onRowSelected(int rowNum, String rowLang);
    public abstract void paintRow(int position, String lang, String subFileName, View row);
    public abstract boolean isReady();
    public abstract boolean runAction(SimpleCursorAdapter adapter);
}
