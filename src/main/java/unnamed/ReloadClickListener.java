/*
 * Click handler that reloads MainActivity's WebView. If webView is still null, throwUninitialized
 * throws before reload is reached, so the null is never dereferenced.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

import live.fourthepeople.keeply.MainActivity;

public final class ReloadClickListener implements View.OnClickListener {
  public final MainActivity activity;

  public ReloadClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    WebView webView = this.activity.webView;
    if (webView == null) {
        CommonUtils.throwUninitialized("web");
    }
    webView.reload();
  }
}
