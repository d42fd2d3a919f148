/*
 * Reads whitespace-separated tokens from a byte stream, with one token of lookahead. nextToken
 * returns 4 for an integer, which it leaves in value, 1 for a lone '.', and 2 for any other word,
 * which it leaves in the static token field. After peek, the next nextToken call hands back the
 * same code. Bytes are read in blocks of 2048 and carriage returns are skipped; end of input
 * appears as '\0', which makes readName and nextToken throw an IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class Tokenizer {
    /**
     * Static, so the last word read by any Tokenizer instance is shared by all of them.
     */
    private static String token;
    private InputStream input;
    private char c;
    private char[] buf;
    /**
     * 5 means no token is waiting; any other value is a code that peek has saved.
     */
    private int lookahead;
    public int value;
    private byte[] bs;
    private int bufloc;
    private int buflen;

    public Tokenizer(InputStream inputstream) {
        buf = new char[256];
        bs = new byte[2048];
        bufloc = 0;
        buflen = 0;
        input = inputstream;
        // Starts as a space so that the first read skips it as whitespace and fetches the first
        // real character.
        c = ' ';
        lookahead = 5;
    }

    public final int peek()
        throws IOException {
        if (lookahead == 5)
            lookahead = nextToken();
        return lookahead;
    }

    public static String getToken() {
        return token;
    }

    private void fillBuffer()
        throws IOException {
        buflen = input.read(bs);
        bufloc = 0;
    }

    public final String readName()
        throws IOException {
        // Reading up to a single '.' ends the name and consumes the dot, while a doubled dot keeps
        // one dot, so a..b. gives a.b; whitespace is skipped only before the name.
        assert lookahead == 5;
        StringBuffer buffer = new StringBuffer();
        for (; Character.isWhitespace(c); c = readChar());
        do {
            if (c == '\0')
                throw new IOException("Server connection lost");
            if (c == '.') {
                c = readChar();
                if (c != '.') {
                    token = buffer.toString();
                    return token;
                }
            }
            buffer.append(c);
            c = readChar();
        } while (true);
    }

    public final char readChar()
        throws IOException {
        do {
            if (bufloc == buflen) {
                fillBuffer();
                // When read reports end of stream with -1, '\0' is returned instead of a
                // character.
                if (buflen == -1)
                    return '\0';
            }
        } while ((char) bs[bufloc++] == '\r');
        return (char) bs[bufloc - 1];
    }

    public final int nextToken()
        throws IOException {
        if (lookahead != 5) {
            int result = lookahead;
            lookahead = 5;
            return result;
        }
        int sign = 1;
        int i = 0;
        for (; Character.isWhitespace(c); c = readChar());
        switch (c) {
            case '\0':
                throw new IOException("Server connection lost");

            // '-' falls through into the digit case, so -12 followed by a space yields value -12
            // and code 4, while a lone - fails the check below and is returned as the word "-".
            case '-':
                sign = -1;
                buf[i++] = c;
                c = readChar();
                // falls through to read the digits after the sign

            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                value = 0;
                while (c >= '0' && c <= '9') {
                    // c - 48 is the digit's value, since '0' is 48; values beyond the int range
                    // wrap around.
                    value = 10 * value + (c - 48);
                    if (i == buf.length) buf = Arrays.copyOf(buf, 2 * i);
                    buf[i++] = c;
                    c = readChar();
                }
                // A number only counts as one when it has a digit and whitespace or end of input
                // follows it; otherwise the word loop below goes on reading.
                if ((c == '\0' || Character.isWhitespace(c)) && buf[i - 1] != '-') {
                    value *= sign;
                    return 4;
                }
                // buf already holds the sign and digits, so the word continues from them; for
                // example 12ab gives the word 12ab.
                break;

            case '.':
                c = readChar();
                // A dot followed by whitespace is code 1; otherwise the dot starts a word such as
                // .foo.
                if (Character.isWhitespace(c))
                    return 1;
                buf[i++] = '.';
                break;

            default:
                break;
        }
        while (c != '\0' && !Character.isWhitespace(c)) {
            if (i == buf.length) buf = Arrays.copyOf(buf, 2 * i);
            buf[i++] = c;
            c = readChar();
        }
        // The word is kept in the static token field and only its code is returned.
        token = new String(buf, 0, i);
        return 2;
    }
}
