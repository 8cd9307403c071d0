/*
 * Shows movies matching the search passed in the host intent and opens a subtitle search for the
 * one tapped. A CursorLoader queries OpenSubtitlesProvider.IMDB_QUERY_URI with the title and the
 * knownLang and learningLang extras; its cursor feeds a one-line list bound to the title column,
 * hidden until the first load finishes. A click reads that row's title and imdbId, pulls season
 * and episode numbers out of the original query and replaces the container with a
 * SubtitleSearchFragment on the back stack.
 */
package app.lesson.ui;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import app.ui.util.AppHelper;

import app.lesson.data.DbColumns;
import app.selector.list.SubtitleSearchRequest;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.providers.OpenSubtitlesProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FoundMoviesFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public SimpleCursorAdapter resultsAdapter;

	public FoundMoviesFragment() {
	}

	@Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		boolean validCursor = AppHelper.isCursorValid(getActivity(), data);
		// An invalid cursor is replaced by null so the list empties; either way the progress
		// indicator set in onActivityCreated is ended.
		resultsAdapter.swapCursor(validCursor ? data : null);

		setListShown(true);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String[] uiBindFrom = {"title"};
		int[] uiBindTo = {android.R.id.text1};
		resultsAdapter = new SimpleCursorAdapter(getActivity(),
			android.R.layout.simple_list_item_1, null,
			uiBindFrom, uiBindTo, 0);
		setListAdapter(resultsAdapter);

		setListShown(false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loader id 1 is the only loader here, so onCreateLoader ignores its id and args.
		LoaderManager.getInstance(this).initLoader(1, null, this);
	}

	@Override public void onLoaderReset(Loader<Cursor> loader) {
		resultsAdapter.swapCursor(null);
	}

	@Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Season and episode markers (@s.., @e..) are not part of the movie title query
		String query = getActivity().getIntent().getStringExtra("query").replaceAll("\\@[s|e|S|E][A-Za-z]*[\\d]*", "");
		String iso3KnownLanguage = getActivity().getIntent().getStringExtra("knownLang");
		String iso3LearningLanguage = getActivity().getIntent().getStringExtra("learningLang");
		Uri baseUri = OpenSubtitlesProvider.IMDB_QUERY_URI;
		String[] projection = DbColumns.MOVIE_COLUMNS;
		String selection = "";
		// Example: query "Friends @s02 @e05" with knownLang "eng" and learningLang "spa" gives
		// arguments "Friends  " and "eng,spa"; selection stays empty, so the provider receives
		// everything through selectionArgs.
		String[] selectionArgs = {query, iso3KnownLanguage + "," + iso3LearningLanguage};
		return new CursorLoader(getActivity(), baseUri, projection, selection, selectionArgs, null);
	}

	@Override public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = resultsAdapter.getCursor();
		if (c.moveToPosition(position)) {
			String iso3KnownLanguage = getActivity().getIntent().getStringExtra("knownLang");
			String iso3LearningLanguage = getActivity().getIntent().getStringExtra("learningLang");
			String query = getActivity().getIntent().getStringExtra("query");
			String season = null;
			String episode = null;
			Pattern pattern = Pattern.compile("(\\@[s|e|S|E][A-Za-z]*[\\d]*)");
			Matcher matcher = pattern.matcher(query);
			// Each marker overwrites the previous one of its kind and keeps only its digits: "@S2"
			// gives season "2" and "@Episode10" gives episode "10"; without markers both stay
			// null.
			while (matcher.find()) {
				if (matcher.group().toLowerCase().startsWith("@e"))
					episode = matcher.group().replaceAll("[^\\d]", "");
				else if (matcher.group().toLowerCase().startsWith("@s"))
					season = matcher.group().replaceAll("[^\\d]", "");
			}

			SubtitleSearchRequest request = new SubtitleSearchRequest(getContext(),
				c.getString(c.getColumnIndex("title")),
				c.getString(c.getColumnIndex("imdbId")),
				iso3KnownLanguage, iso3LearningLanguage, season, episode);
			SubtitleSearchFragment subtitleSearchFragment =
				SubtitleSearchFragment.newInstance(request);
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			// The back stack entry lets Back return from the subtitle search to this list.
			transaction.addToBackStack("searchSubtitles");
			transaction.replace(R.id.container, subtitleSearchFragment);
			transaction.commit();
		}
	}

}
