/*
 * Static helpers for tests. They write what the app itself would store: enrolled users, the
 * current user id in shared preferences, and moisture, drink and makeup records in the default
 * Realm. A counter reads records back per user.
 */
package com.brivovik.brivovik;

import com.brivovik.brivovik.domain.drink.Drink;
import com.brivovik.brivovik.domain.drink.DrinkType;
import com.brivovik.brivovik.domain.makeup.Makeup;
import com.brivovik.brivovik.domain.makeup.MakeupType;
import com.brivovik.brivovik.domain.moisture.FacialPart;
import com.brivovik.brivovik.domain.moisture.SkinMoisture;
import com.brivovik.brivovik.domain.user.User;
import com.brivovik.brivovik.domain.user.UserContext;
import com.brivovik.brivovik.domain.user.UserSex;
import com.brivovik.brivovik.user.UserService;

import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import java.util.Date;

/**
 * Stores what earlier steps of the app would have stored, for the tests.
 */
public final class Records {
    /**
     * Private constructor, so the helpers are only used statically.
     */
    private Records() {
    }

    /**
     * Every user made here is female. The user is enrolled through UserService like a real
     * sign-up, and the helper returns whatever enrollUser returns.
     */
    public static User user(long userId, String name, String serial) {
        User user = new User();
        user.setUserId(userId);
        user.setName(name);
        user.setSex(UserSex.FEMALE);
        user.setSerialNumber(serial);
        return new UserService().enrollUser(user);
    }

    /**
     * Goes through UserContext on the Robolectric application, so the id lands in the same
     * preferences the app reads.
     */
    public static void currentUser(long userId) {
        new UserContext(RuntimeEnvironment.getApplication()).setUserId(userId);
    }

    /**
     * Each writer opens the default Realm, creates one object in its own transaction, commits and
     * closes. Wash and makeup conditions are always 0 for moisture readings.
     */
    public static void moisture(long userId, FacialPart part, int point, Date createdAt) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        SkinMoisture moisture = realm.createObject(SkinMoisture.class);
        moisture.setUserId(userId);
        moisture.setFacialPart(part);
        moisture.setMoisturePoint(point);
        moisture.setWashCondition(0);
        moisture.setMakeupCondition(0);
        moisture.setCreatedAt(createdAt);
        realm.commitTransaction();
        realm.close();
    }

    public static void drink(long userId, DrinkType type, int intake, Date eatDateTime) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Drink drink = realm.createObject(Drink.class);
        drink.setUserId(userId);
        drink.setType(type);
        drink.setIntake(intake);
        drink.setEatDateTime(eatDateTime);
        realm.commitTransaction();
        realm.close();
    }

    public static void makeup(long userId, MakeupType type, Date useDateTime) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Makeup makeup = realm.createObject(Makeup.class);
        makeup.setUserId(userId);
        makeup.setType(type);
        makeup.setUseDateTime(useDateTime);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Counts objects of the given class whose "userId" field equals userId, so the class must have
     * a field by that name.
     */
    public static long count(Class<? extends io.realm.RealmObject> clazz, long userId) {
        Realm realm = Realm.getDefaultInstance();
        long count = realm.where(clazz).equalTo("userId", userId).findAll().size();
        realm.close();
        return count;
    }
}
