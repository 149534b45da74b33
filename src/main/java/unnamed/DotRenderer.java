package unnamed;

import android.graphics.Paint;

import com.elmeza.soundboosterequalizer.visualizer.Renderer;

// SKELETON: to be written (issue 7)
public class DotRenderer extends Renderer {
    public DotRenderer(Paint paint, boolean a) {
    }
}
