package net.coocent.tool.visualizer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import unnamed.VisualizerState;

/**
 * Stand-in for the "more visualizers" screen of the maker's OpenGL visualizer library, which no
 * registry serves. A plain screen: when left, it leaves VisualizerState.index at the
 * VISUALIZER_INDEX it was given and returns.
 */
public class VisualizerBassBoosterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
    }

    @Override
    public void finish() {
        VisualizerState.index = getIntent().getIntExtra("VISUALIZER_INDEX", 0);
        setResult(RESULT_OK);
        super.finish();
    }
}
