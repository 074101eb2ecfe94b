/*
 * Producer that returns MainActivity's private "keeply" SharedPreferences; SynchronizedLazy uses
 * it as its initializer.
 */
package unnamed;

import android.content.Context;

import live.fourthepeople.keeply.MainActivity;

public final class PrefsProvider implements Producer {
  public final MainActivity activity;

  public PrefsProvider(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final Object produce() {
    return this.activity.getSharedPreferences("keeply", Context.MODE_PRIVATE);
  }
}
