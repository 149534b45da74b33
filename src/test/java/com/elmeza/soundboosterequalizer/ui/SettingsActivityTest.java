/*
 * Robolectric test that goes from the main screen's settings button into SettingsActivity and taps
 * its rows, then checks the running EQService and the main screen. The settings screen is built
 * from the very intent the main screen started for result with request code 209, and its row taps
 * are expected to show in the service's foreground state and in the main screen's knob and
 * vibration behaviour.
 */
package com.elmeza.soundboosterequalizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elmeza.soundboosterequalizer.R;
import com.elmeza.soundboosterequalizer.host.AppHost;
import com.elmeza.soundboosterequalizer.host.DeviceEqualizerShadow;
import com.elmeza.soundboosterequalizer.service.EQService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import unnamed.IEqualizerService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizerShadow.class)
public class SettingsActivityTest {

    /** Taps the row of the settings list at that position, as a person does. */
    private static void tapRow(SettingsActivity settings, int position) {
        ListView list = settings.getListView();
        // The position serves as both the child index and the item id, which matches only while
        // the list shows its rows from the top.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void switchesInSettingsReachTheServiceAndTheMainScreen() throws Exception {
        EQService service = AppHost.startService().get();
        EQActivity main = AppHost.launch().get();
        main.findViewById(R.id.settings_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(209, started.requestCode);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();

        // Row 0 toggles the notification: the first tap stops the foreground state and the second
        // brings it back.
        tapRow(settings, 0);
        assertTrue(shadowOf(service).isForegroundStopped());
        tapRow(settings, 0);
        assertFalse(shadowOf(service).isForegroundStopped());

        // Row 1 turns vibration off; a down and up at the bass knob's right edge then sets 830
        // with no vibration.
        tapRow(settings, 1);
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        View knob = main.findViewById(R.id.bassboot_level);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, knob.getWidth(), knob.getHeight() / 2f, 0));
        }
        assertEquals(830, IEqualizerService.EqualizerServiceStub.asInterface(service.onBind(null)).getBassStrength());
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
