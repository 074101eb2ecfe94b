/*
 * Computes a value once, on the first getValue call, by running a PrefsProvider, and then caches
 * it. The UNINITIALIZED sentinel, compared by identity, marks a value not yet computed. Readers
 * first check the volatile field without locking, then check again under the lock, so only one
 * thread runs the initializer.
 */
package unnamed;

import java.io.Serializable;

public final class SynchronizedLazy implements Serializable {
  public volatile Object value;
  public final Object lock;
  public PrefsProvider initializer;

  public SynchronizedLazy(PrefsProvider initializer) {
    this.initializer = initializer;
    this.value = UnitValue.UNINITIALIZED;
    this.lock = this;
  }

  public final Object getValue() {
    Object obj = this.value;
    if (obj == UnitValue.UNINITIALIZED) {
      synchronized (this.lock) {
        obj = this.value;
        if (obj == UnitValue.UNINITIALIZED) {
          obj = this.initializer.produce();
          this.value = obj;
          // Dropping the initializer releases its reference to the activity once the value is
          // cached.
          this.initializer = null;
        }
      }
    }
    return obj;
  }

  public final String toString() {
    if (this.value != UnitValue.UNINITIALIZED) {
      return String.valueOf(getValue());
    }
    return "Lazy value not initialized yet.";
  }
}
