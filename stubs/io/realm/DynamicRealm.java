/*
 * Stand-in for Realm's DynamicRealm (Realm's database engine is not served here): what a
 * RealmMigration is handed; the stand-in's store has no schema to change.
 */
package io.realm;

public class DynamicRealm {
}
