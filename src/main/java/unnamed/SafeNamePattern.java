/*
 * Holds one compiled regex, and toString returns its source; under a whole-string match, "+"
 * rejects an empty name and any name with a space or "/".
 */
package unnamed;

import java.io.Serializable;
import java.util.regex.Pattern;

/** Pattern for safe file names: ASCII letters, digits, '_', '.' and '-'. */
public final class SafeNamePattern implements Serializable {

    public final Pattern pattern;

    public SafeNamePattern() {
        this.pattern = Pattern.compile("[A-Za-z0-9_.-]+");
    }

    /** The regex source. */
    @Override
    public String toString() {
        return this.pattern.toString();
    }
}
