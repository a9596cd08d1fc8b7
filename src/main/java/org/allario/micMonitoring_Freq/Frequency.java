package org.allario.micMonitoring_Freq;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

import org.evmelin.audalyzer.AudioReader;
import org.evmelin.audalyzer.FFTTransformer;
import org.evmelin.audalyzer.Window;

/**
 * Receives fixed-size blocks from AudioReader and runs three stages in order: calibration against
 * a 2040-2150 Hz tone, skin-contact detection when the peak leaves that band, then a timed scan
 * whose average peak frequency is corrected and mapped to a moisture value.
 */
public class Frequency extends AudioReader.Listener {
    public static String TAG= Frequency.class.getSimpleName();
    public static String ACTION_CALIBRATION_COMPLETE ="vitanuova.calibration_complete";
    public static String ACTION_SKIN_DETECTED ="vitanuova.skin_detected";
    public static String ACTION_SCAN_COMPLETE = "vitanuova.scan_complete";

    // Sample rate for recording, in samples per second.
    private static final int SAMPLE_RATE = 44100;
    // Block size for audio input, in frames.
    private static final int INPUT_BLOCK_SIZE = 2048;
    // Number of spectra to keep in history.
    private static final int HISTORY_LENGTH = 5;

    /**
     * Base time unit in milliseconds; the calibration and measurement windows are built as
     * multiples of it.
     */
    static final long TIME_LIMIT_CALC_MINAVG = 1000; // 1s

    // Calibration correction factor for the measured frequency.
    private float correctionFactor; // 보정값

    // Window function type to apply before the FFT.
    private Window.Function windowFunction = Window.Function.BLACKMAN_HARRIS;

    // Decimation factor for the raw input.
    private int sampleDecimate = 1;

    // Audio recorder that collects audio data and passes it to FFT.
    private AudioReader audioReader;

    private boolean isRecordingRunning = false;
    private long time_skin_contact = 0;
    private long time_calibration = 0;

    private Context mContext = null;

    public Frequency(Context mContext) {
        this.mContext = mContext;
        audioReader = new AudioReader();
        // The FFT gives INPUT_BLOCK_SIZE / 2 = 1024 bins, which is why Freq_ItemCount is 1024 and
        // the spectrum arrays are half the block size.
        fftTransformer =  new FFTTransformer(INPUT_BLOCK_SIZE, windowFunction);

        // Create the spectrum histories to be smoothed, and the one to
        // hold the smoothed version.
        spectrumData = new float[INPUT_BLOCK_SIZE / 2];
        // Each bin keeps HISTORY_LENGTH past values; spectrumIndex is the ring position that
        // getResults hands back for the next call.
        spectrumHistories = new float[INPUT_BLOCK_SIZE / 2][HISTORY_LENGTH];
        spectrumIndex = 0;
    }

    public void startRecording() {
        // Open recording and FFT.
        Log.e(TAG, "startRecording()");

        if(isRecordingRunning) {
            Log.e(TAG, "already running");
        }
        else {
            Log.i(TAG, "start...");
        }

        if(!isRecordingRunning) {
            time_calibration = 0;
            time_skin_contact = 0;

            // The reader block is INPUT_BLOCK_SIZE * sampleDecimate samples, and processAudio
            // reads the last INPUT_BLOCK_SIZE of them.
            audioReader.startReader(SAMPLE_RATE, INPUT_BLOCK_SIZE * sampleDecimate, this);
            isRecordingRunning = true;
        }
    }


    public void stopRecording() {
        // Force recording and FFT to stop.
        if(isRecordingRunning) {
            isRecordingRunning = false;
            audioReader.stopReader();
        }
        // These resets run even if recording was not active, so every new session starts
        // calibration and contact detection from scratch.
        time_calibration = 0;
        time_skin_contact = 0;
        // Clearing time_input_start brings back the one-second warm-up at the start of the next
        // session.
        time_input_start = 0;
        isContact = false;
        isCalibrated = false;
    }



    private FFTTransformer fftTransformer;
    private float[] spectrumData;
    private float[][] spectrumHistories;
    private int spectrumIndex;


    private void processAudio(short[] buffer) {
        // Holding the buffer's monitor while copying and then calling notify lets the reader reuse
        // the buffer once the samples have been taken.
        synchronized (buffer) {
            // Transform the raw sample data into frequency spectra.
            fftTransformer.setInput(buffer, buffer.length - INPUT_BLOCK_SIZE, INPUT_BLOCK_SIZE);
            buffer.notify();
        }
        fftTransformer.transform();
        // Get the smoothed spectrum results
        spectrumIndex = fftTransformer.getResults(spectrumData,
                                                  spectrumHistories, spectrumIndex);

        // 녹음을 시작한지 3초 동안은 보정코드를 해야 한다.
        // 처음시작 시가를 0으로 두고 시작하고 byte[]를 처음 받은 시간과 비교해서 처리하자.

        Date now = new Date();
        long time_now = now.getTime();

        // The first block after a start or stop stamps the session start; nothing is analysed
        // until TIME_LIMIT_CALC_MINAVG later.
        if(time_input_start == 0)
            time_input_start = time_now;

        if(time_now - time_input_start >= 1 * TIME_LIMIT_CALC_MINAVG) {
            // 처음 스타트에서부터 1초 이상 지난 시점부터는,

            //<editor-fold desc="Calibaration Code">
            if(!isCalibrated) {
                // The 1900-2300 Hz search band is wider than the accepted 2040-2150 Hz band, so a
                // peak that drifts out of the band can still be seen.
                int prepare_hz_index = maxIndex(spectrumData, 1900, 2300);
                int prepare_hz = convertIndexToFrequency(prepare_hz_index);

                if(time_calibration == 0) {
                    time_calibration = time_now;

                    calibration_hz_sum = 0;
                    calibration_hz_count = 0;
                }

                if(isPreMeasurementTimeRange(time_now)) {
                    /** 보정값 범위 아님
                     * 2040-2150
                     */
                    if(!isInPrepareHzRange(prepare_hz)) {
                        // Resetting the calibration timer makes the next block restart the
                        // one-second collection window, so only an unbroken run of in-band peaks
                        // is averaged.
                        time_calibration = 0;
                        Log.d("PREPARE______Hz", prepare_hz+" Hz INDEX:"+prepare_hz_index+"  IS_NOT_PREPEARED_HZ_RANGE");
                        return;
                    }
                    // 보정값 범위에서는 처음 1초 동안 sum, count를 계산함
                    calibration_hz_sum += prepare_hz;
                    calibration_hz_count++;
                    return;
                } else if(isPreMeasurementEndTimeRange(time_now)){
                    // Fewer than 5 samples means no factor is computed; resetting the timer makes
                    // the next block start a new collection window.
                    if(calibration_hz_count < 5) {
                        time_calibration = 0;
                        return;
                    }
                    // Blocks that arrive between 1 s and 2 s after time_calibration fall into
                    // neither branch and leave the sum unchanged.
                    int avg_hz = (int)(calibration_hz_sum / calibration_hz_count);

                    // Scales readings so the calibration tone reads as 2080 Hz; for example, an
                    // average of 2100 Hz gives a factor of about 0.990.
                    correctionFactor = 2080f / avg_hz;
                    isCalibrated = true;
                    Log.d("PREPARE", "avg: "+avg_hz+", count: "+calibration_hz_count+", factor: "+correctionFactor);

                    Intent in = new Intent(ACTION_CALIBRATION_COMPLETE);
                    mContext.sendBroadcast(in);
                }
            }

            //<editor-fold desc="Check Skin Contact">
            if(!isContact) {
                int prepare_hz_index = maxIndex(spectrumData, 1900, 2300);
                int prepare_hz = convertIndexToFrequency(prepare_hz_index);

                // "피부 접촉 시의 감지"으로 초기값 주파수 변경
                boolean isBetweenPrepareHz = isInPrepareHzRange(prepare_hz);

                // While the peak stays in the calibration band no contact is assumed, and the scan
                // stage is skipped for this block.
                if(isBetweenPrepareHz) {
                    return;
                }
                isContact = true;
                // 보정값 범위에서 정기압주파수로 변동하면 피부 접촉됨을 인식
                // 3초 동안 측정 시작
                Intent in = new Intent(ACTION_SKIN_DETECTED);
                mContext.sendBroadcast(in);

            }

            //<editor-fold desc="Scan Code">
            // 가장 주파수가 높은 지점을 찾음.
            int max_index = maxIndex(spectrumData);
            // 주파수 인덱스의 hz값을 찾음
            int max_hz = convertIndexToFrequency(max_index);

            // Before calibration is complete, correctionFactor is still 0 when a scan finishes, so
            // the corrected frequency passed on is 0.
            if(isContact) {
                if(time_skin_contact == 0) {
                    time_skin_contact = time_now;
                    sum_measured_hz = 0;
                    count_measured_hz = 0;
                }

                // Only blocks that arrive 2-3 s after contact are averaged; the first 2 s are
                // ignored.
                if(isMeasurementTimeRange(time_now)) {
                    sum_measured_hz += max_hz;
                    count_measured_hz++;
                } else if(isMeasurementEndTime(time_now)) {
                    // This branch runs on every block from 3 s after contact onward, so the result
                    // broadcast repeats until recording stops.
                    int avg_measured_hz = (int) (sum_measured_hz / count_measured_hz);

                    // 보정값으로 보정된 주파수를 수분값으로 환산한다.
                    int moisture = skinFriendMoistureCalculators.calculateMoistureBy((int)(avg_measured_hz * correctionFactor));

                    Intent in = new Intent(ACTION_SCAN_COMPLETE);
                    in.putExtra("result",moisture);
                    mContext.sendBroadcast(in);
                }
            }
        }
    }
        //</editor-fold>
    long time_input_start = 0;

    private long calibration_hz_sum = 0;
    private long calibration_hz_count = 0;

    boolean isContact = false;
    boolean isCalibrated = false;

    long sum_measured_hz = 0;
    int count_measured_hz = 0;
    /**
     * 주파수가 보정값 범위(2040-2150 Hz, 양끝 제외) 안에 있는지 확인한다.
     * @param prepare_hz_avg
     */
    private boolean isInPrepareHzRange(int prepare_hz_avg) {
        return prepare_hz_avg > 2040 && prepare_hz_avg < 2150;
    }

    private boolean isPreMeasurementTimeRange(long time_now) {
        // The window covers 0 up to, but not including, 1 s after time_calibration.
        return time_now - time_calibration >= 0 && (time_now - time_calibration < 1 * TIME_LIMIT_CALC_MINAVG);
    }

    private boolean isPreMeasurementEndTimeRange(long time_now) {
        // The result is taken only once 2 s have passed, leaving a 1-2 s gap after the collection
        // window.
        return (time_now - time_calibration >= 2 * TIME_LIMIT_CALC_MINAVG);
    }

    private boolean isMeasurementTimeRange(long time_now) {
        return time_now - time_skin_contact > 2* TIME_LIMIT_CALC_MINAVG && time_now - time_skin_contact < 3* TIME_LIMIT_CALC_MINAVG;
    }

    private boolean isMeasurementEndTime(long time_now) {
        return (time_now - time_skin_contact) >= 3 * TIME_LIMIT_CALC_MINAVG;
    }

    @Override
    public void onReadComplete(short[] buffer) {
        processAudio(buffer);
    }

    /**
     * Called when an error occurs in the audio input process.
     *
     * @param   error       The error type.
     */
    @Override
    public void onReadError(int error) {
        handleError(error);
    }

    private void handleError(int error) {

    }

    //<editor-fold desc="Frequency & Index - Conversion Functions">
    /**
     * Returns the index of the largest element among indices 0-9, or the index of
     * the largest element from index 10 on when the log ratio of the two maximums
     * exceeds 0.5. Returns 0 if a NaN is found among indices 1-9.
     * The array must not be null or empty.
     *
     * @param array  the array to search for the maximum value, not null
     * @return the index of the chosen largest value in the array
     * @throws IllegalArgumentException if the array is null
     * @throws IllegalArgumentException if array is empty
     */
    private static int maxIndex(float[] array) {
        if (array == null) {
            throw new IllegalArgumentException("The Array must not be null");
        }
        if (array.length == 0) {
            throw new IllegalArgumentException("Array cannot be empty.");
        }

        int return_index_1 = 0;
        int return_index_2 = 0;
        float max_1 = array[0];
        float max_2 = -Float.MAX_VALUE;
        // Bins 1-9 are searched separately from bin 10 and above, and the final choice between the
        // two maxima depends on their log10 ratio.
        for (int i = 1; i < 10; i++) {
            if (Float.isNaN(array[i])) {
                // At this point return_index_2 is always 0, so a NaN among bins 1-9 returns bin 0.
                return return_index_2; // 인식 되지 않는 주파수
            }
            if (array[i] > max_1) {
                max_1 = array[i];
                return_index_1 = i;
            }
        }

        for (int i = 10; i < array.length; i++) {
            if (array[i] > max_2) {
                max_2 = array[i];
                return_index_2 = i;
            }
        }

        // 두 최고값의 로그 비율이 0.5보다 크면 10번 이후 구간의 최고값을 택한다.
        if(Math.log10(max_1) / Math.log10(max_2) > 0.5) {
            return_index_1 = return_index_2;
        }

        return return_index_1;
    }


    /**
     * Returns the index of the largest element between the indices of the given
     * frequencies (end exclusive), or 0 if a NaN is found.
     * The array must not be null or empty.
     *
     * @param array  the array to search for the maximum value, not null
     * @return the index of the first largest value in the range
     * @throws IllegalArgumentException if the array is null
     * @throws IllegalArgumentException if array is empty
     */
    private static int maxIndex(float[] array, int min_hz ,int max_hz) {
        if (array == null) {
            throw new IllegalArgumentException("The Array must not be null");
        }
        if (array.length == 0) {
            throw new IllegalArgumentException("Array cannot be empty.");
        }

        int min_index = convertFrequencyToIndex(min_hz);
        int max_index = convertFrequencyToIndex(max_hz);

        int return_index = 0;
        float max = -Float.MAX_VALUE;

        // Indices come from convertFrequencyToIndex; for 1900-2300 Hz this covers bins 88 up to,
        // but not including, bin 106.
        for (int i = min_index ; i < max_index; i++) {
            if (Float.isNaN(array[i])) {
                return 0; // 인식 되지 않는 주파수
            }
            if (array[i] > max) {
                max = array[i];
                return_index = i;
            }
        }
        return return_index;
    }

    private static int convertIndexToFrequency(int index) {
        // Bin width is 22050 / 1024 ≈ 21.5 Hz, and the index is shifted by one: index 96 gives 97
        // * 21.533 = 2088 Hz.
        int hz = (int)((double) Max_Recording_Freq / Freq_ItemCount*(index + 1));
        if(hz < 0) hz = 0;

        return hz;
    }

    private static int convertFrequencyToIndex(int target_hz) {


        // Inverse of the bin mapping: 2300 Hz gives ceil(106.8) - 1 = 106.
        return (int) Math.ceil(target_hz * Freq_ItemCount / (double) Max_Recording_Freq) - 1;
    }

    /**
     * Nyquist frequency for SAMPLE_RATE 44100.
     */
    private static final int Max_Recording_Freq = 22050;
    private static final int Freq_ItemCount = 1024;
    //</editor-fold>
}
