/*
 * Chooses the fragment to show from the launching intent's extras. A "query" extra shows
 * FoundMoviesFragment. Otherwise a "video" path opens SubtitleSearchFragment for a MovieItem built
 * from the file name, the path and the known and learning languages.
 */
package lanneren.learnbysubtitles.activities;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;

import android.os.Bundle;

import app.learn.selector.movie.list.MovieItem;
import app.lesson.ui.FoundMoviesFragment;
import app.lesson.ui.SubtitleSearchFragment;

import lanneren.learnbysubtitles.R;

import java.io.File;

/**
 * Shows the movies found by a query, or the subtitle search for a video file.
 */
public class FoundMoviesActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_movies);

        ListFragment showFragment = null;

        // When both extras are present, "query" wins.
        if (getIntent().getStringExtra("query") != null) {
            showFragment = new FoundMoviesFragment();
        } else {
            String videoFile = getIntent().getStringExtra("video");

            if (videoFile != null) {
                // The File is used only to take the name: "/movies/film.mkv" gives "film.mkv".
                File file = new File(videoFile);

                SubtitleSearchFragment searchFragment = SubtitleSearchFragment
                        .newInstance(new MovieItem(this, file.getName(), videoFile,
                                getIntent().getStringExtra("knownLang"),
                                getIntent().getStringExtra("learningLang"),
                                null, null));

                showFragment = searchFragment;
            }
        }

        // With neither extra, the container is left empty.
        if (showFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, showFragment);
            ft.commit();
        }
    }
}
