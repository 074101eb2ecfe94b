/*
 * Unchecked exception that CommonUtils.throwUninitialized throws when a required field is read
 * before it is set.
 */
package unnamed;

public final class UninitializedException extends RuntimeException {
  public UninitializedException(String message) {
    super(message);
  }
}
