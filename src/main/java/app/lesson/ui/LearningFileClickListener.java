/*
 * Routes a tap on the learning-subtitles button to ManualLessonFragment.pickFile with request code
 * 1000.
 */
package app.lesson.ui;

import android.view.View;

public final class LearningFileClickListener implements View.OnClickListener {
	private final ManualLessonFragment fragment;
	public LearningFileClickListener(ManualLessonFragment fragment) {
		this.fragment = fragment;
	}
	@Override public final void onClick(View view) {
		fragment.pickFile(1000);
	}
}
