package com.elmeza.soundboosterequalizer.widget;

import android.appwidget.AppWidgetProvider;

import com.elmeza.soundboosterequalizer.service.EQService;

// SKELETON: to be written (issue 4)
public class EqSwitchAppWidgetProvider2 extends AppWidgetProvider {
    private static EqSwitchAppWidgetProvider2 instance;

    public static synchronized EqSwitchAppWidgetProvider2 getInstance() {
        if (instance == null) {
            instance = new EqSwitchAppWidgetProvider2();
        }
        return instance;
    }

    public void notifyChange(EQService service, String what) {
    }

    public void performUpdate(EQService service, int[] appWidgetIds) {
    }
}
