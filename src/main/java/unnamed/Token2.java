package unnamed;

/**
 * A token of the textual format, as the Lexer returns it. Whitespace and comments before it hang
 * on specialToken; next links the special tokens to each other, and the parser's tokens in order.
 */
public final class Token2 {
    public int kind;
    public String image;
    public int beginLine;
    public int beginColumn;
    public Token2 next;
    public Token2 specialToken;

    public static Token2 newToken(int kind) {
        return new Token2();
    }
}
