/*
 * Robolectric tests of the main equalizer screen against a running EQService. State set through
 * the service binder before launch must show on screen, and touches, clicks, keys and broadcasts
 * on the screen must reach the service, the music stream, the vibrator or the activity's
 * lifecycle. The service is started before each test, but each test calls launch itself, so it can
 * prepare service state first. Touches are built as a down and an up event at a fractional point
 * of a view.
 */
package com.elmeza.soundboosterequalizer.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.soundboosterequalizer.R;
import com.elmeza.soundboosterequalizer.host.AppHost;
import com.elmeza.soundboosterequalizer.host.DeviceEqualizerShadow;
import com.elmeza.soundboosterequalizer.service.EQService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.EqualizerPreset;
import unnamed.IEqualizerService;
import unnamed.PresetDatabase;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizerShadow.class)
public class EQActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private EQService service;
    private IEqualizerService binder;
    private EQActivity activity;

    @Before
    public void startService() {
        // Started in setup so the screen already finds it running when a test launches it.
        service = AppHost.startService().get();
        binder = IEqualizerService.EqualizerServiceStub.asInterface(service.onBind(null));
    }

    private void launch() {
        activity = AppHost.launch().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

    @Test
    public void openingShowsTheServiceState() throws Exception {
        // Preset 3 of the stored list has its bands pushed into the service before launch, so the
        // screen should name that preset and label each bar with its level.
        List<EqualizerPreset> presets = new PresetDatabase(app).getAllPresets();
        EqualizerPreset preset = presets.get(3);
        int[] bands = {preset.getBand1(), preset.getBand2(), preset.getBand3(), preset.getBand4(), preset.getBand5()};
        for (int i = 0; i < 5; i++) {
            binder.setBandLevel(i, bands[i]);
        }
        launch();
        int[] labels = {R.id.bar1_bottom_tv, R.id.bar2_bottom_tv, R.id.bar3_bottom_tv, R.id.bar4_bottom_tv, R.id.bar5_bottom_tv};
        for (int i = 0; i < 5; i++) {
            assertEquals(String.valueOf(bands[i]), text(labels[i]));
            assertEquals(bands[i], binder.getBandLevel(i));
        }
        assertEquals(preset.getName(), text(R.id.preset_tv));
        // The on image, the plain red dot and full white labels are what an enabled EQ shows.
        assertEquals(R.drawable.desktop_1and1_button01_on, image(R.id.eq_off_on_btn));
        assertEquals(R.drawable.iocn_dot, image(R.id.red_pot1));
        assertEquals(Color.rgb(255, 255, 255), ((TextView) activity.findViewById(R.id.bar1_bottom_tv)).getCurrentTextColor());
    }

    @Test
    public void bandsMatchingNoPresetShowUser() throws Exception {
        // Levels of 13 and -11 match no stored preset, so the name label shows the user string.
        binder.setBandLevel(0, 13);
        binder.setBandLevel(1, -11);
        launch();
        assertEquals(activity.getString(R.string.user), text(R.id.preset_tv));
    }

    @Test
    public void onOffButtonTogglesTheEqAndGreysTheScreen() throws Exception {
        launch();
        // The looper is idled after each click; turning off shows the off images, labels at half
        // alpha and a disabled preset picker, and a second click brings them back.
        activity.findViewById(R.id.eq_off_on_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isEqEnabled());
        assertEquals(R.drawable.desktop_1and1_button01_off, image(R.id.eq_off_on_btn));
        assertEquals(R.drawable.iocn_dot_off, image(R.id.red_pot2));
        assertEquals(Color.argb(128, 255, 255, 255), ((TextView) activity.findViewById(R.id.bar3_bottom_tv)).getCurrentTextColor());
        assertFalse(activity.findViewById(R.id.preset_layout).isEnabled());

        activity.findViewById(R.id.eq_off_on_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isEqEnabled());
        assertEquals(R.drawable.iocn_dot, image(R.id.red_pot2));
        assertTrue(activity.findViewById(R.id.preset_layout).isEnabled());
    }

    /** A finger put down and lifted at (x, y) of the view, as fractions of its size. */
    private void touch(int id, float x, float y) {
        View view = activity.findViewById(id);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both times and the meta state are 0, and the pixel position is the fraction times
            // the view's size, so on a zero-size view every touch lands at 0, 0.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * view.getWidth(), y * view.getHeight(), 0));
        }
    }

    @Test
    public void draggingABandBarSetsTheServiceLevelAndRematchesThePreset() throws Exception {
        // Band 5 at 15 with the rest at 0 matches no preset until a touch at the bar's middle sets
        // it to 0 and matches Flat; a touch at the top of bar 1 gives 15 and the name goes back to
        // user.
        EqualizerPreset flat = new PresetDatabase(app).getAllPresets().get(3); // all bands 0 dB
        for (int i = 0; i < 5; i++) {
            binder.setBandLevel(i, 0);
        }
        binder.setBandLevel(4, 15);
        launch();
        touch(R.id.eq_bar5, 0.5f, 0.5f);
        assertEquals(0, binder.getBandLevel(4));
        assertEquals("0", text(R.id.bar5_bottom_tv));
        assertEquals(flat.getName(), text(R.id.preset_tv));
        touch(R.id.eq_bar1, 0.5f, 0f);
        assertEquals(15, binder.getBandLevel(0));
        assertEquals("15", text(R.id.bar1_bottom_tv));
        assertEquals(activity.getString(R.string.user), text(R.id.preset_tv));
    }

    @Test
    public void knobsSetBassVirtualizerAndVolume() throws Exception {
        launch();
        // The right edge of the bass knob gives 830, the left edge of the virtualizer gives 170,
        // and the right edge of the volume knob gives 83 percent of the maximum.
        touch(R.id.bassboot_level, 1f, 0.5f);
        touch(R.id.virtualizer_level, 0f, 0.5f);
        touch(R.id.volume_level, 1f, 0.5f);
        assertEquals(830, binder.getBassStrength());
        assertEquals(170, binder.getVirtualizerStrength());
        // The cast truncates: for a maximum of 15, 0.83 times 15 is 12.45, which gives 12.
        assertEquals((int) (0.83 * binder.getMaxVolume()), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void volumeKeysStepWithinTheStreamRange() {
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // From one below the maximum, two volume-up presses must stop at the maximum, and from 1,
        // two volume-down presses stop at 0; the first press must also report the key as handled.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        launch();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void playButtonOpensAPlayerOrToastsAndFollowsTheMusicState() {
        launch();
        View play = activity.findViewById(R.id.play);
        assertEquals(View.VISIBLE, play.getVisibility());
        // The first click starts an activity with the music player action; once
        // checkActivities(true) makes unresolvable starts fail, the second click shows the
        // can't-open toast instead.
        play.performClick();
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).checkActivities(true);
        play.performClick();
        assertEquals(activity.getString(R.string.can_not_open_musicplayer), ShadowToast.getTextOfLatestToast());

        // Marking music as active and sending a sound-state broadcast hides the play button and
        // shows the more-visualizers button.
        shadowOf(audio).setIsMusicActive(true);
        app.sendBroadcast(new Intent(EQService.soundStateChangeAction));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreVisualBtn).getVisibility());
    }

    @Test
    public void backAndCloseShowTheExitDialogWhoseConfirmCloses() {
        launch();
        // Back opens the exit dialog and its negative button leaves the screen running; the close
        // button's dialog finishes it through the positive button.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.close_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressOnCloseStopsTheService() {
        launch();
        // A long press may start more than one service intent, so the loop skips them until it
        // reaches the one carrying closeAction.
        activity.findViewById(R.id.close_btn).performLongClick();
        Intent stop = shadowOf(app).getNextStartedService();
        while (!EQService.closeAction.equals(stop.getAction())) {
            stop = shadowOf(app).getNextStartedService();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceExitClosesTheScreen() {
        launch();
        // The service's exit broadcast alone is enough to finish the screen.
        app.sendBroadcast(new Intent(EQService.exitAction));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vibrationFollowsTheSetting() {
        launch();
        // With the default setting a click vibrates with the pattern 0 ms wait then 30 ms on; once
        // enable_vibration is off and the looper has delivered the change, a click no longer
        // vibrates.
        activity.findViewById(R.id.eq_off_on_btn).performClick();
        assertTrue(shadowOf(vibrator).isVibrating());
        assertArrayEquals(new long[] {0L, 30L}, shadowOf(vibrator).getPattern());

        vibrator.cancel();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_vibration", false).commit();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.eq_off_on_btn).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void knobsAndOnOffWithTheServiceDisconnectedChangeNothing() throws Exception {
        launch();
        // Every bound connection is told the service went away; after that the knobs and the
        // switch must leave the service at its start values of 500, 500 and enabled.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, EQService.class));
        }
        touch(R.id.bassboot_level, 1f, 0.5f);
        touch(R.id.virtualizer_level, 0f, 0.5f);
        activity.findViewById(R.id.eq_off_on_btn).performClick();
        assertEquals(500, binder.getBassStrength());
        assertEquals(500, binder.getVirtualizerStrength());
        assertTrue(service.isEqEnabled());
    }
}
