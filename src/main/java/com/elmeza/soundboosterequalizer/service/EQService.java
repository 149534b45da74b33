/*
 * Keeps a system-wide chain of audio effects alive in a foreground service and lets clients drive
 * it through an IEqualizerService binder. The chain is an equalizer, bass boost, virtualizer and
 * an optional preset reverb, all on audio session 0. onCreate loads settings from the default
 * SharedPreferences, setEqEnabled pushes them into newly created effects, and saveSettings writes
 * them back in onDestroy. Commands also arrive from the notification's buttons through
 * onStartCommand and from broadcasts through commandReceiver and stopReceiver, and state changes
 * are mirrored to three app widgets. A polling thread tracks playback so updateRunnable can keep
 * refreshing the main widget while music plays.
 */
package com.elmeza.soundboosterequalizer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elmeza.soundboosterequalizer.R;
import com.elmeza.soundboosterequalizer.widget.EQAppWidgetProvider;
import com.elmeza.soundboosterequalizer.widget.EqSwitchAppWidgetProvider;
import com.elmeza.soundboosterequalizer.widget.EqSwitchAppWidgetProvider2;

import java.lang.ref.WeakReference;

import unnamed.AppConstants;
import unnamed.EqStateNotifier;
import unnamed.IEqualizerService;

/**
 * The effect objects exist only while the EQ is on, so the cached fields (eqEnabled, bandLevels,
 * bassStrength, virtualizerStrength, reverbPreset) hold the settings and are reapplied whenever
 * the effects are recreated.
 */
public class EQService extends Service implements OnSharedPreferenceChangeListener {
    /**
     * The binder holds only a weak reference back to this service, and onBind hands out this one
     * instance to every client.
     */
    private final IBinder binder = new EqServiceBinder(this);

    /**
     * musicActive is written by pollThread and read on the main thread by updateRunnable and
     * isMusicActive.
     */
    private boolean eqEnabled, musicActive;
    /**
     * Each effect stays null until setEqEnabled(true) creates it, and is set back to null after it
     * is released.
     */
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;
    private AudioManager audioManager;
    private int maxVolume;// 媒体最大音量
    private SharedPreferences preferences;
    private EQAppWidgetProvider appWidgetProvider = EQAppWidgetProvider.getInstance();
    private EqSwitchAppWidgetProvider switchWidgetProvider = EqSwitchAppWidgetProvider.getInstance();
    private EqSwitchAppWidgetProvider2 switchWidgetProvider2 = EqSwitchAppWidgetProvider2.getInstance();
    private NotificationManager notificationManager;
    private Thread pollThread;
    /**
     * These action strings are built on AppConstants.packageName; soundStateChangeAction is sent
     * by the polling thread, and updateUiAction and exitAction are sent out for other components.
     */
    public static final String musicServiceAction = AppConstants.packageName + ".musicservice";
    public static final String closeAction = AppConstants.packageName + ".colse";
    public static final String exitAction = AppConstants.packageName + ".exit";
    public static final String soundStateChangeAction = AppConstants.packageName + ".sound_state_change";
    public static final String updateUiAction = AppConstants.packageName + ".updateui";

    /**
     * Bounds in millibels, read once from Equalizer.getBandLevelRange in onCreate; setBandLevel
     * clamps stored levels into them. They stay 0 if the probe Equalizer could not be created.
     */
    private short minBandLevel, maxBandLevel;
    /**
     * Five levels in millibels, the unit the Equalizer itself takes; the binder multiplies by 100
     * on the way in and divides by 100 on the way out.
     */
    private int[] bandLevels;
    /**
     * reverbPreset 0 means no reverb, and values 1 to 6 select a row of presetBands; the two
     * strengths are shown in the notification divided by 10 as a percentage.
     */
    private short bassStrength, reverbPreset, virtualizerStrength;
    private Notification notification;
    public static final String eqSwitchAction = AppConstants.packageName + ".eq_switch1";
    /**
     * Static and reset to true in every onCreate, so the first switch action after the service
     * starts always turns the EQ on instead of toggling it.
     */
    public static boolean firstRun = true;
    // Band levels (in units of 100) applied together with each reverb preset
    private int[][] presetBands = new int[][] {
            {-15, 15, 0, -15, -15},
            {-9, 1, 9, -6, -2},
            {15, 15, 15, -15, 15},
            {-4, 0, 15, 2, -15},
            {-3, 0, 15, 15, 15},
            {0, -15, -12, 7, -1}
    };
    /**
     * Persisted under the "visualizer_index" key in both onCreate and saveSettings.
     */
    public static int visualizerIndex = 0;
    /**
     * Shown in the notification text next to the bass and 3D percentages.
     */
    public static String presetName = "CUSTOM";
    /**
     * Used for any band with no saved value, in millibels, so 200 is 2 dB.
     */
    private int[] defaultBandLevels = new int[] {200, 200, 0, 0, 200};

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Sent before this service registers its own stopReceiver further down.
        sendBroadcast(new Intent("coocent.equalizer.service.stop"));
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
        try {
            // A probe Equalizer on session 0, used only to read the level range and released
            // below, so that the real effects are created only by setEqEnabled.
            equalizer = new Equalizer(0, 0);
            minBandLevel = equalizer.getBandLevelRange()[0];
            maxBandLevel = equalizer.getBandLevelRange()[1];

            bandLevels = new int[5];// 文件中读取
            for (int i = 0; i < 5; i++) {
                // Each key is prefixed with the package name and matches the key that saveSettings
                // writes.
                bandLevels[i] = preferences.getInt(getPackageName() + "eq_bar" + i, defaultBandLevels[i]);
            }
            eqEnabled = preferences.getBoolean(getPackageName() + "is_eq_on", true);
            bassStrength = (short) preferences.getInt(getPackageName() + "bass", 500);
            reverbPreset = (short) preferences.getInt(getPackageName() + "reverb_value", 0);
            virtualizerStrength = (short) preferences.getInt(getPackageName() + "virturalizer", 500);

            equalizer.release();
            equalizer = null;
            visualizerIndex = preferences.getInt(getPackageName() + "visualizer_index", 0);
        } catch (Exception e) {
            // If the probe throws, only a toast is shown; settings after the failing call are not
            // read and keep their field defaults, and bandLevels stays null.
            Toast.makeText(getApplicationContext(), "The equalizer is occupied", Toast.LENGTH_SHORT).show();
        }

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(musicServiceAction);
        commandFilter.addAction(eqSwitchAction);
        commandFilter.addAction(soundStateChangeAction);
        IntentFilter stopFilter = new IntentFilter("coocent.equalizer.service.stop");
        // On Android 13 and later, the command receiver is registered as not exported so only this
        // app's broadcasts reach it, while the stop receiver is exported so the stop action can
        // come from outside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(commandReceiver, commandFilter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(stopReceiver, stopFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(commandReceiver, commandFilter);
            registerReceiver(stopReceiver, stopFilter);
        }
        // Applies the loaded state: it creates and configures the effects if the EQ is on and
        // refreshes all three widgets.
        setEqEnabled(eqEnabled);
        if (preferences.getBoolean("enable_notification", true)) {
            showNotification();
        }
        // Sets the starting value so that the poll thread broadcasts only real changes in playback
        // state.
        musicActive = audioManager.isMusicActive();
        // Polls every 500 ms and broadcasts only when playback state flips; commandReceiver reacts
        // by restarting updateRunnable. The loop ends when onDestroy interrupts it.
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(500);
                        boolean isMusicActive = audioManager.isMusicActive();
                        if (isMusicActive != musicActive) {
                            musicActive = isMusicActive;
                            sendBroadcast(new Intent(soundStateChangeAction));
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        pollThread.start();
        firstRun = true;
    }

    /**
     * Writes every cached setting under the same keys onCreate reads. commit is synchronous, so
     * the values are stored before onDestroy goes on to release the effects; any exception is only
     * printed.
     */
    private void saveSettings() {
        try {
            Editor editor = preferences.edit();

            editor.putBoolean(getPackageName() + "is_eq_on", eqEnabled);
            for (int i = 0; i < 5; i++) {
                editor.putInt(getPackageName() + "eq_bar" + i, bandLevels[i]);
                Log.e("Effect", "Effect values Commit" + bandLevels[i]);
            }
            editor.putInt(getPackageName() + "bass", bassStrength);
            editor.putInt(getPackageName() + "reverb_value", reverbPreset);
            editor.putInt(getPackageName() + "virturalizer", virtualizerStrength);
            editor.putInt(getPackageName() + "visualizer_index", visualizerIndex);
            editor.commit();
            Log.e("commit", "end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the music stream volume with the flag that suppresses feedback sound and vibration. A
     * SecurityException is only printed, and the main widget is refreshed either way.
     */
    private void setVolume(int volume) {
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        appWidgetProvider.notifyChange(EQService.this, null);
    }

    /** Shows nothing while the user keeps notifications disabled in the settings. */
    private void showNotification() {
        if (!preferences.getBoolean("enable_notification", true))
            return;
        // The RemoteViews are rebuilt on every call so the text stays current; for example, a
        // bassStrength of 555 shows as 55% by integer division.
        RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.notification);
        views.setImageViewResource(R.id.icon, R.mipmap.ic_launcher);
        views.setImageViewResource(R.id.eq_switch, eqEnabled ? R.drawable.desktop_1and1_button01_on : R.drawable.desktop_1and1_button01_off);// 开关的按钮图片切换
        views.setTextViewText(R.id.notification_context, "EQ:" + presetName + "\nBass:" + bassStrength / 10 + "% - 3D:"
                + virtualizerStrength / 10 + "%");// 通知文本

        // Both PendingIntents use request code 0 but carry different actions, and intent matching
        // compares actions, so the close and switch buttons get separate PendingIntents.
        Intent closeIntent = new Intent(getApplicationContext(), EQService.class);
        Intent eqSwitch = new Intent(getApplicationContext(), EQService.class);
        closeIntent.setAction(closeAction);
        eqSwitch.setAction(eqSwitchAction);
        PendingIntent pendingIntentClose = PendingIntent.getService(getApplicationContext(), 0,
                closeIntent, 0);
        PendingIntent pendingIntentEqSwitch = PendingIntent.getService(getApplicationContext(), 0,
                eqSwitch, 0);
        // Below Honeycomb both buttons are hidden and only the text and icon remain.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            views.setViewVisibility(R.id.close, View.GONE);
            views.setViewVisibility(R.id.eq_switch, View.GONE);
        }
        views.setOnClickPendingIntent(R.id.close, pendingIntentClose);
        views.setOnClickPendingIntent(R.id.eq_switch, pendingIntentEqSwitch);

        // Android O and later need a channel, so the notification comes from a channel-bound
        // builder; its content is then set directly on the Notification fields below for both
        // branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_10", "equalizer10", NotificationManager.IMPORTANCE_LOW);
            Notification.Builder builder = new Notification.Builder(getApplication(), "channel_10");
            notification = builder.build();
            notificationManager.createNotificationChannel(channel);
        } else {
            notification = new Notification();
        }
        notification.contentView = views;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.state_notify;
        notification.contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(AppConstants.packageName + ".ui.EQActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                0); // 点击通知，打开应用界面

        // Id 3 is shared with hideNotification and with the notify call in setEqEnabled, so
        // calling this again replaces the shown notification in place.
        startForeground(3, notification);
    }

    /**
     * Clearing notification makes setEqEnabled skip its switch-icon refresh until showNotification
     * runs again.
     */
    private void hideNotification() {
        notificationManager.cancel(3);
        stopForeground(true);
        notification = null;
    }

    /**
     * Stores the value even when no BassBoost exists, so the next setEqEnabled(true) applies it;
     * the int is cast to short. Afterwards it refreshes the main widget and rebuilds the
     * notification.
     */
    public void setBassStrength(final int bassLevel) {
        this.bassStrength = (short) bassLevel;

        try {
            if (bassBoost != null) {
                Log.e("TAGF", "EQService_bassLevel=" + bassLevel);
                bassBoost.setStrength(bassStrength);
            }
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        appWidgetProvider.notifyChange(EQService.this, null);
        showNotification();
    }

    /**
     * Has two modes. Right after setReverbPreset has applied a preset curve, the first call writes
     * the stored levels of all five bands back to the equalizer and clears presetApplied, without
     * using band or level. Otherwise band must be 0 to 4 to index bandLevels.
     */
    public void setBandLevel(int band, int level) {
        if (presetApplied) {
            for (int i = 0; i < 5; i++) {
                if (equalizer == null)
                    continue;
                try {
                    equalizer.setBandLevel((short) i, (short) (bandLevels[i]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            presetApplied = false;
        } else {
            // For example, with a range of -1500 to 1500, a level of 2000 is stored and applied as
            // 1500, and -1800 as -1500.
            if (minBandLevel > level) {// 设定滚动条范围
                bandLevels[band] = minBandLevel;
            } else if (maxBandLevel < level) {
                bandLevels[band] = maxBandLevel;
            } else {
                bandLevels[band] = level;
            }
            // The clamped level is stored even while the equalizer is null, so it is applied on
            // the next enable.
            if (equalizer != null) {
                try {
                    equalizer.setBandLevel((short) band, (short) (bandLevels[band]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Preset 0 removes the reverb and restores the user's band levels. Any other preset enables a
     * PresetReverb and overwrites the equalizer bands with that preset's curve, leaving bandLevels
     * untouched.
     */
    public void setReverbPreset(short reverbValue) {
        reverbPreset = reverbValue;
        if (this.reverbPreset == 0) {
            if (presetReverb != null) {
                presetReverb.setEnabled(false);
                presetReverb.release();
                presetReverb = null;
            }
            // With presetApplied set, the first call restores all five bands and clears the flag,
            // and the remaining four calls clamp and reapply one band each.
            for (int i = 0; i < 5; i++) {
                setBandLevel(i, bandLevels[i]);
            }
            presetApplied = false;
        } else {
            try {
                if (presetReverb == null)
                    presetReverb = new PresetReverb(Integer.MAX_VALUE, 0);
                presetReverb.setPreset(this.reverbPreset);
                presetReverb.setEnabled(true);

                for (int i = 0; i < 5; i++) {//reverbPreset 1 to 6
                    // For example, preset 2 uses row 1, so band 0 gets -9 * 100 = -900 millibels.
                    equalizer.setBandLevel((short) i, (short) (presetBands[reverbPreset - 1][i] * 100));
                }
                // Set only when every step succeeds; an exception, including one caused by a null
                // equalizer, is swallowed and leaves the flag unchanged.
                presetApplied = true;
            } catch (Exception e) {
            }
        }
    }

    /**
     * True while the equalizer plays a preset curve rather than bandLevels; it is consumed by the
     * next setBandLevel call.
     */
    private boolean presetApplied = false;
    /**
     * False only for the internal disable that follows a failed enable, so that no "off" state is
     * announced for an EQ that never turned on.
     */
    private boolean notifyOnDisable = true;
    /**
     * Created along with the service, so updateRunnable runs on the thread that created the
     * service.
     */
    private Handler handler = new Handler();
    /**
     * Refreshes the main widget and reschedules itself every 400 ms while the EQ is on and music
     * plays; once either stops, it runs once more and ends.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (eqEnabled && musicActive) {
                handler.postDelayed(updateRunnable, 400);
            }
            appWidgetProvider.notifyChange(EQService.this, null);
        }
    };

    /**
     * Turning on creates any missing effects on session 0 and applies all cached settings to them.
     * Turning off releases the equalizer, bass boost and virtualizer. Either way the widgets, the
     * notification switch icon and the UI broadcast are updated.
     */
    public void setEqEnabled(final boolean eqEnabled) {
        this.eqEnabled = eqEnabled;
        appWidgetProvider.notifyChange(EQService.this, null);
        switchWidgetProvider.notifyChange(EQService.this, null);
        switchWidgetProvider2.notifyChange(EQService.this, null);
        if (eqEnabled) {
            try {
                if (equalizer == null) {
                    equalizer = new Equalizer(0, 0);
                    equalizer.setEnabled(true);
                }

                // This goes through setBandLevel so levels are clamped and any pending preset flag
                // is consumed.
                for (int i = 0; i < 5; i++)
                    setBandLevel(i, bandLevels[i]);

                if (bassBoost == null) {
                    bassBoost = new BassBoost(0, 0);
                    bassBoost.setEnabled(true);
                }
                bassBoost.setStrength(bassStrength);

                if (virtualizer == null) {
                    virtualizer = new Virtualizer(0, 0);
                    virtualizer.setEnabled(true);
                }
                virtualizer.setStrength(virtualizerStrength);
                // The reverb is reapplied on enable only when AppConstants.debug is set.
                if (AppConstants.debug)
                    setReverbPreset(reverbPreset);

                new EqStateNotifier().notifyState(this, true);
            } catch (Exception e) {
                // Any failure during setup shows this toast and falls back to a disable whose
                // "off" notification is suppressed.
                Toast.makeText(getApplicationContext(), "The equalizer is occupied, you may completely exit some equalizer apps", Toast.LENGTH_LONG).show();
                notifyOnDisable = false;
                setEqEnabled(false);
            }
        } else {
            if (equalizer != null) {
                equalizer.setEnabled(false);
                equalizer.release();
                equalizer = null;
            }
            if (bassBoost != null) {
                bassBoost.setEnabled(false);
                bassBoost.release();
                bassBoost = null;
            }
            if (virtualizer != null) {
                virtualizer.setEnabled(false);
                virtualizer.release();
                virtualizer = null;
            }
            if (notifyOnDisable) {
                new EqStateNotifier().notifyState(this, false);
            }
            // Resetting the flag here lets later disables announce the off state again.
            notifyOnDisable = true;
        }
        // Only refreshes the switch icon while a notification built by showNotification is shown.
        if (notification != null) {// notification show
            notification.contentView.setImageViewResource(R.id.eq_switch,
                    this.eqEnabled ? R.drawable.desktop_1and1_button01_on : R.drawable.desktop_1and1_button01_off);// 开关的按钮图片切换
            notificationManager.notify(3, notification);

        }
        // Posting updateRunnable starts a widget refresh cycle, which keeps running only if the EQ
        // is now on and music is active.
        sendBroadcast(new Intent(updateUiAction));
        handler.post(updateRunnable);
    }

    /**
     * Returns the last value seen by pollThread, which can be up to about 500 ms old.
     */
    public boolean isMusicActive() {
        return musicActive;
    }

    /**
     * Stores the value even when no Virtualizer exists, so the next enable applies it, and then
     * rebuilds the notification.
     */
    public void setVirtualizerStrength(final int virtualizerLevel) {
        this.virtualizerStrength = (short) virtualizerLevel;

        try {
            if (virtualizer != null) {
                virtualizer.setStrength(virtualizerStrength);
            }
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        showNotification();
    }

    public boolean isEqEnabled() {
        return this.eqEnabled;
    }

    /**
     * Receivers are unregistered before settings are saved; eqEnabled is cleared first so the
     * widgets draw the off state, and the effects still held are released.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(commandReceiver);
        unregisterReceiver(stopReceiver);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        // The interrupt wakes the poll thread from its sleep, and its InterruptedException handler
        // returns, ending the loop.
        pollThread.interrupt();
        saveSettings();
        eqEnabled = false;
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
        if (presetReverb != null) {
            presetReverb.release();
            presetReverb = null;
        }
        try {
            switchWidgetProvider.notifyChange(EQService.this, null);
            switchWidgetProvider2.notifyChange(EQService.this, null);
            appWidgetProvider.notifyChange(EQService.this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Announces the off state on every destroy, even if the EQ was already off.
        new EqStateNotifier().notifyState(this, false);
        super.onDestroy();
    }

    /**
     * The "command" extra is checked first, for widget update requests that carry their widget
     * ids; the intent action is checked only after that.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String command = intent.getStringExtra("command");
            if ("EQappwidgetupdate".equals(command)) {
                int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                appWidgetProvider.performUpdate(EQService.this, appWidgetIds);
            } else if ("EqSwitchappwidgetupdate".equals(command)) {
                int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                switchWidgetProvider.performUpdate(EQService.this, appWidgetIds);
            } else if ("EqSwitchappwidgetupdate2".equals(command)) {
                int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                switchWidgetProvider2.performUpdate(EQService.this, appWidgetIds);
            } else if (eqSwitchAction.equals(intent.getAction())) {
                // Same toggle rule as in onStartCommand.
                if (firstRun) {// first
                    setEqEnabled(true);
                    firstRun = false;
                } else {// after first
                    if (eqEnabled)
                        setEqEnabled(false);
                    else
                        setEqEnabled(true);
                }
            } else if (soundStateChangeAction.equals(intent.getAction())) {
                handler.post(updateRunnable);
            } else if ("coocent.equalizer.service.stop".equals(intent.getAction())) {
                // Tells other components to exit and releases every effect, including the reverb;
                // stopSelf then leads to onDestroy, which saves the settings.
                getApplicationContext().sendBroadcast(new Intent(exitAction));

                if (equalizer != null) {
                    equalizer.setEnabled(false);
                    equalizer.release();
                    equalizer = null;
                }
                if (bassBoost != null) {
                    bassBoost.setEnabled(false);
                    bassBoost.release();
                    bassBoost = null;
                }
                if (virtualizer != null) {
                    virtualizer.setEnabled(false);
                    virtualizer.release();
                    virtualizer = null;
                }
                if (presetReverb != null) {
                    presetReverb.setEnabled(false);
                    presetReverb.release();
                    presetReverb = null;
                }

                EQService.this.stopSelf();
            }
        }
    };

    /**
     * Forwards a new intent that carries only the action, so commandReceiver skips its "command"
     * checks and reaches the stop branch.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("coocent.equalizer.service.stop".equals(intent.getAction())) {
                commandReceiver.onReceive(context, new Intent(intent.getAction()));
            }
        }
    };

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("enable_notification".equals(key)) {
            if (preferences.getBoolean("enable_notification", true)) {
                showNotification();
            } else {
                hideNotification();
            }
        }
    }

    /**
     * Runs the client-facing calls against the service. Band levels cross it in units of 100
     * millibels, while the min/max bounds and the strengths pass through unscaled.
     */
    static class EqServiceBinder extends IEqualizerService.EqualizerServiceStub {
        WeakReference<EQService> serviceRef;

        EqServiceBinder(EQService service) {
            serviceRef = new WeakReference<EQService>(service);
        }

        @Override
        public int getMaxVolume() {
            return serviceRef.get().maxVolume;
        }

        @Override
        public void setVolume(int volume) {
            serviceRef.get().setVolume(volume);
        }

        @Override
        public void setBandLevel(int band, int level) {
            // For example, a client level of 5 becomes 500 millibels before clamping.
            serviceRef.get().setBandLevel(band, level * 100);
        }

        @Override
        public void setEnabled(boolean enabled) {
            serviceRef.get().setEqEnabled(enabled);
        }

        @Override
        public int getVolume() {
            return serviceRef.get().audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        @Override
        public int getBandLevel(int band) {
            // Integer division truncates, so a stored 1250 is returned as 12; it returns 0 while
            // bandLevels is null.
            return serviceRef != null && serviceRef.get().bandLevels != null ? serviceRef.get().bandLevels[band] / 100
                    : 0;
        }

        @Override
        public void setNotificationShown(boolean shown) {
            if (shown) {
                serviceRef.get().showNotification();
            } else {
                serviceRef.get().hideNotification();
            }
        }

        @Override
        public int getMinBandLevel() {
            // Returned in raw millibels, unlike the scaled getBandLevel.
            return serviceRef.get().minBandLevel;
        }

        @Override
        public void setBassStrength(int strength) {
            serviceRef.get().setBassStrength(strength);
        }

        @Override
        public int getMaxBandLevel() {
            return serviceRef.get().maxBandLevel;
        }

        @Override
        public void setVirtualizerStrength(int strength) {
            serviceRef.get().setVirtualizerStrength(strength);
        }

        @Override
        public int getBassStrength() {
            return serviceRef.get().bassStrength;
        }

        @Override
        public void setReverbPreset(int preset) {
            // The preset is cast to short before it reaches the service.
            serviceRef.get().setReverbPreset((short) preset);
        }

        @Override
        public int getVirtualizerStrength() {
            return serviceRef.get().virtualizerStrength;
        }

        @Override
        public boolean isEnabled() {
            return serviceRef.get().eqEnabled;
        }

        @Override
        public int getReverbPreset() {
            return serviceRef == null ? 0 : serviceRef.get().reverbPreset;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appWidgetProvider.notifyChange(EQService.this, null);
        switchWidgetProvider.notifyChange(EQService.this, null);
        switchWidgetProvider2.notifyChange(EQService.this, null);

        if (intent != null) {
            String action = intent.getAction();

            // Sent by the notification's close button: it broadcasts exit, releases every effect
            // and stops the service.
            if (closeAction.equals(action)) {
                Log.e("onStartCommand", closeAction);
                getApplicationContext().sendBroadcast(new Intent(exitAction));

                if (equalizer != null) {
                    equalizer.setEnabled(false);
                    equalizer.release();
                    equalizer = null;
                }
                if (bassBoost != null) {
                    bassBoost.setEnabled(false);
                    bassBoost.release();
                    bassBoost = null;
                }
                if (virtualizer != null) {
                    virtualizer.setEnabled(false);
                    virtualizer.release();
                    virtualizer = null;
                }
                if (presetReverb != null) {
                    presetReverb.setEnabled(false);
                    presetReverb.release();
                    presetReverb = null;
                }
                stopSelf();
            } else if (eqSwitchAction.equals(action)) {
                if (firstRun) {
                    setEqEnabled(true);
                    firstRun = false;
                } else {
                    if (eqEnabled)
                        setEqEnabled(false);
                    else
                        setEqEnabled(true);
                }
            }
        }

        // START_STICKY lets the system restart the service after it is killed, which can deliver a
        // null intent; the null check above handles that.
        return START_STICKY;
    }

}
