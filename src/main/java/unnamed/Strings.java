/*
 * Static helpers that cap a string's length and trim whitespace at both ends.
 */
package unnamed;

/** String helpers: a length cap and a whitespace trim. */
public abstract class Strings extends TextBase {

    /** Keeps at most the first {@code limit} characters. */
    public static String take(String str, int limit) {
        assert str != null;
        if (limit < 0) {
            throw new IllegalArgumentException(
                    "Requested character count " + limit + " is less than zero.");
        }
        int length = str.length();
        // take("hello", 3) gives "hel", while a limit past the length, such as 10, returns the
        // whole string.
        return str.substring(0, limit > length ? length : limit);
    }

    /** Trims all Unicode whitespace at both ends. */
    public static CharSequence trimmed(String s) {
        assert s != null;
        int startIndex = 0;
        int endIndex = s.length() - 1;
        int startFound = 0;

        while (startIndex <= endIndex) {
            // One pass first moves startIndex past leading whitespace, then moves endIndex back
            // over trailing whitespace. A char counts when either isWhitespace or isSpaceChar
            // accepts it, so a non-breaking space, which isWhitespace rejects, is trimmed too.
            char current = startFound == 0 ? s.charAt(startIndex) : s.charAt(endIndex);
            boolean match = Character.isWhitespace(current) || Character.isSpaceChar(current);
            if (startFound == 0) {
                if (!match) {
                    startFound = 1;
                } else {
                    startIndex += 1;
                }
            } else {
                if (!match) {
                    break;
                }

                endIndex -= 1;
            }
        }

        // For an all-whitespace string such as "  ", startIndex reaches 2, past endIndex 1, so
        // subSequence(2, 2) returns the empty string.
        return s.subSequence(startIndex, endIndex + 1);
    }
}
