package com.elmeza.soundboosterequalizer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be written (issue 5)
public class EqulizerSeekBar extends View {
    public interface OnSeekBarChangeListener {
        void onProgressChanged(int band, boolean fromUser, boolean prewarm, boolean finishTrackingTouch);
    }

    public EqulizerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
    }

    public void setDBValue(int db) {
    }

    public void setEqEnable(boolean enable) {
    }
}
