package net.coocent.tool.visualizer;

import android.content.Context;

/**
 * Stand-in for the device check of the maker's OpenGL visualizer library, which no registry
 * serves. There is no OpenGL here, so the device is never capable.
 */
public class OpenGLVisualizerSensorManager {
    public boolean isCapable = false;

    public OpenGLVisualizerSensorManager(Context context, boolean useSensor) {
    }
}
