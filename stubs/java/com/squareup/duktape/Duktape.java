// Stand-in for duktape-android (native, does not load on the JVM): runs the scripts on Rhino.
package com.squareup.duktape;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class Duktape {

    private final ContextFactory factory = new ContextFactory();
    private ScriptableObject scope;

    private Duktape() {
    }

    public static Duktape create() {
        Duktape duktape = new Duktape();
        Context cx = duktape.enter();
        try {
            duktape.scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
        return duktape;
    }

    /**
     * Any type is taken, and Rhino exposes the object's public members; duktape-android accepts
     * only an interface and binds its methods.
     */
    public <T> void set(String name, Class<T> type, T object) {
        enter();
        try {
            ScriptableObject.putProperty(scope, name, new NativeJavaObject(scope, object, type));
        } finally {
            Context.exit();
        }
    }

    public Object evaluate(String script) {
        Context cx = enter();
        try {
            Object result = cx.evaluateString(scope, script, "?", 1, null);
            if (result == null || result instanceof Undefined) {
                return null;
            } else if (result instanceof CharSequence) {
                return result.toString();
            } else if (result instanceof Number) {
                return ((Number) result).doubleValue();
            } else if (result instanceof Boolean) {
                return result;
            }
            return Context.jsToJava(result, Object.class);
        } finally {
            Context.exit();
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(final String name, Class<T> type) {
        enter();
        final Scriptable target;
        try {
            Object value = ScriptableObject.getProperty(scope, name);
            if (!(value instanceof Scriptable)) {
                throw new IllegalArgumentException("A global JavaScript object called " + name + " was not found");
            }
            target = (Scriptable) value;
        } finally {
            Context.exit();
        }
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    } else if (method.getName().equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    }
                    return "Duktape proxy for " + name;
                }
                return call(target, method, args);
            }
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    public void close() {
        scope = null;
    }

    private Object call(Scriptable target, Method method, Object[] args) {
        Context cx = enter();
        try {
            Object property = ScriptableObject.getProperty(target, method.getName());
            if (!(property instanceof Function)) {
                throw new IllegalStateException("JavaScript function " + method.getName() + " was not found");
            }
            Object[] jsArgs = new Object[args == null ? 0 : args.length];
            for (int i = 0; i < jsArgs.length; i++) {
                jsArgs[i] = Context.javaToJS(args[i], scope);
            }
            Object result = ((Function) property).call(cx, scope, target, jsArgs);
            return toJava(result, method.getReturnType());
        } finally {
            Context.exit();
        }
    }

    private static Object toJava(Object result, Class<?> type) {
        if (type == void.class) {
            return null;
        } else if (result == null || result instanceof Undefined) {
            if (!type.isPrimitive()) {
                return null;
            }
            return type == boolean.class ? (Object) false : toJava(0, type);
        } else if (type == String.class) {
            return Context.toString(result);
        } else if (type == int.class || type == Integer.class) {
            return (int) Context.toNumber(result);
        } else if (type == long.class || type == Long.class) {
            return (long) Context.toNumber(result);
        } else if (type == double.class || type == Double.class) {
            return Context.toNumber(result);
        } else if (type == boolean.class || type == Boolean.class) {
            return Context.toBoolean(result);
        }
        return Context.jsToJava(result, type);
    }

    private Context enter() {
        Context cx = factory.enterContext();
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.getWrapFactory().setJavaPrimitiveWrap(false);
        return cx;
    }
}
