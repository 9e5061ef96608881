package su.fm.finemoji.client.data;

/**
 * Delimiter marker used for emoji recognition in chat.
 * Supports both symmetric (:emoji:) and asymmetric (:emoji]) delimiters.
 *
 * Examples:
 *   Symmetric:  ":emoji:"  -> start=":", end=":"
 *   Asymmetric: ":emoji]"  -> start=":", end="]"
 *   Multi-char: "::emoji::" -> start="::", end="::"
 */
public class EmojiDelimiter {

    /** The default symmetric delimiter ":" . */
    public static final EmojiDelimiter DEFAULT = new EmojiDelimiter(":", ":");

    private final String start;
    private final String end;

    /**
     * Creates a symmetric delimiter.
     *
     * @param delimiter the delimiter marker (e.g., ":")
     */
    public EmojiDelimiter(String delimiter) {
        this(delimiter, delimiter);
    }

    /**
     * Creates an asymmetric or symmetric delimiter.
     * Null or empty markers fall back to ":".
     *
     * @param start the start marker
     * @param end the end marker
     */
    public EmojiDelimiter(String start, String end) {
        // Each marker falls back on its own: (null, "]") gives start ":" and end "]".
        this.start = (start != null && !start.isEmpty()) ? start : ":";
        this.end = (end != null && !end.isEmpty()) ? end : ":";
    }

    /** Returns the start marker. */
    public String getStart() {
        return start;
    }

    /** Returns the end marker. */
    public String getEnd() {
        return end;
    }

    /** Returns true if this is a symmetric delimiter (start == end). */
    public boolean isSymmetric() {
        // Both markers are never null after construction, so equals, hashCode and this method need
        // no null checks.
        return start.equals(end);
    }

    /** Returns the length of the start delimiter. */
    public int getStartLength() {
        return start.length();
    }

    /** Returns the length of the end delimiter. */
    public int getEndLength() {
        return end.length();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Uses a getClass comparison, so an instance of a subclass never equals an EmojiDelimiter.
        if (obj == null || getClass() != obj.getClass()) return false;
        final EmojiDelimiter other = (EmojiDelimiter) obj;
        return start.equals(other.start) && end.equals(other.end);
    }

    @Override
    public int hashCode() {
        int result = start.hashCode();
        result = 31 * result + end.hashCode();
        return result;
    }

    @Override
    public String toString() {
        if (isSymmetric()) {
            return start + "emoji" + end;
        } else {
            // For example, start ":" and end "]" print ":emoji] (:...])".
            return start + "emoji" + end + " (" + start + "..." + end + ")";
        }
    }

    /**
     * Returns a String representation suitable for use as a map key.
     * For symmetric delimiters: ":|:"
     * For asymmetric delimiters: ":|]"
     */
    public String getKey() {
        // For example, start "::" and end "::" give "::|::".
        return start + "|" + end;
    }
}
