/*
 * Pairs a realmGet$ and realmSet$ accessor for each of six drink fields, with each getter
 * returning the type its setter takes.
 */
package io.realm;

import java.util.Date;

public interface DrinkRealmProxyInterface {
    public Date realmGet$eatDateTime();

    public Integer realmGet$intake();

    public Date realmGet$modifiedAt();

    public String realmGet$name();

    public Integer realmGet$type();

    /**
     * This is a primitive long, so userId, unlike the boxed fields, can never be null.
     */
    public long realmGet$userId();

    public void realmSet$eatDateTime(Date date);

    public void realmSet$intake(Integer num);

    public void realmSet$modifiedAt(Date date);

    public void realmSet$name(String str);

    public void realmSet$type(Integer num);

    public void realmSet$userId(long j);
}
