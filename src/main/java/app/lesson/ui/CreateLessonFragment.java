/*
 * Abstract base for the lesson-creation screens: it inflates the subclass layout, fills both
 * language spinners and keeps the host activity's LessonState in step with the widgets.
 * onViewCreated binds subclass views and picks default languages from the device locale, then lets
 * stored lesson values override them through showLesson; onPause writes the widgets back. The
 * floating button runs onCreateLessonClick, and openFoundMovies passes the chosen languages on to
 * FoundMoviesActivity.
 */
package app.lesson.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import app.ui.util.AppHelper;

import app.util.LocaleItem;
import app.util.StringUtils;
import app.lesson.state.LessonState;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import lanneren.learnbysubtitles.activities.CreateLessonActivity;
import lanneren.learnbysubtitles.activities.FoundMoviesActivity;

import java.util.Locale;

public abstract class CreateLessonFragment extends Fragment {
	/**
	 * Null until onViewCreated; onPause and the click handlers dereference it, so they need the
	 * view to have been created.
	 */
	public LessonState lesson;
	public Spinner knownSpinner;
	public Spinner learningSpinner;
	public LocaleItem[] languages;

	public CreateLessonFragment() {
	}

	@Override public void onPause() {
		saveSelectionToLesson();
		super.onPause();
	}


	/**
	 * Only non-empty codes move a spinner, so a fresh lesson keeps the locale-based defaults;
	 * subclasses call super first and then fill their own fields.
	 */
	public void showLesson(LessonState lessonState) {
		if (!StringUtils.isEmpty(lessonState.learningLanguage))
			learningSpinner.setSelection(AppHelper.indexOfItemByCode(lessonState.learningLanguage, languages));
		if (!StringUtils.isEmpty(lessonState.knownLanguage))
			knownSpinner.setSelection(AppHelper.indexOfItemByCode(lessonState.knownLanguage, languages));
	}

	/**
	 * Expects both spinners to have a selected LocaleItem, since each item is dereferenced without
	 * a null check.
	 */
	public void saveSelectionToLesson() {
		LocaleItem selectedLearningItem = (LocaleItem) learningSpinner.getSelectedItem();
		lesson.learningLanguage = selectedLearningItem.getLocaleTag();
		LocaleItem selectedKnownItem = (LocaleItem) knownSpinner.getSelectedItem();
		lesson.knownLanguage = selectedKnownItem.getLocaleTag();
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs first because subclass showLesson overrides, called at the end, write into the
		// views bound here.
		bindViews(view);
		learningSpinner = view.findViewById(getLearningSpinnerId());
		knownSpinner = view.findViewById(getKnownSpinnerId());
		FragmentActivity activity = getActivity();
		boolean useLanguageVariants = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("use_language_variants", false);
		languages = AppHelper.setupLanguageSpinners(activity, knownSpinner, learningSpinner, useLanguageVariants);
		String uiLanguage = Locale.getDefault().getLanguage();
		// With language variants up to four characters of the code are kept, otherwise two
		if (uiLanguage == null)
			uiLanguage = "en";
		else if (uiLanguage.length() < 2)
			uiLanguage = "en";
		else if (useLanguageVariants) {
			if (uiLanguage.length() > 3)
				uiLanguage = uiLanguage.substring(0, 4);
		} else if (uiLanguage.length() > 2)
			uiLanguage = uiLanguage.substring(0, 2);
		// Example: a device language of "de" selects it as known and English as learning; "en"
		// keeps English as known and picks Spanish to learn.
		if (!uiLanguage.startsWith("en")) {
			knownSpinner.setSelection(AppHelper.indexOfItemByCode(uiLanguage, languages));
			learningSpinner.setSelection(AppHelper.indexOfItemByCode("en", languages));
		} else {
			knownSpinner.setSelection(AppHelper.indexOfItemByCode(uiLanguage, languages));
			learningSpinner.setSelection(AppHelper.indexOfItemByCode("es", languages));
		}
		FloatingActionButton fab = view.findViewById(getFabId());
		fab.setOnClickListener(view1 -> this.onCreateLessonClick());
		// The host must be a CreateLessonActivity; the lesson is applied last so its saved
		// languages win over the defaults.
		lesson = ((CreateLessonActivity) getActivity()).getLessonState();
		showLesson(lesson);
	}

	public abstract void onCreateLessonClick();

	public abstract void bindViews(View view);

	public abstract int getLayoutId();

	public abstract int getLearningSpinnerId();

	public abstract int getKnownSpinnerId();

	public abstract int getFabId();

	/**
	 * extras[0] and extras[1] form the single key/value pair put in the intent, so at least two
	 * arguments are needed and any further ones are ignored. Each selected locale goes through
	 * AppHelper.toBibliographicIso3Language and is sent as knownLang and learningLang, the extras
	 * FoundMoviesFragment reads; with no selection the extra is null.
	 */
	public void openFoundMovies(String... extras) {
		Intent intent = new Intent(getContext(), FoundMoviesActivity.class);
		intent.putExtra(extras[0], extras[1]);
		LocaleItem selectedKnownItem = (LocaleItem) ((Spinner) getView().findViewById(getKnownSpinnerId())).getSelectedItem();
		String iso3KnownLanguage = selectedKnownItem != null ? AppHelper.toBibliographicIso3Language(selectedKnownItem.locale) : null;
		intent.putExtra("knownLang", iso3KnownLanguage);
		LocaleItem selectedLearningItem = (LocaleItem) ((Spinner) getView().findViewById(getLearningSpinnerId())).getSelectedItem();
		String iso3LearningLanguage = selectedLearningItem != null ? AppHelper.toBibliographicIso3Language(selectedLearningItem.locale) : null;
		intent.putExtra("learningLang", iso3LearningLanguage);
		getActivity().startActivity(intent);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}
}
