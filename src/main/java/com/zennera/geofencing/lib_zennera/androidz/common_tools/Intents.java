package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Builders for the intents that leave the app: browser, mail and the app's system settings.
 */
public class Intents {

    public static Intent openUrl(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * A mail to one address with the given subject and body, offered through a chooser.
     */
    public static Intent createEmailIntent(String to, String subject, String body, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle mail.
        intent.setType("message/rfc822");
        // EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return Intent.createChooser(intent, chooserTitle);
    }

    /**
     * The system "App info" screen of this app, where permissions can be granted.
     */
    public static Intent appSettingsIntent(Context context) {
        // The "package" scheme with this app's package name selects this app's own details screen.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }
}
