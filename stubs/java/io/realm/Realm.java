/*
 * Stand-in for Realm (served, but its native library does not load on the JVM): a small in-process
 * object store with the members the app calls. Objects live as long as the process; queries match and
 * sort on the objects' fields by name.
 */
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Realm DEFAULT = new Realm();
    private static final RealmConfiguration DEFAULT_CONFIGURATION = new RealmConfiguration();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private boolean inTransaction;
    private int openInstances;

    /** Each call opens one more reference to the default Realm, until close() is called for it. */
    public static Realm getDefaultInstance() {
        // One shared instance serves every thread, where Realm confines each instance to the
        // thread that opened it.
        synchronized (DEFAULT) {
            DEFAULT.openInstances++;
        }
        return DEFAULT;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return DEFAULT_CONFIGURATION;
    }

    /** The references opened and not yet closed (there is only the default configuration). */
    public static int getGlobalInstanceCount(RealmConfiguration configuration) {
        synchronized (DEFAULT) {
            return DEFAULT.openInstances;
        }
    }

    public synchronized void close() {
        if (openInstances == 0) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
        openInstances--;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * A second call while a transaction is open does not throw here, unlike Realm.
     */
    public synchronized void beginTransaction() {
        inTransaction = true;
    }

    public synchronized void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    public synchronized <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        try {
            E object = clazz.newInstance();
            object.realm = this;
            table(clazz).add(object);
            return object;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(clazz + " needs a public no-argument constructor", e);
        }
    }

    public synchronized void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        for (RealmObject object : table(clazz)) {
            object.realm = null;
        }
        table(clazz).clear();
    }

    synchronized void remove(RealmObject object) {
        checkInTransaction();
        table(object.getClass()).remove(object);
        object.realm = null;
    }

    /** A snapshot of the objects of a class. */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> objects(Class<E> clazz) {
        return new ArrayList<>((List<E>) (List<?>) table(clazz));
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
