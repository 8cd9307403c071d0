/*
 * Used through newInstance, which packs the lesson id, type, suggested name and position into the
 * arguments so they survive recreation. The view pre-fills the name field. Save inserts one
 * Bookmarks row through the provider with the edited name and the stored values, then dismisses;
 * cancel only dismisses.
 */
package app.ui.bookmarks;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;

/**
 * Lets the user name a new bookmark and saves it. bookmarkType is "S" for a subtitle row and "V"
 * for the video.
 */
public class NewBookmarkFragment extends DialogFragment {

    public EditText nameInput;

    /**
     * bookmarkType is stored exactly as given; nothing here checks that it is "S" or "V".
     */
    public static NewBookmarkFragment newInstance(long lessonId, String bookmarkType, String name, long position) {
        NewBookmarkFragment fragment = new NewBookmarkFragment();
        Bundle args = new Bundle();
        args.putLong("lessonId", lessonId);
        args.putString("bookmarkType", bookmarkType);
        args.putString("name", name);
        args.putLong("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_bookmark, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        nameInput = (EditText) view.findViewById(R.id.txtBookmarkName);
        nameInput.setText(getArguments().getString("name"));
        view.findViewById(R.id.btSaveBookmark).setOnClickListener(this::saveBookmark);
        view.findViewById(R.id.btCancelBookmark).setOnClickListener(v -> dismiss());
    }

    public void saveBookmark(View v) {
        Bundle args = getArguments();
        ContentValues values = new ContentValues();
        values.put("lessonId", args.getLong("lessonId"));
        values.put("bookmarkType", args.getString("bookmarkType"));
        // The name is read when Save is pressed, so a cleared field stores an empty name.
        values.put("name", nameInput.getText().toString());
        values.put("position", args.getLong("position"));
        // The row is inserted through the content resolver, the same provider URI that
        // BookmarksFragment's loader reads from.
        getActivity().getContentResolver().insert(LearnBySubtitlesProvider.BOOKMARKS_URI, values);
        dismiss();
    }
}
