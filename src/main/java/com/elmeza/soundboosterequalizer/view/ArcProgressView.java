package com.elmeza.soundboosterequalizer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A knob over an arc. The arc runs clockwise over 270 degrees, from the lower left (0) over the top
 * to the lower right (max); the gap is at the bottom.
 */
public class ArcProgressView extends View {
    public interface OnPercentChangeListener {
        void onPercentChange(int percent);
    }

    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float density;
    private OnPercentChangeListener listener;
    private int max = 1000;
    private int value = 0;

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnPercentChangeListener(OnPercentChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int max) {
        this.max = max;
        invalidate();
    }

    /** Moves the knob to value (clamped to 0..max) without telling the listener. */
    public void setValue(int value) {
        this.value = Math.max(0, Math.min(max, value));
        invalidate();
    }

    /** Lights the knob and lets it turn, or greys it and makes it ignore touch. */
    public void setEnable(boolean enable) {
        setEnabled(enable);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (90 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The touch's angle around the centre, measured along the arc from its start; a touch in
        // the gap at the bottom goes to the nearer end.
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        double along = (angle - START_ANGLE + 720) % 360;
        if (along > SWEEP_ANGLE) {
            along = along > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
        }
        int percent = (int) Math.round(along / SWEEP_ANGLE * 100);
        value = percent * max / 100;
        invalidate();
        if (listener != null) {
            listener.onPercentChange(percent);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 5 * density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - stroke;
        float angle = START_ANGLE + SWEEP_ANGLE * value / max;
        int color = isEnabled() ? Color.rgb(0, 184, 254) : Color.rgb(99, 99, 99);

        // The track and the part up to the value.
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.rgb(60, 60, 66));
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, paint);
        paint.setColor(color);
        canvas.drawArc(arcRect, START_ANGLE, angle - START_ANGLE, false, paint);

        // The knob, with a mark pointing at the value.
        float knobRadius = radius - 3 * stroke;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(44, 44, 50));
        canvas.drawCircle(cx, cy, knobRadius, paint);
        float markRadius = knobRadius - 3 * stroke;
        double rad = Math.toRadians(angle);
        paint.setColor(color);
        canvas.drawCircle(cx + (float) (markRadius * Math.cos(rad)), cy + (float) (markRadius * Math.sin(rad)),
                stroke, paint);
    }
}
