/*
 * Stand-in for Realm (served, but its native library does not load on the JVM): a small in-process
 * object store with the members the app calls. Objects live as long as the process; queries match and
 * sort on the objects' fields by name.
 */
package io.realm;

public abstract class RealmObject {

    transient Realm realm;

    public void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("This object is not kept in a Realm.");
        }
        realm.remove(this);
    }
}
