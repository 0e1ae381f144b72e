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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import audio.visualizer.WaveformView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioEngineTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final WaveformView view = new WaveformView(RuntimeEnvironment.getApplication(), null);
    private final boolean[] ended = {false};

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.resetTest();
    }

    @Test
    public void recordingWritesFilteredPcmAndPostsEveryOtherByte() throws Exception {
        // Samples 16, 0x0432, -359, -16: the quiet ones are gated to 0. The read is short of the buffer.
        byte[] read = {0x10, 0x00, 0x32, 0x04, (byte) 0x99, (byte) 0xFE, (byte) 0xF0, (byte) 0xFF};
        CountDownLatch firstRead = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                if (firstRead.getCount() == 0) return 0;
                System.arraycopy(read, 0, buf, off, read.length);
                firstRead.countDown();
                return read.length;
            }
        });
        File pcm = tmp.newFile();
        AudioEngine engine = new AudioEngine(pcm, view, () -> {});
        engine.startRecording();
        firstRead.await();
        engine.stop();
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new byte[] {0, 0, 0x32, 0x04, (byte) 0x99, (byte) 0xFE, 0, 0}, Files.readAllBytes(pcm.toPath()));
        assertArrayEquals(new byte[] {0, 0x32, (byte) 0x99, 0}, view.waveform);
        assertEquals(1, view.mode);
        assertNull(engine.audioRecord);
    }

    @Test
    public void unopenableFileStillReleasesRecorder() throws Exception {
        AudioEngine engine = new AudioEngine(tmp.newFolder(), view, () -> {});
        engine.startRecording();
        engine.stop();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(engine.audioRecord);
        assertNull(view.waveform);
    }

    @Test
    public void playbackStreamsFileInBufferSizeChunksAndReportsEnd() throws Exception {
        List<byte[]> chunks = new ArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> chunks.add(data));
        File pcm = tmp.newFile();
        AudioEngine engine = new AudioEngine(pcm, view, () -> ended[0] = true);
        byte[] loud = new byte[engine.bufferSize * 5 / 2];
        Arrays.fill(loud, (byte) 0x40);
        Files.write(pcm.toPath(), loud);

        engine.startPlaying();
        engine.thread.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(engine.bufferSize, engine.bufferSize, engine.bufferSize / 2),
                Arrays.asList(chunks.get(0).length, chunks.get(1).length, chunks.get(2).length));
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        for (byte[] c : chunks) played.write(c);
        assertArrayEquals(loud, played.toByteArray());
        assertTrue(ended[0]);
        assertNull(engine.audioTrack);
    }

    @Test
    public void visualizerSwitchesBetweenRecorderAndPlayerModes() {
        // 0x80 is the lowest recorder level but the player's silence, drawn at mid-height.
        view.setRecorder(new byte[] {(byte) 0x80, (byte) 0x80, (byte) 0x80});
        assertNotEquals(view.color, midPixel());
        view.setMode(0);
        assertEquals(view.color, midPixel());
    }

    private int midPixel() {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 40);
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(50, 20);
    }
}
