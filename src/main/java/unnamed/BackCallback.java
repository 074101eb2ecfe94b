/*
 * Forwards the system back gesture to MainActivity.handleBackPress. BackCompat registers instances
 * of it with a window's dispatcher.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import live.fourthepeople.keeply.MainActivity;

public final class BackCallback implements OnBackInvokedCallback {
  public final MainActivity activity;

  public BackCallback(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onBackInvoked() {
    this.activity.handleBackPress();
  }
}
