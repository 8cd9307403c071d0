package app.ui.subtitles;

import android.support.v4.app.DialogFragment;

import app.selector.timestamp.TimestampSelector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanneren.learnbysubtitles.R;

import java.util.Date;

/**
 * The caller must set playback before the view is created; without it the view setup only calls
 * dismiss().
 */
public class ChangeVideoPositionFragment extends DialogFragment {

    public TextView positionInput;
    public TimestampSelector playback;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (playback == null) {
            // Нет данных — закрываем окно
            dismiss();
        } else {
            // Текущая позиция
            final TextView valueCurrentPosition = getView().findViewById(R.id.valueCurrentPosition);
            // Продолжительность
            final TextView valueDuration = getView().findViewById(R.id.valueDuration);

            // Date reads these values as milliseconds; they are wrapped only to reuse
            // playback.timeFormat.
            valueCurrentPosition.setText(playback.timeFormat.format(new Date(playback.defaultTime)));
            valueDuration.setText(playback.timeFormat.format(new Date(playback.duration)));

            positionInput = getView().findViewById(R.id.txtPosition);
            // Обработка нажатия на кнопку Перейти
            getView().findViewById(R.id.btGoto).setOnClickListener(this::seekToTypedPosition);
        }
    }

    public void seekToTypedPosition(View v) {
        // Any parse or seek failure, such as empty or malformed input, is swallowed; dismiss() runs
        // either way.
        try {
            playback.seek(playback.parseTime(positionInput.getText().toString()));
        } catch (Throwable ignored) {
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Отображаем layout
        return inflater.inflate(R.layout.change_video_position, null, false);
    }
}
