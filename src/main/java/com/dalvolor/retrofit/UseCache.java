package com.dalvolor.retrofit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an API method whose answers CacheCallAdapterFactory keeps for the given time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UseCache {
    /**
     * Read by reflection while the app runs, hence RUNTIME retention.
     */
    CacheType value();
}
