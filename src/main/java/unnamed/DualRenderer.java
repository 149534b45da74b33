package unnamed;

import android.graphics.Paint;

import com.elmeza.soundboosterequalizer.visualizer.Renderer;

// SKELETON: to be written (issue 7)
public class DualRenderer extends Renderer {
    public DualRenderer(Paint p1, Paint p2, boolean a) {
    }
}
