/*
 * Runs the app's start path as one Robolectric test. AppHost starts EQService and registers its
 * binder, then launches EQActivity, whose bind is delivered when the main looper idles. The
 * screen's labels, the service's EQ state and its foreground notification text are then read back
 * and printed, and the decor view is drawn into a bitmap. DeviceEqualizerShadow replaces
 * Robolectric's Equalizer shadow so band levels get a nonzero range.
 */
package com.elmeza.soundboosterequalizer.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.elmeza.soundboosterequalizer.R;
import com.elmeza.soundboosterequalizer.service.EQService;
import com.elmeza.soundboosterequalizer.ui.EQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, prints what the main screen shows and saves a screenshot as
 * target/main-screen.png. Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizerShadow.class, qualifiers = "w360dp-h740dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        // The service must start first, so that its binder is registered before launch idles the
        // looper and the activity's bind is answered.
        EQService service = AppHost.startService().get();
        EQActivity activity = AppHost.launch().get();

        StringBuilder bands = new StringBuilder();
        // Each label gets a leading space, so the printed line reads "Bands (dB):" followed by the
        // five values in bar order.
        for (int id : new int[] {R.id.bar1_bottom_tv, R.id.bar2_bottom_tv, R.id.bar3_bottom_tv,
                R.id.bar4_bottom_tv, R.id.bar5_bottom_tv}) {
            bands.append(' ').append(((TextView) activity.findViewById(id)).getText());
        }
        // The notification's custom content view is inflated, with the activity as context, only
        // to read its text view.
        TextView notificationText = shadowOf(service).getLastForegroundNotification().contentView
                .apply(activity, null).findViewById(R.id.notification_context);
        System.out.println("Preset: " + ((TextView) activity.findViewById(R.id.preset_tv)).getText());
        System.out.println("Bands (dB):" + bands);
        System.out.println("EQ: " + (service.isEqEnabled() ? "on" : "off"));
        // Newlines are flattened so that the text prints on one line.
        System.out.println("Notification: " + notificationText.getText().toString().replace('\n', ' '));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels are drawn only because the class runs in native graphics mode.
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; if the target folder is
        // missing, the stream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
