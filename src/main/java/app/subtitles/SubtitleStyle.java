/*
 * Reads display settings for subtitle rows from the default shared preferences, once, in the
 * constructor, and applies them to holders in applyStyle. A font size of -1 keeps the layout's
 * size. A stored background of -1 counts as unset and falls back to resource colors. The padding
 * string becomes four pixel values through parsePadding. applyStyle colors a row by whether its
 * language equals the learning or known language, and hides the info panel or single labels by
 * flag.
 */
package app.subtitles;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import app.learning.list.StyleApplier;

import lanneren.learnbysubtitles.R;

public class SubtitleStyle implements StyleApplier<SubtitleViewHolder> {

    public int fontSize;
    public int learningBackground;
    public int knownBackground;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    public boolean showStartTime;
    public boolean showEndTime;
    public boolean showLanguage;

    public SubtitleStyle(Context context) {
        Resources res = context.getResources();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        fontSize = prefs.getInt("simple_mode_font_size", -1);

        learningBackground = prefs.getInt("simple_mode_learning_lang_background", -1);
        // Here -1 doubles as the "not set" marker, so any stored value of -1 is replaced by the
        // resource color.
        if (learningBackground == -1) {
            learningBackground = res.getColor(R.color.learningLanguage);
        }

        knownBackground = prefs.getInt("simple_mode_known_lang_background", -1);
        if (knownBackground == -1) {
            knownBackground = res.getColor(R.color.knownLanguage);
        }

        showStartTime = prefs.getBoolean("simple_mode_show_start_time", true);
        showEndTime = prefs.getBoolean("simple_mode_show_end_time", true);
        showLanguage = prefs.getBoolean("simple_mode_show_lang", true);

        // Padding is given in dp, CSS-like: "all", "vertical horizontal" or "top right bottom left"
        String padding = prefs.getString("simple_mode_item_padding", "5");
        // Examples: "5" gives 5 dp on all sides; "4 8" gives top/bottom 4 dp and left/right 8 dp;
        // "1 2 3 4" gives top, right, bottom, left.
        String[] paddings = padding.split(" ");

        if (paddings.length == 1) {
            paddingLeft = parsePadding(context, paddings[0]);
            paddingRight = paddingLeft;
            paddingTop = paddingLeft;
            paddingBottom = paddingLeft;
        } else if (paddings.length == 2 || paddings.length == 3) {
            paddingTop = parsePadding(context, paddings[0]);
            paddingBottom = paddingTop;
            paddingLeft = parsePadding(context, paddings[1]);
            paddingRight = paddingLeft;
        } else if (paddings.length > 3) {
            paddingTop = parsePadding(context, paddings[0]);
            paddingRight = parsePadding(context, paddings[1]);
            paddingBottom = parsePadding(context, paddings[2]);
            paddingLeft = parsePadding(context, paddings[3]);
        } else {
            paddingLeft = 5;
            paddingRight = paddingLeft;
            paddingTop = paddingLeft;
            paddingBottom = paddingLeft;
        }
    }

    @Override
    public void applyStyle(SubtitleViewHolder vh, String... params) {
        // Callers must pass at least three values in the order learning, known, row language, or
        // indexing throws.
        String learningLang = params[0];
        String knownLang = params[1];
        String sourceLang = params[2];
        vh.rowPanel.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // setTextSize with a plain number uses scaled sp units; -1 leaves the layout's size.
        if (this.fontSize > -1) {
            vh.textLabel.setTextSize(this.fontSize);
        }

        // If the row language matches neither language, the view's current background is left
        // unchanged.
        int background = -1;
        if (learningLang.equals(sourceLang)) {
            background = learningBackground;
        } else if (knownLang.equals(sourceLang)) {
            background = knownBackground;
        }

        if (background != -1) {
            vh.itemView.setBackgroundColor(background);
        }

        // The whole info panel is hidden only when all three flags are off; otherwise each label
        // is toggled on its own.
        if ((showStartTime || showEndTime || showLanguage) == false) {
            vh.infoPanel.setVisibility(View.GONE);
        } else {
            vh.infoPanel.setVisibility(View.VISIBLE);
            if (showStartTime) {
                vh.startLabel.setVisibility(View.VISIBLE);
            } else {
                vh.startLabel.setVisibility(View.GONE);
            }

            if (showEndTime) {
                vh.endLabel.setVisibility(View.VISIBLE);
            } else {
                vh.endLabel.setVisibility(View.GONE);
            }

            if (showLanguage) {
                vh.languageLabel.setVisibility(View.VISIBLE);
            } else {
                vh.languageLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Converts a dp string to pixels with the display density, e.g. "8" at density 2.0 returns 16.
     * On any failure it returns 5 dp converted and also writes that into paddingLeft, which each
     * constructor branch assigns again afterwards.
     */
    public int parsePadding(Context context, String pad) {
        try {
            int paddingDp = Integer.parseInt(pad);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, metrics);
        } catch (Throwable t) {
            return paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        }
    }
}
