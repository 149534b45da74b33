package net.coocent.tool.visualizer;

import android.content.Context;

// SKELETON: to be written (issue 7)
public class OpenGLVisualizerSensorManager {
    public boolean isCapable = false;
    public OpenGLVisualizerSensorManager(Context context, boolean b) { }
}
