/*
 * Robolectric tests that start EQService, call it through the binder it returns, and check the
 * audio effects it holds, its foreground notification and its broadcasts. Each test starts a fresh
 * service after setting its static preset name to CUSTOM. Effect objects are read straight from
 * the service's fields by type through reflection, and the notification is checked by inflating
 * its remote views. Tests drive the service the way outside callers do: through start intents,
 * app-wide broadcasts, preference commits, and destroying and restarting the service.
 */
package com.elmeza.soundboosterequalizer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.soundboosterequalizer.R;
import com.elmeza.soundboosterequalizer.host.AppHost;
import com.elmeza.soundboosterequalizer.host.DeviceEqualizerShadow;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;

import unnamed.EqStateNotifier;
import unnamed.IEqualizerService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizerShadow.class)
public class EQServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<EQService> controller;
    private EQService service;
    private IEqualizerService binder;

    @Before
    public void start() {
        // The field is static, so it is reset before every start; the notification text then
        // begins with "EQ:CUSTOM" whatever an earlier test left there.
        EQService.presetName = "CUSTOM";
        controller = AppHost.startService();
        service = controller.get();
        // The IBinder from onBind(null) is wrapped in the service interface, so the tests call it
        // the way a client would.
        binder = IEqualizerService.EqualizerServiceStub.asInterface(service.onBind(null));
    }

    /** The service's field of that type, e.g. an effect (Robolectric keeps no list of live effects on SDK 35). */
    private <T> T effect(Class<T> type) throws Exception {
        // Returns the first declared field whose type is exactly the requested class; any later
        // field of the same type is ignored, and a missing one fails the test.
        for (Field field : EQService.class.getDeclaredFields()) {
            if (field.getType() == type) {
                field.setAccessible(true);
                return type.cast(field.get(service));
            }
        }
        throw new AssertionError(type);
    }

    private View notificationView() {
        // Inflates the content view of the latest foreground notification so that its text and
        // images can be read.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
    }

    private String notificationText() {
        return ((TextView) notificationView().findViewById(R.id.notification_context)).getText().toString();
    }

    private int switchImage() {
        // The resource id that the drawable was created from is what tells the on image from the
        // off image.
        return shadowOf(((ImageView) notificationView().findViewById(R.id.eq_switch)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The effects count as released when the Equalizer, BassBoost and Virtualizer fields are all
     * null; PresetReverb is checked separately by the tests that create one.
     */
    private void assertReleased() throws Exception {
        assertNull(effect(Equalizer.class));
        assertNull(effect(BassBoost.class));
        assertNull(effect(Virtualizer.class));
    }

    @Test
    public void startAppliesSavedSettingsAndPostsNotification() throws Exception {
        // The binder reports whole dB while the Equalizer holds millibels, so a saved level of 2
        // reads back as 200 from the effect.
        int[] levels = {2, 2, 0, 0, 2};
        for (int i = 0; i < 5; i++) {
            assertEquals(levels[i], binder.getBandLevel(i));
            assertEquals(levels[i] * 100, effect(Equalizer.class).getBandLevel((short) i));
        }
        // Strengths run on a 0 to 1000 scale, and 500 shows as 50% in the notification text.
        assertEquals(500, binder.getBassStrength());
        assertEquals(500, binder.getVirtualizerStrength());
        assertEquals(0, binder.getReverbPreset());
        for (AudioEffect e : new AudioEffect[] {effect(Equalizer.class), effect(BassBoost.class), effect(Virtualizer.class)}) {
            assertTrue(e.getEnabled());
        }
        assertEquals(500, effect(BassBoost.class).getRoundedStrength());
        assertEquals("EQ:CUSTOM\nBass:50% - 3D:50%", notificationText());
        assertEquals(R.drawable.desktop_1and1_button01_on, switchImage());
    }

    @Test
    public void eqTogglesThroughBinderNotificationAndBroadcast() throws Exception {
        // Disabling through the binder releases all three effects, makes an update-UI broadcast
        // the most recent one sent, and switches the notification image to off.
        binder.setEnabled(false);
        assertFalse(binder.isEnabled());
        assertReleased();
        assertEquals(EQService.updateUiAction, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertEquals(R.drawable.desktop_1and1_button01_off, switchImage());

        Intent toggle = new Intent(app, EQService.class).setAction(EQService.eqSwitchAction);
        // startCommand takes flags 0 and start id 2; each toggle intent flips the state, so two
        // intents in a row give on and then off.
        controller.withIntent(toggle).startCommand(0, 2);
        assertTrue(binder.isEnabled());
        assertTrue(effect(Equalizer.class).getEnabled());
        assertEquals(R.drawable.desktop_1and1_button01_on, switchImage());
        controller.withIntent(toggle).startCommand(0, 3);
        assertFalse(binder.isEnabled());

        // The same action sent as an app-wide broadcast also toggles; the main looper is idled so
        // the receiver runs before the check.
        app.sendBroadcast(new Intent(EQService.eqSwitchAction));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(binder.isEnabled());
    }

    @Test
    public void firstToggleAfterStartAlwaysEnables() throws Exception {
        // The effects are already enabled after start, yet this first toggle intent still leaves
        // the EQ enabled instead of turning it off.
        controller.withIntent(new Intent(app, EQService.class).setAction(EQService.eqSwitchAction)).startCommand(0, 2);
        assertTrue(binder.isEnabled());
    }

    @Test
    public void bandLevelsAreStoredInHundredsAndClampedToDeviceRange() throws Exception {
        // -7 dB is in range and is stored as -700 mB; 20 and -20 are outside it and read back as
        // 15 and -15.
        binder.setBandLevel(1, -7);
        assertEquals(-7, binder.getBandLevel(1));
        assertEquals(-700, effect(Equalizer.class).getBandLevel((short) 1));
        binder.setBandLevel(0, 20);
        assertEquals(15, binder.getBandLevel(0));
        binder.setBandLevel(4, -20);
        assertEquals(-15, binder.getBandLevel(4));
    }

    @Test
    public void bassAndVirtualizerStrengthReachEffectsAndNotification() throws Exception {
        // The notification shows each strength divided by 10: 730 becomes 73% and 400 becomes 40%.
        binder.setBassStrength(730);
        binder.setVirtualizerStrength(400);
        assertEquals(730, effect(BassBoost.class).getRoundedStrength());
        assertEquals(400, effect(Virtualizer.class).getRoundedStrength());
        assertEquals(730, binder.getBassStrength());
        assertEquals("EQ:CUSTOM\nBass:73% - 3D:40%", notificationText());
    }

    @Test
    public void reverbPresetOverridesBandsUntilReleased() throws Exception {
        // Reverb preset 1 enables a PresetReverb and writes its own row of levels into the
        // Equalizer, while the binder still reports the saved 2 dB for band 0.
        binder.setReverbPreset(1);
        PresetReverb reverb = effect(PresetReverb.class);
        assertTrue(reverb.getEnabled());
        assertEquals(1, reverb.getPreset());
        int[] row = {-1500, 1500, 0, -1500, -1500};
        for (int i = 0; i < 5; i++) {
            assertEquals(row[i], effect(Equalizer.class).getBandLevel((short) i));
        }
        assertEquals(2, binder.getBandLevel(0));

        // Preset 0 drops the reverb object and puts the saved levels back: band 0 returns to 200
        // and band 2 to 0.
        binder.setReverbPreset(0);
        assertNull(effect(PresetReverb.class));
        assertEquals(200, effect(Equalizer.class).getBandLevel((short) 0));
        assertEquals(0, effect(Equalizer.class).getBandLevel((short) 2));
    }

    @Test
    public void volumeFollowsTheMusicStream() throws Exception {
        // Volume reads and writes go straight to the music stream of the system AudioManager.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), binder.getMaxVolume());
        binder.setVolume(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, binder.getVolume());
    }

    @Test
    public void notificationHidesAndShowsAndItsCloseStopsTheService() throws Exception {
        // Hiding works through the binder and also through a committed enable_notification
        // preference, which the service acts on without any binder call.
        binder.setNotificationShown(false);
        assertTrue(shadowOf(service).isForegroundStopped());
        binder.setNotificationShown(true);
        assertFalse(shadowOf(service).isForegroundStopped());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_notification", false).commit();
        assertTrue(shadowOf(service).isForegroundStopped());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_notification", true).commit();
        assertFalse(shadowOf(service).isForegroundStopped());

        // A reverb is made first so the close path is seen to release it as well; closing makes
        // exitAction the last broadcast and stops the service itself.
        binder.setReverbPreset(2);
        controller.withIntent(new Intent(app, EQService.class).setAction(EQService.closeAction)).startCommand(0, 2);
        assertEquals(EQService.exitAction, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertReleased();
        assertNull(effect(PresetReverb.class));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stopBroadcastFromAnotherInstanceStopsThisOne() throws Exception {
        // The action is sent by its literal name, as another instance would send it; on receipt
        // this instance releases its effects and stops itself.
        app.sendBroadcast(new Intent("coocent.equalizer.service.stop"));
        shadowOf(Looper.getMainLooper()).idle();
        assertReleased();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void settingsSavedOnDestroyComeBackInTheNextInstance() throws Exception {
        // visualizerIndex is set to 7 before destroy and cleared to 0 after it, so reading 7 after
        // the restart shows it was saved and loaded again.
        binder.setBandLevel(3, 9);
        binder.setBassStrength(120);
        binder.setEnabled(false);
        EQService.visualizerIndex = 7;
        controller.destroy();
        EQService.visualizerIndex = 0;

        // The setup method is reused here to start a second service instance.
        start();
        assertEquals(9, binder.getBandLevel(3));
        assertEquals(120, binder.getBassStrength());
        assertFalse(binder.isEnabled());
        assertEquals(7, EQService.visualizerIndex);
    }

    @Test
    public void destroyReleasesEffectsAndStopsPolling() throws Exception {
        // The effects and the service's Thread field are captured before destroy, which may null
        // the fields; an IllegalStateException from getEnabled is taken as proof of release.
        AudioEffect[] effects = {effect(Equalizer.class), effect(BassBoost.class), effect(Virtualizer.class)};
        Thread poller = effect(Thread.class);
        controller.destroy();
        for (AudioEffect e : effects) {
            try {
                e.getEnabled();
                throw new AssertionError(e + " still held");
            } catch (IllegalStateException released) {
            }
        }
        // The thread gets up to two seconds to end after destroy.
        poller.join(2000);
        assertFalse(poller.isAlive());
    }

    @Test
    public void failedEnableStillLetsLaterDisableSendTheOffState() throws Exception {
        ((ShadowAudioEffect) Shadow.extract(effect(BassBoost.class))).setErrorCode(AudioEffect.ERROR);
        binder.setEnabled(true);
        assertFalse(binder.isEnabled());
        binder.setEnabled(true);
        binder.setEnabled(false);
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Only the latest EqStateNotifier broadcast counts, and its extra defaults to true, so
            // a broadcast that carries no flag also fails the check.
            if (EqStateNotifier.ACTION.equals(i.getAction())) {
                last = i;
            }
        }
        assertFalse(last.getBooleanExtra(EqStateNotifier.EXTRA_ENABLED, true));
    }

    @Test
    public void disabledNotificationStaysHiddenOnToggleAndStrengthChanges() throws Exception {
        // With the preference off before any change, the later toggle and strength changes must
        // neither bring back the foreground state nor post any notification.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_notification", false).commit();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        binder.setEnabled(false);
        binder.setBassStrength(300);
        binder.setVirtualizerStrength(300);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, shadowOf(manager).size());
    }
}
