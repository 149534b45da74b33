package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.elmeza.soundboosterequalizer.visualizer.Renderer;

/** A ring of dots around the centre, each pushed out or in by the audio. */
public class DotRenderer extends Renderer {
    private static final int DOTS = 128;

    private final Paint paint;
    private final boolean fft;

    /** @param fft dots follow FFT magnitudes rather than the waveform */
    public DotRenderer(Paint paint, boolean fft) {
        this.paint = paint;
        this.fft = fft;
    }

    @Override
    public void render(Canvas canvas, int width, int height, byte[] waveform, byte[] fftBytes) {
        float radius = Math.min(width, height) / 4f;
        int count = fft ? fftBytes.length / 2 - 1 : waveform.length;
        for (int i = 0; i < DOTS; i++) {
            int at = i * count / DOTS;
            float value = fft ? magnitude(fftBytes, at + 1) : wave(waveform, at);
            float r = radius * (1 + value);
            double angle = 2 * Math.PI * i / DOTS;
            canvas.drawCircle(width / 2f + r * (float) Math.cos(angle),
                    height / 2f + r * (float) Math.sin(angle), paint.getStrokeWidth(), paint);
        }
    }
}
