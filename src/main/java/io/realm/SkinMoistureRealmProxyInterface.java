/*
 * Pairs a realmGet$ and realmSet$ accessor for each of six skin moisture fields, with getter and
 * setter sharing one type.
 */
package io.realm;

import java.util.Date;

public interface SkinMoistureRealmProxyInterface {
    public Date realmGet$createdAt();

    /**
     * facialPart, makeupCondition, moisturePoint and washCondition are boxed Integers, so each may
     * hold null.
     */
    public Integer realmGet$facialPart();

    public Integer realmGet$makeupCondition();

    public Integer realmGet$moisturePoint();

    public Long realmGet$userId();

    public Integer realmGet$washCondition();

    public void realmSet$createdAt(Date date);

    public void realmSet$facialPart(Integer num);

    public void realmSet$makeupCondition(Integer num);

    public void realmSet$moisturePoint(Integer num);

    public void realmSet$userId(Long l);

    public void realmSet$washCondition(Integer num);
}
