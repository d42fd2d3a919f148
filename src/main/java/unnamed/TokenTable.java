package unnamed;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.Segment;

/**
 * The token ids of the keywords; a word that starts with a digit is a number.
 */
public final class TokenTable {
    private static final byte NUMBER = 4;

    private final Map<String, Byte> ids = new HashMap<>();
    private final boolean ignoreCase;

    public TokenTable(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public final void put(String keyword, byte id) {
        ids.put(ignoreCase ? keyword.toUpperCase() : keyword, id);
    }

    /** The id of the word of that length at offset (an index into the segment's array), or 0. */
    public final byte getToken(Segment line, int offset, int length) {
        if (length <= 0) {
            return 0;
        }
        if (Character.isDigit(line.array[offset])) {
            return NUMBER;
        }
        String word = new String(line.array, offset, length);
        Byte id = ids.get(ignoreCase ? word.toUpperCase() : word);
        return id == null ? 0 : id;
    }
}
