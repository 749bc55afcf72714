/*
 * Enumerates three check kinds, each carrying a public integer code.
 */
package com.zennera.geofencing.core.enums;

public enum CheckKind {
    GEO(1),
    TAG(2),
    BOTH(3);

    public int code;

    private CheckKind(int code) {
        this.code = code;
    }

}
