/*
 * Draws a row of circles, one for each page of a bound ViewPager, filling the circle of the
 * current page, and turns touches on the view into page changes. Nothing is drawn and no touch is
 * handled until setViewPager binds a pager and registers the view as its page change listener, so
 * scrolls and selections repaint it. Touch handling keeps lastTouchX, activePointerId and
 * isDragging across events. A move of more than 5 pixels fake-drags the pager. A release without a
 * drag steps one page when it lands outside a central band.
 */
package lanneren.common.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.common.AttrRes;
import app.common.StyleableRes;

/**
 * Draws a circle for each page of the bound ViewPager, fills the current one,
 * and switches pages on taps left or right of the center or on drags.
 */

public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * strokePaint outlines every circle, and fillPaint paints only the current page's circle.
     */
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Radius in pixels. onDraw also derives the spacing and the vertical position of the circles
     * from it.
     */
    public float radius = 6;
    public ViewPager pager;

    public int circleColor = Color.argb(255, 5,5,5);

    /**
     * Touch state carried between events: the last x of the followed pointer, that pointer's id
     * (-1 when none) and whether the gesture has passed the drag threshold.
     */
    public float lastTouchX = -1;
    public int activePointerId = -1;
    public boolean isDragging;

    public ViewPagerIndicator(Context context) {
        // Without attributes the theme's indicator style and the defaults below apply.
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        // The theme attribute serves as the default style, so a theme can style every indicator.
        this(context, attrs, AttrRes.customViewPagerIndicatorStyle);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //Now we obtain all values from XML
        TypedArray attributes = context.obtainStyledAttributes(
                attrs, StyleableRes.ViewPagerIndicator, defStyle, 0);

        // Attributes that are left out fall back to radius 6, a white selection and a blue
        // outline, overriding the field initializers.
        radius = attributes.getInt(StyleableRes.ViewPagerIndicator_radius, 6);
        int selectionColor = attributes.getColor(StyleableRes.ViewPagerIndicator_selectionColor,
                Color.WHITE);
        circleColor = attributes.getColor(StyleableRes.ViewPagerIndicator_circleColor,
                Color.BLUE);

        attributes.recycle();

        setBackgroundColor(Color.TRANSPARENT);

        // In the layout editor's preview the paints keep their default settings.
        if (!isInEditMode()) {
            //Creates transparent circle with a border of circleColor
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(circleColor);

            strokePaint.setStrokeWidth(2);

            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(selectionColor);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // If the base View consumes the event, none of the paging logic below runs.
        if (super.onTouchEvent(ev)) {
            return true;
        }

        // Returning false while unbound means no further events of this gesture are delivered.
        if (pager == null) {
            return false;
        }

        pager.getAdapter().getCount();

        // Masking drops the pointer index bits, so multi-touch actions match the constants below.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = ev.getPointerId(0);
                lastTouchX = ev.getX();

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The followed pointer may no longer be at index 0, so its index is looked up by
                // id.
                float x = ev.getX(ev.findPointerIndex(activePointerId));
                float deltaX = x - lastTouchX;

                // Jitter of 5 pixels or less still counts as a tap. Once dragging, each move feeds
                // its delta to the pager: a finger going from 100 to 112 drags the pager by 12 and
                // stores 112.
                if (!isDragging && Math.abs(deltaX) > 5) {
                    isDragging = true;
                }

                if (isDragging) {
                    lastTouchX = x;

                    // If no fake drag is running and none can start, this move is skipped.
                    if (pager.isFakeDragging() || pager.beginFakeDrag()) {
                        pager.fakeDragBy(deltaX);
                     }
                }

                break;
            }
            // The new finger takes over, so later moves are measured from its position.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                lastTouchX = ev.getX(index);
                activePointerId = ev.getPointerId(index);

                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(pointerIndex);

                // When the followed finger lifts, tracking switches to the other index: 1 if index
                // 0 lifted, otherwise 0.
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                }

                lastTouchX = ev.getX(ev.findPointerIndex(activePointerId));

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // On a 600-pixel-wide view the half is 300 and the sixth is 100. A release below
                // 200 goes back a page unless the first page is shown. A release above 400 goes
                // forward unless the last page is shown. A release between 200 and 400 changes
                // nothing.
                if (!isDragging) {
                    final int count = pager.getAdapter().getCount();
                    final int width = getWidth();
                    final float halfWidth = width / 2f;
                    final float sixthWidth = width / 6f;

                    if (pager.getCurrentItem() > 0 && ev.getX() < halfWidth - sixthWidth) {

                        // A cancel in a side zone is still consumed, but it does not change the
                        // page.
                        if (action != MotionEvent.ACTION_CANCEL) {
                            pager.setCurrentItem(pager.getCurrentItem() - 1);
                        }
                        return true;
                    } else if (pager.getCurrentItem() < count - 1 && ev.getX() > halfWidth + sixthWidth) {

                        if (action != MotionEvent.ACTION_CANCEL) {
                            pager.setCurrentItem(pager.getCurrentItem() + 1);
                        }
                        return true;
                    }
                }

                // Resets the gesture state. Ending the fake drag lets the pager settle on a page.
                isDragging = false;
                activePointerId = -1;

                if (pager.isFakeDragging()) {
                    pager.endFakeDrag();
                }

                break;
            }
        }

        return true;
    }

    /**
     * Scrolls and selections both repaint, so the filled circle follows the current item.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (pager == null) {
            return;
        }

        //One circle for each page of the pager
        final int count = pager.getAdapter().getCount();

        //Here we get width of one circle including margin
        final float increment = (radius * 2) + 12;

        //Here we get canvas width and find pozition
        //offset like this: (canvas WIDTH - circles WIDTH
        //including margin) divide 2.0
        float x = (int) ((canvas.getWidth() - (increment * count)) / 2.0f);

        //Vertical center of the circles
        float y = radius + 12;

        //Here we draw circles
        for (int i = 0; i < count; i++) {
            //The current page gets a filled circle
            if (i == pager.getCurrentItem()) {
                // The fill goes down first, so the outline drawn next stays on top of it.
                canvas.drawCircle(x, y, radius, fillPaint);
            }

            canvas.drawCircle(x, y, radius, strokePaint);

            // Each step moves by the diameter plus a 12-pixel gap. With radius 6, three pages and
            // a 300-wide canvas, the step is 24, the start is (300 - 72) / 2 = 114, and the
            // circles sit at 114, 138 and 162.
            x = (int) ((radius * 2) + 12 + x);
        }
    }

    /**
     * Bind the indicator to a ViewPager
     *
     * @param view the pager to follow
     */
    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing. Otherwise the old pager stops notifying this
        // view first.
        if (pager == view) {
            return;
        }

        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }

        // Drawing and taps read the adapter's page count, so a pager without an adapter is
        // refused.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        pager = view;
        pager.addOnPageChangeListener(this);

        // Repaints at once so the circles for the new pager appear without waiting for a page
        // event.
        invalidate();
    }
}
