/*
 * Lesson-creation screen that searches for a movie by a typed name: it adds a query field to the
 * base language pickers, stores its text as the lesson name and, when that name is not empty,
 * opens the found-movies list with it as the "query" extra.
 */
package app.lesson.ui;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.EditText;

import app.util.StringUtils;
import app.lesson.state.LessonState;

import lanneren.learnbysubtitles.R;

public class FindByNameFragment extends CreateLessonFragment {
	public EditText queryField;

	@Override public void showLesson(LessonState lessonState) {
		super.showLesson(lessonState);
		queryField.setText(lessonState.lessonName);
	}

	/**
	 * Calls only the base save, then sets the name through setLessonName; an empty field shows a
	 * snackbar instead of opening the list.
	 */
	@Override public void onCreateLessonClick() {
		super.saveSelectionToLesson();
		lesson.setLessonName(queryField.getText().toString());
		if (!StringUtils.isEmpty(lesson.lessonName))
			openFoundMovies("query", lesson.lessonName);
		else
			Snackbar.make(getView(), R.string.warningMovieNameIsRequired, Snackbar.LENGTH_LONG).show();
	}

	@Override
	public void saveSelectionToLesson() {
		super.saveSelectionToLesson();
		lesson.lessonName = queryField.getText().toString();
	}

	@Override public void bindViews(View view) {
		queryField = view.findViewById(R.id.txtImdbFindQuery);
	}

	@Override public int getLayoutId() {
		return R.layout.fragment_find_by_name_parameters;
	}

	@Override public int getLearningSpinnerId() {
		return R.id.spByNameLearningLanguage;
	}

	@Override public int getKnownSpinnerId() {
		return R.id.spByNameKnownLanguage;
	}

	@Override public int getFabId() {
		return R.id.fabCreateByNameLesson;
	}
}
