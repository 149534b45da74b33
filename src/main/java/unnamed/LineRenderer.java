package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.elmeza.soundboosterequalizer.visualizer.Renderer;

/** A bar graph: one vertical line for every few values of the capture. */
public class LineRenderer extends Renderer {
    private final int step;
    private final Paint paint;
    private final boolean fft;
    private final boolean mirror;

    /**
     * @param step   capture values per bar
     * @param fft    bars show FFT magnitudes rather than waveform amplitudes
     * @param mirror bars grow both ways from the middle rather than up from the bottom
     */
    public LineRenderer(int step, Paint paint, boolean fft, boolean mirror) {
        this.step = step;
        this.paint = paint;
        this.fft = fft;
        this.mirror = mirror;
    }

    @Override
    public void render(Canvas canvas, int width, int height, byte[] waveform, byte[] fftBytes) {
        int bars = (fft ? fftBytes.length / 2 - 1 : waveform.length) / step;
        for (int i = 0; i < bars; i++) {
            float value = fft ? magnitude(fftBytes, 1 + i * step) : Math.abs(wave(waveform, i * step));
            float x = width * (i + 0.5f) / bars;
            if (mirror) {
                float h = value * height / 2;
                canvas.drawLine(x, height / 2f - h, x, height / 2f + h, paint);
            } else {
                canvas.drawLine(x, height, x, height - value * height, paint);
            }
        }
    }
}
