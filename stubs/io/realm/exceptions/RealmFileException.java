/*
 * Stand-in for Realm's RealmFileException (Realm's database engine is not served here): thrown
 * when the data file cannot be read as a store.
 */
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {
    public RealmFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
