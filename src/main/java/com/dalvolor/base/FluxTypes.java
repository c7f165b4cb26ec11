package com.dalvolor.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the store or actions creator that a screen names as a type argument of its base class.
 */
final class FluxTypes {

    private FluxTypes() {
    }

    /**
     * Resolves type argument number index of base as the screen fills it in. E.g. with X extends
     * BaseRecyclerListFragment<A, B, C2>, base BaseFragment and index 0: BaseFragment's S maps to
     * BaseRecyclerListFragment's S, which maps to B.
     */
    @SuppressWarnings("unchecked")
    static <T> T create(Class<?> screen, Class<?> base, int index) {
        Map<TypeVariable<?>, Type> actual = new HashMap<>();
        // screen must be base or extend it; the walk stops only when it reaches base.
        for (Class<?> c = screen; c != base; c = c.getSuperclass()) {
            Type parent = c.getGenericSuperclass();
            if (parent instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) parent).getActualTypeArguments();
                TypeVariable<?>[] vars = c.getSuperclass().getTypeParameters();
                for (int i = 0; i < vars.length; i++) {
                    actual.put(vars[i], args[i]);
                }
            }
        }
        Type type = base.getTypeParameters()[index];
        while (type instanceof TypeVariable && actual.containsKey(type)) {
            type = actual.get(type);
        }
        // A variable nothing fills in falls back to its first bound; if that type is abstract, the
        // creation below throws.
        if (type instanceof TypeVariable) {
            type = ((TypeVariable<?>) type).getBounds()[0];
        }
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();
        }
        try {
            // The resolved class needs a no-argument constructor that can be called from here.
            return (T) ((Class<?>) type).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type, e);
        }
    }
}
