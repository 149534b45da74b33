package com.elmeza.soundboosterequalizer.widget;

import android.appwidget.AppWidgetProvider;

import com.elmeza.soundboosterequalizer.service.EQService;

// SKELETON: to be written (issue 4)
public class EqSwitchAppWidgetProvider extends AppWidgetProvider {
    private static EqSwitchAppWidgetProvider instance;

    public static synchronized EqSwitchAppWidgetProvider getInstance() {
        if (instance == null) {
            instance = new EqSwitchAppWidgetProvider();
        }
        return instance;
    }

    public void notifyChange(EQService service, String what) {
    }

    public void performUpdate(EQService service, int[] appWidgetIds) {
    }
}
