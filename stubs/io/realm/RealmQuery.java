/*
 * Stand-in for Realm's RealmQuery (Realm's database engine is not served here): filters the
 * stored objects of one class by their Java field names.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<E> found;

    RealmQuery(Class<E> clazz, List<E> objects) {
        this.clazz = clazz;
        // Copies the table once, so the results are a snapshot that later writes do not change,
        // unlike Realm's live, auto-updating results.
        this.found = new ArrayList<>(objects);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        Field field = Realm.field(clazz, fieldName);
        for (int i = found.size() - 1; i >= 0; i--) {
            Object stored = Realm.get(field, found.get(i));
            Long storedValue = stored == null ? null : ((Number) stored).longValue();
            if (storedValue == null ? value != null : !storedValue.equals(value)) {
                found.remove(i);
            }
        }
        return this;
    }

    /**
     * Keeps the objects whose date lies from start to end, both included.
     */
    public RealmQuery<E> between(String fieldName, Date start, Date end) {
        Field field = Realm.field(clazz, fieldName);
        for (int i = found.size() - 1; i >= 0; i--) {
            Date stored = (Date) Realm.get(field, found.get(i));
            if (stored == null || stored.before(start) || stored.after(end)) {
                found.remove(i);
            }
        }
        return this;
    }

    public E findFirst() {
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(found);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        final Field field = Realm.field(clazz, fieldName);
        Comparator<E> comparator = new Comparator<E>() {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(E left, E right) {
                Comparable<Object> a = (Comparable<Object>) Realm.get(field, left);
                Object b = Realm.get(field, right);
                // Nulls sort first, as in Realm.
                if (a == null || b == null) {
                    return a == b ? 0 : a == null ? -1 : 1;
                }
                return a.compareTo(b);
            }
        };
        Collections.sort(found, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
        return new RealmResults<>(found);
    }
}
