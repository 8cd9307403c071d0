/*
 * Lesson-creation screen driven by a local video file: a button opens FilePickerActivity, the
 * chosen path is shown as the button's text and kept in the lesson, and creating the lesson opens
 * the found-movies list with that path under the "video" extra. The button text doubles as state,
 * with the selectVideoFile string meaning no file is chosen.
 */
package app.lesson.ui;

import app.ui.util.AppHelper;

import app.util.StringUtils;
import app.lesson.state.LessonState;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;

import lanneren.common.activities.FilePickerActivity;
import lanneren.learnbysubtitles.R;

public class FindByVideoFragment extends CreateLessonFragment {
	public Button selectVideoButton;

	@Override public void showLesson(LessonState lessonState) {
		super.showLesson(lessonState);
		if (!StringUtils.isEmpty(lessonState.videoFile))
			selectVideoButton.setText(lessonState.videoFile);
		else
			selectVideoButton.setText(R.string.selectVideoFile);
	}

	public void onSelectVideoClick(View view) {
		Intent intent = new Intent(getActivity(), FilePickerActivity.class);
		AppHelper.putInitialPath(getContext(), intent);
		// Request code 100 must match the check in onActivityResult.
		startActivityForResult(intent, 100, null);
	}

	@Override public void onCreateLessonClick() {
		super.saveSelectionToLesson();
		String videoFile = selectVideoButton.getText().toString();
		// The placeholder label is compared rather than emptiness, so a path only counts once the
		// picker has replaced the label.
		if (getString(R.string.selectVideoFile).equals(videoFile))
			lesson.videoFile = null;
		else
			lesson.videoFile = videoFile;
		if (lesson.videoFile != null)
			openFoundMovies("video", lesson.videoFile);
		else
			Snackbar.make(getView(), R.string.warningMovieFileIsRequired, Snackbar.LENGTH_LONG).show();
	}

	@Override
	public void saveSelectionToLesson() {
		super.saveSelectionToLesson();
		String videoFile = selectVideoButton.getText().toString();
		if (getString(R.string.selectVideoFile).equals(videoFile))
			lesson.videoFile = null;
		else
			lesson.videoFile = videoFile;
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another code, a cancel or no data are ignored, leaving the button and
		// lesson unchanged; a result without a filePath extra resets both to the no-file state.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
			String filePath = data.getStringExtra("filePath");
			if (filePath != null) {
				selectVideoButton.setText(filePath);
				lesson.videoFile = filePath;
				AppHelper.saveLastLessonDir(getContext(), filePath);
			} else {
				selectVideoButton.setText(R.string.selectVideoFile);
				lesson.videoFile = null;
			}
		}
	}

	@Override public void bindViews(View view) {
		selectVideoButton = view.findViewById(R.id.btByVideoSelectVideo);
		selectVideoButton.setOnClickListener(this::onSelectVideoClick);
	}

	@Override public int getLayoutId() {
		return R.layout.fragment_find_by_video_parameters;
	}

	@Override public int getLearningSpinnerId() {
		return R.id.spByVideoLearningLanguage;
	}

	@Override public int getKnownSpinnerId() {
		return R.id.spByVideoKnownLanguage;
	}

	@Override public int getFabId() {
		return R.id.fabCreateByVideoLesson;
	}
}
