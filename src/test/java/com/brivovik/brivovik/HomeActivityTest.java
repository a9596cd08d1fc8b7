/*
 * Robolectric tests of the home screen. Each test stores users and readings through Records and
 * sets the current user. It then builds and sets up HomeActivity, and checks the text views, the
 * face drawable and the activities started by its buttons.
 */
package com.brivovik.brivovik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brivovik.brivovik.domain.moisture.FacialPart;
import com.brivovik.brivovik.history.graph.HistoryGraphActivity;
import com.brivovik.brivovik.measure.MeasureActivity;
import com.brivovik.brivovik.user.UserSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Keeps today's date and the current seconds but sets the hour to 0 and the minute to the
     * given one, so a larger minute means a later reading on the same day.
     */
    private static Date todayAt(int minute) {
        Calendar ca = Calendar.getInstance();
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, minute);
        return ca.getTime();
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Left cheek has 80 and then 30, and only the later 30 is shown. Right cheek's 90 from
     * yesterday is left out, so 39 shows. The forehead 10 belongs to user 2, who is not the
     * current user.
     */
    @Test
    public void showsTodaysLatestReadingPerPartTheirRoundedMeanAndItsFace() {
        Records.user(1, "Mina", "1234-SABC-12XY");
        Records.user(2, "Jisu", "5678-SDEF-34ZW");
        Records.currentUser(1);
        Records.moisture(1, FacialPart.LEFT_CHEEK, 80, todayAt(1));
        Records.moisture(1, FacialPart.LEFT_CHEEK, 30, todayAt(2));
        Records.moisture(1, FacialPart.FOREHEAD, 35, todayAt(3));
        Records.moisture(1, FacialPart.RIGHT_CHEEK, 39, todayAt(4));
        // Exactly 24 hours before the 39 reading, so it falls on the previous day.
        Records.moisture(1, FacialPart.RIGHT_CHEEK, 90, new Date(todayAt(4).getTime() - 24 * 3600 * 1000L));
        Records.moisture(2, FacialPart.FOREHEAD, 10, todayAt(5));

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), text(activity, R.id.homeDateTextView));
        assertEquals("30%", text(activity, R.id.leftCheekText));
        assertEquals("35%", text(activity, R.id.foreheadText));
        assertEquals("39%", text(activity, R.id.rightCheeckText));
        // (30 + 35 + 39) / 3 = 34.67 rounds to 35, the first value of level 2.
        assertEquals("35", text(activity, R.id.moisturePercentTextView));
        TextView face = activity.findViewById(R.id.faceIconTextView);
        // Index 1 of a TextView's compound drawables is the top one; the assertion checks which
        // drawable resource it was created from.
        assertEquals(R.drawable.ic_home_face_3, shadowOf(face.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    /**
     * Each click records a started intent, and getNextStartedActivity takes them in the order they
     * were started, so the three checks must stay in click order.
     */
    @Test
    public void buttonsOpenMeasureHistoryAndSettings() {
        Records.user(1, "Mina", "1234-SABC-12XY");
        Records.currentUser(1);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.measureMoistureButton).performClick();
        assertEquals(MeasureActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.historyButton).performClick();
        assertEquals(HistoryGraphActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.settingButton).performClick();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(UserSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen receives the current user's id, 1, as the "userId" extra; the -1
        // default would show that the extra is missing.
        assertEquals(1L, settings.getLongExtra("userId", -1));
    }
}
