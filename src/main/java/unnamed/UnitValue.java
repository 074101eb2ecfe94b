/*
 * Provides two marker instances: UNIT, the no-result value the Producer tasks return, and
 * UNINITIALIZED, the sentinel that SynchronizedLazy compares by identity.
 */
package unnamed;

public final class UnitValue {
  public final byte code;
  public static final UnitValue UNIT = new UnitValue((byte) 1);
  public static final UnitValue UNINITIALIZED = new UnitValue((byte) 0);

  public UnitValue(byte code) {
    this.code = code;
  }

  public final String toString() {
    switch (this.code) {
      case 1:
        return "kotlin.Unit";
      default:
        return super.toString();
    }
  }
}
