/*
 * Stand-in for Realm (Realm's database engine is a native library that is not served here and
 * does not load off Android). Each instance reads the whole store from its file when it opens,
 * keeps the objects in memory and writes them all back, with Java serialization, on each commit.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmFileException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * What the file holds: the schema version and the objects of each class, by class name.
     */
    private static class Store implements Serializable {
        long schemaVersion;
        HashMap<String, ArrayList<RealmObject>> tables = new HashMap<>();
    }

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final Store store;

    /**
     * Opening never compares the file's schema version with the configuration's, whereas Realm
     * throws when the stored schema needs a migration.
     */
    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        File file = configuration.getFile();
        if (file.exists()) {
            store = read(file);
            for (List<RealmObject> table : store.tables.values()) {
                for (RealmObject object : table) {
                    object.realm = this;
                }
            }
        } else {
            store = new Store();
            store.schemaVersion = configuration.getSchemaVersion();
            write(store, file);
        }
    }

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    static File filesDir() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
        }
        return applicationContext.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Each call opens a new instance that reads the whole file, unlike Realm, which hands back a
     * cached instance per thread.
     */
    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration() first");
        }
        return new Realm(defaultConfiguration);
    }

    /**
     * Deletes only this one file, even while instances of it are open, where Realm throws
     * IllegalStateException for an open file.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return configuration.getFile().delete();
    }

    /**
     * Runs the migration when the file's schema version is older than the configuration's.
     */
    public static void migrateRealm(RealmConfiguration configuration, RealmMigration migration) throws FileNotFoundException {
        File file = configuration.getFile();
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        Store store = read(file);
        if (store.schemaVersion < configuration.getSchemaVersion()) {
            migration.migrate(new DynamicRealm(), store.schemaVersion, configuration.getSchemaVersion());
            store.schemaVersion = configuration.getSchemaVersion();
            write(store, file);
        }
    }

    public String getPath() {
        return configuration.getPath();
    }

    /**
     * Nothing is held open between reads and commits.
     */
    public void close() {
    }

    /**
     * Takes no write lock and records nothing, so changes made outside a transaction are kept too,
     * where Realm throws IllegalStateException.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        write(store, configuration.getFile());
    }

    /**
     * If execute throws, the in-memory changes stay and nothing is written, unlike Realm, which
     * cancels the transaction first.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    public void writeCopyTo(File destination) {
        try {
            save(store, destination);
        } catch (IOException e) {
            throw new io.realm.internal.IOException("Could not write " + destination, e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, table(clazz));
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return add(constructor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    /**
     * Stores a copy of the object in place of the stored one with the same primary key.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Field key = primaryKey(object.getClass());
        Object keyValue = get(key, object);
        Iterator<E> stored = table(object).iterator();
        while (stored.hasNext()) {
            E storedObject = stored.next();
            Object storedKey = get(key, storedObject);
            if (storedKey == null ? keyValue == null : storedKey.equals(keyValue)) {
                stored.remove();
                storedObject.realm = null;
            }
        }
        return add(copyFromRealm(object));
    }

    /**
     * A detached copy, which no later change to the store touches.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        // Copies any object, detached ones too, where Realm accepts only valid managed objects.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return (E) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot copy " + object, e);
        }
    }

    void remove(RealmObject object) {
        table(object).remove(object);
        object.realm = null;
    }

    private <E extends RealmObject> E add(E object) {
        table(object).add(object);
        object.realm = this;
        return object;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> List<E> table(E object) {
        return (List<E>) table(object.getClass());
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> List<E> table(Class<E> clazz) {
        ArrayList<RealmObject> table = store.tables.get(clazz.getName());
        if (table == null) {
            table = new ArrayList<>();
            store.tables.put(clazz.getName(), table);
        }
        return (List<E>) (List<?>) table;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey");
    }

    static Field field(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getName(), e);
        }
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Store read(File file) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Store) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new RealmFileException("Not a valid data file: " + file, e);
        }
    }

    private static void write(Store store, File file) {
        try {
            save(store, file);
        } catch (IOException e) {
            throw new RealmFileException("Could not write " + file, e);
        }
    }

    private static void save(Store store, File file) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(store);
        }
    }
}
