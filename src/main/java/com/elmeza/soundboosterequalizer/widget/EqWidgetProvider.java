package com.elmeza.soundboosterequalizer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.elmeza.soundboosterequalizer.service.EQService;

/**
 * What the three widgets share: they are drawn from the EQ state, by the service while it runs
 * and in the off state when placed.
 */
abstract class EqWidgetProvider extends AppWidgetProvider {
    /** The command with which the service's commandReceiver calls this provider's performUpdate. */
    private final String command;

    EqWidgetProvider(String command) {
        this.command = command;
    }

    /** Builds this widget's views for the given state. */
    abstract RemoteViews buildViews(Context context, boolean eqEnabled, boolean musicActive);

    /** Draws the widgets off, then asks a running service to draw its state into them. */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context, false, false));
        Intent intent = new Intent(EQService.musicServiceAction);
        intent.putExtra("command", command);
        intent.putExtra("appWidgetIds", appWidgetIds);
        context.sendBroadcast(intent);
    }

    /** Redraws every placed widget of this provider; does nothing when none is placed. */
    public void notifyChange(EQService service, String what) {
        int[] appWidgetIds = getAppWidgetIds(service);
        if (appWidgetIds.length > 0) {
            performUpdate(service, appWidgetIds);
        }
    }

    /** Draws the given widgets, or all of them when appWidgetIds is null, from the service's state. */
    public void performUpdate(EQService service, int[] appWidgetIds) {
        if (appWidgetIds == null) {
            appWidgetIds = getAppWidgetIds(service);
        }
        AppWidgetManager.getInstance(service).updateAppWidget(appWidgetIds,
                buildViews(service, service.isEqEnabled(), service.isMusicActive()));
    }

    private int[] getAppWidgetIds(Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass()));
    }

    /** Starts the service with its switch action, as the notification's switch does. */
    static PendingIntent eqSwitchIntent(Context context) {
        Intent intent = new Intent(context, EQService.class);
        intent.setAction(EQService.eqSwitchAction);
        return PendingIntent.getService(context, 0, intent, 0);
    }
}
