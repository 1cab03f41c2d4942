package com.bridatix.best.android.crosswords.ever;

/**
 * The three arrays are parallel; the same index must describe the same app in each.
 */
public class HouseAdConfig {

    /*
    House ads: drawable, color and package name of each promoted app.
     */

    static final int[] drawableIds = new int[] {
            R.drawable.housead_psalms,
            R.drawable.housead_sudoku
    };

    static final String[] colors = new String[] {
            "#fe9c27",
            "#ffac2f"
    };

    static final String[] packageNames = new String [] {
            "com.theholyapps.psalms.english",
            "com.bridatix.best.android.sudoku.ever"
    };

}
