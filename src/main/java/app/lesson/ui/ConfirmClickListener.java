/*
 * Dialog button handler that, for any button id, asks the owning SubtitleSearchFragment to
 * download the selected subtitles.
 */
package app.lesson.ui;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
	private final SubtitleSearchFragment fragment;
	public ConfirmClickListener(SubtitleSearchFragment fragment) {
		this.fragment = fragment;
	}
	@Override public final void onClick(DialogInterface dialog, int id) {
		fragment.downloadSelectedSubtitles();
	}
}
