package com.meizu.atlas.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Reflective access to a class (onClass: static members) or an object (on: its members, the
 * class's first): call a method found by name and arguments, read and write fields of any
 * visibility, searching the superclasses too. Failures are thrown as unchecked exceptions.
 */
public class ReflectionHelper {

    private final Class<?> type;
    /** The object wrapped, or the class itself for onClass. */
    private final Object object;
    /**
     * For onClass, call accepts only static methods, and set and getFieldValue pass a null
     * receiver.
     */
    private final boolean isClass;

    private ReflectionHelper(Class<?> type, Object object, boolean isClass) {
        this.type = type;
        this.object = object;
        this.isClass = isClass;
    }

    public static ReflectionHelper onClass(String className) {
        try {
            Class<?> type = Class.forName(className);
            // The class is also kept as object, so get() returns it.
            return new ReflectionHelper(type, type, true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ReflectionHelper on(Object object) {
        // A null object wraps with a null type: get gives null, and call, set and getFieldValue
        // throw IllegalStateException because nothing is searched.
        return new ReflectionHelper(object == null ? null : object.getClass(), object, false);
    }

    /** The object wrapped: the class for onClass, a call's result after call. */
    public Object get() {
        return object;
    }

    /** Calls the method of this name whose parameters take args; the result is wrapped. */
    public ReflectionHelper call(String name, Object... args) {
        // The class is searched before its superclasses. Among overloads that all accept args, the
        // first in getDeclaredMethods order wins, and that order is unspecified.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)
                        && (!isClass || Modifier.isStatic(method.getModifiers()))) {
                    try {
                        method.setAccessible(true);
                        // The result is wrapped so calls can chain; a void or null result wraps
                        // null.
                        return on(method.invoke(isClass ? null : object, args));
                    } catch (InvocationTargetException e) {
                        // The cause is unwrapped so the target's own exception is reported, not
                        // the reflective wrapper.
                        throw new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalStateException("no method " + name + " in " + type);
    }

    public ReflectionHelper set(String name, Object value) {
        try {
            // For a static field the receiver is ignored, so a wrapped instance can set statics
            // too.
            field(name).set(isClass ? null : object, value);
            return this;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object getFieldValue(String name) {
        try {
            return field(name).get(isClass ? null : object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Field field(String name) {
        Field field = findField(type, name);
        if (field == null) {
            throw new IllegalStateException("no field " + name + " in " + type);
        }
        return field;
    }

    /** The field of this name in type or its superclasses, made accessible; null if none. */
    public static Field findField(Class<?> type, String name) {
        // The nearest declaration wins: a subclass field hides a superclass field of the same
        // name.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static final Map<Class<?>, Class<?>> BOXED = new HashMap<Class<?>, Class<?>>();
    static {
        BOXED.put(boolean.class, Boolean.class);
        BOXED.put(byte.class, Byte.class);
        BOXED.put(char.class, Character.class);
        BOXED.put(short.class, Short.class);
        BOXED.put(int.class, Integer.class);
        BOXED.put(long.class, Long.class);
        BOXED.put(float.class, Float.class);
        BOXED.put(double.class, Double.class);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // Primitive parameters are compared through their boxes, because invoke receives boxed
            // values: an Integer matches int.
            Class<?> boxed = types[i].isPrimitive() ? BOXED.get(types[i]) : types[i];
            // null matches any reference parameter but no primitive one. There is no widening: an
            // Integer does not match a long parameter.
            if (args[i] == null ? types[i].isPrimitive() : !boxed.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
