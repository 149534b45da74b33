/*
 * Exercises the main screen's audio visualizer under native graphics: the RECORD_AUDIO request
 * flow, cycling drawing styles by tapping, and the round trip to the more-visualizers screen.
 * Helpers read the view's private "visualizer" and "renderers" fields by reflection and feed a
 * synthetic sine through Robolectric's ShadowVisualizer. They then render the view into a bitmap,
 * so a test can tell whether audio changes what is drawn. Delayed work the screen posts is run by
 * idle, which advances the main looper's clock.
 */
package com.elmeza.soundboosterequalizer.visualizer;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.elmeza.soundboosterequalizer.R;
import com.elmeza.soundboosterequalizer.host.AppHost;
import com.elmeza.soundboosterequalizer.host.DeviceEqualizerShadow;
import com.elmeza.soundboosterequalizer.service.EQService;
import com.elmeza.soundboosterequalizer.ui.EQActivity;

import net.coocent.tool.visualizer.VisualizerBassBoosterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.DualRenderer;
import unnamed.GlowRenderer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizerShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualizerTest {
    private static final String REC = Manifest.permission.RECORD_AUDIO;
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private EQActivity launch(boolean granted) {
        if (granted) shadowOf(app).grantPermissions(REC);
        // Music is marked active on the shadow AudioManager before the service and the screen
        // start.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        AppHost.startService();
        return AppHost.launch().get();
    }

    private static Visualizer visualizer(Activity a) {
        // This is null while the view has no Visualizer linked, as the permission test checks.
        return ReflectionHelpers.getField(a.findViewById(R.id.visualizer), "visualizer");
    }

    private static Class<?> renderer(Activity a) {
        // The class of the first renderer identifies the drawing style currently shown.
        return ((List<?>) ReflectionHelpers.getField(a.findViewById(R.id.visualizer), "renderers")).get(0).getClass();
    }

    private static byte fill(byte[] b, int base, int amp) {
        for (int i = 0; i < b.length; i++) {
            // Each byte is base + amp·sin(i/8) narrowed to a byte. For base 128 and amp 100, i = 8
            // gives 128 + 84 = 212, which is stored as -44. Waveform bytes are unsigned 8-bit with
            // 128 as the zero level, so amp 0 is silence in both arrays.
            b[i] = (byte) (base + amp * Math.sin(i / 8.0));
        }
        // 0 is Visualizer.SUCCESS.
        return 0;
    }

    /** Feeds a sine of the given amplitude (0: silence) and returns what the view draws. */
    private static Bitmap capture(Activity a, int amp) {
        ShadowVisualizer v = shadowOf(visualizer(a));
        // The source must be set before triggerDataCapture, which pulls both arrays from it and
        // passes them to the view's capture listener.
        v.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] w) {
                return fill(w, 128, amp);
            }

            @Override
            public int getFft(byte[] f) {
                return fill(f, 0, amp);
            }
        });
        v.triggerDataCapture();
        View view = a.findViewById(R.id.visualizer);
        // The bitmap is sized from the laid-out view, so the view must already have been measured.
        // draw() then paints the last captured data into it.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    private static void assertDrawsAudio(Activity a) {
        // Silence and amplitude 100 must give different pixels; a view that ignored its data would
        // draw the same image for both.
        assertFalse(capture(a, 0).sameAs(capture(a, 100)));
    }

    /** Answers the screen's pending request as the system does; returns its request code. */
    private static int answer(Activity a, int grant) {
        // Android sends a permission request as an activity started for result. The extras use the
        // platform's request-permissions keys, so the activity's normal result path sees the grant
        // or denial.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{REC})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant}));
        return r.requestCode;
    }

    private void rationale(boolean show) {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(REC, show);
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void recordAudioIsAskedForAndLinksTheViewOnceGranted() {
        EQActivity a = launch(false);
        View view = a.findViewById(R.id.visualizer);
        rationale(true);
        // The launch asks with code 1 on its own.
        assertEquals(1, answer(a, PERMISSION_DENIED));
        // A tap asks; denied after "don't ask again", the rationale's OK opens the settings page.
        view.performClick();
        assertEquals(2, answer(a, PERMISSION_DENIED));
        rationale(false);
        // With the rationale now off, OK starts the settings page rather than a new request. Until
        // a grant arrives, no Visualizer is linked.
        ok();
        assertNull(visualizer(a));
        // The grant is set before the settings page (code 99) answers, as returning with the
        // permission switched on would.
        shadowOf(app).grantPermissions(REC);
        assertEquals(99, answer(a, PERMISSION_GRANTED));
        assertDrawsAudio(a);

        // Otherwise its OK asks again (code 1), and granting that links a new Visualizer.
        Visualizer first = visualizer(a);
        shadowOf(app).denyPermissions(REC);
        rationale(true);
        view.performClick();
        assertEquals(2, answer(a, PERMISSION_DENIED));
        ok();
        shadowOf(app).grantPermissions(REC);
        assertEquals(1, answer(a, PERMISSION_GRANTED));
        assertNotSame(first, visualizer(a));
        assertDrawsAudio(a);
    }

    @Test
    public void tapsCycleTheVisualizersDrawingAudioAndTheIndexSurvivesARestart() {
        EQActivity a = launch(true);
        View view = a.findViewById(R.id.visualizer);
        ViewGroup box = a.findViewById(R.id.visualizerView2);
        // Indexes 5 and 8 fall back (no OpenGL) and step on to 6 and 9.
        int[] seq = {0, 1, 2, 3, 4, 6, 7, 9, 0, 1};
        Set<Object> shown = new HashSet<>();
        for (int i = 0; i < seq.length; i++) {
            assertEquals(seq[i], EQService.visualizerIndex);
            // Steps 4 to 7 (indexes 4, 6, 7, 9) are shown through the provider view in box, which
            // is invisible otherwise. VisualViewProvider colours that view by type, so the colour
            // tells the types apart.
            boolean provider = i > 3 && i < 8;
            assertEquals(provider ? View.VISIBLE : View.INVISIBLE, box.getVisibility());
            if (provider) {
                shown.add(((ColorDrawable) box.getChildAt(0).getBackground()).getColor());
            } else {
                shown.add(renderer(a));
                assertDrawsAudio(a);
            }
            // Each step clicks twice and lets 700 ms pass; the expected index moves on by one per
            // step.
            view.performClick();
            view.performClick();
            idle(700);
        }
        // Indexes 0 to 3 give four renderer classes, and 4, 6, 7 and 9 give four colours. The
        // repeated 0 and 1 add nothing, so the total is eight.
        assertEquals(8, shown.size());
        // A restart reads the saved index (2) back.
        EQService.visualizerIndex = 1;
        EQActivity b = launch(true);
        assertEquals(2, EQService.visualizerIndex);
        assertEquals(DualRenderer.class, renderer(b));
    }

    @Test
    public void moreVisualizersScreenHandsBackTheIndexItLeft() {
        // Saves index 1 under the package name plus "visualizer_index", which the launch reads
        // back.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getPackageName() + "visualizer_index", 1).commit();
        EQActivity a = launch(true);
        a.findViewById(R.id.moreVisualBtn).performClick();
        // Opening the more-visualizers screen unlinks the Visualizer at once; the screen itself is
        // started within the next 400 ms.
        assertNull(visualizer(a));
        idle(400);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        // VisualizerBassBoosterActivity's finish() sets VisualizerState.index from the
        // VISUALIZER_INDEX extra it was sent and returns RESULT_OK.
        Activity more = Robolectric.buildActivity(VisualizerBassBoosterActivity.class, started.intent).setup().get();
        more.finish();
        // The index is zeroed so that the check below proves the result handling sets it back to
        // 1.
        EQService.visualizerIndex = 0;
        shadowOf(a).receiveResult(started.intent, shadowOf(more).getResultCode(), null);
        idle(500);
        assertEquals(1, EQService.visualizerIndex);
        assertEquals(GlowRenderer.class, renderer(a));
        assertDrawsAudio(a);
    }
}
