/*
 * Works as a recursive descent over Lexer tokens with one token of lookahead: token is the last
 * one taken, and peek fills token.next from the lexer when needed. take checks and consumes a
 * single expected kind, while textUntil consumes a run of tokens up to a stop kind outside
 * brackets and returns its text. readProcess and readEdge build Template, Location and Edge
 * objects, resolving location names through a map filled by the state statement, so flags and
 * edges must name locations declared there.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a system from the text that PlainWriter writes: the declaration, the processes, the
 * instantiation, then the system from its keyword on. Declarations, parameters and labels are
 * kept as text, with their comments; the locations are laid out on a circle.
 */
public final class PlainParser {
    private static final int EOF = 0, PROCESS = 4, STATE = 15, TRANS = 16, SYSTEM = 22, LPAREN = 28,
        RPAREN = 29, COMMA = 32, SEMICOLON = 33, LBRACE = 34, RBRACE = 35, LBRACKET = 39,
        RBRACKET = 40, ARROW = 44, UNCONTROLLABLE = 45, ID = 51, ERROR = 53;

    /**
     * The property that the keyword of each kind from 11 ("winning") to 21 ("assign") names; null
     * for "state" and "trans".
     */
    private static final String[] PROPERTIES = {"winning", "losing", "urgent", "init", null, null,
        "committed", "select", "guard", "synchronisation", "assignment"};

    private final Lexer lexer;
    /** The last token taken; its next is the one to take. */
    private LexerToken token = new LexerToken();

    public PlainParser(InputStream in) {
        lexer = new Lexer(new CharStreamBuffer(in, 1, 1));
    }

    public final Document parse() throws ParseException {
        Document document = new Document();
        // Stops before the first process or system keyword outside brackets; text that is only
        // whitespace sets no property.
        setText(document, "declaration", textUntil(PROCESS, SYSTEM));
        while (peek().kind == PROCESS) {
            document.insertChild(readProcess(document), document.getLastChild());
        }
        setText(document, "instantiation", textUntil(PROCESS, SYSTEM));
        // The system keyword's image is joined to the rest of the input and trimmed, so the whole
        // system part, comments included, is kept as one string.
        document.setProperty("system", (take(SYSTEM).image + textUntil(EOF)).trim());
        return document;
    }

    private Template readProcess(Document document) throws ParseException {
        Template template = new Template((Element) document.getValue("#template"));
        take(PROCESS);
        template.setProperty("name", take(ID).image);
        take(LPAREN);
        // textUntil counts brackets, so a parenthesis nested inside the parameter list does not
        // end it.
        setText(template, "parameter", textUntil(RPAREN));
        take(RPAREN);
        take(LBRACE);
        String declaration = textUntil(STATE, RBRACE).trim();
        Map locations = new HashMap();
        List<Location> list = new ArrayList<>();
        if (peek().kind == STATE) {
            do {
                token = token.next;
                Location location = template.getLocation();
                location.setProperty("name", take(ID).image);
                locations.put(token.image, location);
                if (peek().kind == LBRACE) {
                    token = token.next;
                    location.setProperty("invariant", textUntil(RBRACE).trim());
                    take(RBRACE);
                }
                list.add(location);
            } while (peek().kind == COMMA);
            take(SEMICOLON);
        } else if (declaration.endsWith(";")) {
            // Without locations, the terminator of the empty "state" statement ends the text.
            declaration = declaration.substring(0, declaration.length() - 1).trim();
        } else {
            throw new ParseException(token, new int[][] {{STATE}, {SEMICOLON}}, Tokens.tokenNames);
        }
        setText(template, "declaration", declaration);
        // The circle grows by 20 per location. With three locations, the radius is 100 and the
        // angles 0, 120 and 240 degrees give (0,-100), (87,50) and (-87,50).
        int radius = 40 + 20 * list.size();
        for (int i = 0; i < list.size(); i++) {
            Location location = list.get(i);
            double angle = 2 * Math.PI * i / list.size();
            int x = (int) Math.round(radius * Math.sin(angle));
            int y = (int) Math.round(-radius * Math.cos(angle));
            // The name label goes at (x-10, y-30), which is (-10,-130) for the first location in
            // that example.
            location.setProperties(new Object[] {"x", x, "y", y, "name:x", x - 10, "name:y", y - 30});
            if (location.hasProperty("invariant")) {
                location.setProperties(new Object[] {"invariant:x", x - 10, "invariant:y", y + 15});
            }
            template.insertChild(location, template.getLastChild());
        }
        String flag;
        // Kinds 11 to 17 that have a property are the location flags; kinds from 18 on are edge
        // labels and end the loop, as does any kind without a property. For example, "urgent A,
        // B;" sets urgent on A and B.
        while ((flag = property(peek().kind)) != null && peek().kind < 18) {
            do {
                token = token.next;
                location(locations).setProperty(flag, Boolean.TRUE);
            } while (peek().kind == COMMA);
            take(SEMICOLON);
        }
        if (peek().kind == TRANS) {
            do {
                token = token.next;
                template.insertChild(readEdge(template, locations), template.getLastChild());
            } while (peek().kind == COMMA);
            take(SEMICOLON);
        }
        take(RBRACE);
        return template;
    }

    private Edge readEdge(Template template, Map locations) throws ParseException {
        Edge edge = template.getEdge();
        edge.setSource(location(locations));
        // The uncontrollable arrow takes the place of "->" and marks the edge; either token is
        // consumed just after this check.
        if (peek().kind == UNCONTROLLABLE) {
            edge.setProperty("controllable", Boolean.FALSE);
        } else if (peek().kind != ARROW) {
            throw new ParseException(token, new int[][] {{ARROW}, {UNCONTROLLABLE}}, Tokens.tokenNames);
        }
        token = token.next;
        edge.setTarget(location(locations));
        take(LBRACE);
        // The labels stand one under the other beside the middle of the edge.
        int x = (edge.source.getX() + edge.target.getX()) / 2 + 5;
        // With source (0,-100) and target (87,50), the labels start at x = 87/2+5 = 48 and y =
        // -25.
        int y = (edge.source.getY() + edge.target.getY()) / 2;
        String label;
        // Kinds 18 to 21 are select, guard, synchronisation and assignment. Each label's text up
        // to ";" is stored with its position, and the next label lies 15 further down in y.
        while ((label = property(peek().kind)) != null && peek().kind >= 18) {
            token = token.next;
            edge.setProperties(new Object[] {label, textUntil(SEMICOLON).trim(), label + ":x", x, label + ":y", y});
            take(SEMICOLON);
            y += 15;
        }
        take(RBRACE);
        return edge;
    }

    /**
     * Kind 19 gives PROPERTIES[8], "guard"; kinds outside 11 to 21 give null.
     */
    private static String property(int kind) {
        return kind >= 11 && kind <= 21 ? PROPERTIES[kind - 11] : null;
    }

    private Location location(Map locations) throws ParseException {
        Location location = (Location) locations.get(take(ID).image);
        if (location == null) {
            throw new ParseException("Unknown location " + token.image + " at line " + token.beginLine + ", column " + token.beginColumn + ".");
        }
        return location;
    }

    private static void setText(Element element, String name, String text) {
        if (text.trim().length() > 0) {
            element.setProperty(name, text.trim());
        }
    }

    /**
     * The next token, read on first use. A character that no token matches is a lexical error.
     */
    private LexerToken peek() {
        // Tokens are pulled from the lexer only on demand and linked through next, so each is read
        // once and repeated peeks return the same token.
        if (token.next == null) {
            token.next = lexer.nextToken();
            if (token.next.kind == ERROR) {
                throw new LexicalError(false, 0, token.next.beginLine, token.next.beginColumn, "", token.next.image.charAt(0), 0);
            }
        }
        return token.next;
    }

    private LexerToken take(int kind) throws ParseException {
        if (peek().kind != kind) {
            throw new ParseException(token, new int[][] {{kind}}, Tokens.tokenNames);
        }
        return token = token.next;
    }

    /**
     * Takes the tokens up to the first of the given kinds outside brackets, and returns their text
     * with the whitespace and comments between them and before that token.
     */
    private String textUntil(int... kinds) throws ParseException {
        StringBuilder text = new StringBuilder();
        // One counter serves all three bracket kinds: any opening bracket adds one and any closing
        // bracket removes one.
        int depth = 0;
        while (true) {
            LexerToken next = peek();
            // specialToken points back to the previous comment or whitespace. first walks back to
            // the earliest one, and next then walks forward, so they are appended in source order.
            for (LexerToken special = first(next.specialToken); special != null; special = special.next) {
                text.append(special.image);
            }
            for (int kind : kinds) {
                // Checked before the end-of-input test, so textUntil(EOF) returns the rest of the
                // input normally.
                if (depth == 0 && next.kind == kind) {
                    return text.toString();
                }
            }
            if (next.kind == EOF) {
                int[][] expected = new int[kinds.length][];
                for (int i = 0; i < kinds.length; i++) {
                    expected[i] = new int[] {kinds[i]};
                }
                throw new ParseException(token, expected, Tokens.tokenNames);
            }
            if (next.kind == LPAREN || next.kind == LBRACE || next.kind == LBRACKET) {
                depth++;
            } else if (next.kind == RPAREN || next.kind == RBRACE || next.kind == RBRACKET) {
                depth--;
            }
            text.append(next.image);
            // Consumes the token; the stop token itself is left for the caller to take.
            token = next;
        }
    }

    private static LexerToken first(LexerToken special) {
        while (special != null && special.specialToken != null) {
            special = special.specialToken;
        }
        return special;
    }
}
