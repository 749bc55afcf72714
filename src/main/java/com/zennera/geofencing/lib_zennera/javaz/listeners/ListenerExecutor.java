/*
 * Null-safe helpers that call optional callbacks and skip them when they are null.
 */
package com.zennera.geofencing.lib_zennera.javaz.listeners;

public class ListenerExecutor {
    public ListenerExecutor() {
    }

    public static void invokeSingle(Action listener, Object filter) {
        if (listener != null) {
            listener.accept(filter);
        }

    }

    public static void invokePair(Action2 listener, Object parameter1, Object parameter2) {
        if (listener != null) {
            listener.accept(parameter1, parameter2);
        }

    }

    public static Object applyOrDefault(Function function, Object item, Object defaultValue) {
        // The default is used only when function is null; a function that returns null still
        // yields null.
        return function != null ? function.apply(item) : defaultValue;
    }
}
