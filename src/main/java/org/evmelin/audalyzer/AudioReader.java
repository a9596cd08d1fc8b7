package org.evmelin.audalyzer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records mono 16-bit audio from the microphone on its own thread and hands each full block of
 * samples to a Listener.
 */
public class AudioReader
{

    /**
     * Receives the recorded blocks.
     */
    public static abstract class Listener {
        /**
         * Error code when the recorder could not be set up.
         */
        public static final int ERR_INIT_FAILED = 1;

        /**
         * Error code when reading from the recorder failed.
         */
        public static final int ERR_READ_FAILED = 2;

        /**
         * Called on the reader thread with each full block; the buffer is reused for the next one.
         */
        public abstract void onReadComplete(short[] buffer);

        /**
         * Called on the reader thread when recording fails; recording then stops.
         */
        public abstract void onReadError(int error);
    }

    private static final String TAG = "AudioReader";

    // The thread that reads, while running.
    private volatile Thread readerThread;

    /**
     * Start recording.
     *
     * @param   rate        The sample rate, in samples per second.
     * @param   block       The number of samples in each block handed on.
     * @param   listener    Receives the blocks.
     */
    public void startReader(final int rate, final int block, final Listener listener) {
        Log.i(TAG, "Reader: Start Thread");
        // A second start replaces the field, so the older thread fails its identity check and
        // ends; only the newest thread keeps reading.
        readerThread = new Thread(new Runnable() {
            public void run() {
                readerRun(rate, block, listener);
            }
        }, "Audio Reader");
        readerThread.start();
    }

    /**
     * Stop recording; the reader thread releases the recorder as it ends.
     */
    public void stopReader() {
        Log.i(TAG, "Reader: Signal Stop");
        // Stopping is cooperative: the loop sees the field changed only after its current read
        // returns, then the finally block releases the recorder.
        readerThread = null;
    }

    private void readerRun(int rate, int block, Listener listener) {
        Thread self = Thread.currentThread();
        int minSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioInput = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, block * 2));
        if (audioInput.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "Audio reader failed to initialize");
            // An uninitialized recorder is released without startRecording, and the return skips
            // the finally, so stop is never called on it.
            audioInput.release();
            readerThread = null;
            listener.onReadError(Listener.ERR_INIT_FAILED);
            return;
        }

        short[] buffer = new short[block];
        audioInput.startRecording();
        try {
            int filled = 0;
            while (readerThread == self) {
                // read may return fewer samples than asked, so filled keeps the partial block and
                // the listener only ever gets full blocks.
                int count = audioInput.read(buffer, filled, block - filled);
                if (count < 0) {
                    Log.e(TAG, "Audio read failed: error " + count);
                    readerThread = null;
                    listener.onReadError(Listener.ERR_READ_FAILED);
                    break;
                }
                filled += count;
                if (filled == block) {
                    // The same array is refilled after this returns; a listener that keeps samples
                    // must copy them.
                    listener.onReadComplete(buffer);
                    filled = 0;
                }
            }
        } finally {
            // Also runs when a listener callback throws, so the recorder is always stopped and
            // released.
            audioInput.stop();
            audioInput.release();
        }
    }
}
