/*
 * Stand-in for Realm's RealmObject (Realm's database engine is not served here): a model object,
 * stored by the Realm stand-in through Java serialization.
 */
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
    // The Realm that holds this object, or null for a detached copy.
    transient Realm realm;

    /**
     * A detached copy throws NullPointerException here; Realm throws IllegalStateException.
     */
    public final void deleteFromRealm() {
        realm.remove(this);
    }
}
