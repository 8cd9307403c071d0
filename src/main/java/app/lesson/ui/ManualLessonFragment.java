/*
 * Lesson-creation screen for user-supplied files: besides the languages it takes a name, a
 * description, two subtitle files and an optional video file, each file chosen through
 * FilePickerActivity and shown as its button's text. Buttons carry placeholder strings when
 * nothing is chosen, and both saving and creating turn a placeholder back into null. Creating
 * checks the required inputs, then asks AppHelper.startServiceIfNotBusy to run
 * CreateNewLessonService with the collected values and, when that returns true, moves to
 * StatusActivity.
 */
package app.lesson.ui;

import app.ui.util.AppHelper;

import app.util.StringUtils;
import app.lesson.state.LessonState;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import lanneren.common.activities.FilePickerActivity;
import lanneren.common.activities.StatusActivity;
import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.services.CreateNewLessonService;

import java.io.File;

public class ManualLessonFragment extends CreateLessonFragment {
	public EditText lessonNameField;
	public EditText descriptionField;
	public Button knownFileButton;
	public Button learningFileButton;
	public Button videoFileButton;

	/**
	 * Each file button shows the stored path or its own placeholder when the path is empty; these
	 * placeholders must be the same strings onCreateLessonClick and saveSelectionToLesson compare
	 * against.
	 */
	@Override public void showLesson(LessonState lessonState) {
		super.showLesson(lessonState);
		lessonNameField.setText(lessonState.lessonName);
		descriptionField.setText(lessonState.lessonDescription);
		if (!StringUtils.isEmpty(lessonState.learningSubtitles))
			learningFileButton.setText(lessonState.learningSubtitles);
		else
			learningFileButton.setText(R.string.selectLearningSubtitlesFile);
		if (!StringUtils.isEmpty(lessonState.knownSubtitles))
			knownFileButton.setText(lessonState.knownSubtitles);
		else
			knownFileButton.setText(R.string.selectKnownSubtitlesFile);
		if (!StringUtils.isEmpty(lessonState.videoFile))
			videoFileButton.setText(lessonState.videoFile);
		else
			videoFileButton.setText(R.string.emptyVideoPath);
	}

	/**
	 * storageId is the request code: 1000 for learning, 2000 for known and 3000 for video, as sent
	 * by the three click listeners and decoded in onActivityResult.
	 */
	public void pickFile(int storageId) {
		Intent intent = new Intent(getActivity(), FilePickerActivity.class);
		AppHelper.putInitialPath(getContext(), intent);
		startActivityForResult(intent, storageId, null);
	}

	@Override public void onCreateLessonClick() {
		super.saveSelectionToLesson();
		lesson.setLessonName(lessonNameField.getText().toString());
		lesson.lessonDescription = descriptionField.getText().toString();
		String learningSubtitles = learningFileButton.getText().toString();
		if (getString(R.string.selectLearningSubtitlesFile).equals(learningSubtitles))
			lesson.setLearningSubtitles(null);
		else
			lesson.setLearningSubtitles(learningSubtitles);
		String knownSubtitles = knownFileButton.getText().toString();
		if (getString(R.string.selectKnownSubtitlesFile).equals(knownSubtitles))
			lesson.setKnownSubtitles(null);
		else
			lesson.setKnownSubtitles(knownSubtitles);
		String videoFile = videoFileButton.getText().toString();
		if (getString(R.string.emptyVideoPath).equals(videoFile))
			lesson.videoFile = null;
		else
			lesson.videoFile = videoFile;

		// Checks run in this order and only the first failure is reported: name, then learning
		// subtitles, then known subtitles; the video file is optional and goes out as null when
		// unset.
		String warningStr = null;
		Context context = getContext();
		if (StringUtils.isEmpty(lesson.lessonName))
			warningStr = context.getString(R.string.errorLessonNameRequired);
		else if (lesson.learningSubtitles == null)
			warningStr = context.getString(R.string.errorLearningSubtitlesRequired);
		else if (lesson.knownSubtitles == null)
			warningStr = context.getString(R.string.errorKnownSubtitlesRequired);

		if (warningStr == null) {
			// Only the file names are taken from these; the full paths are sent as the download
			// links.
			File knownSubtitlesFile = new File(lesson.knownSubtitles);
			File learningSubtitlesFile = new File(lesson.learningSubtitles);
			getContext().getString(R.string.titleCreatingNewLesson);

			// Arguments after the two messages are key/value pairs in sequence; movieImdbId and
			// both sizes are sent as "0", both encodings as "utf8" and each format from
			// AppHelper.getFileExtension. Example: "/sdcard/subs/film.srt" yields file name
			// "film.srt" with the whole path as its download link.
			if (AppHelper.startServiceIfNotBusy(context, CreateNewLessonService.class, "CreateNewLessonService",
				getContext().getString(R.string.errorUnableToCreateNewLesson),
				getContext().getString(R.string.errorPleaseWaitWhileAnotherCreationWillBeDone),
				"lessonName", lesson.lessonName,
				"movieImdbId", "0",
				"knownLang", lesson.knownLanguage,
				"knownLangSubFileName", knownSubtitlesFile.getName(),
				"knownLangSubEncoding", "utf8",
				"knownLangSubFormat", AppHelper.getFileExtension(lesson.knownSubtitles),
				"knownLangSubSize", "0",
				"knownLangSubDownloadLink", lesson.knownSubtitles,
				"learningLang", lesson.learningLanguage,
				"learningLangSubFileName", learningSubtitlesFile.getName(),
				"learningLangSubEncoding", "utf8",
				"learningLangSubFormat", AppHelper.getFileExtension(lesson.learningSubtitles),
				"learningLangSubSize", "0",
				"learningLangSubDownloadLink", lesson.learningSubtitles,
				"videoPath", lesson.videoFile)) {
				Intent intent = new Intent(getActivity(), StatusActivity.class);
				// These flags clear the current task, so Back from the status screen does not
				// return to the creation form.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				getActivity().startActivity(intent);
			}
		} else
			Snackbar.make(getView(), warningStr, Snackbar.LENGTH_LONG).show();
	}

	@Override
	public void saveSelectionToLesson() {
		// Writes the fields directly rather than through the setters used in onCreateLessonClick;
		// it runs from onPause, so the views must already be bound.
		super.saveSelectionToLesson();
		lesson.lessonName = lessonNameField.getText().toString();
		lesson.lessonDescription = descriptionField.getText().toString();
		String learningSubtitles = learningFileButton.getText().toString();
		if (getString(R.string.selectLearningSubtitlesFile).equals(learningSubtitles))
			lesson.learningSubtitles = null;
		else
			lesson.learningSubtitles = learningSubtitles;
		String knownSubtitles = knownFileButton.getText().toString();
		if (getString(R.string.selectKnownSubtitlesFile).equals(knownSubtitles))
			lesson.knownSubtitles = null;
		else
			lesson.knownSubtitles = knownSubtitles;
		String videoFile = videoFileButton.getText().toString();
		if (getString(R.string.emptyVideoPath).equals(videoFile))
			lesson.videoFile = null;
		else
			lesson.videoFile = videoFile;
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) return;
		String emptyPathString = null;
		Button targetButton = null;
		switch (requestCode) {
			case 1000:
				targetButton = getView().findViewById(R.id.btManualLearningSubtitlesFile);
				emptyPathString = getString(R.string.selectLearningSubtitlesFile);
				break;
			case 2000:
				targetButton = getView().findViewById(R.id.btManualKnownSubtitlesFile);
				emptyPathString = getString(R.string.selectKnownSubtitlesFile);
				break;
			case 3000:
				targetButton = getView().findViewById(R.id.btManualVideoFile);
				emptyPathString = getString(R.string.emptyVideoPath);
				break;
		}
		// Unknown request codes leave targetButton null and are ignored, as is a result without
		// data; a result without filePath restores the placeholder.
		if (targetButton == null || data == null) return;
		String filePath = data.getStringExtra("filePath");
		if (filePath != null) {
			// Only the button text changes here; the lesson takes the path when
			// saveSelectionToLesson or onCreateLessonClick next reads the buttons.
			targetButton.setText(filePath);
			AppHelper.saveLastLessonDir(getContext(), filePath);
		} else
			targetButton.setText(emptyPathString);
	}

	/**
	 * Each file button gets a listener that calls pickFile with that button's request code.
	 */
	@Override public void bindViews(View view) {
		lessonNameField = view.findViewById(R.id.txtManualLessonName);
		descriptionField = view.findViewById(R.id.txtManualLessonDesc);
		learningFileButton = view.findViewById(R.id.btManualLearningSubtitlesFile);
		learningFileButton.setOnClickListener(new LearningFileClickListener(this));
		knownFileButton = view.findViewById(R.id.btManualKnownSubtitlesFile);
		knownFileButton.setOnClickListener(new KnownFileClickListener(this));
		videoFileButton = view.findViewById(R.id.btManualVideoFile);
		videoFileButton.setOnClickListener(new VideoFileClickListener(this));
	}

	@Override public int getLayoutId() {
		return R.layout.fragment_manual_lesson_creation;
	}

	@Override public int getLearningSpinnerId() {
		return R.id.spManualLearningLanguage;
	}

	@Override public int getKnownSpinnerId() {
		return R.id.spManualKnownLanguage;
	}

	@Override public int getFabId() {
		return R.id.fabCreateManualLesson;
	}

}
