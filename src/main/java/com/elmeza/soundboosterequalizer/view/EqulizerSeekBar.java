package com.elmeza.soundboosterequalizer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical band bar in dB, from -15 at the bottom to +15 at the top, drawn as a track, a filled
 * part from the bottom up to the thumb, and the thumb.
 */
public class EqulizerSeekBar extends View {
    public interface OnSeekBarChangeListener {
        /**
         * @param band                the level in dB, -15..15
         * @param fromUser            true when a touch moved the bar, false for setDBValue
         * @param prewarm             true while the finger is still on the bar
         * @param finishTrackingTouch true when the finger lifts
         */
        void onProgressChanged(int band, boolean fromUser, boolean prewarm, boolean finishTrackingTouch);
    }

    private static final int MIN_DB = -15;
    private static final int MAX_DB = 15;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnSeekBarChangeListener listener;
    private int value = 0;

    public EqulizerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the bar to db (clamped to -15..15) and tells the listener, as not from the user. */
    public void setDBValue(int db) {
        value = Math.max(MIN_DB, Math.min(MAX_DB, db));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(value, false, false, false);
        }
    }

    /** Lights the bar and lets it follow touch, or greys it and makes it ignore touch. */
    public void setEqEnable(boolean enable) {
        setEnabled(enable);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (40 * density), widthMeasureSpec),
                resolveSize((int) (200 * density), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The top of the track is +15 dB, the bottom -15 dB.
        float top = thumbRadius();
        float length = getHeight() - 2 * top;
        int db = Math.round(MAX_DB - (event.getY() - top) / length * (MAX_DB - MIN_DB));
        db = Math.max(MIN_DB, Math.min(MAX_DB, db));
        boolean up = event.getAction() == MotionEvent.ACTION_UP;
        // While moving, only a changed level is reported; the lift is always reported.
        if (db != value || up) {
            value = db;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(value, true, !up, up);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float top = thumbRadius();
        float bottom = getHeight() - top;
        float thumbY = top + (MAX_DB - value) * (bottom - top) / (MAX_DB - MIN_DB);
        int color = isEnabled() ? Color.rgb(0, 184, 254) : Color.rgb(99, 99, 99);

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.rgb(60, 60, 66));
        canvas.drawLine(cx, top, cx, bottom, paint);
        paint.setColor(color);
        canvas.drawLine(cx, thumbY, cx, bottom, paint);
        canvas.drawCircle(cx, thumbY, thumbRadius(), paint);
    }

    private float thumbRadius() {
        return 9 * density;
    }
}
