package com.elmeza.soundboosterequalizer.widget;

import android.appwidget.AppWidgetProvider;

import com.elmeza.soundboosterequalizer.service.EQService;

// SKELETON: to be written (issue 4)
public class EQAppWidgetProvider extends AppWidgetProvider {
    private static EQAppWidgetProvider instance;

    public static synchronized EQAppWidgetProvider getInstance() {
        if (instance == null) {
            instance = new EQAppWidgetProvider();
        }
        return instance;
    }

    public void notifyChange(EQService service, String what) {
    }

    public void performUpdate(EQService service, int[] appWidgetIds) {
    }
}
