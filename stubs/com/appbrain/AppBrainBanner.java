// Stand-in for the AppBrain banner SDK: its ad server cannot be reached from these machines.
// A plain house banner: a coloured strip with a title and a button label, picked by the setters.
package com.appbrain;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AppBrainBanner extends TextView {
    // Background and text colour pairs, chosen with setColors(index).
    private static final int[][] COLORS = {
            {0xFF1565C0, Color.WHITE},
            {0xFF2E7D32, Color.WHITE},
            {0xFFF9A825, Color.BLACK},
            {0xFF6A1B9A, Color.WHITE},
            {0xFFC62828, Color.WHITE},
            {0xFF00838F, Color.WHITE},
            {0xFFEF6C00, Color.BLACK},
            {0xFF37474F, Color.WHITE},
    };
    private static final String[] TITLES = {"More free games", "Try our other apps", "Love puzzles? Play more"};
    private static final String[] BUTTON_TEXTS = {"Install", "Play", "Free"};

    private int titleIndex = 0;
    private int buttonTextIndex = 0;

    public AppBrainBanner(Context context) {
        super(context);
        // A full-width strip at least 50 dp high, the size of a phone banner.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (50 * density));
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setColors(0);
        updateText();
    }

    public void setColors(int index) {
        int[] pair = COLORS[Math.abs(index) % COLORS.length];
        setBackgroundColor(pair[0]);
        setTextColor(pair[1]);
    }

    /** Design 0 is plain text; any other design is bold. */
    public void setDesign(int design) {
        setTypeface(Typeface.DEFAULT, design == 0 ? Typeface.NORMAL : Typeface.BOLD);
    }

    public void setTitleIndex(int index) {
        titleIndex = Math.abs(index) % TITLES.length;
        updateText();
    }

    public void setButtonTextIndex(int index) {
        buttonTextIndex = Math.abs(index) % BUTTON_TEXTS.length;
        updateText();
    }

    private void updateText() {
        setText(TITLES[titleIndex] + "   \u25B6 " + BUTTON_TEXTS[buttonTextIndex]);
    }
}
