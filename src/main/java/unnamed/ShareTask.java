/*
 * Opens the system share chooser with a plain-text SEND intent carrying subject and text, passed
 * through Strings.take with 300 and 100000. If no app can take it, the no_app string goes to
 * notifier.toast instead of throwing.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import live.fourthepeople.keeply.MainActivity;
import live.fourthepeople.keeply.R;

public final class ShareTask implements Producer {
  public final String subject;
  public final String text;
  public final MainActivity activity;
  public final JsBridge notifier;

  public ShareTask(String subject, String text, MainActivity activity, JsBridge notifier) {
    this.subject = subject;
    this.text = text;
    this.activity = activity;
    this.notifier = notifier;
  }

  @Override
  public final Object produce() {
    Intent intent =
        new Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, Strings.take(this.subject, 300))
            .putExtra(
                Intent.EXTRA_TEXT, Strings.take(this.text, 100000));
    try {
      // A null chooser title leaves the system's default title in place.
      this.activity.startActivity(Intent.createChooser(intent, null));
    } catch (ActivityNotFoundException e) {
      this.notifier.toast(this.activity.getString(R.string.no_app));
    }
    return UnitValue.UNIT;
  }
}
