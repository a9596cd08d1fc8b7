/*
 * Realm-persisted record of one drink for a user, with its name, amount, time taken and last
 * change time. The kind of drink is stored as an integer code and converted to and from DrinkType
 * only in the type accessors.
 */
package com.brivovik.brivovik.domain.drink;

import io.realm.RealmObject;

import java.util.Date;

public class Drink extends RealmObject {
    private long userId;
    /**
     * Holds DrinkType's integer code, not the enum constant itself.
     */
    private Integer type;
    private String name;

    /**
     * Intake : 마신 양 ml
     *
     */
    private Integer intake;
    private Date eatDateTime;
    private Date modifiedAt;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Calls the Integer overload of DrinkType.valueOf, not the enum's String lookup, so an
     * unrecognised stored code reads back as WATER.
     */
    public DrinkType getType() {
        return DrinkType.valueOf(type);
    }

    public void setType(DrinkType drinkType) {
        this.type = drinkType.getDbCode();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIntake() {
        return intake;
    }

    public void setIntake(Integer intake) {
        this.intake = intake;
    }

    public Date getEatDateTime() {
        return eatDateTime;
    }

    public void setEatDateTime(Date eatDateTime) {
        this.eatDateTime = eatDateTime;
    }

    public Date getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(Date modifiedAt) {
        this.modifiedAt = modifiedAt;
    }
}
