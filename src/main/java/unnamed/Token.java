package unnamed;

// A scanned token: its id and length, linked to the next token
public final class Token {
    public int length;

    public byte id;

    /**
     * Next token in the chain; the constructor leaves it unset.
     */
    public Token next;

    public Token(int length, byte id) {
        this.length = length;
        this.id = id;
    }

    /**
     * Formats the token as "[id=<id>,length=<length>]".
     */
    public final String toString() {
        String result = "";
        result += "[" +
                  "id=" + this.id +
                  ",length=" + this.length +
                  "]";
        return result;
    }
}
