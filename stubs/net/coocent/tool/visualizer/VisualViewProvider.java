package net.coocent.tool.visualizer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

// SKELETON: to be written (issue 7)
public class VisualViewProvider {
    private final Context context;
    public VisualViewProvider(Context context, int session, int width, int height) { this.context = context; }
    public VisualViewProvider setType(int type) { return this; }
    public View build() { View v = new View(context); v.setLayoutParams(new ViewGroup.LayoutParams(-1, -1)); return v; }
    public void start() { }
    public void release() { }
}
