/*
 * Receives a WebView script result. It calls MainActivity.handleEmptyScriptResult when the result
 * is null, empty, the text null, or an empty JSON string, and ignores any other value.
 */
package unnamed;

import android.webkit.ValueCallback;

import live.fourthepeople.keeply.MainActivity;

public final class StringValueCallback implements ValueCallback {
  public final MainActivity activity;

  public StringValueCallback(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceiveValue(Object value) {
    String result = (String) value;
    if (result != null && result.length() != 0 && !result.equals("null") && !result.equals("\"\"")) {
      return;
    }
    this.activity.handleEmptyScriptResult();
  }
}
