package app.lesson.ui;

import android.view.View;

public final class VideoFileClickListener implements View.OnClickListener {
	private final ManualLessonFragment _f;
	public VideoFileClickListener(ManualLessonFragment fragment) {
		_f = fragment;
	}
	@Override public final void onClick(View view) {
		// 3000 is the request code ManualLessonFragment maps to the video file button.
		_f.pickFile(3000);
	}
}
