/*
 * A unit of work that returns a value. PermissionTask runs the task Producers on the UI thread, and
 * SynchronizedLazy runs PrefsProvider to compute its value.
 */
package unnamed;

public interface Producer {
  Object produce();
}
