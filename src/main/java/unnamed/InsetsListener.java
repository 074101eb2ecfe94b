/*
 * Applies window insets to MainActivity's layout. It pads content by the system bars and cutout
 * and sizes navStrip to the bottom bar height. It returns CONSUMED so child views do not receive
 * the same insets again.
 */
package unnamed;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import live.fourthepeople.keeply.MainActivity;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
  public final MainActivity activity;

  public InsetsListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
    Insets ime = insets.getInsets(WindowInsets.Type.ime());
    MainActivity activity = this.activity;
    View content = activity.content;
    if (content == null) {
        CommonUtils.throwUninitialized("content");
    }
    // The keyboard, when taller than the navigation bar, sets the bottom padding.
    content.setPadding(bars.left, bars.top, bars.right, Math.max(bars.bottom, ime.bottom));
    View navStrip = activity.navStrip;
    if (navStrip == null) {
        CommonUtils.throwUninitialized("navStrip");
    }
    // The cast requires navStrip to sit directly inside a FrameLayout.
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) navStrip.getLayoutParams();
    // navStrip follows only the bar, not the keyboard. With bars.bottom 48 and ime.bottom 800,
    // content gets 800 of bottom padding while navStrip stays 48 tall.
    params.height = bars.bottom;
    navStrip.setLayoutParams(params);
    return WindowInsets.CONSUMED;
  }
}
