package unnamed;

/**
 * A token of the textual format, as the Lexer returns it. Whitespace and comments before it hang
 * on specialToken; next links the special tokens to each other, and the parser's tokens in order.
 */
public final class LexerToken {
    public int kind;
    public String image;
    public int beginLine;
    public int beginColumn;
    public LexerToken next;
    public LexerToken specialToken;

    public static LexerToken newToken(int kind) {
        return new LexerToken();
    }
}
