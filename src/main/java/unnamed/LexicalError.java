package unnamed;

/**
 * A character that no token of the textual format matches.
 */
public final class LexicalError extends Error {

    public LexicalError(boolean atEOF, int lexicalState, int line, int column, String errorAfter, char c, int reason) {
        super("Lexical error at line " + line + ", column " + column + ". Encountered: "
            + (atEOF ? "<EOF>" : "\"" + c + "\" (" + (int) c + ")") + " after \"" + errorAfter + "\"");
    }
}
