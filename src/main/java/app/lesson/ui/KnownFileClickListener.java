/*
 * Routes a tap on the known-subtitles button to ManualLessonFragment.pickFile with request code
 * 2000.
 */
package app.lesson.ui;

import android.view.View;

public final class KnownFileClickListener implements View.OnClickListener {
	private final ManualLessonFragment fragment;
	public KnownFileClickListener(ManualLessonFragment fragment) {
		this.fragment = fragment;
	}
	@Override public final void onClick(View view) {
		fragment.pickFile(2000);
	}
}
