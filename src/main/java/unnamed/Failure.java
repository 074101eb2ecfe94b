/*
 * Wraps a throwable as a serializable value whose equality and hash code follow the wrapped cause,
 * so two Failures are equal exactly when their causes are equal.
 */
package unnamed;

import java.io.Serializable;

public final class Failure implements Serializable {

    public final Throwable cause;

    public Failure(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public boolean equals(Object o) {
        if ((o instanceof Failure) && (this.cause.equals(((Failure) o).cause))) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.cause.hashCode();
    }

    @Override
    public String toString() {
        return "Failure(" + this.cause + ")";
    }
}
