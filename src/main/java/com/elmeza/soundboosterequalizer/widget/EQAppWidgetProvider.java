/*
 * Builds the 4x1 widget's views from the EQ state that EqWidgetProvider passes in. When the system
 * places the widget it is drawn off, and afterwards the running service redraws it under the
 * command "EQappwidgetupdate".
 */
package com.elmeza.soundboosterequalizer.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.elmeza.soundboosterequalizer.R;
import com.elmeza.soundboosterequalizer.service.EQService;
import com.elmeza.soundboosterequalizer.ui.EQActivity;

/**
 * 4x1 widget: the EQ switch, the current preset name and a dot lit while the EQ is on and music
 * plays. The switch toggles the EQ; the rest opens EQActivity.
 */
public class EQAppWidgetProvider extends EqWidgetProvider {
    /**
     * Created lazily on first request; the system builds its own instances through the public
     * constructor.
     */
    private static EQAppWidgetProvider instance;

    /**
     * Synchronized, so two threads asking at once cannot create two instances.
     */
    public static synchronized EQAppWidgetProvider getInstance() {
        if (instance == null) {
            instance = new EQAppWidgetProvider();
        }
        return instance;
    }

    public EQAppWidgetProvider() {
        super("EQappwidgetupdate");
    }

    @Override
    RemoteViews buildViews(Context context, boolean eqEnabled, boolean musicActive) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_eq);
        views.setImageViewResource(R.id.eq_switch,
                eqEnabled ? R.drawable.desktop_1and1_button01_on : R.drawable.desktop_1and1_button01_off);
        // Reads the static field at build time, so the widget shows whatever preset name was last
        // stored when it is redrawn.
        views.setTextViewText(R.id.preset_name, EQService.presetName);
        // The dot lights only when the EQ is on and music is active at the same time.
        views.setImageViewResource(R.id.music_dot,
                eqEnabled && musicActive ? R.drawable.iocn_dot : R.drawable.iocn_dot_off);

        views.setOnClickPendingIntent(R.id.eq_switch, eqSwitchIntent(context));
        Intent open = new Intent(context, EQActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Set on the root, so a tap anywhere outside the switch opens the screen.
        views.setOnClickPendingIntent(R.id.widget_eq, PendingIntent.getActivity(context, 0, open, 0));
        return views;
    }
}
