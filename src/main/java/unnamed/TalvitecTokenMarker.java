/*
 * Splits one line of editor text into styled tokens and returns the scanner state for the next
 * line, so block comments can span lines. getTokenState walks the characters with a small state
 * machine and reports each run through addToken as a length and a style id. markKeyword checks the
 * word that just ended against a keyword table. The two share two cursors: tokenStart is where the
 * text not yet emitted begins, and pendingStart is where the current word began.
 */
package unnamed;

import javax.swing.text.Segment;

/**
 * TALVITEC syntax token marker. Splits a line into comment, literal and
 * keyword tokens.
 */

public final class TalvitecTokenMarker extends LineTokenizer {
    /**
     * Built once by createDefaultKeywords and shared by every instance made with the public
     * constructor.
     */
    private static TokenTable defaultKeywords;
    
    /**
     * The public constructor turns the preprocessor branch off, so for these instances a '#' is
     * neither a directive start nor a word break.
     */
    public TalvitecTokenMarker() { this(false, createDefaultKeywords()); }
    
    private boolean preprocessor;
    private TokenTable keywords;
    private int pendingStart;
    private int tokenStart;
    
    private TalvitecTokenMarker(boolean preprocessor, TokenTable keywords)
    {
        this.preprocessor = preprocessor;
        this.keywords = keywords;
    }
        
    @Override
    public final byte getTokenState(byte state, Segment line) {
        char[] array = line.array;
        tokenStart  = line.offset;
        pendingStart = tokenStart;
        int offset = line.offset;
        int length = line.count + offset;
        // Toggled by each backslash, so a doubled backslash cancels out and only an odd run
        // escapes the next quote or '#'.
        boolean backslash = false;
        scan:
        for(int i = offset; i < length; i++)
        {
            int i1 = (i + 1);
            
            char c = array[i];
            if(c == '\\')
            {
                backslash = !backslash; continue;
            }                                                      

            // 0: plain text, 1 and 2: comments, 3 and 4: string and character literals
            switch(state)
            {
            case 0:
                switch(c)
                {
                case '#':
                    if(backslash) {
                        backslash = false; continue;
                    }
                    if(preprocessor && !markKeyword(line, i)) {
                        // Mark the rest of the line as a preprocessor directive
                        addToken(i - tokenStart, state);
                        addToken(length - i, (byte) 7);
                        pendingStart = length;
                        tokenStart = length;
                        break scan;
                    } continue;
                case '/':
                    backslash = false;
                    markKeyword(line, i); // terminate previous token
                    if(length - i > 1) {
                        switch(array[i1])
                        {
                        case '*':
                            addToken(i - tokenStart, state);
                            pendingStart = i;
                            tokenStart = i;
                            if((length - i > 2) && (array[i + 2] == '*')) {
                            	state = 2;
                            } else {
                            	state = 1;
                            }
                            break;
                        case '/':
                            // Rest of the line is a comment
                            addToken(i - tokenStart, state);
                            addToken(length - i, (byte) 1);
                            pendingStart = length;
                            tokenStart = length;
                            break scan;
                        } 
                    } continue;
                case '"':
                    markKeyword(line, i); // terminate previous token
                    if(backslash) {
                        backslash = false; continue;
                    }
                    addToken(i - tokenStart, state);
                    state = 3;
                    pendingStart = i;
                    tokenStart = i;
                    continue;
                case '\'':
                    markKeyword(line, i); // terminate previous token
                    if(backslash) {
                        backslash = false; continue;
                    }
                    addToken(i - tokenStart, state);
                    state = 4;
                    pendingStart = i;
                    tokenStart = i;
                    continue;
                default:
                    backslash = false;
                    // Any character other than a letter, digit or underscore ends a word and
                    // triggers the keyword check.
                    if(!Character.isLetterOrDigit(c) && c != '_') {
                        markKeyword(line, i); // terminate possible keyword
                    } continue;
                }
            case 1:
            case 2:
                backslash = false;
                if(c == '*' && (length - i > 1)) {
                    if(array[i1] == '/') {
                        i++; // Bypass next character
                        addToken((i - tokenStart) + 1, state);
                        state = 0;
                        pendingStart = i + 1;
                        tokenStart = i + 1;
                    }
                } continue;
            case 3:
                if(backslash) {
                    backslash = false; continue;
                }
                if(c == '"') {
                    addToken(i1 - tokenStart, state);
                    state = 0;
                    pendingStart = i1;
                    tokenStart = i1;
                } continue;
            case 4:
                if(backslash) {
                    backslash = false; continue;
                }
                if(c == '\'') {
                    // Character literals are reported with the string id 3, so both kinds share a
                    // style.
                    addToken(i1 - tokenStart, (byte) 3);
                    state = 0;
                    pendingStart = i1;
                    tokenStart = i1;
                } continue;
            default:
                throw new InternalError("Invalid state: "+ state);
            }
        }
        // The last word on the line also gets its keyword check, since no delimiter follows it.
        if(state == 0) markKeyword(line, length); // terminate possible keyword
        switch(state)
        {
        case 3:
        case 4:
            // Literal not closed on this line
            addToken(length - tokenStart, (byte) 10);
            // Resetting to 0 keeps an unclosed literal from running into the next line; its
            // remainder was given id 10.
            state = 0;
            break;
        case 7:
            addToken(length - tokenStart, state);
            if(!backslash) {
                state = 0;
            }
        default:
            // Whatever state remains, including an open comment, covers the text from tokenStart
            // to the end of the line.
            addToken(length - tokenStart, state);
            break;
        }
        return state;
    }
    
    /**
     * Talvitec keywords.
     */
    private static TokenTable createDefaultKeywords() {
        // Builds the table only on the first call and caches it in the static field.
        if(defaultKeywords != null) return defaultKeywords;
        
        defaultKeywords = new TokenTable(false);
        // Id 8 covers the first group of words below, 6 most of the others, and 7 true and false;
        // these ids index the style array.
        defaultKeywords.put("chan", (byte) 8);
        defaultKeywords.put("clock", (byte) 8);
        defaultKeywords.put("bool", (byte) 8);
        defaultKeywords.put("int", (byte) 8);
        defaultKeywords.put("void", (byte) 8);
        defaultKeywords.put("struct", (byte) 8);
        defaultKeywords.put("typedef", (byte) 8);
        defaultKeywords.put("urgent", (byte) 8);
        defaultKeywords.put("broadcast", (byte) 8);
        
        defaultKeywords.put("commit", (byte) 6);
        defaultKeywords.put("const", (byte) 6);
        defaultKeywords.put("init", (byte) 6);
        defaultKeywords.put("invariant", (byte) 6);
        defaultKeywords.put("location", (byte) 6);
        defaultKeywords.put("process", (byte) 6);
        defaultKeywords.put("rate", (byte) 6);
        defaultKeywords.put("state", (byte) 6);
        defaultKeywords.put("guard", (byte) 6);
        defaultKeywords.put("sync", (byte) 6);
        defaultKeywords.put("assign", (byte) 6);
        defaultKeywords.put("system", (byte) 6);
        defaultKeywords.put("trans", (byte) 6);
        defaultKeywords.put("deadlock", (byte) 6);
        
        defaultKeywords.put("and", (byte) 6);
        defaultKeywords.put("or", (byte) 6);
        defaultKeywords.put("not", (byte) 6);
        defaultKeywords.put("imply", (byte) 6);
        
        defaultKeywords.put("true", (byte) 7);
        defaultKeywords.put("false", (byte) 7);

        defaultKeywords.put("for", (byte) 6);
        defaultKeywords.put("forall", (byte) 6);
        defaultKeywords.put("exists", (byte) 6);
        defaultKeywords.put("while", (byte) 6);
        defaultKeywords.put("do", (byte) 6);
        defaultKeywords.put("if", (byte) 6);
        defaultKeywords.put("else", (byte) 6);
        defaultKeywords.put("return", (byte) 6);
        
        defaultKeywords.put("rate", (byte) 6);
        defaultKeywords.put("before_update", (byte) 6);
        defaultKeywords.put("after_update", (byte) 6);
        return defaultKeywords;
    }
    
    /**
     * Looks up the text from pendingStart up to but not including offset. On a hit it first emits
     * any plain text since tokenStart as id 0, then the keyword. For 'int x;', at the space offset
     * 3 gives length 3 and 'int' maps to 8, so a token of 3 with id 8 is added and tokenStart
     * becomes 3. In every case pendingStart moves just past offset, so the delimiter never joins
     * the next word.
     */
    private boolean markKeyword(Segment segment, int offset) {
        offset = offset + 1;
        int length = offset - 1 - pendingStart;
        byte id;
        if((id = keywords.getToken(segment, pendingStart, length)) != 0) {
            if(pendingStart != tokenStart) {
                // Fill intermediate characters with a plain token
                addToken(pendingStart - tokenStart, (byte) 0);
            }
            addToken(length, id);
            tokenStart = offset - 1;
        }
        pendingStart = offset;
        return false;
    }
}
