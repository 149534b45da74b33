package com.elmeza.soundboosterequalizer.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeza.soundboosterequalizer.R;
import com.elmeza.soundboosterequalizer.service.EQService;
import com.elmeza.soundboosterequalizer.view.ArcProgressView;
import com.elmeza.soundboosterequalizer.view.EqulizerSeekBar;
import com.elmeza.soundboosterequalizer.visualizer.VisualizerView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.coocent.tool.visualizer.OpenGLVisualizerSensorManager;
import net.coocent.tool.visualizer.VisualViewProvider;
import net.coocent.tool.visualizer.VisualizerBassBoosterActivity;

import unnamed.PermissionChecker;
import unnamed.AnalyticsHelper;
import unnamed.AdCloseListener;
import unnamed.BannerListener;
import unnamed.InterstitialListener;
import unnamed.AdManager;
import unnamed.PermissionFlowListener;
import unnamed.VisualizerState;
import unnamed.UiHelper;
import unnamed.BaseActivity;
import unnamed.IEqualizerService;
import unnamed.PresetDatabase;
import unnamed.ServiceBinder;
import unnamed.ClickThrottle;
import unnamed.EqualizerPreset;
import unnamed.AppConstants;
import unnamed.PresetAdapter;
import unnamed.LineRenderer;
import unnamed.GlowRenderer;
import unnamed.DotRenderer;
import unnamed.DualRenderer;

/**
 * The activity is its own click listener for most buttons, its own preference listener for the
 * vibration and boot-start keys, and the ad close listener that decides between showing an
 * interstitial and finishing.
 */
@SuppressLint({"NewApi"})
public class EQActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, AdCloseListener {
    // Static, so the value is shared by all instances. It is loaded from the "enable_reverb"
    // preference in onCreate, with true as the default.
    public static boolean reverbEnabled = true;
    // Loaded from "auto_start_on_boot" in onCreate and refreshed whenever that key changes in
    // onSharedPreferenceChanged. The default is false.
    public static boolean autoStartOnBoot = false;
    // Record-audio is the only permission here. It decides whether visualizerView.link(0) may run,
    // and it is requested under code 1 or code 2, which onRequestPermissionsResult sends to two
    // different handlers.
    private static final String[] AUDIO_PERMISSIONS = new String[]{"android.permission.RECORD_AUDIO"};
    private TextView buyBtn;
    private TextView cancelBtn;
    private AudioManager audioManager;
    private EqulizerSeekBar eqBar1;
    private EqulizerSeekBar eqBar2;
    private EqulizerSeekBar eqBar3;
    private EqulizerSeekBar eqBar4;
    private EqulizerSeekBar eqBar5;
    private TextView bandLabel1;
    private TextView bandLabel2;
    private TextView bandLabel3;
    private TextView bandLabel4;
    private TextView bandLabel5;
    // The volume arc's maximum is set in initViews to the music stream's maximum step. The bass
    // and virtualizer arcs report a percent that their listeners multiply by ten before sending it
    // to the service.
    private ArcProgressView volumeArc;
    private ArcProgressView bassArc;
    private ArcProgressView virtualizerArc;
    private ImageView redDot1;
    private ImageView redDot2;
    // Every vibration below uses a one-shot pattern of 15 or 30 ms and runs only while
    // vibrationEnabled is true.
    Vibrator vibrator;
    private TextView presetTv;
    private View presetLayout;
    private ImageView eqOnOffBtn;
    private ListView presetList;
    // Created in onCreate. Each time the preset popup opens it reloads presets, so inserts,
    // renames and deletes show up in the list.
    private PresetDatabase presetDb;
    // The in-memory preset list. The connection callback and every band change compare the
    // service's five levels against these entries in order.
    private List<EqualizerPreset> presets;
    private PopupWindow presetPopup;
    private View presetLine;
    private TextView saveUserBtn;
    private View moreVisualBtn;
    private View settingsBtn;
    private View closeBtn;
    RelativeLayout visualizerContainer;
    FrameLayout visualizerBg;
    SharedPreferences prefs;
    // True when the current band levels match no preset, so the label reads "user". showPresetMenu
    // uses it to decide whether the save-as-preset button is shown.
    boolean isUserPreset = false;
    // Null until onServiceConnected and set to null again on disconnect. Most writes to the
    // service are guarded by a null check.
    private IEqualizerService musicService = null;
    private String[] reverbValues;
    // Set by onCloseAd just before the interstitial is shown. The interstitial's onAdClosed then
    // clears it and opens the exit dialog.
    boolean showAdOnClose = false;
    // The view whose action waits for the interstitial to close. onAdClosed acts only when it is
    // the settings button.
    View pendingClickView = null;
    InterstitialAd interstitialAd;
    // Set to true by updateMusicFlag when no music is playing at creation, and never cleared. The
    // long-press close sends a play/pause key only when this is set and music is active at that
    // moment.
    private boolean resumeMusicOnExit = false;
    private boolean pendingVisualizerInit = false;
    boolean returnedFromVisualizer = false;
    // Last provider type passed to showVisualizerType from changeVisualizer.
    private int visualizerType = 0;
    // onResume clears canVibrate and posts this runnable 200 ms later to set it back, and onPause
    // cancels it. Band-bar vibration therefore stays off for the first 200 ms after each resume.
    private Handler resumeHandler = new Handler();
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            EQActivity.this.canVibrate = true;

        }
    };
    private boolean canVibrate = true;
    VisualViewProvider visualProvider;
    ImageView playBtn;
    // When true, band changes still reach the service, but the preset-name matching in the bar
    // listener is skipped.
    boolean suppressPresetSync = false;
    private boolean vibrationEnabled = false;
    LinearLayout adContainer;
    private VisualizerView visualizerView;
    // Returned by ServiceBinder.bindService in onCreate, where a null token finishes the activity.
    // It is handed back to unbindService in onDestroy.
    private ServiceBinder.ServiceToken serviceToken;
    Handler launchHandler = new Handler();
    private AlertDialog adDialog;
    // Opens the full-screen visualizer with session 0 and the current index, using request code
    // 101. onActivityResult handles that code by reading the new index and rebuilding the
    // visualizer. The moreVisualBtn click posts this runnable 400 ms after releasing both
    // visualizers.
    Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(EQActivity.this, VisualizerBassBoosterActivity.class);
            intent.putExtra("AUDIOSESSION_ID", 0);
            intent.putExtra("VISUALIZER_INDEX", EQService.visualizerIndex);
            EQActivity.this.startActivityForResult(intent, 101);
        }
    };
    // Last volume step sent to the service. The volume arc listener compares against it so that a
    // percent change that maps to the same step sends nothing.
    float volumeLevel;
    // Last bass percent, used only to vibrate once per distinct value. Its value on connect comes
    // from the service strength divided by ten.
    int bassLevel;
    int virtualizerLevel;
    private final View.OnClickListener musicPlayerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
            EQActivity.this.startActivity(intent);
        }
    };
    // Each of these three listeners sends a single media key through sendMediaKey.
    private final View.OnClickListener playPauseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendMediaKey(MediaAction.PLAY_PAUSE);
        }
    };
    private final View.OnClickListener previousClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendMediaKey(MediaAction.PREVIOUS);
        }
    };
    private final View.OnClickListener nextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendMediaKey(MediaAction.NEXT);
        }
    };
    // Direction used by changeVisualizer when it is given a view: true steps the index up, false
    // steps it down. visualizerClick sets it to true before advancing.
    private boolean forwardCycle = true;
    // Set at the end of onServiceConnected only if no RemoteException occurred, and cleared in
    // onDestroy. It guards the band writes and all vibration.
    private boolean serviceConnected = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            Log.e("TAGF", "onServiceConnected");

            // asInterface wraps the raw binder in the service interface used by every later call.
            EQActivity.this.musicService = IEqualizerService.EqualizerServiceStub.asInterface(service);
            try {
                EQService.firstRun = false;
                // The bars are set from the service before the preset scan. The scan reads each
                // level from the service again rather than from the bars.
                eqBar1.setDBValue(musicService.getBandLevel(0));
                eqBar2.setDBValue(musicService.getBandLevel(1));
                eqBar3.setDBValue(musicService.getBandLevel(2));
                eqBar4.setDBValue(musicService.getBandLevel(3));
                eqBar5.setDBValue(musicService.getBandLevel(4));
                Log.e("TAGF", (musicService.getBandLevel(0) + 15) + "_" + (musicService.getBandLevel(1) + 15) + "_" + (musicService.getBandLevel(2) + 15));

                // Each preset is compared in order. A mismatch writes "user" and moves on, while a
                // full five-band match writes that preset's name and stops, so the label ends on
                // the first matching preset or on "user" if none match. Example: with presets A
                // and B and levels equal to B, the label reads "user" after A, then B, and
                // isUserPreset ends false. An empty list leaves the label and isUserPreset
                // unchanged.
                for (int i = 0; i < presets.size(); i++) {
                    if (musicService.getBandLevel(0) != presets.get(i).getBand1() ||
                            musicService.getBandLevel(1) != presets.get(i).getBand2() ||
                            musicService.getBandLevel(2) != presets.get(i).getBand3() ||
                            musicService.getBandLevel(3) != presets.get(i).getBand4() ||
                            musicService.getBandLevel(4) != presets.get(i).getBand5()
                            ) {
                        presetTv.setText(R.string.user);
                        EQService.presetName = getString(R.string.user);
                        if (musicService != null)
                            musicService.setNotificationShown(true);
                        isUserPreset = true;
                    } else {
                        presetTv.setText(presets.get(i).getName());
                        EQService.presetName = presets.get(i).getName();
                        if (musicService != null)
                            musicService.setNotificationShown(true);
                        isUserPreset = false;
                        break;
                    }
                }


                // The current volume step is read here and in the volume key handlers. A value of
                // 0 leaves the arc untouched, but volumeLevel is still set to 0.
                float currentVolume = musicService.getVolume();
                if (currentVolume > 0) {
                    Log.e("TAGF", "onServiceConnected_currentVolume_" + currentVolume);
                    EQActivity.this.volumeArc.setValue((int) currentVolume);
                }
                // Volume is copied even when it is zero, so the arc listener later treats a zero
                // percent as no change.
                volumeLevel = currentVolume;
                float bass = musicService.getBassStrength();
                Log.e("TAGF", "mService_bass = " + bass);
                EQActivity.this.bassArc.setValue((int) bass);
                // The cast applies to bass before the integer division. For example, 735.0 becomes
                // 735 and then 73, which is the percent scale the bass arc listener works in.
                bassLevel = (int) bass / 10;

                float virtualizer = musicService.getVirtualizerStrength();
                EQActivity.this.virtualizerArc.setValue((int) virtualizer);
                // Same derivation as for bass: a strength of 400 gives a virtualizerLevel of 40.
                virtualizerLevel = (int) virtualizer / 10;
                // When the effect is disabled, the bars, preset selector and arcs are disabled,
                // the dots switch to their off images, the band labels turn half-transparent white
                // (alpha 128) and the preset text turns dark grey. The receiver's updateUiAction
                // branch paints the same two states.
                if (!musicService.isEnabled()) {

                    eqBar1.setEqEnable(false);
                    eqBar2.setEqEnable(false);
                    eqBar3.setEqEnable(false);
                    eqBar4.setEqEnable(false);
                    eqBar5.setEqEnable(false);


                    EQActivity.this.presetTv.setEnabled(false);
                    EQActivity.this.presetLayout.setEnabled(false);
                    EQActivity.this.eqOnOffBtn.setImageResource(R.drawable.desktop_1and1_button01_off);
                    EQActivity.this.virtualizerArc.setEnable(false);
                    EQActivity.this.volumeArc.setEnable(false);
                    EQActivity.this.bassArc.setEnable(false);
                    EQActivity.this.redDot1.setImageResource(R.drawable.iocn_dot_off);
                    EQActivity.this.redDot2.setImageResource(R.drawable.iocn_dot_off);
                    EQActivity.this.bandLabel1.setTextColor(Color.argb(128, 255, 255, 255));
                    EQActivity.this.bandLabel2.setTextColor(Color.argb(128, 255, 255, 255));
                    EQActivity.this.bandLabel3.setTextColor(Color.argb(128, 255, 255, 255));
                    EQActivity.this.bandLabel4.setTextColor(Color.argb(128, 255, 255, 255));
                    EQActivity.this.bandLabel5.setTextColor(Color.argb(128, 255, 255, 255));
                    EQActivity.this.presetTv.setTextColor(Color.rgb(99, 99, 99));
                } else {
                    EQActivity.this.presetTv.setEnabled(true);
                    EQActivity.this.presetLayout.setEnabled(true);
                    EQActivity.this.eqOnOffBtn.setImageResource(R.drawable.desktop_1and1_button01_on);
                    EQActivity.this.virtualizerArc.setEnable(true);
                    EQActivity.this.volumeArc.setEnable(true);
                    EQActivity.this.bassArc.setEnable(true);
                    EQActivity.this.redDot1.setImageResource(R.drawable.iocn_dot);
                    EQActivity.this.redDot2.setImageResource(R.drawable.iocn_dot);
                    EQActivity.this.presetTv.setTextColor(Color.rgb(244, 244, 244));
                    EQActivity.this.bandLabel1.setTextColor(Color.rgb(255, 255, 255));
                    EQActivity.this.bandLabel2.setTextColor(Color.rgb(255, 255, 255));
                    EQActivity.this.bandLabel3.setTextColor(Color.rgb(255, 255, 255));
                    EQActivity.this.bandLabel4.setTextColor(Color.rgb(255, 255, 255));
                    EQActivity.this.bandLabel5.setTextColor(Color.rgb(255, 255, 255));
                }

                // A null view makes changeVisualizer redraw the stored index without stepping it.
                changeVisualizer(null);
                serviceConnected = true;

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the interface reference is cleared. The null checks on musicService then stop
            // service writes until the next connection.
            EQActivity.this.musicService = null;
        }
    };
    Handler visualizerHandler = new Handler();
    // Looks the visualizer view up again because the moreVisualBtn click and onActivityResult set
    // the field to null. It links to audio only with permission and reattaches the tap listener to
    // both visualizer views. onActivityResult posts it 500 ms after the full-screen visualizer
    // returns.
    Runnable initVisualizerRunnable = new Runnable() {
        @Override
        public void run() {
            visualizerView = findViewById(R.id.visualizer);
            if (hasAllPermissions(EQActivity.this, AUDIO_PERMISSIONS)) {
                visualizerView.link(0);//设置音频idSession

            }

            changeVisualizer(null);
            visualizerView.setOnClickListener(visualizerClick);
            visualizerContainer.setOnClickListener(visualizerClick);
        }
    };
    // Registered in onCreate for three service actions and unregistered in onDestroy.
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The service's exit action closes this screen.
            if (intent.getAction().equals(EQService.exitAction)) {
                EQActivity.this.finish();
            } else if (intent.getAction().equals(EQService.soundStateChangeAction)) {
                // The play button shows only while no music is playing. The more-visualizers
                // button becomes visible only when the play button is hidden and showMoreBtn is
                // still true, and it is hidden whenever the play button shows.
                if (playBtn != null) {
                    if (audioManager.isMusicActive()) {
                        playBtn.setVisibility(View.GONE);
                    } else {
                        playBtn.setVisibility(View.VISIBLE);
                    }

                    if (playBtn.getVisibility() == View.GONE) {
                        if (showMoreBtn) {
                            moreVisualBtn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        moreVisualBtn.setVisibility(View.GONE);
                    }
                }
            } else if (intent.getAction().equals(EQService.updateUiAction)) {
                // Only the enabled look is repainted here. Band levels, arcs and the preset label
                // are not re-read from the service.
                if (musicService != null) {
                    Log.e("TAGF", "_onReceive");
                    try {
                        if (!musicService.isEnabled()) {


                            eqBar1.setEqEnable(false);
                            eqBar2.setEqEnable(false);
                            eqBar3.setEqEnable(false);
                            eqBar4.setEqEnable(false);
                            eqBar5.setEqEnable(false);


                            EQActivity.this.presetLayout.setEnabled(false);
                            EQActivity.this.presetTv.setEnabled(false);
                            EQActivity.this.presetTv.setTextColor(Color.rgb(99, 99, 99));
                            EQActivity.this.eqOnOffBtn.setImageResource(R.drawable.desktop_1and1_button01_off);
                            EQActivity.this.virtualizerArc.setEnable(false);

                            EQActivity.this.volumeArc.setEnable(false);

                            EQActivity.this.bassArc.setEnable(false);

                            EQActivity.this.redDot1.setImageResource(R.drawable.iocn_dot_off);

                            EQActivity.this.redDot2.setImageResource(R.drawable.iocn_dot_off);

                            EQActivity.this.bandLabel1.setTextColor(Color.argb(128, 255, 255, 255));
                            EQActivity.this.bandLabel2.setTextColor(Color.argb(128, 255, 255, 255));
                            EQActivity.this.bandLabel3.setTextColor(Color.argb(128, 255, 255, 255));
                            EQActivity.this.bandLabel4.setTextColor(Color.argb(128, 255, 255, 255));
                            EQActivity.this.bandLabel5.setTextColor(Color.argb(128, 255, 255, 255));
                        } else {

                            eqBar1.setEqEnable(true);
                            eqBar2.setEqEnable(true);
                            eqBar3.setEqEnable(true);
                            eqBar4.setEqEnable(true);
                            eqBar5.setEqEnable(true);

                            EQActivity.this.presetLayout.setEnabled(true);
                            EQActivity.this.presetTv.setEnabled(true);

                            EQActivity.this.presetTv.setTextColor(Color.rgb(244, 244, 244));
                            EQActivity.this.bandLabel1.setTextColor(Color.rgb(255, 255, 255));
                            EQActivity.this.bandLabel2.setTextColor(Color.rgb(255, 255, 255));
                            EQActivity.this.bandLabel3.setTextColor(Color.rgb(255, 255, 255));
                            EQActivity.this.bandLabel4.setTextColor(Color.rgb(255, 255, 255));
                            EQActivity.this.bandLabel5.setTextColor(Color.rgb(255, 255, 255));
                            EQActivity.this.eqOnOffBtn.setImageResource(R.drawable.desktop_1and1_button01_on);
                            EQActivity.this.virtualizerArc.setEnable(true);

                            EQActivity.this.volumeArc.setEnable(true);

                            EQActivity.this.bassArc.setEnable(true);

                            EQActivity.this.redDot1.setImageResource(R.drawable.iocn_dot);

                            EQActivity.this.redDot2.setImageResource(R.drawable.iocn_dot);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    Handler visualizerTimerHandler = new Handler();
    private boolean showMoreBtn = true;
    // Without permission, a tap asks for it under code 2. With permission, it slides the more
    // button in and restarts its 4 s slide-out timer by removing any pending one, so repeated taps
    // keep the button up. The index advances only when music hides the play button, the more
    // button is not gone, the transition overlay is not showing, and the tap is outside the 600 ms
    // throttle window.
    private View.OnClickListener visualizerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!EQActivity.this.hasAllPermissions(EQActivity.this, EQActivity.AUDIO_PERMISSIONS)) {
                requestVisualizerPermission(EQActivity.this, AUDIO_PERMISSIONS, 2);
            } else {
                animHandler.removeMessages(1);
                animHandler.sendEmptyMessage(2);
                animHandler.sendEmptyMessageDelayed(1, 4000);
                // The slide-in message is queued on the main looper and not yet handled, so this
                // check sees the more button's visibility from before this tap.
                if (playBtn.getVisibility() == View.GONE && moreVisualBtn.getVisibility() != View.GONE && visualizerBg.getVisibility() != View.VISIBLE) {
                    if (!ClickThrottle.isThrottled(600)) {


                        // The first advance stores false under "is_show_more_btn_key", so later
                        // launches and resumes treat the more button as already discovered.
                        if (showMoreBtn) {
                            showMoreBtn = false;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("is_show_more_btn_key", showMoreBtn);
                            editor.apply();
                        }
                        forwardCycle = true;
                        EQActivity.this.changeVisualizer(view);
                    }
                }
            }
        }
    };
    // 1: slide the "more visualizers" button out, 2: slide it back in
    private Handler animHandler = new Handler() {
        // Case 1 starts the slide-out animation and sets the button to GONE in the same step. Case
        // 2 animates it in only when it is not already visible, so repeated requests do not
        // restart the animation.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Animation animation = AnimationUtils.loadAnimation(EQActivity.this, R.anim.top_out);
                    moreVisualBtn.startAnimation(animation);
                    moreVisualBtn.setVisibility(View.GONE);
                    break;
                }
                case 2:
                    if (moreVisualBtn.getVisibility() != View.VISIBLE) {
                        moreVisualBtn.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(EQActivity.this, R.anim.top_in);
                        moreVisualBtn.startAnimation(animation);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Cancels any running timer first, so only the latest one can hide the overlay. Example: 700
    // ms hides visualizerBg 200 ms after the 500 ms delayed switch in changeVisualizer has run.
    private void startHideTimer(long time) {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        hideTimer = new HideTimer(time, 1000);
        hideTimer.start();
    }

    /**
     * 请求录音权限
     *
     * @param activity    activity
     * @param aPermission permission
     * @param requestCode 请求码
     */
    private void requestAudioPermission(Activity activity, String[] aPermission, int requestCode) {

        // Only permissions not yet granted are collected and requested under the given code. If
        // none are missing, the visualizer links to audio and redraws straight away, with no
        // request.
        List<String> permissionList = new ArrayList<>();
        for (String permission : aPermission) {
            int check = PermissionChecker.checkPermission(activity, permission);
            if (check != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            String[] permissions = new String[permissionList.size()];
            for (int i = 0; i < permissionList.size(); i++) {
                permissions[i] = permissionList.get(i);
            }
            PermissionChecker.requestPermissions(activity, permissions, requestCode);
        } else {

            if (visualizerView != null) {
                visualizerView.link(0);
            }

            changeVisualizer(null);
        }
    }

    /**
     * 请求录音权限之后的处理
     *
     * @param activity     activity
     * @param aPermissions permission
     * @param grantResults 结果
     */
    private void handlePermissionResult(Activity activity, String[] aPermissions, int[] grantResults) {
        // Only the first denied permission for which a rationale should be shown opens a dialog:
        // OK asks again under code 1 and Exit just closes it. A denial without rationale shows
        // nothing, and the loop breaks after one dialog.
        for (int i = 0; i < grantResults.length; i++) {
            int tResult = grantResults[i];
            String tPermission = aPermissions[i];
            if (tResult == PackageManager.PERMISSION_GRANTED) {
                //权限已经授予
            } else if (PermissionChecker.shouldShowRationale(activity, tPermission)) {
                //点击不再提示，再次请求权限时这个方法返回false
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.tip));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(getString(R.string.permission_tip));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestAudioPermission(activity, AUDIO_PERMISSIONS, 1);
                    }
                });
                builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
                break;
            }
        }

        //权限申请通过，初始化录制器
        List<String> permissionList = new ArrayList<>();
        // The grant state is checked again from the system rather than from grantResults, and the
        // visualizer is linked only when nothing is missing now.
        for (String permission : aPermissions) {
            int check = PermissionChecker.checkPermission(activity, permission);
            if (check != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList.isEmpty()) {

            visualizerView.link(0);//设置音频idSession
            changeVisualizer(null);

        }
    }

    // Builds a down/up pair with the same timestamp for the chosen key. On KitKat and later both
    // events go through AudioManager.dispatchMediaKeyEvent, which delivers them to the active
    // media session.
    private void sendMediaKey(EQActivity.MediaAction action) {

        Context context = getApplicationContext();
        long eventTime = SystemClock.uptimeMillis();


        KeyEvent downEvent = null;
        KeyEvent upEvent = null;
        switch (action) {
            case NEXT:
                downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                break;
            case PREVIOUS:
                downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                break;
            case PLAY_PAUSE:
                downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                break;
            case STOP:
                downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP, 0);
                upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP, 0);
                break;
            default:
                break;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.dispatchMediaKeyEvent(downEvent);
            mAudioManager.dispatchMediaKeyEvent(upEvent);

        } else {
            // Older releases: dispatch through the hidden IAudioService via reflection
            try {
                // Before KitKat, the audio binder is fetched through
                // ServiceManager.checkService("audio"), wrapped by IAudioService.Stub.asInterface,
                // and dispatchMediaKeyEvent is invoked on it by reflection. Any exception is only
                // printed, and the key is lost.
                Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
                Method toGetService = serviceManagerClass.getDeclaredMethod("checkService", String.class);


                IBinder retbinder = (IBinder) toGetService.invoke(null, "audio");
                Class<?> stub = Class.forName("android.media.IAudioService$Stub");
                Method asInterface = stub.getDeclaredMethod("asInterface", IBinder.class);


                Object audio = asInterface.invoke(null, retbinder);
                Method dispatchMediaKeyEvent = Class.forName("android.media.IAudioService").getDeclaredMethod("dispatchMediaKeyEvent", KeyEvent.class);


                dispatchMediaKeyEvent.invoke(audio, downEvent);
                dispatchMediaKeyEvent.invoke(audio, upEvent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // True when every listed permission is granted. An empty array also gives true.
    private boolean hasAllPermissions(Activity activity, String[] aPermission) {

        List<String> permissionList = new ArrayList<String>();
        for (String permission : aPermission) {
            int check = PermissionChecker.checkPermission(activity, permission);
            if (check != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        return permissionList.isEmpty();
    }

    // Masks the screen-size bits and compares them with LARGE, so both large and xlarge screens
    // count. onCreate uses the result to allow sensor rotation instead of locking to portrait.
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE; //tablet
    }

    // Works like requestAudioPermission, but the request code routes its result to
    // handleVisualizerPermissionResult.
    private void requestVisualizerPermission(Activity activity, String[] aPermission, int requestCode) {

        List<String> permissionList = new ArrayList<>();
        for (String permission : aPermission) {
            int check = PermissionChecker.checkPermission(activity, permission);
            if (check != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            String[] permissions = new String[permissionList.size()];
            for (int i = 0; i < permissionList.size(); i++) {
                permissions[i] = permissionList.get(i);
            }
            PermissionChecker.requestPermissions(activity, permissions, requestCode);
        } else {
            visualizerView.link(0);//设置音频idSession
            changeVisualizer(null);
        }
    }

    // Any denial opens the dialog whether or not a rationale applies, and the loop stops after the
    // first one. On OK, when no rationale should be shown, the app's settings page opens under
    // code 99, and onActivityResult then repeats the code-2 request. Otherwise it asks again
    // through the code-1 path. index is copied into a final local so the listener can read the
    // right permission.
    private void handleVisualizerPermissionResult(final Activity activity, final String[] aPermissions, int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            int tResult = grantResults[i];
            final int index = i;
            if (tResult == PackageManager.PERMISSION_GRANTED) {
                //权限已经授予
            } else {
                //点击不再提示，再次请求权限时这个方法返回false
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.tip));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(getString(R.string.permission_tip));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!PermissionChecker.shouldShowRationale(activity, aPermissions[index])) {
                            dialog.dismiss();
                            startActivityForResult(createAppSettingsIntent(), 99);
                        } else {
                            dialog.dismiss();
                            requestAudioPermission(activity, AUDIO_PERMISSIONS, 1);
                        }

                    }
                });
                builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
                break;
            }
        }

        //权限申请通过，初始化录制器
        List<String> permissionList = new ArrayList<>();
        // As in handlePermissionResult, the current grant state decides whether to link and
        // redraw.
        for (String permission : aPermissions) {
            int check = PermissionChecker.checkPermission(activity, permission);
            if (check != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList.isEmpty()) {
            visualizerView.link(0);//设置音频idSession
            changeVisualizer(null);
        }
    }

    // Tears down the renderer-based view, releases any earlier provider and builds a new one sized
    // to the visualizer view. It then fills the container with the provider's view at
    // MATCH_PARENT, starts it and shows the container. Any exception is only printed, which can
    // leave the container empty.
    private void showVisualizerType(int type) {
        try {
            visualizerView.clearRenderers();
            visualizerView.release();
            // Marks the renderer-based visualizer as paused. The renderer cases in
            // changeVisualizer clear the flag again.
            visualizerPaused = true;

            if (visualProvider != null) {
                visualProvider.release();
                visualProvider = null;
            }
            visualProvider = new VisualViewProvider(this, 0, visualizerView == null ? 0 : visualizerView.getWidth(), visualizerView == null ? 0 : visualizerView.getHeight());
            View visualView = visualProvider.setType(type).build();
            ViewGroup.LayoutParams lp = visualView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            visualView.setLayoutParams(lp);

            // Old provider views are removed so that only one child is left in the container after
            // the add.
            if (visualizerContainer != null && visualizerContainer.getChildCount() > 0) {
                visualizerContainer.removeAllViews();
            }
            visualizerContainer.addView(visualView);
            visualProvider.start();
            visualizerContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // For non-premium users with a loaded interstitial, the ad is shown and showAdOnClose makes
    // onAdClosed open the exit dialog afterwards. In every other case the activity finishes
    // directly.
    @Override
    public void onCloseAd() {
        showAdOnClose = true;
        if (interstitialAd != null && interstitialAd.isLoaded() && !AdManager.isPremium(this)) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    // Called once from the end of onCreate.
    private void checkMusicPlaying() {
        updateMusicFlag();
    }

    private void updateMusicFlag() {
        if (audioManager == null) return;

        // The flag is only ever set here, never cleared, so the first check decides it for the
        // life of the activity.
        if (!audioManager.isMusicActive()) {
            resumeMusicOnExit = true;
        }
    }


    // Premium users get no ad initialisation. onCreate also skips this in debug builds.
    private void initAds() {
        if (!AdManager.isPremium(this)) {
            MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
            loadBannerAd();
            loadInterstitialAd();
        }
    }

    private void loadInterstitialAd() {
        // The loaded ad is stored in interstitialAd, and every show site checks isLoaded and
        // premium status first. On close, a pending exit shows the exit dialog, and a pending
        // settings click opens settings under code 209, which onActivityResult uses to drop the
        // banner once the user is premium.
        AdManager.loadInterstitialAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", false, new InterstitialListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (showAdOnClose) {
                    showAdOnClose = false;
                    AdManager.showExitDialog(EQActivity.this);
                }
                if (pendingClickView == settingsBtn) {
                    startActivityForResult(new Intent(EQActivity.this, SettingsActivity.class), 209);
                    pendingClickView = null;
                }
            }


            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad() {
                super.onAdFailedToLoad();
                Log.e("TAGF", "Interstitial_onAdFailedToLoad");
            }
        });
    }

    // The banner container stays hidden until an ad has loaded into it.
    private void loadBannerAd() {
        adContainer = findViewById(R.id.adview);


        AdManager.loadBannerAd(this, adContainer, "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY", new BannerListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    // Rebuilds the whole popup on every call. It reloads presets from the database, inflates a new
    // list, wires the save and item listeners, and shows the save button only for a "user" state.
    // It then creates a new PopupWindow as wide as the preset row. Because the popup is new, the
    // caller's isShowing check is false and the popup is shown.
    private void showPresetMenu() {
        presetPopup = null;
        presets = presetDb.getAllPresets();
        View popLayout = getLayoutInflater().inflate(R.layout.preset_list_layout, null);
        presetList = popLayout.findViewById(R.id.preset_list);
        saveUserBtn = popLayout.findViewById(R.id.save_user);
        saveUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed first so the save dialog is not stacked on top of it.
                if (presetPopup.isShowing()) {
                    presetPopup.dismiss();
                }

                // The dialog is shown before its content is set. The transparent window background
                // lets the inflated layout's own background show through.
                final Dialog savePresetDialog = new Dialog(EQActivity.this);
                savePresetDialog.show();
                savePresetDialog.setCanceledOnTouchOutside(false);
                Window window = savePresetDialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                LayoutInflater inflaters = LayoutInflater.from(EQActivity.this);
                final View view = inflaters.inflate(R.layout.save_preset, null);
                window.setContentView(view);

                final EditText nameEditText = view.findViewById(R.id.rename_etv);
                nameEditText.requestFocus();
                //调用系统输入法
                InputMethodManager inputManager = (InputMethodManager) EQActivity.this.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Both calls force the soft keyboard up for the name field as soon as the dialog
                // opens.
                inputManager.showSoftInput(nameEditText, InputMethodManager.SHOW_FORCED);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);


                view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty name only shows a toast. The band values are parsed from the
                        // labels under the bars, which the bar listener sets to each band's
                        // decimal value.
                        if (!nameEditText.getText().toString().equals("")) {

                            EqualizerPreset currentPreset = new EqualizerPreset();
                            currentPreset.setName(nameEditText.getText().toString());

                            currentPreset.setBand1(Integer.parseInt(bandLabel1.getText().toString()));
                            currentPreset.setBand2(Integer.parseInt(bandLabel2.getText().toString()));
                            currentPreset.setBand3(Integer.parseInt(bandLabel3.getText().toString()));
                            currentPreset.setBand4(Integer.parseInt(bandLabel4.getText().toString()));
                            currentPreset.setBand5(Integer.parseInt(bandLabel5.getText().toString()));
                            try {
                                // Any exception from the insert, or from the lines that follow it
                                // inside the try, opens a replace/cancel dialog in place of a
                                // toast.
                                presetDb.insertPreset(currentPreset);
                                presetTv.setText(nameEditText.getText().toString());
                                EQService.presetName = nameEditText.getText().toString();
                                if (musicService != null)
                                    musicService.setNotificationShown(true);
                                isUserPreset = false;

                                InputMethodManager imeMan = (InputMethodManager) EQActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                if (imeMan.isActive()) {
                                    imeMan.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                                }
                                savePresetDialog.dismiss();
                            } catch (Exception e) {
                                final Dialog replacePresetDialog = new Dialog(EQActivity.this);
                                replacePresetDialog.show();
                                replacePresetDialog.setCanceledOnTouchOutside(false);
                                Window window = replacePresetDialog.getWindow();
                                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                LayoutInflater inflaters = LayoutInflater.from(EQActivity.this);
                                final View replaceLayout = inflaters.inflate(R.layout.replace_preset, null);
                                window.setContentView(replaceLayout);
                                final View replace = replaceLayout.findViewById(R.id.replace);

                                // Replace builds the preset again from the labels and overwrites
                                // the stored entry with that name. It then updates the label and
                                // the service's preset name and closes both dialogs.
                                replace.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EqualizerPreset currentPreset = new EqualizerPreset();
                                        currentPreset.setName(nameEditText.getText().toString());
                                        currentPreset.setBand1(Integer.parseInt(bandLabel1.getText().toString()));
                                        currentPreset.setBand2(Integer.parseInt(bandLabel2.getText().toString()));
                                        currentPreset.setBand3(Integer.parseInt(bandLabel3.getText().toString()));
                                        currentPreset.setBand4(Integer.parseInt(bandLabel4.getText().toString()));
                                        currentPreset.setBand5(Integer.parseInt(bandLabel5.getText().toString()));
                                        presetDb.updatePreset(currentPreset, nameEditText.getText().toString());
                                        presetTv.setText(nameEditText.getText().toString());
                                        EQService.presetName = nameEditText.getText().toString();
                                        try {
                                            if (musicService != null)
                                                musicService.setNotificationShown(true);
                                        } catch (RemoteException e1) {
                                        }
                                        isUserPreset = false;
                                        InputMethodManager imeMan = (InputMethodManager) EQActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                        if (imeMan.isActive()) {
                                            imeMan.hideSoftInputFromWindow(replace.getWindowToken(), 0);

                                        }


                                        replacePresetDialog.dismiss();
                                        savePresetDialog.dismiss();
                                    }
                                });
                                replaceLayout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel closes only the replace dialog, so the save
                                        // dialog stays open for another name.
                                        replacePresetDialog.cancel();
                                    }
                                });

                            }
                        } else {
                            Toast.makeText(EQActivity.this, getString(R.string.enter_preset_name_hint), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imeMan = (InputMethodManager) EQActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (imeMan.isActive()) {
                            imeMan.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                        }
                        savePresetDialog.dismiss();
                    }
                });
            }
        });
        if (isUserPreset) {
            saveUserBtn.setVisibility(View.VISIBLE);
        } else {
            saveUserBtn.setVisibility(View.GONE);
        }
        PresetAdapter presetAdapter = new PresetAdapter(this, presets);
        presetList.setAdapter(presetAdapter);
        // Picking a preset sets the label and the service's preset name, closes the popup, then
        // moves the five bars to the preset's stored values in band order.
        presetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                EQActivity.this.presetTv.setText(presets.get(position).getName());
                EQService.presetName = presets.get(position).getName();
                isUserPreset = false;
                if (presetPopup.isShowing()) {
                    presetPopup.dismiss();
                }
                try {


                    if (musicService != null)
                        musicService.setNotificationShown(true);

                    EqulizerSeekBar[] eqBars = {eqBar1, eqBar2, eqBar3, eqBar4, eqBar5};

                    for (int i = 0; i < eqBars.length; i++) {
                        Log.e("TAGF", "Equalizer = " + presets.get(position).getBand1());

                    }

                    eqBars[0].setDBValue(presets.get(position).getBand1());

                    eqBars[1].setDBValue(presets.get(position).getBand2());

                    eqBars[2].setDBValue(presets.get(position).getBand3());

                    eqBars[3].setDBValue(presets.get(position).getBand4());

                    eqBars[4].setDBValue(presets.get(position).getBand5());

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        presetList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {


                // the first ten presets are built in and cannot be edited
                if (position <= 9) {
                    Toast.makeText(EQActivity.this, EQActivity.this.getResources().getString(R.string.preset_no_edited_no_Deleted), Toast.LENGTH_SHORT).show();
                    return true;
                }

                // The long-press buzz is 30 ms, twice the 15 ms used for bar and arc changes.
                if (vibrationEnabled) vibrator.vibrate(new long[]{0L, 30L}, -1);

                if (presetPopup.isShowing()) {
                    presetPopup.dismiss();
                }


                // This dialog follows the same build order as the save dialog: show first, then a
                // transparent window background and the inflated content.
                final Dialog editPresetDialog = new Dialog(EQActivity.this);

                editPresetDialog.show();
                editPresetDialog.setCanceledOnTouchOutside(false);
                Window window = editPresetDialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                LayoutInflater inflaters = LayoutInflater.from(EQActivity.this);
                final View view = inflaters.inflate(R.layout.edit_preset, null);
                window.setContentView(view);

                final EditText nameEditText = view.findViewById(R.id.rename_etv);
                nameEditText.setText(presets.get(position).getName());
                nameEditText.requestFocus();


                InputMethodManager inputManager = (InputMethodManager) EQActivity.this.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nameEditText, InputMethodManager.SHOW_FORCED);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The in-memory presets list keeps the deleted entry until showPresetMenu
                        // reloads it. If the label was showing this preset, it falls back to
                        // "user" and the save button will appear next time.
                        presetDb.deletePreset(presets.get(position));
                        if (EQActivity.this.presetTv.getText().equals(presets.get(position).getName())) {
                            EQActivity.this.presetTv.setText(R.string.user);
                            EQService.presetName = getString(R.string.user);
                            if (musicService != null)
                                try {
                                    musicService.setNotificationShown(true);
                                } catch (RemoteException e) {
                                }
                            isUserPreset = true;
                        }
                        InputMethodManager imeMan = (InputMethodManager) EQActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (imeMan.isActive()) {
                            imeMan.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);


                        }
                        editPresetDialog.dismiss();

                    }
                });

                view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!nameEditText.getText().toString().equals("")) {
                            try {
                                // The stored preset gets the new name. The label is renamed only
                                // when it showed this preset's name.
                                presetDb.updatePreset(presets.get(position), nameEditText.getText().toString());
                                if (EQActivity.this.presetTv.getText().equals(presets.get(position).getName())) {
                                    EQActivity.this.presetTv.setText(nameEditText.getText().toString());
                                    EQService.presetName = nameEditText.getText().toString();
                                    if (musicService != null)
                                        musicService.setNotificationShown(true);
                                    isUserPreset = false;
                                }
                                InputMethodManager imeMan = (InputMethodManager) EQActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                if (imeMan.isActive()) {
                                    imeMan.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);

                                }

                                editPresetDialog.dismiss();
                            } catch (Exception e) {
                                // A database error whose message starts with "UNIQUE" means the
                                // new name is already used. Other errors show no toast.
                                if (e.getMessage() != null && e.getMessage().startsWith("UNIQUE")) {
                                    Toast.makeText(EQActivity.this, EQActivity.this.getString(R.string.toast_isHavePreset), Toast.LENGTH_SHORT).show();
                                }

                            }

                        } else {
                            Toast.makeText(EQActivity.this, EQActivity.this.getString(R.string.enter_preset_name_hint), Toast.LENGTH_SHORT).show();
                        }
                    }
                });


                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });

        // The popup takes the preset row's width and wraps its height. Outside touches dismiss it
        // because a background drawable is set, and dismissing hides the underline that onClick
        // shows.
        presetPopup = new PopupWindow(popLayout, presetLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        presetPopup.setOutsideTouchable(true);
        presetPopup.setBackgroundDrawable(new BitmapDrawable());
        presetPopup.setFocusable(true);
        presetPopup.setAnimationStyle(R.style.popwin_anim_style);
        presetPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                presetLine.setVisibility(View.INVISIBLE);
            }
        });
    }

    // Each of the four apply methods adds one renderer to visualizerView. changeVisualizer clears
    // the old renderers before calling one of them, so only a single style draws at a time.
    private void applyBarVisualizer() {
        Paint barPaint = new Paint();
        barPaint.setStrokeWidth(3f);
        barPaint.setAntiAlias(true);
        barPaint.setColor(Color.rgb(0, 184, 254));//漂亮的蓝色
        LineRenderer barRenderer = new LineRenderer(3, barPaint, true, true);
        visualizerView.addRenderer(barRenderer);
    }

    private void applyWaveVisualizer() {

        Paint glowLinePaint1 = new Paint();

        glowLinePaint1.setStrokeWidth(8f);
        glowLinePaint1.setAntiAlias(true);
        // LIGHTEN blending keeps the brighter of the glow line and what is already drawn under it.
        glowLinePaint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        glowLinePaint1.setColor(Color.argb(255, 0, 234, 255));
        GlowRenderer lineRenderer = new GlowRenderer(glowLinePaint1, 32, true);

        visualizerView.addRenderer(lineRenderer);
    }

    private void applyCircleVisualizer() {

        Paint dotPaint = new Paint();
        dotPaint.setStrokeWidth(3f);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.argb(255, 222, 92, 143));
        DotRenderer dotRender = new DotRenderer(dotPaint, true);
        visualizerView.addRenderer(dotRender);
    }

    private void applyDualVisualizer() {
        Paint paint1 = new Paint();
        paint1.setStrokeWidth(1f);
        paint1.setAntiAlias(true);
        // The first paint is thin and mostly transparent (alpha 88), and the second is a wider,
        // more opaque white (alpha 188).
        paint1.setColor(Color.argb(88, 0, 128, 255));

        Paint paint2 = new Paint();
        paint2.setStrokeWidth(5f);
        paint2.setAntiAlias(true);
        paint2.setColor(Color.argb(188, 255, 255, 255));
        DualRenderer dualRenderer = new DualRenderer(paint1, paint2, true);
        visualizerView.addRenderer(dualRenderer);


    }

    // This raises the step by one, never above getMaxVolume(). Any failure, including a null
    // service before binding, is swallowed, and the key still counts as handled.
    private void increaseVolume() {
        try {
            int progress = musicService.getVolume();
            if (progress + 1 <= musicService.getMaxVolume()) {
                progress++;
                musicService.setVolume(progress);
                volumeArc.setValue(progress);
                volumeLevel = progress;
            }
        } catch (Exception e) {
        }
    }

    // Lowers the step by one but never below zero: at 0 nothing is sent and the arc stays put. Any
    // failure, including a null service, is swallowed.
    private void decreaseVolume() {
        try {
            int progress = musicService.getVolume();
            if (progress - 1 >= 0) {
                progress--;
                musicService.setVolume(progress);
                volumeArc.setValue(progress);
                volumeLevel = progress;
            }
        } catch (Exception e) {
        }
    }

    // Opens this app's details page in system settings. It is started under code 99, and
    // onActivityResult then asks for the permission again.
    private Intent createAppSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        return intent;
    }

    HideTimer hideTimer;

    // Only onFinish does anything: it hides the transition overlay that changeVisualizer shows at
    // the start of each switch. The 1000 ms tick is ignored.
    class HideTimer extends CountDownTimer {


        public HideTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            visualizerBg.setVisibility(View.INVISIBLE);
        }
    }

    // The four media keys sendMediaKey can send. Every value has its own branch, so both events
    // are always built.
    public enum MediaAction {
        NEXT, PLAY_PAUSE, PREVIOUS, STOP
    }

    private boolean visualizerPaused = false;

    // Redraws the visualizer for EQService.visualizerIndex, stepping it first when a view is
    // given. Indexes 0 to 3 draw renderers directly on visualizerView. Indexes 4 to 9 show an
    // overlay, hide it after 700 ms, and after 500 ms build a provider view with
    // showVisualizerType. A null visualizerView skips everything, including the step.
    public void changeVisualizer(final View v) {

        try {
            if (visualizerView == null) {
                return;
            }


            if (v != null) {
                if (forwardCycle) {
                    // Forward wraps through the modulo: 9 + 1 = 10, and 10 % 10 = 0.
                    EQService.visualizerIndex += 1;
                    EQService.visualizerIndex %= 10;

                } else {
                    // Java's modulo keeps the sign of the dividend, so backward from 0 gives -1 %
                    // 10 = -1, and the next line adds 10 to reach 9.
                    EQService.visualizerIndex -= 1;
                    EQService.visualizerIndex %= 10;
                    EQService.visualizerIndex = EQService.visualizerIndex < 0 ? EQService.visualizerIndex + 10 : EQService.visualizerIndex;
                }
            }


            // The index is saved under the package name plus "visualizer_index" before the switch.
            // Indexes changed later inside the delayed runnables are not saved here.
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(getPackageName() + "visualizer_index", EQService.visualizerIndex);
                editor.apply();
            }

            // A fresh sensor manager is created on each call. The one-element array lets the
            // delayed runnables null their entry after checking isCapable.
            final OpenGLVisualizerSensorManager[] holder = new OpenGLVisualizerSensorManager[]{new OpenGLVisualizerSensorManager(this, false)};
            Log.e("TAGF", "index____" + EQService.visualizerIndex);
            switch (EQService.visualizerIndex) {
                case 0:

                    // Going forward into 0 comes from provider-based index 9, so the container is
                    // hidden, the renderer view shown and the provider released. Going backward
                    // from 1 needs none of that.
                    if (!forwardCycle) {
                        visualizerPaused = false;
                    } else {
                        visualizerContainer.setVisibility(View.INVISIBLE);
                        visualizerView.setVisibility(View.VISIBLE);

                        if (visualProvider != null) {
                            visualProvider.release();
                        }
                    }

                    visualizerPaused = false;
                    if (hasAllPermissions(EQActivity.this, AUDIO_PERMISSIONS)) {
                        visualizerView.link(0);
                    }
                    visualizerView.clearRenderers();
                    applyBarVisualizer();
                    break;
                case 1:
                    // Indexes 1 and 2 sit between renderer indexes, so only the container's views
                    // are dropped before the renderer is swapped.
                    visualizerContainer.removeAllViews();
                    visualizerPaused = false;
                    if (hasAllPermissions(EQActivity.this, AUDIO_PERMISSIONS)) {

                        visualizerView.link(0);

                    }
                    visualizerView.clearRenderers();
                    applyWaveVisualizer();
                    break;
                case 2:
                    visualizerContainer.removeAllViews();
                    visualizerPaused = false;
                    if (hasAllPermissions(EQActivity.this, AUDIO_PERMISSIONS)) {
                        visualizerView.link(0);
                    }
                    visualizerView.clearRenderers();
                    applyDualVisualizer();
                    break;
                case 3:
                    // Going backward into 3 comes from provider-based index 4, so the provider is
                    // released, the renderer view is shown and relinked, and the overlay covers
                    // the 500 ms before the container is emptied. Going forward from 2, the
                    // container is emptied at once.
                    if (!forwardCycle) {
                        visualizerContainer.setVisibility(View.INVISIBLE);
                        visualizerView.setVisibility(View.VISIBLE);
                        if (visualProvider != null) {
                            visualProvider.release();
                            visualProvider = null;
                        }
                        if (hasAllPermissions(EQActivity.this, AUDIO_PERMISSIONS)) {
                            visualizerView.link(0);
                        }
                    }
                    if (!forwardCycle) {

                        visualizerBg.setVisibility(View.VISIBLE);

                        startHideTimer(700);
                        visualizerTimerHandler = new Handler();
                        visualizerTimerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                visualizerContainer.removeAllViews();
                            }
                        }, 500);
                    } else {

                        visualizerContainer.removeAllViews();
                    }

                    visualizerPaused = false;

                    if (hasAllPermissions(EQActivity.this, AUDIO_PERMISSIONS)) {

                        visualizerView.link(0);
                    }
                    visualizerView.clearRenderers();
                    applyCircleVisualizer();
                    break;
                case 4:

                    // Index 4 shows provider type 1 after the 500 ms delay.
                    visualizerContainer.setVisibility(View.INVISIBLE);

                    visualizerBg.setVisibility(View.VISIBLE);
                    startHideTimer(700);
                    visualizerTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showVisualizerType(1);
                            visualizerType = 1;
                        }
                    }, 500);
                    break;
                case 5:
                    visualizerContainer.setVisibility(View.INVISIBLE);

                    visualizerBg.setVisibility(View.VISIBLE);
                    startHideTimer(700);
                    visualizerTimerHandler = new Handler();
                    visualizerTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the device lacks what the sensor manager checks for, index 5 is
                            // skipped by stepping once more in the current direction. Forward
                            // shows type 0 and sets the index to 6, matching case 6, while
                            // backward shows type 1 and sets it to 4, matching case 4. A capable
                            // device shows type 4.
                            if (holder[0] != null) {
                                if (!holder[0].isCapable) {
                                    holder[0] = null;

                                    if (forwardCycle) {

                                        showVisualizerType(0);
                                        visualizerType = 0;
                                        EQService.visualizerIndex += 1;

                                    } else {
                                        showVisualizerType(1);
                                        visualizerType = 1;
                                        EQService.visualizerIndex -= 1;
                                    }


                                } else {


                                    showVisualizerType(4);
                                    visualizerType = 4;
                                }

                            }
                        }
                    }, 500);
                    break;
                case 6:
                    // Index 6 shows provider type 0.
                    visualizerContainer.setVisibility(View.INVISIBLE);

                    visualizerBg.setVisibility(View.VISIBLE);
                    startHideTimer(700);
                    visualizerTimerHandler = new Handler();
                    visualizerTimerHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showVisualizerType(0);
                            visualizerType = 0;

                        }
                    }, 500);
                    break;
                case 7:
                    // Index 7 shows provider type 3, with its own guard so a failure in the
                    // provider is only printed.
                    visualizerContainer.setVisibility(View.INVISIBLE);

                    visualizerBg.setVisibility(View.VISIBLE);
                    startHideTimer(700);
                    visualizerTimerHandler = new Handler();
                    visualizerTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showVisualizerType(3);
                                visualizerType = 3;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, 500);
                    break;
                case 8:
                    visualizerContainer.setVisibility(View.INVISIBLE);

                    visualizerBg.setVisibility(View.VISIBLE);

                    startHideTimer(700);

                    visualizerTimerHandler = new Handler();
                    visualizerTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Same skip rule as index 5. Forward shows type 2 and moves to 9,
                            // matching case 9, while backward shows type 3 and moves to 7,
                            // matching case 7. A capable device shows type 6.
                            if (holder[0] != null) {
                                if (!holder[0].isCapable) {
                                    holder[0] = null;

                                    if (forwardCycle) {

                                        showVisualizerType(2);
                                        visualizerType = 2;
                                        EQService.visualizerIndex += 1;

                                    } else {
                                        showVisualizerType(3);
                                        visualizerType = 3;
                                        EQService.visualizerIndex -= 1;
                                    }


                                } else {


                                    showVisualizerType(6);
                                    visualizerType = 6;
                                }

                            }
                        }
                    }, 500);
                    break;
                case 9:
                    // Going backward into 9 comes from renderer index 0, so the renderer view and
                    // any provider are torn down and the container emptied before the overlay.
                    // Index 9 shows provider type 2.
                    if (!forwardCycle) {
                        if (visualizerView != null) {
                            visualizerView.clearRenderers();
                            visualizerView.release();
                        }

                        if (visualProvider != null) {
                            visualProvider.release();
                            visualProvider = null;
                        }
                        if (visualizerContainer != null) {
                            visualizerContainer.removeAllViews();
                        }

                    }

                    visualizerContainer.setVisibility(View.INVISIBLE);

                    visualizerBg.setVisibility(View.VISIBLE);
                    startHideTimer(700);
                    visualizerTimerHandler = new Handler();
                    visualizerTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showVisualizerType(2);
                            visualizerType = 2;

                        }
                    }, 500);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Expects audioManager to be set already, since the volume arc's maximum comes from it.
    // onCreate assigns audioManager before calling this method.
    public void initViews() {

        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        playBtn = findViewById(R.id.play);
        playBtn.setOnClickListener(this);
        moreVisualBtn = findViewById(R.id.moreVisualBtn);
        moreVisualBtn.setOnClickListener(this);
        settingsBtn = findViewById(R.id.settings_btn);
        settingsBtn.setOnClickListener(this);
        closeBtn = findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);
        // A long press on close sends the service its close action, buzzes, and shows a toast. If
        // music is playing and resumeMusicOnExit was set at creation, it also sends a play/pause
        // toggle, then finishes. Returning false leaves the long press unconsumed by this
        // listener.
        closeBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                startService(new Intent(EQActivity.this, EQService.class).setAction(EQService.closeAction));

                if (vibrationEnabled && serviceConnected) {
                    vibrator.vibrate(new long[]{0L, 30L}, -1);
                }
                Toast.makeText(EQActivity.this, "EQ Bass has stoped.", Toast.LENGTH_SHORT).show();

                if (audioManager != null && audioManager.isMusicActive()) {
                    if (resumeMusicOnExit)
                        sendMediaKey(MediaAction.PLAY_PAUSE);
                }
                finish();
                return false;
            }
        });
        this.visualizerView = findViewById(R.id.visualizer);
        visualizerContainer = findViewById(R.id.visualizerView2);
        visualizerBg = findViewById(R.id.visualizerView_bg);
        presetLayout = findViewById(R.id.preset_layout);
        presetTv = findViewById(R.id.preset_tv);
        presetLine = findViewById(R.id.preset_line);

        presetLayout.setOnClickListener(this);

        reverbValues = getResources().getStringArray(R.array.reverb_valune);
        eqOnOffBtn = findViewById(R.id.eq_off_on_btn);
        eqOnOffBtn.setOnClickListener(this);

        redDot1 = findViewById(R.id.red_pot1);
        redDot2 = findViewById(R.id.red_pot2);

        volumeArc = findViewById(R.id.volume_level);
        // The arc's maximum comes from the system stream maximum. The volume listener maps
        // percents against the service's getMaxVolume instead.
        volumeArc.setMaxValue(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeArc.setEnable(true);
        bassArc = findViewById(R.id.bassboot_level);
        bassArc.setEnable(true);
        ProgressBar progressBar = findViewById(R.id.progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
        }

        visualizerView.setOnClickListener(this.visualizerClick);
        visualizerContainer.setOnClickListener(this.visualizerClick);

        virtualizerArc = findViewById(R.id.virtualizer_level);
        virtualizerArc.setEnable(true);

        eqBar1 = findViewById(R.id.eq_bar1);
        eqBar2 = findViewById(R.id.eq_bar2);
        eqBar3 = findViewById(R.id.eq_bar3);
        eqBar4 = findViewById(R.id.eq_bar4);
        eqBar5 = findViewById(R.id.eq_bar5);

        bandLabel1 = findViewById(R.id.bar1_bottom_tv);
        bandLabel2 = findViewById(R.id.bar2_bottom_tv);
        bandLabel3 = findViewById(R.id.bar3_bottom_tv);
        bandLabel4 = findViewById(R.id.bar4_bottom_tv);
        bandLabel5 = findViewById(R.id.bar5_bottom_tv);

        bassArc.setOnPercentChangeListener(new ArcProgressView.OnPercentChangeListener() {

            @Override
            public void onPercentChange(int percent) {
                Log.e("TAGF", "bass_percent = " + percent);
                try {
                    // The vibration fires only when the percent differs from the last one, so
                    // repeated reports of the same value stay silent.
                    if (bassLevel != percent) {
                        if (vibrationEnabled && serviceConnected) {
                            vibrator.vibrate(new long[]{0L, 15L}, -1);
                        }
                        bassLevel = percent;
                    }
                    // Percent is scaled by ten for the service. For example, 73 sends 730, the
                    // inverse of the division done on connect. Nothing is sent while the service is
                    // not bound. A RemoteException is only printed.
                    if (musicService != null)
                        musicService.setBassStrength(percent * 10);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
        volumeArc.setOnPercentChangeListener(new ArcProgressView.OnPercentChangeListener() {
            @Override
            public void onPercentChange(int percent) {
                try {
                    if (musicService != null) {

                        // Percent is mapped onto 0..getMaxVolume(), which the volume code uses
                        // as the upper bound. For example, 50 percent with a bound of 15 gives
                        // (int) 7.5 = 7. The service is only written and the device only vibrates
                        // when the step actually changes.
                        int level = (int) (percent / 100.0 * musicService.getMaxVolume());

                        if (volumeLevel != level) {
                            musicService.setVolume(level);

                            if (vibrationEnabled && serviceConnected) {
                                vibrator.vibrate(new long[]{0L, 15L}, -1);
                            }
                            volumeLevel = level;
                        }
                    }


                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });


        virtualizerArc.setOnPercentChangeListener(new ArcProgressView.OnPercentChangeListener() {
            @Override
            public void onPercentChange(int percent) {
                try {
                    // Works like the bass listener: the buzz fires only on a changed percent, and
                    // the service gets percent times ten, so 40 sends 400.
                    if (virtualizerLevel != percent) {
                        if (vibrationEnabled && serviceConnected) {
                            vibrator.vibrate(new long[]{0L, 15L}, -1);
                        }
                        virtualizerLevel = percent;
                    }
                    if (musicService != null)
                        musicService.setVirtualizerStrength(percent * 10);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });


        EqulizerSeekBar[] eqBars = {eqBar1, eqBar2, eqBar3, eqBar4, eqBar5};

        TextView[] labels = {bandLabel1, bandLabel2, bandLabel3, bandLabel4, bandLabel5};

        // Each bar gets its own listener, with its position captured in index as the band number.
        // The service is written only while bound and connected, and the preset-name scan follows
        // the same first-match-else-"user" rule as onServiceConnected.
        for (int i = 0; i < eqBars.length; i++) {
            final int index = i;
            eqBars[i].setOnSeekBarChangeListener(new EqulizerSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(int band, boolean fromUser, boolean prewarm, boolean finishTrackingTouch) {
                    try {
                        if (musicService != null && serviceConnected) {
                            musicService.setBandLevel(index, band);

                            if (!suppressPresetSync) {


                                // The condition is the reverse of the connect-time scan but gives
                                // the same result. A full match writes the name and stops, while
                                // each mismatch writes "user", so the loop ends on the first match
                                // or on "user".
                                for (int j = 0; j < presets.size(); j++) {
                                    if (musicService.getBandLevel(0) == presets.get(j).getBand1()
                                            && musicService.getBandLevel(1) == presets.get(j).getBand2()
                                            && musicService.getBandLevel(2) == presets.get(j).getBand3()
                                            && musicService.getBandLevel(3) == presets.get(j).getBand4()
                                            && musicService.getBandLevel(4) == presets.get(j).getBand5()

                                            ) {
                                        presetTv.setText(presets.get(j).getName());
                                        EQService.presetName = presets.get(j).getName();
                                        if (musicService != null)
                                            musicService.setNotificationShown(true);
                                        isUserPreset = false;
                                        break;
                                    } else {
                                        presetTv.setText(R.string.user);
                                        EQService.presetName = getString(R.string.user);
                                        if (musicService != null)
                                            musicService.setNotificationShown(true);
                                        isUserPreset = true;
                                    }
                                }
                            }

                        }

                        // The label is updated even when the service is not bound. The save and
                        // replace dialogs later parse these labels back into integers.
                        labels[index].setText("" + band);

                        // The buzz comes only when the touch ends, and not within 200 ms of a
                        // resume, when canVibrate is still false.
                        if (vibrationEnabled && serviceConnected && finishTrackingTouch) {
                            if (canVibrate) {
                                vibrator.vibrate(new long[]{0L, 15L}, -1);
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 99 returns from the app settings page, so the visualizer permission is checked and
        // requested again.
        if (requestCode == 99) {
            requestVisualizerPermission(this, AUDIO_PERMISSIONS, 2);
        }

        if (requestCode == 101) {
            // The index from the full-screen visualizer is brought into 0 to 9: a negative value
            // gets 10 added, then the modulo applies. For example, -1 becomes 9 and 12 becomes 2.
            VisualizerState.index = VisualizerState.index < 0 ? VisualizerState.index + 10 : VisualizerState.index;
            EQService.visualizerIndex = VisualizerState.index;
            EQService.visualizerIndex %= 10;
            returnedFromVisualizer = true;


            if (interstitialAd != null && interstitialAd.isLoaded() && !AdManager.isPremium(this)) {
                interstitialAd.show();
                pendingClickView = null;
            }
            // Both visualizers are released, and initVisualizerRunnable rebuilds them 500 ms
            // later.
            if (visualizerView != null) {
                visualizerView.release();
                visualizerView = null;
            }
            if (visualProvider != null) {
                visualProvider.release();
                visualProvider = null;
            }
            visualizerHandler.postDelayed(initVisualizerRunnable, 500);
        }
        // Code 209 returns from settings. A user who is now premium loses the banner container.
        if (requestCode == 209) {
            if (adContainer != null && AdManager.isPremium(this)) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }
        }

    }

    // Back never finishes directly: it opens the ad manager's exit dialog, and onCloseAd handles
    // the outcome.
    @Override
    public void onBackPressed() {
        AdManager.showExitDialog(this, true);
    }


    @Override
    public void onClick(View v) {
        // The outer try catches only ActivityNotFoundException, so other exceptions from these
        // branches still propagate.
        try {

            if (v == this.cancelBtn) {
                this.adDialog.cancel();
            } else if (v == this.buyBtn) {
                try {
                    Uri uri = Uri.parse("market://details?id=music.volume.equalizer.bassbooster.virtualizer.pay");
                    // Tries the store app's launch intent turned into a VIEW action. Any
                    // exception, including a null launch intent, falls back to a plain VIEW intent
                    // for the same market URI.
                    Intent it = getPackageManager().getLaunchIntentForPackage("com.android.vending").setAction("android.intent.action.VIEW");
                    it.setData(uri);
                    startActivity(it);
                } catch (Exception e) {
                    Uri uri = Uri.parse("market://details?id=music.volume.equalizer.bassbooster.virtualizer.pay");
                    Intent it = new Intent("android.intent.action.VIEW", uri);
                    startActivity(it);
                }
                AnalyticsHelper.logEvent(this, "getpay");
            } else if (v == this.settingsBtn) {
                // With a loaded interstitial, the ad shows first and pendingClickView makes
                // onAdClosed open settings. Otherwise settings opens at once.
                if (interstitialAd != null && interstitialAd.isLoaded() && !AdManager.isPremium(this)) {
                    interstitialAd.show();
                    pendingClickView = settingsBtn;
                } else {
                    startActivityForResult(new Intent(EQActivity.this, SettingsActivity.class), 209);
                }
            } else if (v == this.closeBtn) {
                AdManager.showExitDialog(this, true);
            } else if (v == moreVisualBtn) {
                if (!hasAllPermissions(this, AUDIO_PERMISSIONS)) {
                    requestVisualizerPermission(this, AUDIO_PERMISSIONS, 2);
                } else {

                    // Both visualizers are released before the full-screen visualizer starts.
                    // launchRunnable opens it 400 ms later.
                    if (visualizerView != null) {
                        visualizerView.release();
                        visualizerView = null;
                    }
                    if (visualizerContainer != null && visualProvider != null) {
                        visualProvider.release();
                        visualProvider = null;
                    }
                    Log.e("TAGF", "跳转到四个频谱");
                    launchHandler.postDelayed(launchRunnable, 400);
                }
            } else if (v == eqOnOffBtn) {
                // Turning the effect on or off does not repaint anything here. The receiver's
                // updateUiAction branch repaints the on/off look.
                if (interstitialAd != null && interstitialAd.isLoaded() && !AdManager.isPremium(this)) {
                    interstitialAd.show();
                    pendingClickView = null;
                }
                try {
                    if (vibrationEnabled && serviceConnected) {
                        vibrator.vibrate(new long[]{0L, 30L}, -1);
                    }
                    if (musicService != null) {
                        boolean isEnabled = musicService.isEnabled();
                        musicService.setEnabled(!isEnabled);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if (v == presetLayout) {

                // showPresetMenu always builds a new popup, so it is shown as a dropdown under the
                // preset text, with the underline visible until it is dismissed.
                showPresetMenu();
                if (presetPopup.isShowing()) {
                    presetPopup.dismiss();
                } else {
                    presetLine.setVisibility(View.VISIBLE);
                    presetPopup.showAsDropDown(presetTv, 0, 0);
                }
            } else if (v == playBtn) {
                try {
                    Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.can_not_open_musicplayer, Toast.LENGTH_SHORT).show();
                }

            }

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // The service is started before anything else so that it is running before the binding
    // request. Views are wired in initViews after audioManager and the preferences are read, and
    // presets are loaded before the bind so the connection callback can scan them.
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        startService(new Intent(this, EQService.class));
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On Lollipop and later the translucent flags are cleared again and replaced with layout
        // flags that draw under transparent status and navigation bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        UiHelper.applyStyle(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Large and extra-large screens may rotate with the sensor, while all others are locked to
        // portrait.
        if (isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
            window.setNavigationBarColor(0);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        setContentView(R.layout.main_layout);
        // Of the three callbacks, only onDenied acts: it starts the record-audio request under
        // code 1.
        AdManager.requestConsent(this, 1, false, false, true, false, new PermissionFlowListener() {
            @Override
            public void onResult(boolean isAllowed) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onDenied() {
                requestAudioPermission(EQActivity.this, AUDIO_PERMISSIONS, 1);
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(EQService.exitAction);
        filter.addAction(EQService.soundStateChangeAction);
        filter.addAction(EQService.updateUiAction);

        registerReceiver(this.stateReceiver, filter);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // The stored flags are read before initViews so the listeners and button logic see the
        // saved values.
        showMoreBtn = prefs.getBoolean("is_show_more_btn_key", true);
        vibrationEnabled = prefs.getBoolean("enable_vibration", true);
        autoStartOnBoot = prefs.getBoolean("auto_start_on_boot", false);
        reverbEnabled = prefs.getBoolean("enable_reverb", true);
        this.initViews();

        presetDb = new PresetDatabase(this);
        presets = presetDb.getAllPresets();

        // Sets the play button and more button in the same way as the receiver's sound-state
        // branch does later.
        if (audioManager.isMusicActive()) {
            playBtn.setVisibility(View.GONE);
        } else {
            playBtn.setVisibility(View.VISIBLE);
        }


        if (playBtn.getVisibility() == View.GONE) {
            if (showMoreBtn) {
                moreVisualBtn.setVisibility(View.VISIBLE);
            }
        } else {
            moreVisualBtn.setVisibility(View.GONE);
        }

        serviceToken = ServiceBinder.bindService(this, serviceConnection);

        // A null token means binding failed, and without the service the screen cannot work, so
        // the activity finishes.
        if (serviceToken == null) {
            finish();
        }

        if (!AppConstants.debug) {
            initAds();
        }
        AdManager.onActivityCreate(this);
        checkMusicPlaying();


    }

    // Pending launch, rebuild and delayed visualizer runnables are removed before the views are
    // released, so none of them runs after destruction. The service is then unbound and the
    // receiver unregistered.
    @Override
    public void onDestroy() {

        if (visualizerHandler != null) {
            visualizerHandler.removeCallbacks(this.initVisualizerRunnable);
        }

        if (launchHandler != null) {
            launchHandler.removeCallbacks(this.launchRunnable);
        }
        if (visualizerTimerHandler != null) {
            visualizerTimerHandler.removeCallbacksAndMessages(null);
        }
        serviceConnected = false;
        if (visualizerView != null) {
            visualizerView.release();
        }
        if (visualProvider != null) {
            visualProvider.release();
            visualProvider = null;
        }

        ServiceBinder.unbindService(serviceToken);
        unregisterReceiver(stateReceiver);
        AdManager.onActivityDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume up and down cases return true, which consumes the key so the
        // default handling does not run as well. All other keys go to the superclass.
        boolean keyDown = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.e("onKeyDown", "==KEYCODE_VOLUME_UP");
                increaseVolume();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.e("onKeyDown", "==KEYCODE_VOLUME_DOWN");
                decreaseVolume();
                break;
            default:
                keyDown = super.onKeyDown(keyCode, event);
                break;
        }
        return keyDown;
    }

    @Override
    protected void onPause() {

        // Cancels the pending re-enable so that vibration stays off while the activity is paused.
        if (resumeHandler != null) {
            resumeHandler.removeCallbacks(resumeRunnable);
        }
        canVibrate = false;
        super.onPause();
        AnalyticsHelper.trackPause(this);
    }

    // Code 1 comes from the audio request path and code 2 from the visualizer path. Each goes to
    // its own handler, which shows a different dialog.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (1 == requestCode) {
            handlePermissionResult(this, permissions, grantResults);
        }

        if (2 == requestCode) {
            handleVisualizerPermissionResult(this, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {

        // Vibration is switched off and switched back on 200 ms later by resumeRunnable.
        canVibrate = false;
        if (resumeHandler != null) {
            resumeHandler.postDelayed(resumeRunnable, 200);
        }
        super.onResume();
        AdManager.onActivityResume(this);
        AnalyticsHelper.trackResume(this);
        if (playBtn != null) {


            // Only acts while music plays and the play button is already hidden. While showMoreBtn
            // is still true, the more button is simply shown. Once the user has used it, it slides
            // in and out again after 4 s.
            if (audioManager.isMusicActive()) {

                if (playBtn.getVisibility() == View.GONE) {
                    if (showMoreBtn) {
                        moreVisualBtn.setVisibility(View.VISIBLE);
                    } else {
                        animHandler.removeMessages(1);
                        animHandler.sendEmptyMessage(2);
                        animHandler.sendEmptyMessageDelayed(1, 4000);
                    }

                } else {
                    moreVisualBtn.setVisibility(View.GONE);
                }
            }
        }
    }


    // Keeps vibrationEnabled and autoStartOnBoot in step with changes made elsewhere, such as on
    // the settings screen. Other keys change nothing here.
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


        if ("enable_vibration".equals(key)) {
            vibrationEnabled = prefs.getBoolean("enable_vibration", true);

        } else if ("auto_start_on_boot".equals(key)) {
            autoStartOnBoot = prefs.getBoolean("auto_start_on_boot", false);

        } else if ("enable_reverb".equals(key)) {

        }
    }
}
