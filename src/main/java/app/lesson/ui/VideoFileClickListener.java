/*
 * Routes a tap on the video button to ManualLessonFragment.pickFile with request code 3000.
 */
package app.lesson.ui;

import android.view.View;

public final class VideoFileClickListener implements View.OnClickListener {
	private final ManualLessonFragment fragment;
	public VideoFileClickListener(ManualLessonFragment fragment) {
		this.fragment = fragment;
	}
	@Override public final void onClick(View view) {
		fragment.pickFile(3000);
	}
}
