/*
 * Pairs a ValidationFailedKind with optional detail text; getMessage shows the kind's localized
 * string followed, when detail is non-empty, by a newline and the detail. A null detail is stored
 * as empty, so "null" is never appended.
 */
package com.zennera.geofencing.core.objects;

import android.content.Context;
import android.text.TextUtils;

import com.zennera.geofencing.core.enums.ValidationFailedKind;

public class ValidationFailedInfo {
    private final ValidationFailedKind kind;
    private final String detail;

    public String getMessage(final Context context) {
        return context.getString(kind.getStringResId()) + (!TextUtils.isEmpty(detail) ? "\n" + detail : "");
    }

    public ValidationFailedKind getKind() {
        return kind;
    }

    public ValidationFailedInfo(final ValidationFailedKind kind, String detail) {
        this.kind = kind;

        if (detail == null) detail = "";
        this.detail = detail;
    }
}
