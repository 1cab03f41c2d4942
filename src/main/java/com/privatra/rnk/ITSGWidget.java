/*
 * Home-screen widget provider that makes every widget instance open the app's launch activity when
 * tapped.
 */
package com.privatra.rnk;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.bridatix.best.android.crosswords.ever.R;

/**
 * 本类用于实现桌面小部件功能
 *
 */
public class ITSGWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int id : appWidgetIds) {
			// All ids use request code 0 and an equal launch intent, so the system hands back one
			// shared PendingIntent for every widget.
			PendingIntent pi = PendingIntent
					.getActivity(
							context,
							0,
							context.getPackageManager()
									.getLaunchIntentForPackage(
											context.getPackageName()), 0);// 设置主程序打开窗口

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.itsg_widget);// 取得控件集合
			views.setOnClickPendingIntent(R.id.itsg_widget_click, pi);// 给控件设置单击事件

			appWidgetManager.updateAppWidget(id, views);
		}

	}

}
