/*
 * ItemTouchHelper callback that enables horizontal swipes on rows. Behind the swiped row it paints
 * a colored background with an icon and a label for the action on that side. leftAction supplies
 * the drawing for swipes to the right and rightAction for swipes to the left, and a null action
 * disables that direction. Dragging to reorder is off, and subclasses handle the finished swipe.
 */
package app.list;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.helper.ItemTouchHelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class SwipeActionCallback extends    ItemTouchHelper.Callback {

    public AppCompatActivity activity;
    public SwipeAction leftAction;
    public SwipeAction rightAction;

    public Paint paint = new Paint();


    public SwipeActionCallback(AppCompatActivity activity,
                               RecyclerView recyclerView,
                               SwipeAction leftAction,
                               SwipeAction rightAction) {
        super();
        this.activity = activity;
        this.leftAction = leftAction;
        this.rightAction = rightAction;
    }


    @Override
    public boolean onMove(RecyclerView recyclerView,
                     RecyclerView.ViewHolder viewHolder,
                     RecyclerView.ViewHolder target) {
        // Always false because no drag direction is enabled, so rows are never moved between
        // positions.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                 RecyclerView.ViewHolder viewHolder) {
        boolean canDragLeft = leftAction != null;
        boolean canDragRight = rightAction != null;
        // END is set when leftAction exists and START when rightAction exists. In a left-to-right
        // layout END is a swipe to the right, matching the dX > 0 branch below that draws
        // leftAction.
        int swipeFlags = ((canDragLeft ? ItemTouchHelper.END : 0) | (canDragRight ? ItemTouchHelper.START : 0));
        return ItemTouchHelper.Callback.makeMovementFlags(0, swipeFlags);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                  RecyclerView.ViewHolder viewHolder,
                  float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Only swipe drawing is customised; other states fall through to the default drawing at
        // the end.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;
            if (dX > 0) {
                // swipe to the right: fill the background from the left edge to dX
                paint.setColor(leftAction.color);
                // Background runs from the row's left edge to x = dX, so it grows with the finger.
                RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                c.drawRect(background, paint);

                paint.setColor(activity.getResources().getColor(android.R.color.white));
                paint.setTextSize(40.0f);
                String actionText = leftAction.text;
                Rect textBounds = new Rect();
                paint.getTextBounds(actionText, 0, actionText.length(), textBounds);

                Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), leftAction.iconRes);
                float margin = 20;
                float textMargin = 80;

                // Width that the icon, label and margins need; for example, 100 px of text and a
                // 48 px icon give 248.
                float leftmostPosition = textBounds.width() + icon.getWidth() + textMargin + margin;
                // Until dX reaches that width, the icon sits at dX minus the width, so icon and
                // text slide in with the finger. With 248 and dX = 100, iconLeft is -148 and the
                // icon is drawn at x = -128, off screen. From dX = 248 on, iconLeft stays 0 and
                // the icon rests 20 px from the edge.
                float iconLeft = dX < leftmostPosition ? dX - leftmostPosition : 0;
                float iconTop = itemView.getTop() + (itemView.getHeight() - icon.getHeight()) / 2.0f;

                RectF iconRect = new RectF(
                        iconLeft + margin,
                        iconTop,
                        iconLeft + margin + icon.getWidth(),
                        iconTop + icon.getHeight());
                c.drawBitmap(icon, null, iconRect, paint);

                // text to the right of the icon, vertically centred
                float textX = iconLeft + icon.getWidth() + 2 * margin;
                // Vertical centring uses int arithmetic, and textBounds.top is negative because it
                // lies above the baseline. A 120 px row with top -30 therefore puts the baseline
                // 45 px above the bottom.
                float textY = (itemView.getBottom() - ((itemView.getBottom() - itemView.getTop()) + textBounds.top) / 2);
                c.drawText(actionText, textX, textY, paint);

            } else if (dX < 0) {
                // swipe to the left: fill the background from dX to the right edge
                paint.setColor(rightAction.color);
                RectF background = new RectF(
                        itemView.getRight() + dX,
                        itemView.getTop(),
                        itemView.getRight(),
                        itemView.getBottom());
                c.drawRect(background, paint);

                paint.setColor(activity.getResources().getColor(android.R.color.white));
                paint.setTextSize(40.0f);
                String actionText = rightAction.text;
                Rect textBounds = new Rect();
                paint.getTextBounds(actionText, 0, actionText.length(), textBounds);
                Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), rightAction.iconRes);

                float iconMargin = 20;
                float textMargin = 80;
                // The icon follows the finger until the offset reaches icon plus text plus 80.
                // With a 48 px icon and 100 px of text that limit is 228, so dX = -100 puts the
                // icon at right - 100, and dX = -300 holds it at right - 228.
                float iconLeft = itemView.getRight() + Math.max(dX, -icon.getWidth() - textBounds.width() - textMargin);
                float iconTop = itemView.getTop() + (itemView.getHeight() - icon.getHeight()) / 2.0f;
                // text to the right of the icon, vertically centred
                float textX = iconLeft + icon.getWidth() + iconMargin;
                float textY = (itemView.getBottom() - ((itemView.getBottom() - itemView.getTop()) + textBounds.top) / 2);
                c.drawText(actionText, textX, textY, paint);
                RectF iconRect = new RectF(
                        iconLeft,
                        iconTop,
                        iconLeft + icon.getWidth(),
                        iconTop + icon.getHeight());
                c.drawBitmap(icon, null, iconRect, paint);
            }
        }
        // The default call still translates the row by dX, which uncovers the space where the
        // background above was painted.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
