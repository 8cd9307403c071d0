/*
 * Drives FilePickerActivity under Robolectric against a temporary folder. open builds the activity
 * with an "initialPath" extra and drains the main looper. answerPermission plays the system's
 * reply to the storage permission request, and rows waits until the path header shows the expected
 * folder before it reads the adapter's titles. A test either answers the permission request after
 * open or grants the permission before open, then waits on rows before it clicks anything. Each
 * test ends by checking whether the activity is finishing and what result it set.
 */
package lanneren.learnbysubtitles;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.filelist.FileEntry;
import app.resources.IdRes;
import app.resources.StringRes;
import lanneren.common.activities.FilePickerActivity;
import lanneren.common.filepicker.FilePickerFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file picker: storage permission, listing, picking a file or nothing. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

    /**
     * JUnit gives each test a fresh, empty root and deletes it afterwards, so a listing holds only
     * the files that test created.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    private FilePickerActivity open(File folder) {
        // The picker starts in the folder named by "initialPath", passed as an absolute path so it
        // matches the header text that rows compares against.
        Intent intent = new Intent(app, FilePickerActivity.class).putExtra("initialPath", folder.getAbsolutePath());
        FilePickerActivity activity = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        // setup() takes the activity through resume; idling the main looper then runs work posted
        // during start-up before the caller inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Answers the picker's permission request as the system would. */
    private void answerPermission(FilePickerActivity activity, int result) {
        // Fails unless the last request asked for exactly the one read-storage permission, so a
        // changed or extra permission shows up here.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // On a grant, the shadow application also records the permission, so later permission
        // checks agree with the answer; on a denial it stays ungranted.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(FilePickerActivity activity) {
        return ((FilePickerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.filePickerFragment)).getListView();
    }

    /** The rows' titles after the path header, once the listing of folder has loaded. */
    private static List<String> rows(FilePickerActivity activity, File folder) throws InterruptedException {
        FilePickerFragment fragment = (FilePickerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.filePickerFragment);
        // Polls until the header shows this folder, so the adapter is not read while it still
        // lists the previous folder.
        TestData.waitFor(() -> folder.getAbsolutePath().equals(String.valueOf(fragment.pathView.getText())));
        ListAdapter adapter = list(activity).getAdapter();
        List<String> titles = new ArrayList<>();
        // Starts at 1 because adapter position 0 is the path header; in the root listing, position
        // 1 is the up entry and position 3 is b_dir.
        for (int i = 1; i < adapter.getCount(); i++) {
            titles.add(((FileEntry) adapter.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    @Test
    public void deniedStoragePermissionClosesThePicker() {
        FilePickerActivity activity = open(tmp.getRoot());
        assertFalse(activity.isFinishing());
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsFoldersFirstWithUpEntryAndReturnsThePickedPath() throws Exception {
        File root = tmp.getRoot();
        new File(root, "b_dir").mkdir();
        new File(root, "A_dir").mkdir();
        new File(root, "a.txt").createNewFile();
        new File(root, "C.srt").createNewFile();
        new File(root, ".hidden").createNewFile();
        File picked = new File(root, "b_dir/film.srt");
        picked.createNewFile();

        FilePickerActivity activity = open(root);
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        String up = app.getString(StringRes.labelUpToParent);
        // Expected order is the up entry, then folders, then files, each sorted without regard to
        // case (A_dir before b_dir, a.txt before C.srt), with .hidden left out.
        assertEquals(Arrays.asList(up, "A_dir", "b_dir", "a.txt", "C.srt"), rows(activity, root));

        // Position 3 counts the header at 0, up at 1 and A_dir at 2, so this opens b_dir.
        list(activity).performItemClick(null, 3, 3);
        assertEquals(Arrays.asList(up, "film.srt"), rows(activity, picked.getParentFile()));
        // In b_dir, position 1 is up and position 2 is film.srt; clicking a file finishes the
        // picker with that file's absolute path.
        list(activity).performItemClick(null, 2, 2);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(picked.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("filePath"));
    }

    @Test
    public void nothingReturnsNoPath() throws Exception {
        // With the permission granted before start-up, no request is answered, and the listing
        // still loads.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FilePickerActivity activity = open(tmp.getRoot());
        // Used only to wait for the listing to load; the titles are ignored.
        rows(activity, tmp.getRoot());
        // clickMenuItem returns true only if the menu item was handled. Choosing nothing still
        // ends with RESULT_OK, and only the missing "filePath" extra shows that no file was
        // picked.
        assertTrue(shadowOf(activity).clickMenuItem(IdRes.mnSetNothing));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().hasExtra("filePath"));
    }
}
