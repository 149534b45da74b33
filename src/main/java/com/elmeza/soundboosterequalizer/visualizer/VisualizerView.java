package com.elmeza.soundboosterequalizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the audio of a session: link attaches a Visualizer that captures the waveform and the
 * FFT, and every capture redraws all added renderers with it.
 */
public class VisualizerView extends View {
    /** Capture size where the device reports no range. */
    private static final int DEFAULT_CAPTURE_SIZE = 1024;

    private final List<Renderer> renderers = new ArrayList<>();
    private Visualizer visualizer;
    private byte[] waveform;
    private byte[] fft;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Attaches a Visualizer to the audio session (0 is the output mix), replacing any earlier one. */
    public void link(int audioSession) {
        release();
        visualizer = new Visualizer(audioSession);
        // The size can only be set while the Visualizer is disabled.
        int[] range = Visualizer.getCaptureSizeRange();
        visualizer.setCaptureSize(range == null ? DEFAULT_CAPTURE_SIZE : range[1]);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                waveform = bytes;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                fft = bytes;
                invalidate();
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, true);
        visualizer.setEnabled(true);
    }

    public void addRenderer(Renderer renderer) {
        renderers.add(renderer);
        invalidate();
    }

    public void clearRenderers() {
        renderers.clear();
        invalidate();
    }

    /** Frees the Visualizer; link attaches a new one. */
    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform == null || fft == null) {
            return;
        }
        for (Renderer renderer : renderers) {
            renderer.render(canvas, getWidth(), getHeight(), waveform, fft);
        }
    }
}
