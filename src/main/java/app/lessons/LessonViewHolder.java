/*
 * Holds one lesson row and handles taps on it. bind stores the lesson id, name, action type and
 * language pair, and onClick reads them back. Action type 2 launches VideoActivity with the lesson
 * id. Any other value replaces the main content with a LessonListFragment carrying the id, name
 * and both languages, and adds it to the back stack.
 */
package app.lessons;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import app.lesson.ui2.LessonListFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.activities.VideoActivity;

public class LessonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Boxed, so onClick unboxes it and throws NullPointerException if the row was tapped before
     * bind set it.
     */
    public Long lessonId;
    public TextView lessonNameView;
    public String knownLanguage;
    public String learningLanguage;
    public int actionType;

    @Override
    public void onClick(View v) {
        if (actionType != 2) {
            long lessonId = this.lessonId;
            String lessonName = lessonNameView.getText().toString();
            String knownLanguage = this.knownLanguage;
            String learningLanguage = this.learningLanguage;
            Fragment fragment = new LessonListFragment();
            Bundle args = new Bundle();
            args.putLong("lessonId", lessonId);
            args.putString("lessonName", lessonName);
            args.putString("knownLang", knownLanguage);
            args.putString("learningLang", learningLanguage);
            fragment.setArguments(args);
            // Unwrap the view's context until the hosting activity is found
            Context context = v.getContext();
            Activity activity;
            while (true) {
                // Activity is itself a ContextWrapper, so the wrapper test comes first and ends
                // the search with null for a plain Context.
                if (!(context instanceof ContextWrapper)) {
                    activity = null;
                    break;
                }
                if (context instanceof Activity) {
                    activity = (Activity) context;
                    break;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            // If no activity was found, or it is not an AppCompatActivity, this line throws.
            FragmentTransaction transaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
            // The back stack entry lets Back return from the lesson's subtitle list to the
            // lessons.
            transaction.addToBackStack("subtitles");
            transaction.replace(R.id.main_content, fragment);
            transaction.commit();
        } else {
            Intent intent = new Intent(v.getContext(), VideoActivity.class);
            intent.putExtra("lessonId", lessonId);
            v.getContext().startActivity(intent);
        }
    }

    public LessonViewHolder(View itemView) {
        super(itemView);
        // The row layout must contain a TextView with id android.R.id.text1, or this cast and
        // later setText fail.
        lessonNameView = (TextView) itemView.findViewById(android.R.id.text1);
        itemView.setOnClickListener(this);
    }

    /**
     * Holders are recycled, so each bind overwrites every per-row field; nothing from an earlier
     * row survives.
     */
    public void bind(long lessonId, String lessonName, int actionType, String knownLanguage, String learningLanguage) {
        this.lessonId = lessonId;
        lessonNameView.setText(lessonName);
        this.actionType = actionType;
        this.knownLanguage = knownLanguage;
        this.learningLanguage = learningLanguage;
    }
}
