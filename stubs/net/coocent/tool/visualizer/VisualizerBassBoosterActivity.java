package net.coocent.tool.visualizer;

import android.app.Activity;

// SKELETON: to be written (issue 7)
public class VisualizerBassBoosterActivity extends Activity {
}
