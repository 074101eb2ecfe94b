/*
 * Registers a BackCallback on an OnBackInvokedDispatcher at priority 0.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public abstract class BackCompat {
  public static void registerBackCallback(
      OnBackInvokedDispatcher dispatcher, BackCallback backCallback) {
        dispatcher.registerOnBackInvokedCallback(0, backCallback);
    }

}
