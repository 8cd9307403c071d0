package app.lesson.ui;

import android.view.View;

public final class LearningFileClickListener implements View.OnClickListener {
	private final ManualLessonFragment _f;
	public LearningFileClickListener(ManualLessonFragment fragment) {
		_f = fragment;
	}
	@Override public final void onClick(View view) {
		// 1000 is the request code ManualLessonFragment maps to the learning subtitles button.
		_f.pickFile(1000);
	}
}
