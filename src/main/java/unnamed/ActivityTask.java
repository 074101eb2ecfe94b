/*
 * Runnable that calls MainActivity.discardPendingExport. Both switch branches do the same thing,
 * so kind does not change what runs.
 */
package unnamed;

import live.fourthepeople.keeply.MainActivity;

public final class ActivityTask implements Runnable {
  public final byte kind;
  public final MainActivity activity;

  public ActivityTask(MainActivity activity, byte kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        this.activity.discardPendingExport();
        return;

      default:
        this.activity.discardPendingExport();
        return;
    }
  }
}
