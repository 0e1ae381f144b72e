/*
 * Records from the engine's AudioRecord into the engine's PCM file on a worker thread at audio
 * priority. Each read is passed through AudioEngine.filterPcm and written to the file. A
 * half-length copy of each read goes to waveHandler for live display. Reading continues while
 * isRunning is set and the thread is not interrupted. Afterwards the stream is closed and the
 * recorder is stopped and released under the isReleasingRecord guard.
 */
package app.audio;

import android.media.AudioRecord;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class RecordingTask implements Runnable {

    public final AudioEngine engine;

    public RecordingTask(AudioEngine audioEngine) {
        this.engine = audioEngine;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(this.engine.pcmFile);
        } catch (FileNotFoundException e) {
            // A failed open leaves the stream null. Recording still starts, but the read loop is
            // skipped and the recorder is released at once.
            e.printStackTrace();
            //　生成文件失败
            fileOutputStream = null;
        }
        // One buffer of bufferSize bytes is reused for every read.
        int pcm_buffer_size = this.engine.bufferSize;
        byte[] pcm_buffer = new byte[pcm_buffer_size];

        if (this.engine.audioRecord != null && this.engine.audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            this.engine.audioRecord.startRecording();
            // Clears any queued timer callback before scheduling one tick after 100 ms.
            this.engine.timerHandler.removeCallbacks(this.engine.timerRunnable);
            this.engine.timerHandler.postDelayed(this.engine.timerRunnable, 100);

            Log.v(AudioEngine.TAG, "Start recording");

            long totalBytesRead = 0;
            if (fileOutputStream != null) {
                while (this.engine.isRunning && !Thread.interrupted()) {
                    // 读取buffer
                    int bytesRead = this.engine.audioRecord.read(pcm_buffer, 0, pcm_buffer_size);

                    // Error codes are negative: only the bytes actually read are counted and filtered.
                    if (bytesRead > 0) {
                        // The copy below trims the reused buffer to this read's length, so
                        // leftover bytes from an earlier, longer read are not filtered or saved.
                        totalBytesRead += bytesRead;
                        try {
                            // audio 过滤
                            byte[] filter_buffer = AudioEngine.filterPcm(Arrays.copyOf(pcm_buffer, bytesRead));
                            // audio 值波形
                            byte[] wave_buffer = null;
                            if (filter_buffer != null) {
                                // Keeps each even-indexed byte: a 6-byte filtered buffer yields
                                // indices 0, 2 and 4, giving a 3-byte wave buffer.
                                wave_buffer = new byte[filter_buffer.length / 2];
                                int wave_offset = 0;
                                for (int i = 0; i < filter_buffer.length; i++) {
                                    if ((i & 0x01) == 0) {
                                        wave_buffer[wave_offset] = filter_buffer[i];
                                        wave_offset++;
                                    }
                                }
                            }
                            // 实时返回波形点
                            if (wave_buffer != null) {
                                Message message = new Message();
                                // The message carries its own copy of the wave bytes.
                                message.obj = Arrays.copyOf(wave_buffer, wave_buffer.length);
                                this.engine.waveHandler.sendMessage(message);
                            }

                            if (filter_buffer != null) {
                                /** 1. pcm录音文件 **/
                                fileOutputStream.write(filter_buffer);
                            }
                        } catch (IOException e) {
                            // A failed write is only logged, and the loop keeps reading.
                            e.printStackTrace();
                        }
                    }
                }

                // 流关闭
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if ((this.engine.audioRecord != null) && !this.engine.isReleasingRecord) {
                // The flag is held while stop and release run and the field is then nulled, so the
                // release is skipped if one is already marked in progress or the recorder is gone.
                this.engine.isReleasingRecord = true;
                this.engine.audioRecord.stop();
                this.engine.audioRecord.release();
                this.engine.audioRecord = null;
                this.engine.isReleasingRecord = false;
            }

            Log.v(AudioEngine.TAG, String.format("Recording stopped. Samples read: %d", totalBytesRead));
        } else {
            Log.e(AudioEngine.TAG, "Audio Record can't initialize!");
            // closeQuietly also accepts the null stream left by a failed open.
            IOUtils.closeQuietly(fileOutputStream);
        }
    }
}
