package unnamed;

import android.graphics.Paint;

import com.elmeza.soundboosterequalizer.visualizer.Renderer;

// SKELETON: to be written (issue 7)
public class LineRenderer extends Renderer {
    public LineRenderer(int divisions, Paint paint, boolean a, boolean b) {
    }
}
