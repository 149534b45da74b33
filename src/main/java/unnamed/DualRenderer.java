package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.elmeza.soundboosterequalizer.visualizer.Renderer;

/** Two lines: the waveform in the first paint and the FFT spectrum in the second. */
public class DualRenderer extends Renderer {
    private final Paint wavePaint;
    private final Paint fftPaint;
    private final boolean mirror;

    /** @param mirror the spectrum also falls below the middle, not only rises above it */
    public DualRenderer(Paint wavePaint, Paint fftPaint, boolean mirror) {
        this.wavePaint = wavePaint;
        this.fftPaint = fftPaint;
        this.mirror = mirror;
    }

    @Override
    public void render(Canvas canvas, int width, int height, byte[] waveform, byte[] fft) {
        float mid = height / 2f;
        float[] wave = new float[waveform.length];
        for (int i = 0; i < wave.length; i++) {
            wave[i] = mid - wave(waveform, i) * mid;
        }
        canvas.drawLines(polyline(wave, width), wavePaint);

        float[] up = new float[fft.length / 2 - 1];
        float[] down = new float[up.length];
        for (int k = 0; k < up.length; k++) {
            float h = magnitude(fft, k + 1) * mid;
            up[k] = mid - h;
            down[k] = mid + h;
        }
        canvas.drawLines(polyline(up, width), fftPaint);
        if (mirror) {
            canvas.drawLines(polyline(down, width), fftPaint);
        }
    }
}
