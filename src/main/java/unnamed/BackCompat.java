/*
 * Registers a BackCallback on an OnBackInvokedDispatcher at the default priority.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public abstract class BackCompat {
  public static void registerBackCallback(
      OnBackInvokedDispatcher dispatcher, BackCallback backCallback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
    }

}
