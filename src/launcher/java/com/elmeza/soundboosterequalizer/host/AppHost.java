package com.elmeza.soundboosterequalizer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.elmeza.soundboosterequalizer.service.EQService;
import com.elmeza.soundboosterequalizer.ui.EQActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part of a start under Robolectric: it creates and starts EQService, hands its binder
 * to whoever binds it, and launches EQActivity as the launcher does.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Creates and starts EQService, and makes bindService deliver its binder. */
    public static ServiceController<EQService> startService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, EQService.class);
        ServiceController<EQService> controller = Robolectric.buildService(EQService.class, intent)
                .create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EQService.class),
                controller.get().onBind(intent));
        return controller;
    }

    /** Launches EQActivity from the launcher and lets the bind reach it. */
    public static ActivityController<EQActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), EQActivity.class.getName());
        ActivityController<EQActivity> controller = Robolectric.buildActivity(EQActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
