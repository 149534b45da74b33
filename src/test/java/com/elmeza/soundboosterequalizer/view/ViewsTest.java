/*
 * Launches the main screen with the service running, takes its first band bar and its bass knob,
 * and records every listener callback as a string in one list. Each test compares that list
 * against an exact expected sequence. Bar entries read "band fromUser prewarm finish", and knob
 * entries are the bare percent. Touches are synthetic events dispatched in the view's own
 * coordinates.
 */
package com.elmeza.soundboosterequalizer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.view.View;

import com.elmeza.soundboosterequalizer.R;
import com.elmeza.soundboosterequalizer.host.AppHost;
import com.elmeza.soundboosterequalizer.host.DeviceEqualizerShadow;
import com.elmeza.soundboosterequalizer.ui.EQActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The main screen's band bar and knob, as laid out there: their ranges, touch and listener rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizerShadow.class)
public class ViewsTest {
    private final List<String> calls = new ArrayList<>();
    private EqulizerSeekBar bar;
    private ArcProgressView knob;

    @Before
    public void launch() {
        AppHost.startService();
        EQActivity activity = AppHost.launch().get();
        bar = activity.findViewById(R.id.eq_bar1);
        knob = activity.findViewById(R.id.bassboot_level);
        // The listeners are attached after launch, so nothing reported while the screen sets
        // itself up reaches calls; only the test's own actions do.
        bar.setOnSeekBarChangeListener((band, fromUser, prewarm, finish) ->
                calls.add(band + " " + fromUser + " " + prewarm + " " + finish));
        knob.setOnPercentChangeListener(percent -> calls.add("" + percent));
    }

    private static boolean touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0. The return value says whether the view
        // consumed the event.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        return view.dispatchTouchEvent(event);
    }

    @Test
    public void barClampsToDbRangeAndTellsWhoMovedIt() {
        // Out-of-range dB values are expected back clamped, 20 as 15 and -99 as -15, both with
        // fromUser false.
        bar.setDBValue(20);
        bar.setDBValue(-99);
        float x = bar.getWidth() / 2f;
        // The down and the first move at the top edge together yield one "15" entry. Dragging past
        // the bottom gives -15, and lifting at mid-height gives 0 with finish set and prewarm
        // cleared.
        touch(bar, MotionEvent.ACTION_DOWN, x, 0);
        touch(bar, MotionEvent.ACTION_MOVE, x, 0);
        touch(bar, MotionEvent.ACTION_MOVE, x, bar.getHeight() + 50);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        assertEquals(List.of("15 false false false", "-15 false false false",
                "15 true true false", "-15 true true false", "0 true false true"), calls);
    }

    @Test
    public void knobReportsPercentOnlyWhenTurned() {
        knob.setValue(500);
        float w = knob.getWidth(), h = knob.getHeight();
        // The down at top centre adds no entry. The right-middle point is expected at 83, which
        // equals 50 + 100 × 90/270. Just left and just right of bottom centre give 0 and 100, so
        // the dial's two ends meet there.
        touch(knob, MotionEvent.ACTION_DOWN, w / 2, 0);
        touch(knob, MotionEvent.ACTION_MOVE, w, h / 2);
        touch(knob, MotionEvent.ACTION_MOVE, w / 2 - 5, h);
        touch(knob, MotionEvent.ACTION_MOVE, w / 2 + 5, h);
        assertEquals(List.of("50", "83", "0", "100"), calls);
    }

    @Test
    public void disabledViewsIgnoreTouch() {
        bar.setEqEnable(false);
        knob.setEnable(false);
        // false from dispatchTouchEvent means the disabled views leave the down event unconsumed.
        assertFalse(touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 0));
        assertFalse(touch(knob, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, 0));
        assertEquals(List.of(), calls);
    }
}
