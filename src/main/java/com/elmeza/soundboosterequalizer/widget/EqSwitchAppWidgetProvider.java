/*
 * Draws the 1x1 widget from the EQ switch state alone, through switchViews, which the 2x2 widget
 * reuses.
 */
package com.elmeza.soundboosterequalizer.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.elmeza.soundboosterequalizer.R;

/** 1x1 widget: the EQ switch alone; a tap toggles the EQ. */
public class EqSwitchAppWidgetProvider extends EqWidgetProvider {
    private static EqSwitchAppWidgetProvider instance;

    /**
     * Synchronized lazy creation, so only one shared instance is made.
     */
    public static synchronized EqSwitchAppWidgetProvider getInstance() {
        if (instance == null) {
            instance = new EqSwitchAppWidgetProvider();
        }
        return instance;
    }

    public EqSwitchAppWidgetProvider() {
        // Uses its own command, so that the service's broadcast reaches this provider and not the
        // others.
        super("EqSwitchappwidgetupdate");
    }

    @Override
    RemoteViews buildViews(Context context, boolean eqEnabled, boolean musicActive) {
        // The music state does not matter, because this widget has no dot.
        return switchViews(context, eqEnabled);
    }

    /** The switch layout, shared with EqSwitchAppWidgetProvider2. */
    static RemoteViews switchViews(Context context, boolean eqEnabled) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_switch);
        views.setImageViewResource(R.id.eq_switch,
                eqEnabled ? R.drawable.desktop_1and1_button01_on : R.drawable.desktop_1and1_button01_off);
        // A tap starts the service with its switch action; it does not open any screen.
        views.setOnClickPendingIntent(R.id.eq_switch, eqSwitchIntent(context));
        return views;
    }
}
