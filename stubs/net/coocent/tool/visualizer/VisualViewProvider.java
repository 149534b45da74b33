package net.coocent.tool.visualizer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the maker's OpenGL visualizer library (its renderer), which no registry serves.
 * build() gives a plain view that shows a solid colour for its type once started.
 */
public class VisualViewProvider {
    private final Context context;
    private int type;
    private View view;

    public VisualViewProvider(Context context, int audioSession, int width, int height) {
        this.context = context;
    }

    public VisualViewProvider setType(int type) {
        this.type = type;
        return this;
    }

    public View build() {
        view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Shows the type's colour: one hue per type. */
    public void start() {
        view.setBackgroundColor(Color.HSVToColor(new float[]{type * 50f, 1f, 0.6f}));
    }

    /** Clears the view. */
    public void release() {
        view.setBackgroundColor(Color.TRANSPARENT);
    }
}
