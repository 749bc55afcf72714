/*
 * Runtime permission checks for location and camera that also work on older Android versions.
 * Below 6.0, every permission counts as granted and a rationale counts as due, and below 10,
 * background location needs no separate grant. hasLocationAccess uses the app's real-time flag to
 * choose between fine location alone and fine plus background location.
 */
package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zennera.geofencing.core.AppChecks;

public class PermissionTools {

    /**
     * Returns true on versions that have no runtime permissions, and also when the system says a
     * rationale should be shown.
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||  activity.shouldShowRequestPermissionRationale(permission)) {
            return true;
        }
        return false;
    }

    /**
     * Background location is its own permission only from Android 10, so earlier versions never
     * need this rationale.
     */
    public static boolean shouldShowBackgroundRationale(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        return shouldShowRationale(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public static boolean shouldShowFineLocationRationale(Activity activity) {
        return shouldShowRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean shouldShowCameraRationale(Activity activity) {
        return shouldShowRationale(activity, Manifest.permission.CAMERA);
    }

    public static boolean isLocationPermission(String permission) {
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            return true;
        }

        return false;
    }

    /**
     * Reads the result at the same index as the first matching name. A permission that is not in
     * the request gives false. Example: permissions {CAMERA, FINE} with results {DENIED, GRANTED},
     * asked about FINE, gives true.
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String requestedPermission) {
        for (int i=0;i<permissions.length;i++) {
            if (permissions[i].equals(requestedPermission)) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasFineLocation(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasCameraPermission(Context context) {
        return hasPermission(context, Manifest.permission.CAMERA);
    }

    /**
     * Denied with no rationale to show: the system will not ask again, only the settings page can
     * grant it. This also holds before the first request.
     */
    public static boolean isLocationPermissionPermanentlyDenied(Activity activity) {
        return !hasFineLocation(activity) && !shouldShowFineLocationRationale(activity);
    }

    /**
     * Same rule as the location check: the permission is not granted and no rationale is due.
     */
    public static boolean isCameraPermissionPermanentlyDenied(Activity activity) {
        return !hasCameraPermission(activity) && !shouldShowCameraRationale(activity);
    }

    public static boolean hasBackgroundLocation(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }

        return hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public static boolean hasLocationAccess(Context context) {
        boolean realTime = false;

        try {
            // Any exception while reading the flag leaves realTime false, so only fine location is
            // required.
            realTime = AppChecks.getInstance().isRealTime();
        } catch (Exception ex) {}

        return checkLocationAccess(context, realTime);
    }

    public static boolean checkLocationAccess(Context context, boolean realTime) {
        // Example: with realTime true on Android 10, both the fine and the background grant are
        // needed. On Android 9, background counts as granted, so the fine grant alone decides.
        if (realTime) {
            return hasFineLocation(context) && hasBackgroundLocation(context);
        }
        return hasFineLocation(context);
    }
}
