/*
 * Stand-in for Realm's configuration: the stand-in Realm has only its default one, which names it.
 */
package io.realm;

public class RealmConfiguration {
}
