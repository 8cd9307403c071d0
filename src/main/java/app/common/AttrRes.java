/*
 * Re-exports the pager indicator's style attribute id from the generated R into this package.
 */
package app.common;

import lanneren.learnbysubtitles.R;

/**
 * Attributes of the common widgets, taken from the generated R.
 */
public final class AttrRes {
    public static final int customViewPagerIndicatorStyle = R.attr.customViewPagerIndicatorStyle;
}
