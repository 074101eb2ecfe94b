/*
 * Thin wrappers over Window and WindowInsetsController calls for edge-to-edge layout and system
 * bar appearance.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

public abstract class WindowStyling {
  public static void disableFitSystemWindows(Window w) {
        w.setDecorFitsSystemWindows(false);
    }

  public static void applySystemBarsAppearance(
      WindowInsetsController controller, int appearance) {
    // The mask of the light status and navigation bar bits limits which appearance bits this call changes; bits of appearance outside the
    // mask are ignored.
    controller.setSystemBarsAppearance(
        appearance,
        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
  }
}
