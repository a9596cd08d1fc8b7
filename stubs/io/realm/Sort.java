/*
 * Stand-in for Realm's Sort (Realm's database engine is not served here).
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
