/*
 * Starts EQService, keeps its binder, and places the three widget providers through Robolectric's
 * ShadowAppWidgetManager. The tests then check that the placed views follow the service: the
 * switch image, the preset name and the music dot. State changes come through the binder or
 * through start commands delivered by hand. Each check reads the widget views directly.
 */
package com.elmeza.soundboosterequalizer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.soundboosterequalizer.R;
import com.elmeza.soundboosterequalizer.host.AppHost;
import com.elmeza.soundboosterequalizer.host.DeviceEqualizerShadow;
import com.elmeza.soundboosterequalizer.service.EQService;
import com.elmeza.soundboosterequalizer.ui.EQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import unnamed.IEqualizerService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizerShadow.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private ServiceController<EQService> service;
    private IEqualizerService binder;

    private void start() {
        service = AppHost.startService();
        // The object onBind returns is cast straight to IEqualizerService, so binder calls are
        // plain in-process method calls on the test thread.
        binder = (IEqualizerService) service.get().onBind(null);
    }

    /** Places a widget as a launcher does and lets the running service fill it in. */
    private View place(Class<? extends AppWidgetProvider> provider, int layout) {
        // createWidget inflates the layout and runs the provider's update. Idling the main looper
        // then runs any work that update posted before the view is read.
        int id = widgets.createWidget(provider, layout);
        shadowOf(Looper.getMainLooper()).idle();
        return widgets.getViewFor(id);
    }

    private View[] placeAll() {
        return new View[] {place(EQAppWidgetProvider.class, R.layout.widget_eq),
                place(EqSwitchAppWidgetProvider.class, R.layout.widget_switch),
                place(EqSwitchAppWidgetProvider2.class, R.layout.widget_switch)};
    }

    private static int image(View widget, int id) {
        View root = widget.getRootView();
        // getCreatedFromResId gives the drawable resource the ImageView shows, so images are
        // compared as resource ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertSwitches(View[] placed, boolean on) {
        for (View widget : placed) {
            assertEquals(on ? R.drawable.desktop_1and1_button01_on : R.drawable.desktop_1and1_button01_off,
                    image(widget, R.id.eq_switch));
        }
    }

    @Test
    public void placedWidgetsShowEqStateAndRedrawOnToggle() throws Exception {
        start();
        View[] placed = placeAll();
        assertSwitches(placed, true);
        // There is no idle in between, so the switch images must already be redrawn when
        // setEnabled returns.
        binder.setEnabled(false);
        assertSwitches(placed, false);
        // The notification's switch action reaches the service as a start command.
        service.withIntent(new Intent(app, EQService.class).setAction(EQService.eqSwitchAction)).startCommand(0, 2);
        assertSwitches(placed, true);
    }

    @Test
    public void tapOnSwitchTogglesEq() throws Exception {
        start();
        View[] placed = placeAll();
        binder.setEnabled(false);
        // The first switch action after a start always enables; each later one flips.
        boolean on = false;
        for (View widget : placed) {
            widget.getRootView().findViewById(R.id.eq_switch).performClick();
            // The click's PendingIntent starts the service, but Robolectric only records that
            // start, so the intent is delivered to the controller by hand.
            Intent sent = shadowOf(app).getNextStartedService();
            service.withIntent(sent).startCommand(0, 2);
            on = !on;
            assertEquals(on, service.get().isEqEnabled());
            assertSwitches(placed, on);
        }
        // A tap on the eq widget's body opens the main screen.
        placed[0].getRootView().findViewById(R.id.widget_eq).performClick();
        assertEquals(EQActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eqWidgetPresetNameAndMusicDotFollowService() throws Exception {
        // Music is marked active before the service starts, so the first fill shows the dot on.
        shadowOf(app.getSystemService(AudioManager.class)).setIsMusicActive(true);
        EQService.presetName = "Pop";
        start();
        View eq = place(EQAppWidgetProvider.class, R.layout.widget_eq);
        TextView name = eq.getRootView().findViewById(R.id.preset_name);
        assertEquals("Pop", name.getText().toString());
        assertEquals(R.drawable.iocn_dot, image(eq, R.id.music_dot));

        // presetName is a plain static field; the test relies on the bass change to make the
        // service refresh the widget with the new name.
        EQService.presetName = "Rock";
        binder.setBassStrength(600);
        assertEquals("Rock", name.getText().toString());
        // With EQ off, the dot turns off even though music is still active.
        binder.setEnabled(false);
        assertEquals(R.drawable.iocn_dot_off, image(eq, R.id.music_dot));
    }
}
