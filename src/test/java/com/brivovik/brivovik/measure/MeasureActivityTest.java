/*
 * Runs MeasureActivity against a simulated earjack meter: sticky broadcasts report the headset and
 * battery state, and a paced audio source plays a calibration tone and then a skin tone. The tests
 * check the measuring screens, the saved SkinMoisture row and its display on HomeActivity. They
 * also check refusal to start without a microphone earjack or while charging, and the error shown
 * when the earjack is unplugged mid-measure.
 */
package com.brivovik.brivovik.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivovik.brivovik.HomeActivity;
import com.brivovik.brivovik.R;
import com.brivovik.brivovik.Records;
import com.brivovik.brivovik.domain.moisture.FacialPart;
import com.brivovik.brivovik.domain.moisture.SkinMoisture;

import org.allario.micMonitoring_Freq.skinFriendMoistureCalculators;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MeasureActivityTest {
    /**
     * The sample rate sets both the pacing of the fake audio and the phase step of the sine wave.
     * The two tone frequencies are what the device is expected to play.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int CALIBRATION_HZ = 2080;
    private static final int SKIN_HZ = 8200;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Records.user(1, "Mina", "1234-SABC-12XY");
        Records.currentUser(1);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Each test starts from a discharging battery, and only the refusal test switches charging
        // on.
        charging(false);
    }

    @After
    public void tearDown() {
        // The audio source is static in Robolectric, so it is cleared to keep one test's tone
        // source out of the next test.
        ShadowAudioRecord.clearSource();
    }

    private void charging(boolean charging) {
        // Sent as a sticky broadcast so a receiver registered later still gets the latest battery
        // state.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0));
    }

    private void earjack(boolean plugged, boolean withMic) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(plugged);
        // The headset flag on AudioManager and the sticky plug broadcast are both set, with
        // "state" and "microphone" as 1 or 0. Idling the main looper delivers the broadcast to the
        // activity's receivers.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0).putExtra("microphone", withMic ? 1 : 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The measuring device in the earjack, in real time: its calibration tone for the first
     * seconds, then the higher tone it gives on the skin.
     */
    private static void playDevice(final long calibrationMillis) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long start;
            private long samples;
            private double phase;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                if (start == 0) {
                    start = System.currentTimeMillis();
                }
                // Paces reads in real time: a read starts no earlier than the audio already
                // returned would take to play. For example, after 44100 samples the next read
                // waits until 1000 ms after the first read.
                long wait = start + samples * 1000 / SAMPLE_RATE - System.currentTimeMillis();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        // An interrupted wait returns zero samples instead of data.
                        return 0;
                    }
                }
                // The frequency is chosen from the elapsed time when the read starts, so a buffer
                // never mixes the two tones.
                int hz = System.currentTimeMillis() - start < calibrationMillis ? CALIBRATION_HZ : SKIN_HZ;
                for (int i = 0; i < size; i++) {
                    // The phase is carried across reads so the sine wave continues without jumps,
                    // and the amplitude of 16000 stays inside the short range.
                    phase += 2 * Math.PI * hz / SAMPLE_RATE;
                    buffer[offset + i] = (short) (Math.sin(phase) * 16000);
                }
                samples += size;
                return size;
            }
        });
    }

    private static String text(MeasureActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void measuresTheDevicesToneAndSavesTheReadingThatHomeShows() throws InterruptedException {
        earjack(true, true);
        // A 4000 ms calibration tone is followed by the skin tone for the rest of the measurement.
        playDevice(4000);
        MeasureActivity activity = Robolectric.buildActivity(MeasureActivity.class).setup().get();
        activity.findViewById(R.id.conditionAfterWash).performClick();
        activity.findViewById(R.id.conditionBaseMakeup).performClick();
        activity.findViewById(R.id.areaForehead).performClick();

        activity.findViewById(R.id.measureStartBtn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connectingLayout).getVisibility());
        assertEquals(app.getString(R.string.measuring_calibration), text(activity, R.id.connectingStepTextVIew));
        View result = activity.findViewById(R.id.resultLayout);
        // Measuring runs on real time, so the test polls every 100 ms for up to 20 s, idling the
        // main looper each time, until the result layout shows.
        for (int waited = 0; waited < 20000 && result.getVisibility() != View.VISIBLE; waited += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The expected reading is computed by the same library calculator from the skin frequency,
        // so the assertion does not depend on its formula.
        int moisture = skinFriendMoistureCalculators.calculateMoistureBy(SKIN_HZ);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(String.valueOf(moisture), text(activity, R.id.moisturePointTextView));
        assertEquals(app.getString(R.string.measure_result_level_1), text(activity, R.id.resultLevelTextView));
        assertEquals("이마 측정 결과", text(activity, R.id.result_subtitle));
        assertEquals("세안 후 / 기초 화장", text(activity, R.id.measureCondtion));

        activity.findViewById(R.id.saveResultButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chooseLayout).getVisibility());
        Realm realm = Realm.getDefaultInstance();
        SkinMoisture saved = realm.where(SkinMoisture.class).equalTo("userId", 1L).findFirst();
        realm.close();
        assertEquals(moisture, saved.getMoisturePoint().intValue());
        assertEquals(FacialPart.FOREHEAD, saved.getFacialPart());
        // Choosing the after-wash and base-makeup conditions stores 1 for both.
        assertEquals(1, saved.getWashCondition().intValue());
        assertEquals(1, saved.getMakeupCondition().intValue());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A newly built HomeActivity must show the saved reading followed by a percent sign for
        // the forehead.
        assertEquals(moisture + "%", ((TextView) home.findViewById(R.id.foreheadText)).getText().toString());
    }

    @Test
    public void startIsRefusedWithoutAMicEarjackAndWhileCharging() {
        MeasureActivity activity = Robolectric.buildActivity(MeasureActivity.class).setup().get();
        View start = activity.findViewById(R.id.measureStartBtn);
        // With no earjack plugged in, the same toast is shown as for an earjack without a
        // microphone.
        start.performClick();
        assertEquals("수분 측정기를 연결 해 주세요", ShadowToast.getTextOfLatestToast());
        earjack(true, false);
        start.performClick();
        assertEquals("수분 측정기를 연결 해 주세요", ShadowToast.getTextOfLatestToast());
        earjack(true, true);
        charging(true);
        start.performClick();
        assertEquals("케이블을 뽑아주세요.", ShadowToast.getTextOfLatestToast());
        // After all three refusals the choose layout is still visible, so measuring never started.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chooseLayout).getVisibility());
    }

    @Test
    public void unpluggingTheEarjackWhileMeasuringShowsTheConnectionError() {
        earjack(true, true);
        // A 60 s calibration tone keeps the measurement in progress while the earjack is removed.
        playDevice(60000);
        MeasureActivity activity = Robolectric.buildActivity(MeasureActivity.class).setup().get();
        activity.findViewById(R.id.measureStartBtn).performClick();
        earjack(false, false);
        assertEquals(app.getString(R.string.measuring_connection_error), text(activity, R.id.connectingStepTextVIew));
        assertTrue(ShadowToast.showedToast("Device connection lost"));
    }
}
