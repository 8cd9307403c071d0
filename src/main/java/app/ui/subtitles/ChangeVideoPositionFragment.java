package app.ui.subtitles;

import a.b.f.a.f;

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
 * j(false).
 */
public class ChangeVideoPositionFragment extends f {

    public TextView positionInput;
    public TimestampSelector playback;

    @Override
    public void a(View view, Bundle savedInstanceState) {
        if (playback == null) {
            // Нет данных — закрываем окно
            j(false);
        } else {
            // Текущая позиция
            final TextView valueCurrentPosition = K.findViewById(R.id.valueCurrentPosition);
            // Продолжительность
            final TextView valueDuration = K.findViewById(R.id.valueDuration);

            // Date reads these values as milliseconds; they are wrapped only to reuse
            // playback.timeFormat.
            valueCurrentPosition.setText(playback.timeFormat.format(new Date(playback.currentPosition)));
            valueDuration.setText(playback.timeFormat.format(new Date(playback.duration)));

            positionInput = K.findViewById(R.id.txtPosition);
            // Обработка нажатия на кнопку Перейти
            K.findViewById(R.id.btGoto).setOnClickListener(this::seekToTypedPosition);
        }
    }

    public void seekToTypedPosition(View v) {
        // Any parse or seek failure, such as empty or malformed input, is swallowed; j(false) runs
        // either way.
        try {
            playback.seek(playback.parseTime(positionInput.getText().toString()));
        } catch (Throwable ignored) {
        }
        j(false);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Отображаем layout
        return inflater.inflate(R.layout.change_video_position, null, false);
    }
}
