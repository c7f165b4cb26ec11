/*
 * Stand-in for Realm (served, but its native library does not load on the JVM): a small in-process
 * object store with the members the app calls. Objects live as long as the process; queries match and
 * sort on the objects' fields by name.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final List<E> objects;

    /**
     * A fixed list that does not update live, unlike Realm's results.
     */
    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }
}
