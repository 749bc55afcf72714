/*
 * Helpers that take a file path's base name and the runtime class of a list's first element.
 */
package com.zennera.geofencing.lib_zennera.javaz.tools;

import java.util.List;

public class Common {

    public static String extractClassName(String path) {
        String name = "";
        // Copies the characters between the last slash and the last dot, so "a/b/Foo.java" gives
        // "Foo", and a path without a dot gives "".
        for (int i = path.lastIndexOf("/") + 1; i < path.lastIndexOf("."); i++)
            name += path.charAt(i);
        return name;
    }

    public static Class getFirstElementClass(List items) {
        if (items.size() > 0)
            return items.get(0).getClass();
        return null;
    }

}
