/*
 * Handles swipes on lesson list rows. A swipe toward the end opens a details fragment for the
 * row's lesson. A swipe toward the start asks for confirmation and then starts a background
 * deletion service. The superclass gets two swipe action descriptions: an edit icon on the details
 * color and a delete icon on the delete color. The adapter supplies the row id used for deletion,
 * and cancelling the dialog redraws the row.
 */
package app.lessons;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import app.ui.util.AppHelper;
import app.list.SwipeAction;
import app.list.SwipeActionCallback;
import app.lessons2.LessonDetailsFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import lanneren.common.activities.StatusActivity;
import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.services.DeleteLessonService;

public class LessonSwipeCallback extends SwipeActionCallback {
    public final LessonsAdapter adapter;

    public LessonSwipeCallback(AppCompatActivity activity, LessonsAdapter lessonAdapter, RecyclerView recyclerView) {
        super(activity, recyclerView,
                new SwipeAction(android.R.drawable.ic_menu_edit, activity.getResources().getColor(R.color.detailsBackground),
                        activity.getString(R.string.swipeDetails)),
                new SwipeAction(android.R.drawable.ic_menu_delete, activity.getResources().getColor(R.color.deleteBackground),
                        activity.getString(R.string.swipeDelete)));
        this.adapter = lessonAdapter;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is captured here and read later by both dialog lambdas, after the user
        // answers.
        int position = viewHolder.getAdapterPosition();

        if (direction == ItemTouchHelper.END) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // Adding to the back stack lets Back return to the lesson list instead of leaving the
            // activity.
            transaction.addToBackStack("details");
            // The details path uses the holder's item id, while the delete path reads the id
            // column from the adapter's cursor.
            long lessonId = viewHolder.getItemId();
            final Fragment fragment = new LessonDetailsFragment();
            Bundle args = new Bundle();
            args.putLong("lessonId", lessonId);
            fragment.setArguments(args);
            transaction.replace(R.id.main_content, fragment);
            transaction.commit();
        } else if (direction == ItemTouchHelper.START) {
            TextView v = ((LessonViewHolder) viewHolder).lessonNameView;

            final String lessonName = v.getText().toString();

            AppHelper.showConfirmDialog(activity,
                    activity.getString(R.string.titleWarning),
                    activity.getString(R.string.askConfirmLessonDelete, lessonName),
                    (dialog, which) -> {
                        // The lesson id is looked up only on confirmation, from the cursor row at
                        // the captured position.
                        final long lessonId = adapter.getCursorAt(position).getLong(adapter.rowIdColumn);
                        final String deleteTitle = activity.getString(R.string.titleDeleteLesson, lessonName);

                        // The helper takes two error messages, then alternating key/value extras;
                        // the status screen opens only when it returns true.
                        if (
                                AppHelper.startServiceIfNotBusy(activity, DeleteLessonService.class,
                                        "DeleteLessonService",
                                        activity.getString(R.string.errorUnableToDeleteLesson, lessonName),
                                        activity.getString(R.string.errorPleaseWaitWhileAnotherLessonDeletionWillBeDone),
                                        "lessonName", lessonName, "lessonId", lessonId)) {

                            Intent intent = new Intent(activity, StatusActivity.class);
                            // NEW_TASK with CLEAR_TASK clears the current task, so StatusActivity
                            // becomes its only activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(intent);
                        }
                    },
                    (dialog, which) -> {
                        // ItemTouchHelper has moved the swiped row out of view; notifying a change
                        // rebinds it so it slides back.
                        adapter.notifyItemChanged(position);
                    }
            );
        }
    }
}
