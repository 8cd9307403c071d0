/*
 * Single shared long-click handler that shows a toast of the pressed view's content description
 * and consumes the long press.
 */
package app.ui.subtitles;

import app.ui.util.AppHelper;

import android.view.View;

/**
 * Обработчик длительного нажатия на кнопки
 */
public final class TooltipLongClickListener implements View.OnLongClickListener {
    public static final TooltipLongClickListener INSTANCE = new TooltipLongClickListener();

    private TooltipLongClickListener() {
    }

    @Override
    public final boolean onLongClick(View v) {
        AppHelper.showContentDescriptionToast(v);
        return true;
    }
}
