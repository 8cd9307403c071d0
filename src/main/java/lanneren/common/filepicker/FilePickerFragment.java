/*
 * Lists folders and files for the user to pick one and returns the choice to the calling activity
 * as a result. Before anything loads, it asks for read access to external storage; a denial closes
 * the activity, and a grant starts a FileListLoader on the initial path. Every navigation changes
 * currentPath and restarts the same loader, and onLoadFinished fills the adapter and shows that
 * path in a header row above the list. A tapped folder is opened; a tapped file, or the "set
 * nothing" menu item with no file, ends the activity with RESULT_OK.
 */
package lanneren.common.filepicker;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import app.ui.util.AppHelper;

import app.filelist.FileEntry;
import app.filelist.FileListLoader;
import app.list.ImageTextAdapter;
import app.resources.IdRes;
import app.resources.MenuRes;
import app.resources.StringRes;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import pub.devrel.easypermissions.PermissionCallbacks;
import pub.devrel.easypermissions.PermissionRequest;

import pub.devrel.easypermissions.helper.PermissionHelper;

import java.io.File;
import java.util.List;

public class FilePickerFragment extends ListFragment
    implements LoaderManager.LoaderCallbacks<List<FileEntry>>,
    PermissionCallbacks {

    /**
     * Read by onCreateLoader, so it must be set before the loader is started or restarted.
     */
    public String currentPath;

    public ImageTextAdapter fileAdapter;
    public TextView pathView;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            // position 0 is the path header
            if (fileAdapter != null && position > 0) {
                // The header row takes list position 0, so list position 3 maps to adapter item 2.
                FileEntry entry = (FileEntry) fileAdapter.getItem(position - 1);
                if (entry.file.isDirectory()) {
                    navigateTo(entry.file.getAbsolutePath());
                } else {
                    returnFile(entry.file);
                }
            }
        } catch (Throwable e) {
            // Any failure, for example a null entry, is shown to the user in a dialog instead of
            // crashing.
            AppHelper.showMessageDialog(getActivity(), getString(StringRes.titleError), e.getMessage());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fileAdapter = new ImageTextAdapter(getActivity());
        setEmptyText(getString(StringRes.empty_folder));
        // The list stays hidden behind the progress view until onLoadFinished has data.
        setListShown(false);

        pathView = new TextView(getContext());
        // setHeight takes pixels, so the header is 80 pixels tall on every screen density.
        pathView.setHeight(80);
        pathView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pathView.setPadding(10,10,10,10);
        getListView().addHeaderView(pathView);

        setListAdapter(fileAdapter);

        String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };

        PermissionHelper<Fragment> host = PermissionHelper.newInstance(this);
        String rationale = host.getContext().getString(StringRes.rationale_ask);
        String positiveButton = host.getContext().getString(android.R.string.ok);
        String negativeButton = host.getContext().getString(android.R.string.cancel);

        // The loader is not started here; it only starts from onPermissionsGranted once read
        // access is granted.
        AppHelper.handlePermissionRequest(new PermissionRequest(host, permissions, 1, rationale, positiveButton, negativeButton, -1));
    }

    public final void navigateTo(String newPath) {
        // Loader id 200 is also used by initLoader; restartLoader drops the old loader, so
        // onCreateLoader runs again and reads the new path.
        currentPath = newPath;
        setListShown(false);
        getLoaderManager().restartLoader(200, null, this);
    }

    @Override
    public Loader<List<FileEntry>> onCreateLoader(int id, Bundle args) {
        return new FileListLoader(getActivity(), currentPath);
    }

    @Override
    public void onLoadFinished(Loader<List<FileEntry>> loader, List<FileEntry> data) {
        // The adapter takes the loader's list as is, without copying it, and onLoaderReset later
        // clears that same list.
        fileAdapter.items = data;
        fileAdapter.notifyDataSetChanged();
        pathView.setText(currentPath);

        // The list is shown with animation only when the fragment is resumed; otherwise, for
        // example during setup, it appears at once.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<FileEntry>> loader) {
        fileAdapter.items.clear();
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
        AppHelper.dispatchPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Without read access there is nothing to list, so the whole picker activity closes with
        // no result set.
        getActivity().finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        currentPath = getInitialPath();
        // initLoader reuses an existing loader with id 200 if there is one, instead of reloading.
        getLoaderManager().initLoader(200, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == IdRes.mnSetNothing) {
            // A null file still gives RESULT_OK, but with no filePath or fileName extras, which
            // tells the caller that nothing was chosen.
            returnFile(null);
            return true;
        }

        if (itemId == IdRes.mnFileHome) {
            navigateToRoot();
            return true;
        }
        // Returning false lets other handlers deal with any other menu item.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuRes.file_picker_menu, menu);
    }

    public void returnFile(File file) {
        Intent result = new Intent();
        if (file != null) {
            result.putExtra("filePath", file.getAbsolutePath());
            result.putExtra("fileName", file.getName());
        }
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    public String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public String getInitialPath() {
        try {
            // A missing extras bundle throws here, and the catch sends it to the same fallback as
            // a missing "initialPath".
            String initialPath = getActivity().getIntent().getExtras().getString("initialPath");
            if (initialPath != null) {
                return initialPath;
            }
        } catch (Throwable e) {
        }

        // Falls back to the root of external storage.
        return getStorageRoot();
    }

    public void navigateToRoot() {
        navigateTo(getStorageRoot());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the picker's menu items do not
        // appear.
        setHasOptionsMenu(true);
    }
}
