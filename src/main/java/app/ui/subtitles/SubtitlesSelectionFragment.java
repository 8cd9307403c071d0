/*
 * Dialog that shows one learning-language and one known-language subtitle cue from a
 * SubtitleSelector and lets the user step each cue back or forward, copy, share, translate, or
 * send the pair to a separate vocabulary app. The caller can set the selector before the view
 * exists. Otherwise onViewCreated rebuilds it from the keys that onSaveInstanceState writes.
 * Navigation asks the subtitles content provider for the neighbouring cue of the same lesson and
 * language, stores it back into the selector, and redraws the matching TextView. The actions read
 * the text currently shown in the two views rather than the cue objects.
 */
package app.ui.subtitles;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import app.ui.util.AppHelper;

import app.exception.AppNotInstalledException;
import app.exception.MessageException;
import app.exception.ParserException;
import app.exception.ValidationException;
import app.util.StringUtils;
import app.learn.errors.SubtitleException;
import app.lesson.data.DbColumns;
import app.lesson.data.RememberWordsGateway;
import app.selector.Selector;
import app.selector.subtitles.SubtitleSelector;
import app.player.Cue;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.logic.LBSApplication;
import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;

// Экран выбора субтитров для изучения
public class SubtitlesSelectionFragment extends DialogFragment {

    /**
     * Assigned in onViewCreated, so it stays null until the view setup has run.
     */
    public LBSApplication app;
    /** The selector */
    public SubtitleSelector selector;
    /** Subtitles for the known language */
    public TextView knownView;
    /** Subtitles for the learning language */
    public TextView learningView;

    /**
     * Empty public constructor: the framework recreates the fragment through it, so state is
     * rebuilt from the bundle in onViewCreated rather than passed in here.
     */
    public SubtitlesSelectionFragment() {
    }

    @Override
    public void onResume() {
        // Both views are refilled from the selector's cues each time this runs; without a selector
        // the view setup has already asked to dismiss.
        super.onResume();
        if (selector != null) {
            updateLearningView();
            updateKnownView();
        }
    }

    /**
     * Запуск приложения запоминания слов
     *
     * @param dialog не используется
     * @param id     не используется
     */
    public void launchRememberApp(DialogInterface dialog, int id) {
        // The activity is read once and used both to start the app and to report errors.
        Context context = getActivity();
        // Any Throwable from looking up or starting the launch intent goes to showInternalError
        // instead of escaping from the dialog button handler.
        try {
            // Запускаем
            final Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage("lanneren.remembervocabulary");
            context.startActivity(launchIntent);
        } catch (Throwable th) {
            AppHelper.showInternalError(context, "SelectSubtitlesDialogFragment.launchApp: " + th.toString());
        }
    }

    /**
     * Kнопка - скопировать в буфер обмена
     *
     * @param v не используется
     */
    public void copyToClipboard(View v) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            String learningSubtitle = learningView.getText().toString();
            // Example: learning text Hello and known text Привет give Hello, a newline, then
            // Привет. An empty known view copies only Hello.
            String val = StringUtils.isNotEmpty(knownView.getText().toString())
                    ? learningSubtitle + "\n" + knownView.getText() : learningSubtitle;
            ClipData clip = ClipData.newPlainText("Subtitles", val);
            clipboard.setPrimaryClip(clip);
            // Reached only after the clip is set; on failure dismiss() is skipped.
            dismiss();
        } catch (Throwable th) {
            AppHelper.showInternalError(getActivity(), "SelectSubtitlesDialogFragment.copyToClipboard: " + th.toString());
        }
    }

    /**
     * Кнопка вернуться к предыдущей фразе для родного языка
     *
     * @param v не используется
     */
    public void previousKnownSubtitle(View v) {
        // Searches from the current cue's start, so the result is the latest known-language cue
        // that starts earlier. Once the empty placeholder with start 0 is shown, further presses
        // keep returning the placeholder.
        Cue subtitle = findSubtitleBefore(selector.lessonId, selector.knownLanguage, selector.knownSubtitle.start);
        selector.knownSubtitle = subtitle;
        updateKnownView();
    }

    /**
     * Кнопка вернуться к предыдущей фразе для изучаемого языка
     *
     * @param v не используется
     */
    public void previousLearningSubtitle(View v) {
        // Same search as the known-language case, for the learning language; the two cues move
        // independently of each other.
        Cue subtitle = findSubtitleBefore(selector.lessonId, selector.learningLanguage, selector.learningSubtitle.start);
        selector.learningSubtitle = subtitle;
        updateLearningView();
    }

    /**
     * Кнопка перейти к следующей фразе для родного языка
     *
     * @param v не используется
     */
    public void nextKnownSubtitle(View v) {
        // Searches from the current cue's end. Example with cues 1000–2000 and 2500–3000: from the
        // first cue, end > 2000 sorted by end ascending yields 2500–3000.
        Cue subtitle = findSubtitleAfter(selector.lessonId, selector.knownLanguage, selector.knownSubtitle.end);
        selector.knownSubtitle = subtitle;
        updateKnownView();
    }

    /**
     * Кнопка перейти к следующей фразе для изучаемого языка
     *
     * @param v не используется
     */
    public void nextLearningSubtitle(View v) {
        // Learning-language counterpart of nextKnownSubtitle, searching from the learning cue's
        // end.
        Cue subtitle = findSubtitleAfter(selector.lessonId, selector.learningLanguage, selector.learningSubtitle.end);
        selector.learningSubtitle = subtitle;
        updateLearningView();
    }

    /**
     * Обновляем фразу на родном языке на экране.
     */
    public void updateKnownView() {
        // Html.fromHtml strips markup such as italic tags, so the view holds plain text, which
        // copy, share, translate and onSaveInstanceState later read.
        knownView.setText(Html.fromHtml(selector.knownSubtitle.text).toString());
    }

    /**
     * Кнопка запомнить
     *
     * @param v не используется
     */
    public void rememberSubtitles(View v) {
        FragmentActivity activity;
        String title;
        String message;
        DialogInterface.OnClickListener listener;
        try {
            // The vocabulary app is checked before anything is written; what 30 means is defined
            // by verifyAppInstalled.
            AppHelper.verifyAppInstalled(getActivity(), "lanneren.remembervocabulary", 30);
            // The pair comes from the views, learning text first and known text second.
            String article = new RememberWordsGateway(getActivity()).addArticle(learningView.getText().toString(), knownView.getText().toString());
            dismiss();
            // dismiss() runs before the toast, which shows the string addArticle returns.
            Toast.makeText(getActivity(), article, Toast.LENGTH_SHORT).show();
            return;
        } catch (SubtitleException ex) {
            AppHelper.showConfirmDialog(getActivity(),
                    getString(R.string.titleWarning), ex.getMessage(),
                    this::launchRememberApp, null);
            return;
        } catch (AppNotInstalledException ex) {
            // This handler and the next two differ only in the message text. Each one ends in the
            // same prompt to open the vocabulary app's store page.
            activity = getActivity();
            title = getString(R.string.titleWarning);
            message = getString(R.string.askInstallRememberApp);
            listener = new RememberAppInstallListener(this);
        } catch (ValidationException ex) {
            activity = getActivity();
            title = getString(R.string.titleWarning);
            message = getString(R.string.errorUpdateRememberApp);
            listener = new RememberAppInstallListener(this);
        } catch (ParserException ex) {
            activity = getActivity();
            title = getString(R.string.titleWarning);
            message = getString(R.string.errorEnableRememberApp);
            listener = new RememberAppInstallListener(this);
        } catch (MessageException ex) {
            AppHelper.showMessageDialog(getActivity(), getString(R.string.titleError), ex.getMessage());
            return;
        } catch (Throwable th) {
            AppHelper.showInternalError(getActivity(), "SelectSubtitlesDialogFragment.rememberSubtitles: " + th.toString());
            return;
        }
        // Reached only from the three handlers that assign all four locals; every other path
        // returns earlier.
        AppHelper.showConfirmDialog(activity, title, message, listener, null);
    }

    /**
     * Обновляем фразу на изучаемом языке на экране.
     */
    public void updateLearningView() {
        learningView.setText(Html.fromHtml(selector.learningSubtitle.text).toString());
    }

    /**
     * Кнопка - Поделиться (запускаем стандартное окно системы, где можно выбрать приложение "Поделиться")
     *
     * @param v не используется
     */
    public void shareSubtitles(View v) {
        try {
            // Only the learning-language text is shared, not the known-language text.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, learningView.getText().toString());
            // dismiss() runs before the chooser starts; a later failure still lands in the catch.
            dismiss();
            startActivity(Intent.createChooser(shareIntent, getString(R.string.promptShareUsing)), null);
        } catch (Throwable th) {
            AppHelper.showInternalError(getActivity(), "SelectSubtitlesDialogFragment.shareSubtitles: " + th.toString());
        }
    }

    /**
     * Kнопка - перевести
     *
     * @param v не используется
     */
    public void translateSubtitles(View v) {
        // Outside the try, so dismiss() runs even when the translator cannot be started.
        dismiss();
        // Translation goes from the learning language to the known language, using the plain text
        // shown in the learning view.
        String languageFrom = selector.learningLanguage;
        String languageTo = selector.knownLanguage;
        String input = learningView.getText().toString();
        try {
            Intent translateIntent = new Intent();
            translateIntent.setAction(Intent.ACTION_SEND);
            translateIntent.putExtra(Intent.EXTRA_TEXT, input);

            // These named extras are sent alongside EXTRA_TEXT; what they mean is up to the
            // receiving activity.
            translateIntent.putExtra("key_text_input", input);
            translateIntent.putExtra("key_text_output", "");
            translateIntent.putExtra("key_language_from", languageFrom);
            translateIntent.putExtra("key_language_to", languageTo);
            translateIntent.putExtra("key_suggest_translation", "");
            translateIntent.putExtra("key_from_floating_window", false);

            // With an explicit component no chooser is shown. If that activity is absent,
            // startActivity throws ActivityNotFoundException, which the first catch turns into an
            // install prompt.
            ComponentName translateApp = new ComponentName(
                    "com.google.android.apps.translate",
                    "com.google.android.apps.translate.TranslateActivity");
            translateIntent.setComponent(translateApp);

            startActivity(translateIntent, null);
        } catch (ActivityNotFoundException | IllegalArgumentException ignored) {
            // A missing translator gets a prompt to open its store page instead of an
            // internal-error report.
            AppHelper.showConfirmDialog(getActivity(),
                    getString(R.string.titleError), getString(R.string.askToInstallTranslator),
                    new TranslatorInstallListener(this), null);
        } catch (Throwable th) {
            AppHelper.showInternalError(getActivity(), "SelectSubtitlesDialogFragment.translate: " + th.toString());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A selector set by the caller is used as is; only when none was set is one rebuilt from
        // the saved state.
        if (selector == null) {
            selector = (SubtitleSelector) Selector.fromBundle(getContext(), savedInstanceState);
            if (selector == null) {
                // Нет данных — закрываем окно
                dismiss();
                // Returning here leaves app, both views and every button listener unset.
                return;
            }
            // restoreState runs only for a selector rebuilt here; a selector supplied by the
            // caller is left as it is.
            selector.restoreState(savedInstanceState);
        }

        app = (LBSApplication) getActivity().getApplication();

        ImageButton btn;

        // These two views must be found before any button can fire, since every action and update
        // reads them.
        learningView = getView().findViewById(R.id.subtitleLearningLanguage);
        knownView = getView().findViewById(R.id.subtitleKnownLanguage);

        btn = getView().findViewById(R.id.btSubtitleLearningLanguagePrev);
        // One shared tooltip listener serves all eight buttons wired below.
        btn.setOnLongClickListener(TooltipLongClickListener.INSTANCE);
        btn.setOnClickListener(this::previousLearningSubtitle);

        btn = getView().findViewById(R.id.btSubtitleLearningLanguageNext);
        btn.setOnLongClickListener(TooltipLongClickListener.INSTANCE);
        btn.setOnClickListener(this::nextLearningSubtitle);

        btn = getView().findViewById(R.id.btSubtitleKnownLanguagePrev);
        btn.setOnLongClickListener(TooltipLongClickListener.INSTANCE);
        btn.setOnClickListener(this::previousKnownSubtitle);

        btn = getView().findViewById(R.id.btSubtitleKnownLanguageNext);
        btn.setOnLongClickListener(TooltipLongClickListener.INSTANCE);
        btn.setOnClickListener(this::nextKnownSubtitle);

        Button btnText;

        btnText = getView().findViewById(R.id.btRemember);
        btnText.setOnLongClickListener(TooltipLongClickListener.INSTANCE);
        btnText.setOnClickListener(this::rememberSubtitles);

        btnText = getView().findViewById(R.id.btTranslate);
        btnText.setOnLongClickListener(TooltipLongClickListener.INSTANCE);
        btnText.setOnClickListener(this::translateSubtitles);

        btnText = getView().findViewById(R.id.btShare);
        btnText.setOnLongClickListener(TooltipLongClickListener.INSTANCE);
        btnText.setOnClickListener(this::shareSubtitles);

        btnText = getView().findViewById(R.id.btCopy);
        btnText.setOnLongClickListener(TooltipLongClickListener.INSTANCE);
        btnText.setOnClickListener(this::copyToClipboard);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Снимок данных
        selector.knownSubtitle.text = knownView.getText().toString();
        selector.learningSubtitle.text = learningView.getText().toString();
        // SelectorClass stores the selector's runtime class name next to the lesson, both
        // languages and both cues.
        outState.putString("SelectorClass", selector.getClass().getName());
        outState.putString("lessonId", selector.lessonId);
        outState.putString("learningLanguage", selector.learningLanguage);
        selector.saveSubtitle("subtitlesLearning", selector.learningSubtitle, outState);
        outState.putString("knownLanguage", selector.knownLanguage);
        selector.saveSubtitle("subtitlesKnown", selector.knownSubtitle, outState);
    }

    /**
     * Создание разметки окна
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout is inflated with no parent and returned unattached for the dialog to host.
        return inflater.inflate(R.layout.subtitles_selection, null, false);
    }

    /**
     * Поиск предыдущей фразы для языка
     */
    public Cue findSubtitleBefore(String lessonId, String langCode, long timestamp) {
        // A start of 0 or less means nothing can come earlier, so the query is skipped and the
        // empty placeholder is returned.
        if (timestamp > 0) {
            // Columns are read by position as text, start and end. Descending start with LIMIT 1
            // picks the single closest earlier cue.
            final Object[] subtitle = AppHelper.queryRowValues(
                    getContext(), LearnBySubtitlesProvider.SUBTITLES_URI, DbColumns.SUBTITLE_TEXT_COLUMNS,
                    "lessonId = ? and lang = ? and start < ?", new String[]{lessonId, langCode, "" + timestamp},
                    "start DESC LIMIT 1");
            // A missing row yields the same empty placeholder as the timestamp guard.
            if (subtitle == null) {
                return new Cue(0, 0, "");
            } else {
                return new Cue((Long) subtitle[1], (Long) subtitle[2], (String) subtitle[0]);
            }
        } else {
            return new Cue(0, 0, "");
        }
    }

    /**
     * Поиск следующей фразы для языка
     */
    public Cue findSubtitleAfter(String lessonId, String langCode, long timestamp) {
        // Unlike findSubtitleBefore, 0 passes this check, so stepping forward from the
        // placeholder, where end > 0 holds, finds the lesson's first cue.
        if (timestamp >= 0) {
            final Object[] subtitle = AppHelper.queryRowValues(
                    getContext(), LearnBySubtitlesProvider.SUBTITLES_URI, DbColumns.SUBTITLE_TEXT_COLUMNS,
                    "lessonId = ? and lang = ? and end > ?", new String[]{lessonId, langCode, "" + timestamp},
                    "end ASC LIMIT 1");
            if (subtitle == null) {
                return new Cue(0, 0, "");
            } else {
                return new Cue((Long) subtitle[1], (Long) subtitle[2], (String) subtitle[0]);
            }
        } else {
            // Only a negative end reaches this branch.
            return new Cue(0, 0, "");
        }
    }
}
