package app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

import audio.visualizer.VisualizerView;

/**
 * Records 16 kHz mono 16-bit PCM into a file and plays it back, each on its own thread
 * (RecordingTask, PlaybackTask); shows the recorder's wave on a VisualizerView.
 */
public class AudioEngine {

    static final String TAG = "AudioEngine";
    /**
     * Both the recorder and the track use this rate, so a file plays back at the rate it was
     * recorded.
     */
    static final int SAMPLE_RATE = 16000;
    // Samples quieter than this are taken for noise and silenced.
    static final int NOISE_GATE = 256;

    final File pcmFile;
    final int bufferSize;
    /**
     * The task thread and the main thread both read these, hence volatile.
     */
    volatile AudioRecord audioRecord;
    volatile AudioTrack audioTrack;
    volatile boolean isRunning;
    volatile boolean isReleasingRecord;
    volatile boolean isReleasingTrack;
    volatile long elapsedMs;
    Thread thread;

    final Handler timerHandler = new Handler(Looper.getMainLooper());
    final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick adds 100 ms. The tick that finds isRunning false still counts once, then
            // stops rescheduling.
            elapsedMs += 100;
            if (isRunning) {
                timerHandler.postDelayed(this, 100);
            }
        }
    };
    final Handler waveHandler;
    final Handler finishHandler;

    public AudioEngine(File pcmFile, final VisualizerView waveView, final Runnable onPlaybackEnd) {
        this.pcmFile = pcmFile;
        // The recorder's minimum buffer also sizes the track's buffer in startPlaying.
        this.bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Bound to the main looper, so the view is updated on the UI thread whichever thread sends
        // the message.
        this.waveHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                waveView.setRecorder((byte[]) msg.obj);
                return true;
            }
        });
        // stop removes only messages with what 0, so a finish must be sent with what 0 for stop to
        // drop it.
        this.finishHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                isRunning = false;
                timerHandler.removeCallbacks(timerRunnable);
                onPlaybackEnd.run();
                return true;
            }
        });
    }

    public void startRecording() {
        // Stopping first joins any running task, so at most one task uses the engine at a time.
        stop();
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        start(new RecordingTask(this));
    }

    public void startPlaying() {
        stop();
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        start(new PlaybackTask(this));
    }

    private void start(Runnable task) {
        // Set before the thread starts, so the task sees a running state from its first check.
        elapsedMs = 0;
        isRunning = true;
        thread = new Thread(task, TAG);
        thread.start();
    }

    /** Ends the running recording or playback and waits for its task to release the recorder or track. */
    public void stop() {
        // Cleared before the interrupt so the task's loop ends. join then blocks the caller until
        // the task returns.
        isRunning = false;
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Keeps the caller's interrupt status; the thread is dropped all the same.
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        // A finish queued by the task just stopped must not end the next recording or playback.
        finishHandler.removeMessages(0);
    }

    /** Noise gate over 16-bit little-endian PCM: returns a copy with the quiet samples set to 0. */
    static byte[] filterPcm(byte[] pcm) {
        if (pcm == null) {
            return null;
        }
        // Copied so the caller's buffer is left unchanged.
        byte[] out = pcm.clone();
        // Steps over sample pairs; an odd trailing byte is left as it is.
        for (int i = 0; i + 1 < out.length; i += 2) {
            // Low byte unsigned, high byte shifted with its sign. Example: FF 00 gives 255 and is
            // silenced; 00 01 gives 256 and is kept.
            int sample = (short) ((out[i] & 0xFF) | (out[i + 1] << 8));
            if (Math.abs(sample) < NOISE_GATE) {
                out[i] = 0;
                out[i + 1] = 0;
            }
        }
        return out;
    }
}
