/*
 * Draws the 2x2 widget with the 1x1 switch layout and its own update command.
 */
package com.elmeza.soundboosterequalizer.widget;

import android.content.Context;
import android.widget.RemoteViews;

/** 2x2 widget: the same switch as EqSwitchAppWidgetProvider, larger. */
public class EqSwitchAppWidgetProvider2 extends EqWidgetProvider {
    private static EqSwitchAppWidgetProvider2 instance;

    public static synchronized EqSwitchAppWidgetProvider2 getInstance() {
        if (instance == null) {
            instance = new EqSwitchAppWidgetProvider2();
        }
        return instance;
    }

    public EqSwitchAppWidgetProvider2() {
        // A distinct command, so the service redraws this provider on its own.
        super("EqSwitchappwidgetupdate2");
    }

    @Override
    RemoteViews buildViews(Context context, boolean eqEnabled, boolean musicActive) {
        // Same layout and click target as the 1x1 widget; musicActive is ignored.
        return EqSwitchAppWidgetProvider.switchViews(context, eqEnabled);
    }
}
