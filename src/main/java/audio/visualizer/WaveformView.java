package audio.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/** Draws the waveform as a line across the view, zero at mid-height. */
public class WaveformView extends VisualizerView {

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize() {
        paint.setColor(color);
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than two samples draw nothing, which also keeps the step below from dividing by
        // zero.
        if (waveform == null || waveform.length < 2) {
            return;
        }
        float mid = getHeight() / 2f;
        // n samples leave n - 1 gaps, so the last point lands on the right edge; e.g. 5 samples on
        // a 400 px view step 100 px.
        float step = getWidth() / (float) (waveform.length - 1);
        for (int i = 1; i < waveform.length; i++) {
            canvas.drawLine(step * (i - 1), mid - level(i - 1) * mid, step * i, mid - level(i) * mid, paint);
        }
    }

    // The player's capture is unsigned 8-bit around 128; the recorder's wave is signed around 0.
    private float level(int i) {
        // In mode 0, adding 128 and casting to byte recentres the capture on 0; e.g. 200 + 128 =
        // 328 casts to 72, giving level 0.5625.
        return (byte) (mode == 0 ? waveform[i] + 128 : waveform[i]) / 128f;
    }
}
