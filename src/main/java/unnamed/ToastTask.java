/*
 * Shows message, passed through Strings.take with 200, as a long toast.
 */
package unnamed;

import android.widget.Toast;

import live.fourthepeople.keeply.MainActivity;

public final class ToastTask implements Producer {
  public final MainActivity activity;
  public final String message;

  public ToastTask(MainActivity activity, String message) {
    this.activity = activity;
    this.message = message;
  }

  @Override
  public final Object produce() {
    Toast.makeText(this.activity, Strings.take(this.message, 200), Toast.LENGTH_LONG).show();
    return UnitValue.UNIT;
  }
}
