package app.audio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.annotation.GraphicsMode;

import audio.visualizer.WaveformView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioEngineTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final WaveformView view = new WaveformView(RuntimeEnvironment.getApplication(), null);

    @After
    public void tearDown() {
        // Robolectric's audio shadows keep static state, so they are reset after every test to
        // keep one test's audio source out of the next.
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.resetTest();
    }

    @Test
    public void unopenableFileStillReleasesRecorder() throws Exception {
        AudioEngine engine = new AudioEngine(tmp.newFolder(), view, () -> {});
        engine.startRecording();
        engine.stop();
        // Idling the main looper runs anything stop() posted to the main thread before the fields
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(engine.audioRecord);
        assertNull(view.waveform);
    }

    @Test
    public void visualizerSwitchesBetweenRecorderAndPlayerModes() {
        // 0x80 is the lowest recorder level but the player's silence, drawn at mid-height.
        view.setRecorder(new byte[] {(byte) 0x80, (byte) 0x80, (byte) 0x80});
        assertNotEquals(view.color, midPixel());
        view.setMode(0);
        assertEquals(view.color, midPixel());
    }

    /**
     * Lays the view out at 100 x 40, renders it and returns the centre pixel (50, 20), which is
     * where a flat trace at mid-height is drawn.
     */
    private int midPixel() {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 40);
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(50, 20);
    }
}
