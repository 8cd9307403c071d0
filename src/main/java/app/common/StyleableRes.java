/*
 * Re-exports the ViewPagerIndicator styleable array and its attribute entries from the generated
 * R.
 */
package app.common;

import lanneren.learnbysubtitles.R;

/**
 * Styleables of the common widgets, taken from the generated R.
 */
public final class StyleableRes {
    public static final int[] ViewPagerIndicator = R.styleable.ViewPagerIndicator;
    /**
     * Each of these ints is an index into the ViewPagerIndicator array, used to read values from
     * the TypedArray obtained with it.
     */
    public static final int ViewPagerIndicator_circleColor = R.styleable.ViewPagerIndicator_circleColor;
    public static final int ViewPagerIndicator_radius = R.styleable.ViewPagerIndicator_radius;
    public static final int ViewPagerIndicator_selectionColor = R.styleable.ViewPagerIndicator_selectionColor;
}
