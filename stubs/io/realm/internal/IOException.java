/*
 * Stand-in for Realm's io.realm.internal.IOException (Realm's database engine is not served
 * here): thrown when a copy of the store cannot be written.
 */
package io.realm.internal;

public class IOException extends RuntimeException {
    public IOException(String message, Throwable cause) {
        super(message, cause);
    }
}
