/*
 * Robolectric tests of the app's calculation rules. They cover daily drink intake, moisture means
 * over facial parts, the moisture tables and level bands, the axis time label, calibration
 * preference defaults and day and month bounds. The objects are built in memory, and apart from
 * EpiPreference's use of the application context nothing is stored first.
 */
package com.brivovik.brivovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivovik.brivovik.components.BrivovikDate;
import com.brivovik.brivovik.device.EpiPreference;
import com.brivovik.brivovik.domain.analyze.measure.MeasureService;
import com.brivovik.brivovik.domain.analyze.measure.MeasureStaticInfo;
import com.brivovik.brivovik.domain.analyze.measure.MeasureStaticInfoGroup;
import com.brivovik.brivovik.domain.drink.Drink;
import com.brivovik.brivovik.domain.drink.DrinkService;
import com.brivovik.brivovik.domain.drink.DrinkType;
import com.brivovik.brivovik.domain.moisture.SkinMoisture;
import com.brivovik.brivovik.domain.user.User;
import com.brivovik.brivovik.history.DateTimeAxisValueFormatter;
import com.brivovik.brivovik.measure.MeasureActivity;

import org.allario.micMonitoring_Freq.SkinFriendValue;
import org.allario.micMonitoring_Freq.skinFriendMoistureCalculators;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds a drink with only a type and an intake set; user and time stay unset.
     */
    private static Drink drink(DrinkType type, int intake) {
        Drink drink = new Drink();
        drink.setType(type);
        drink.setIntake(intake);
        return drink;
    }

    /**
     * Builds readings in the given order with only the moisture point set. No arguments gives an
     * empty list, which stands for a part with no readings.
     */
    private static List<SkinMoisture> readings(int... points) {
        List<SkinMoisture> readings = new ArrayList<>();
        for (int point : points) {
            SkinMoisture moisture = new SkinMoisture();
            moisture.setMoisturePoint(point);
            readings.add(moisture);
        }
        return readings;
    }

    /**
     * Water 200, juice 100 and ion drink 50 make 350. Three meals at 300 each add 900, so the
     * total is 1250. Tea and caffeine drinks are not counted. HomeActivity's copy of the rule must
     * agree with DrinkService. The recommendation for a 60000 weight is 1980.
     */
    @Test
    public void drinkIntakeCountsWaterJuiceAndIonDrinksPlusThreeHundredPerMeal() {
        List<Drink> drinks = Arrays.asList(drink(DrinkType.WATER, 200), drink(DrinkType.JUICE, 100),
                drink(DrinkType.ION_DRINK, 50), drink(DrinkType.TEA, 300), drink(DrinkType.CAFFEINE_DRINK, 400));
        User user = new User();
        user.setMealCounts(3);
        user.setWeight(60000);
        assertEquals(1250, DrinkService.calculateDrinkIntakeOfDay(drinks, user));
        assertEquals(1250, HomeActivity.calculateDrinkIntakeOfDay(drinks, user));
        assertEquals(1980, HomeActivity.calculateRecommendDrinkOfDay(user));
    }

    /**
     * Only the first reading of each part counts, and empty parts are skipped: (40 + 45) / 2 =
     * 42.5, with 10 ignored. All parts empty gives 0. A null group or a group of one empty part
     * also gives 0.
     */
    @Test
    public void meansTakeTheFirstReadingOfEachPart() {
        assertEquals(42.5f, MeasureService.calculateMoistureMean(readings(40, 10), readings(45), readings()), 0);
        assertEquals(0f, MeasureService.calculateMoistureMean(readings(), readings(), readings()), 0);

        MeasureStaticInfoGroup group = new MeasureStaticInfoGroup(Arrays.asList(
                new MeasureStaticInfo(readings(40, 10)), new MeasureStaticInfo(readings(45)), new MeasureStaticInfo(readings())));
        assertEquals(42.5, group.getLatestMean(), 0);
        assertEquals(0.0, new MeasureStaticInfoGroup(null).getLatestMean(), 0);
        assertEquals(0.0, new MeasureStaticInfoGroup(Collections.singletonList(new MeasureStaticInfo(readings()))).getLatestMean(), 0);
    }

    @Test
    public void moistureTablesAndLevelBands() {
        // The table starts at 2200 for 1: 2199 still gives 0, and 14483 gives 99.
        assertEquals(0, SkinFriendValue.getMoisture(2199));
        assertEquals(1, SkinFriendValue.getMoisture(2200));
        assertEquals(99, SkinFriendValue.getMoisture(14483));
        assertEquals(0, skinFriendMoistureCalculators.calculateMoistureBy(0));
        assertEquals(1, skinFriendMoistureCalculators.calculateMoistureBy(2200));
        assertEquals(75, skinFriendMoistureCalculators.calculateMoistureBy(13652));
        // Pairs with points by index. Each pair is the last point of one band and the first of the
        // next: below 20 is level 0, 20 to 34 level 1, 35 to 49 level 2, 50 to 69 level 3 and 70
        // up level 4.
        int[] levels = {0, 1, 1, 2, 2, 3, 3, 4};
        int[] points = {19, 20, 34, 35, 49, 50, 69, 70};
        for (int i = 0; i < points.length; i++) {
            assertEquals(levels[i], MeasureActivity.getResultLevelIndex(points[i]));
        }
    }

    @Test
    public void axisTimeDefaultsAndDateBounds() {
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds; the label shows hours and minutes only,
        // so it is "1:02".
        assertEquals("1:02", new DateTimeAxisValueFormatter().getFormattedValue(3725, null));

        // With nothing stored, both calibration values and the zero value read -1, and calibration
        // still reports completed.
        EpiPreference preference = new EpiPreference(RuntimeEnvironment.getApplication());
        assertEquals(-1f, preference.getCalibration_a(), 0);
        assertEquals(-1f, preference.getCalibration_b(), 0);
        assertEquals(-1, preference.getZeroValue());
        assertTrue(preference.getIsCalibrationCompleted());

        // 2024 is a leap year, so the end of February is the 29th. The date text prints month and
        // day without leading zeros.
        Calendar day = new GregorianCalendar(2024, Calendar.FEBRUARY, 5, 13, 30, 15);
        assertEquals("2024-2-5 00:00:00", BrivovikDate.toDateText(day) + " " + time(BrivovikDate.getStartOfDay(day)));
        assertEquals("2024-2-5 23:59:59", BrivovikDate.toDateText(day) + " " + time(BrivovikDate.getEndOfDay(day)));
        assertEquals("2024-2-1 00:00:00", BrivovikDate.toDateText(BrivovikDate.getStartDayOfMonth(day)) + " " + time(BrivovikDate.getStartDayOfMonth(day)));
        assertEquals("2024-2-29 23:59:59", BrivovikDate.toDateText(BrivovikDate.getEndDayOfMonth(day)) + " " + time(BrivovikDate.getEndDayOfMonth(day)));
    }

    /**
     * Prints a calendar's time as two-digit 24-hour hours, minutes and seconds, such as
     * "23:59:59".
     */
    private static String time(Calendar ca) {
        return String.format("%1$tH:%1$tM:%1$tS", ca);
    }
}
