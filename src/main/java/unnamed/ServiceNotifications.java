/*
 * Applies immediate foreground-service display to a notification builder; calling it on a device
 * below SDK 31 fails, since the builder method is absent there.
 */
package unnamed;

import android.app.Notification;

/** Foreground-service behavior, a builder setting that only exists from
 *  SDK 31, kept apart from its callers. */
public abstract class ServiceNotifications {

    /** Shows the service notification right away instead of letting the
     *  system defer it. */
    public static void setForegroundBehavior(Notification.Builder builder) {
        assert builder != null;

        builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
    }
}
