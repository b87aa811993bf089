/*
 * Caches one lazily built instance per class in a concurrent map, using double-checked locking so
 * only one instance is ever stored for a class, even when threads race.
 */
package com.fenvitix.foundation;

import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance per class, made on first use with the class's no-arg constructor.
 */
public class Singleton {
    private static final ConcurrentHashMap<Class<?>, Object> sInstances = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getSingleton(Class<T> clazz) {
        // The first read skips the lock, and the concurrent map makes instances put by other
        // threads visible here.
        Object instance = sInstances.get(clazz);
        if (instance == null) {
            synchronized (sInstances) {
                instance = sInstances.get(clazz);
                if (instance == null) {
                    try {
                        Constructor<T> constructor = clazz.getDeclaredConstructor();
                        // Lets private constructors be used, so a class can hide its constructor
                        // and still be built here.
                        constructor.setAccessible(true);
                        instance = constructor.newInstance();
                        sInstances.put(clazz, instance);
                    } catch (Exception e) {
                        // A failed construction is not cached, so the next call tries again.
                        throw new IllegalStateException("can't create " + clazz.getName(), e);
                    }
                }
            }
        }
        return (T) instance;
    }
}
