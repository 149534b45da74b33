package com.elmeza.soundboosterequalizer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be written (issue 5)
public class ArcProgressView extends View {
    public interface OnPercentChangeListener {
        void onPercentChange(int percent);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPercentChangeListener(OnPercentChangeListener listener) {
    }

    public void setMaxValue(int max) {
    }

    public void setValue(int value) {
    }

    public void setEnable(boolean enable) {
    }
}
