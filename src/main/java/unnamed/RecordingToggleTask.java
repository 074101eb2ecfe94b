/*
 * Producer with two behaviours chosen by kind. Kind 0 starts or stops RecordingService to match
 * enabled. Any other kind saves the "secure" preference and sets or clears the window's FLAG_SECURE
 * to match.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;

import live.fourthepeople.keeply.MainActivity;
import live.fourthepeople.keeply.RecordingService;

public final class RecordingToggleTask implements Producer {
  public final byte kind;
  public final MainActivity activity;
  public final boolean enabled;

  public RecordingToggleTask(MainActivity activity, boolean enabled, byte kind) {
    this.kind = kind;
    this.activity = activity;
    this.enabled = enabled;
  }

  @Override
  public final Object produce() {
    switch (this.kind) {
      case 0:
        // Acts only on a change. keepAlive records the last requested state that was not refused,
        // so repeating the same value neither restarts nor stops the service.
        if (this.enabled != this.activity.keepAlive) {
          this.activity.keepAlive = this.enabled;
          Intent intent = new Intent(this.activity, RecordingService.class);
          if (this.enabled) {
            // A refused foreground start is swallowed and keepAlive is cleared, so a later request
            // tries again.
            try {
              this.activity.startForegroundService(intent);
            } catch (Exception unused) {
              this.activity.keepAlive = false;
            }
          } else {
            this.activity.stopService(intent);
          }
        }
        return UnitValue.UNIT;

      // getValue loads the preferences on first use. apply writes them asynchronously, and the
      // window flag is changed right after.
      default:
        ((SharedPreferences) this.activity.preferences.getValue())
            .edit()
            .putBoolean("secure", this.enabled)
            .apply();
        if (this.enabled) {
          this.activity.getWindow().setFlags(
              WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } else {
          this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        return UnitValue.UNIT;
    }
  }

}
