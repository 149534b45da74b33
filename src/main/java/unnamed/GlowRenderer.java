package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.elmeza.soundboosterequalizer.visualizer.Renderer;

/** The waveform as a smooth line through a few points, drawn over a wider faint copy (its glow). */
public class GlowRenderer extends Renderer {
    private final Paint paint;
    private final Paint glowPaint;
    private final int points;
    private final boolean mirror;

    /**
     * @param points number of waveform points the line joins
     * @param mirror also draws the wave flipped about the middle
     */
    public GlowRenderer(Paint paint, int points, boolean mirror) {
        this.paint = paint;
        this.points = points;
        this.mirror = mirror;
        glowPaint = new Paint(paint);
        glowPaint.setStrokeWidth(paint.getStrokeWidth() * 3);
        glowPaint.setAlpha(paint.getAlpha() / 4);
    }

    @Override
    public void render(Canvas canvas, int width, int height, byte[] waveform, byte[] fft) {
        float mid = height / 2f;
        float[] top = new float[points];
        float[] flipped = new float[points];
        for (int i = 0; i < points; i++) {
            float y = wave(waveform, i * (waveform.length - 1) / (points - 1)) * mid;
            top[i] = mid - y;
            flipped[i] = mid + y;
        }
        draw(canvas, polyline(top, width));
        if (mirror) {
            draw(canvas, polyline(flipped, width));
        }
    }

    private void draw(Canvas canvas, float[] lines) {
        canvas.drawLines(lines, glowPaint);
        canvas.drawLines(lines, paint);
    }
}
