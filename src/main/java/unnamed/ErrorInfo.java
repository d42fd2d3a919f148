package unnamed;

/**
 * A problem in the text of an element: the characters from..to (offsets into the text, to
 * exclusive) and what is wrong there.
 */
public final class ErrorInfo {
    public int from;
    public int to;
    public String message;

    public ErrorInfo(int from, int to, String message) {
        this.from = from;
        this.to = to;
        this.message = message;
    }
}
