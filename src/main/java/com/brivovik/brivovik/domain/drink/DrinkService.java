/*
 * Totals a user's fluid intake in ml for a day. It adds the intakes of listed water, ion drinks
 * and juice, plus a fixed 300 per meal the user counts; tea and caffeine drinks add nothing.
 */
package com.brivovik.brivovik.domain.drink;

import android.util.Log;

import com.brivovik.brivovik.domain.user.User;

import java.util.List;

public class DrinkService {

    public static int calculateDrinkIntakeOfDay(List<Drink> drinkRealmResults, User user) {
        int drinkIntakeSum = 0;

        for(Drink drinkHistory: drinkRealmResults) {
            switch (drinkHistory.getType()) {
                case WATER:
                case ION_DRINK:
                case JUICE:
                    drinkIntakeSum += drinkHistory.getIntake();
                    break;
                case TEA:
                case CAFFEINE_DRINK:
                    break;
                default:
                    Log.e("drink", "onCreate: unknown drink type :" + drinkHistory);
                    break;
            }
        }
        // For 500 of water, 200 of tea and three meals, this gives 500 + 900 = 1400.
        drinkIntakeSum += calculateDrinkIntakeFromMealCountOfDay(user);
        return drinkIntakeSum;
    }

    public static int calculateDrinkIntakeFromMealCountOfDay(User user) {
        int intakeWaterFromMeal = 300;
        return user.getMealCounts() * intakeWaterFromMeal;
    }

}
