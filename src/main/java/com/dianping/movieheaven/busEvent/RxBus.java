package com.dianping.movieheaven.busEvent;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * An event bus on RxJava: what is posted reaches the subscribers of its type.
 */
public class RxBus {

    private static final RxBus DEFAULT = new RxBus();

    /**
     * The serialized subject orders posts from several threads, so subscribers never get
     * overlapping calls; a publish subject hands on only events posted after subscribing.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        // Passes events that are instances of the type, subclasses included, cast to it.
        return bus.ofType(eventType);
    }
}
