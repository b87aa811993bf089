package com.fenvitix.tools;

import com.fenvitix.foundation.INTLLog;

/**
 * Finds the channel modules that are built into the app, by class name.
 */
public class INTLModules {
    private static final INTLModules sInstance = new INTLModules();

    public static INTLModules getInstance() {
        return sInstance;
    }

    /**
     * A new instance of the named class, made with its no-arg constructor; null when the class is
     * not in the app or is not a kind of the given interface.
     */
    public <T> T getChannelInstance(Class<T> iface, String className) {
        // Each call makes a new instance, and Class.forName runs the class's static initialisers.
        // A missing class is only a warning. Other failures, such as a constructor that is not
        // accessible or that throws, are logged as errors.
        try {
            Class<?> clazz = Class.forName(className);
            if (!iface.isAssignableFrom(clazz)) {
                INTLLog.e(className + " is not a " + iface.getName());
                return null;
            }
            return iface.cast(clazz.getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            INTLLog.w(className + " is not found");
        } catch (Exception e) {
            INTLLog.e("can't create " + className + ": " + e);
        }
        return null;
    }
}
