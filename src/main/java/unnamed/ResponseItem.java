package unnamed;

/**
 * A problem the engine found: its kind, the path of the element it is in, the start and end line
 * and column of the bad text in that element, and the message.
 */
public final class ResponseItem {
    public String kind;
    public String path;
    public int fromLine, fromColumn, toLine, toColumn;
    public String message;

    public ResponseItem(String kind, String path, int fromLine, int fromColumn, int toLine, int toColumn, String message) {
        this.kind = kind;
        this.path = path;
        this.fromLine = fromLine;
        this.fromColumn = fromColumn;
        this.toLine = toLine;
        this.toColumn = toColumn;
        this.message = message;
    }
}
