package app.ui;

import android.app.Dialog;

import com.pdfcomp.pdfcompressor.MainActivity;
import com.pdfcomp.pdfcompressor.R;
import com.soldebex.pdf.PDFNet;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import audio.visualizer.WaveformView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** From the viewer: the sound panel records, shows the waveform and plays back. */
@RunWith(RobolectricTestRunner.class)
public class SoundPanelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The audio source and the data listeners are static shadow state and would carry over into
     * the next test.
     */
    @After
    public void tearDown() {
        PDFNet.a = false;
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.resetTest();
    }

    @Test
    public void theSoundPanelRecordsShowsTheWaveAndPlaysBack() throws Exception {
        PDFNet.a = true;
        // A one-page PDF gives the viewer something to show, and the sound button is reached from
        // the viewer.
        File pdf = tmp.newFile("letter.pdf");
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(pdf);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewerTestSupport.open(activity, pdf);

        // Samples 16, 0x0432, -359, -16, read once: the quiet ones are gated to 0.
        byte[] sound = {0x10, 0x00, 0x32, 0x04, (byte) 0x99, (byte) 0xFE, (byte) 0xF0, (byte) 0xFF};
        // The first and last samples are zeroed and the middle two are kept. Both the saved file
        // and the playback must equal this.
        byte[] filtered = {0, 0, 0x32, 0x04, (byte) 0x99, (byte) 0xFE, 0, 0};
        // Stopping only after the single read ensures the recording has its 8 bytes. Stopping
        // earlier could leave it empty.
        CountDownLatch read = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                // Every read after the first returns 0 bytes, so exactly one buffer of data is
                // recorded.
                if (read.getCount() == 0) return 0;
                System.arraycopy(sound, 0, buf, off, sound.length);
                read.countDown();
                return sound.length;
            }
        });
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));

        activity.findViewById(R.id.viewer_sound).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.sound_record).performClick();
        read.await();
        panel.findViewById(R.id.sound_stop).performClick();
        ShadowLooper.idleMainLooper();
        // Holds one entry for each two-byte sample, so 8 bytes give 4 entries, and the gated
        // samples show as 0.
        assertArrayEquals(new byte[]{0, 0x32, (byte) 0x99, 0}, ((WaveformView) panel.findViewById(R.id.sound_waveform)).waveform);
        assertArrayEquals(filtered, Files.readAllBytes(new File(activity.getCacheDir(), "sound.pcm").toPath()));

        panel.findViewById(R.id.sound_play).performClick();
        // Playback finishes off the main thread. The loop polls for the toast up to 100 times
        // 20ms, which is 2 seconds.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Playback finished", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(filtered, played.toByteArray());
    }
}
