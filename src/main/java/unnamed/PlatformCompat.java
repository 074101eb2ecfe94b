/*
 * Wrappers for two platform calls: turning off navigation bar contrast enforcement, and starting
 * RecordingService in the foreground with ID 1 and the microphone service type.
 */
package unnamed;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import android.view.Window;

import live.fourthepeople.keeply.RecordingService;

public abstract class PlatformCompat {
  public static void disableNavBarContrast(Window w) {
    w.setNavigationBarContrastEnforced(false);
  }

  public static void startForegroundCompat(
      RecordingService service, Notification notification) {
    service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
  }
}
