package unnamed;

import android.graphics.Paint;

import com.elmeza.soundboosterequalizer.visualizer.Renderer;

// SKELETON: to be written (issue 7)
public class GlowRenderer extends Renderer {
    public GlowRenderer(Paint paint, int n, boolean a) {
    }
}
