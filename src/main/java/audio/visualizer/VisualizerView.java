/*
 * Abstract view that keeps the latest waveform bytes and asks for a redraw on each update. The
 * bytes come either from an Android Visualizer attached to an audio session (mode 0) or from
 * arrays a recorder passes in (mode 1). Subclasses set themselves up in initialize, which the
 * constructor calls after creating the paint.
 */
package audio.visualizer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

public abstract class VisualizerView extends View {
    public byte[] waveform;
    public Paint paint;
    public Visualizer visualizer;
    public int color = Color.BLUE;
    public int mode = 0;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The paint is made first so that initialize and setColor can use it.
        createPaint();
        initialize();
    }

    public abstract void initialize();

    public final void createPaint() {
        this.paint = new Paint();
    }

    public Visualizer getVisualizer() {
        return visualizer;
    }

    public void setColor(int color) {
        this.color = color;
        this.paint.setColor(color);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPlayer(int audioSessionId) {
        mode = 0;
        // A player set before gives its effect session back first.
        if (visualizer != null) visualizer.release();
        visualizer = new Visualizer(audioSessionId);
        // Index 1 of the capture size range is the largest size the platform allows.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Captures only the waveform (waveform true, FFT false) at half the maximum capture rate,
        // so the FFT callback is left empty.
        visualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        waveform = bytes;
                        invalidate();
                    }

                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    }

                }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling the field after release lets setPlayer skip releasing an effect that was already
        // released.
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    public void setRecorder(byte[] waveform) {
        mode = 1;
        // Stores the given array itself, so later changes the caller makes to it show on the next
        // draw.
        this.waveform = waveform;
        invalidate();
    }
}
