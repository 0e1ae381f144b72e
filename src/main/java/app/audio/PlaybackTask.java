/*
 * Plays the engine's PCM file through the engine's AudioTrack on a worker thread. run reads the
 * whole file into memory and passes it through AudioEngine.filterPcm. It then streams the result
 * to the track in chunks while isRunning stays set and the thread is not interrupted. Afterwards
 * it releases the track and signals finishHandler.
 */
package app.audio;

import android.media.AudioTrack;
import android.util.Log;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

import java.io.FileInputStream;
import java.io.IOException;

public class PlaybackTask implements Runnable {

    public final AudioEngine engine;

    public PlaybackTask(AudioEngine audioEngine) {
        this.engine = audioEngine;
    }

    @Override
    public void run() {
        FileInputStream fileInputStream = null;

        // Stays null when reading fails, so run returns before the track is touched.
        byte[] pcm_buffer = null;
        try {
            fileInputStream = new FileInputStream(this.engine.pcmFile);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            IOUtils.copy(fileInputStream, outputStream);
            pcm_buffer = outputStream.toByteArray();
            pcm_buffer = AudioEngine.filterPcm(pcm_buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                    // close failures are ignored
                }
            }
        }
        if (pcm_buffer == null) {
            return;
        }
        if (this.engine.audioTrack != null && this.engine.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            this.engine.audioTrack.play();
            // Any queued timer callback is removed first so only one is pending; the first tick
            // comes after 100 ms.
            this.engine.timerHandler.removeCallbacks(this.engine.timerRunnable);
            this.engine.timerHandler.postDelayed(this.engine.timerRunnable, 100);

            Log.v(AudioEngine.TAG, "Audio streaming started");

            // AudioTrack Buffer传输
            int written_off = 0;
            int written_len = 0;
            int chunk_size = 0;
            int bytesWritten = 0;
            // Each chunk is at most bufferSize bytes: a 10000-byte buffer with bufferSize 4096
            // goes out as 4096, 4096 and 1808 when every write accepts its whole chunk.
            for (written_off = 0, written_len = pcm_buffer.length; written_off < written_len && this.engine.isRunning &&
                    !Thread.interrupted(); written_off += bytesWritten) {
                chunk_size = Math.min(this.engine.bufferSize, written_len - written_off);
                // The offset advances by the count write returns; an error code or a write of nothing
                // ends the stream.
                bytesWritten = this.engine.audioTrack.write(pcm_buffer, written_off, chunk_size);
                if (bytesWritten <= 0) break;
            }
            // stop playing
            if ((this.engine.audioTrack != null) && !this.engine.isReleasingTrack) {
                // The flag is held while stop and release run and the field is then nulled, so the
                // release is skipped if one is already marked in progress or the track is gone.
                this.engine.isReleasingTrack = true;
                this.engine.audioTrack.stop();
                this.engine.audioTrack.release();
                this.engine.audioTrack = null;
                this.engine.isReleasingTrack = false;
            }
            // 播放状态更新
            if (this.engine.isRunning)
                this.engine.finishHandler.sendEmptyMessage(0);
            // The finish message above is sent only while isRunning is still set, so a stop that
            // cleared the flag sends none; written_off counts bytes the track accepted.
            Log.v(AudioEngine.TAG, "Audio streaming finished. Samples written: " + written_off);
        } else {
            Log.e(AudioEngine.TAG, "Audio Track can't initialize!");
        }
    }
}
