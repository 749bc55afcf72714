/*
 * Lists the outcomes that record validation can return, SUCCESS among them. getStringResId maps
 * each outcome to a string resource ID from the app's generated R class.
 */
package com.zennera.geofencing.core.enums;

import com.zennera.geofencing.R;

public enum ValidationFailedKind {
    FAILED,
    SUCCESS,
    RECORD_TYPE_NOT_VALID,
    LOCATION_NOT_VALID,
    RECORD_TAG_NOT_VALID,
    RECORD_TAG_NOT_EXISTS,
    LOCATION_OUTSIDE_RANGE,
    INVALID_CHECKOUT_ZONE;


    public int getStringResId() {
        switch (this) {
            case FAILED: return R.string.fail_validation;
            case SUCCESS: return R.string.vaild_checking;
            case RECORD_TAG_NOT_EXISTS: return R.string.validation_no_tag;
            case RECORD_TAG_NOT_VALID: return R.string.validation_tag;
            case RECORD_TYPE_NOT_VALID: return R.string.validation_check;
            case LOCATION_NOT_VALID: return R.string.location_not_accurate_try_again;
            case LOCATION_OUTSIDE_RANGE: return R.string.location_outside_range;
            case INVALID_CHECKOUT_ZONE: return R.string.invalid_checkout_zone;
            // Each of the eight constants has its own case, so this fallback is reached only by a
            // constant added without a matching case.
            default: return R.string.fail_check_in;
        }
    }
}
