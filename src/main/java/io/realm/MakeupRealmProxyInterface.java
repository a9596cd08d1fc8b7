/*
 * Pairs a realmGet$ and realmSet$ accessor for each of five makeup fields, with getter and setter
 * sharing one type.
 */
package io.realm;

import java.util.Date;

public interface MakeupRealmProxyInterface {
    public Date realmGet$modifiedAt();

    public String realmGet$name();

    public Integer realmGet$type();

    public Date realmGet$useDateTime();

    /**
     * This is a boxed Long, so userId can hold null here.
     */
    public Long realmGet$userId();

    public void realmSet$modifiedAt(Date date);

    public void realmSet$name(String str);

    public void realmSet$type(Integer num);

    public void realmSet$useDateTime(Date date);

    public void realmSet$userId(Long l);
}
