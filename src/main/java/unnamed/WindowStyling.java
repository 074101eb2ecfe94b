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
    // The mask 24 limits which appearance bits this call changes; bits of appearance outside the
    // mask are ignored.
    controller.setSystemBarsAppearance(appearance, 24);
  }
}
