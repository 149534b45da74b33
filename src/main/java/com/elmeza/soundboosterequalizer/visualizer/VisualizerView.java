package com.elmeza.soundboosterequalizer.visualizer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be written (issue 7)
public class VisualizerView extends View {
    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void link(int audioSession) {
    }

    public void addRenderer(Renderer renderer) {
    }

    public void clearRenderers() {
    }

    public void release() {
    }
}
