package app.lesson.ui;

import android.view.View;

public final class KnownFileClickListener implements View.OnClickListener {
	private final ManualLessonFragment _f;
	public KnownFileClickListener(ManualLessonFragment fragment) {
		_f = fragment;
	}
	@Override public final void onClick(View view) {
		// 2000 is the request code ManualLessonFragment maps to the known subtitles button.
		_f.pickFile(2000);
	}
}
