package com.elmeza.soundboosterequalizer.visualizer;

import android.graphics.Canvas;

/**
 * Draws one frame of captured audio. VisualizerView calls render on every draw with the latest
 * waveform and FFT capture of its Visualizer.
 */
public abstract class Renderer {

    /**
     * @param waveform unsigned 8-bit samples, 128 is silence
     * @param fft      Visualizer FFT bytes: real and imaginary parts of each bin, from index 2 on
     */
    public abstract void render(Canvas canvas, int width, int height, byte[] waveform, byte[] fft);

    /** Sample i of the waveform, from -1 to 1. */
    protected static float wave(byte[] waveform, int i) {
        return ((waveform[i] & 0xff) - 128) / 128f;
    }

    /** Magnitude of FFT bin k (1 .. fft.length / 2 - 1) on a log scale, from 0 to 1. */
    protected static float magnitude(byte[] fft, int k) {
        return (float) (Math.log1p(Math.hypot(fft[2 * k], fft[2 * k + 1])) / Math.log1p(182));
    }

    /** Segments for Canvas.drawLines joining the points (i * width / (n - 1), ys[i]). */
    protected static float[] polyline(float[] ys, int width) {
        float[] lines = new float[(ys.length - 1) * 4];
        for (int i = 0; i < ys.length - 1; i++) {
            lines[4 * i] = width * i / (ys.length - 1f);
            lines[4 * i + 1] = ys[i];
            lines[4 * i + 2] = width * (i + 1) / (ys.length - 1f);
            lines[4 * i + 3] = ys[i + 1];
        }
        return lines;
    }
}
