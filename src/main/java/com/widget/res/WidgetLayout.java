package com.widget.res;

import com.bridatix.best.android.crosswords.ever.R;

/**
 * Layout ids of the home-screen widget (ITSGWidget).
 */
public final class WidgetLayout {
	public static final int itsg_widget = R.layout.itsg_widget;
}
