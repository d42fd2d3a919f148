/*
 * Splits text on whitespace and punctuation, keeping each delimiter as its own token. Any token
 * that is a key of the map is replaced by its value, so delimiters can be replaced too, and all
 * other tokens are copied unchanged.
 */
package unnamed;

import java.util.Map;
import java.util.StringTokenizer;

/**
 *  Does token replacement on the text
 */
public final class TokenReplacer implements LabelFormatter {

    private Map replacements;

    public TokenReplacer(Map map) {
        replacements = map;
    }

    public final String apply(String s) {
        StringBuffer stringbuffer = new StringBuffer();
        for (StringTokenizer stringtokenizer = new StringTokenizer(s,
                                                                   "\t\n\r\f,.<>&|!+-*/%?:;=()/{}[]^ ",
                                                                   true); stringtokenizer.hasMoreTokens();) {
            String s1 = stringtokenizer.nextToken();
            String s2;
            // Map values must be Strings, or the cast throws.
            if ((s2 = (String) replacements.get(s1)) == null) {
                stringbuffer.append(s1);
            } else {
                stringbuffer.append(s2);
            }
        }
        return stringbuffer.toString();
    }
}
