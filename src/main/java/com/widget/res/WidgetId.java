package com.widget.res;

import com.bridatix.best.android.crosswords.ever.R;

/**
 * View ids of the home-screen widget (ITSGWidget).
 */
public final class WidgetId {
	public static final int itsg_widget_click = R.id.itsg_widget_click;
}
