/*
 * Paints a tokenized line in per-token styles and compares runs of characters inside a Segment.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;

/**
 * Static methods for painting token lists and matching text regions.
 */

public final class TokenPainter {
    private TokenPainter() {}

    /**
     * Draws each token's slice of line in turn and returns the x position after the last one; it
     * changes line.offset and line.count as it goes, so the caller's segment ends up pointing past
     * the drawn text.
     */
    public static int drawTokens(Segment line, Token tokens,
        SyntaxStyle[] styles, TabExpander expander,
        Graphics gfx, int x, int y) {
        Font defaultFont = gfx.getFont();
        Color defaultColor = gfx.getColor();

        for (;;) {
            byte id = tokens.id;
            if (id == 127) return x; // end of the token list

            int length = tokens.length;
            // Id 0 restores the font and colour the graphics had on entry, which also keeps index
            // 0, left null by createStyles, from being used.
            if (id == 0) {
                if (!defaultColor.equals(gfx.getColor())) gfx.setColor(defaultColor);
                if (!defaultFont.equals(gfx.getFont()))   gfx.setFont(defaultFont);
            } else {
                styles[id].apply(gfx, defaultFont);
            }
            line.count = length;
            x = Utilities.drawTabbedText(line, x, y, gfx, expander, 0);
            line.offset += length;
            tokens = tokens.next;
        }
    }

    public static boolean regionMatches(boolean ignoreCase, Segment text,
                                        int index, char[] match) {
    	// index is an absolute position in text.array; with offset 4 and count 6 the bound is 10,
    	// so a 3-character match fits at index 7 but not at index 8.
    	int end = index+match.length;
    	char[] textArray = text.array;
    	if(end > (text.offset+text.count))
    		return false;
    	for(int j = 0, i = index; i < end;)
    	{
    		char c1 = textArray[i++];
    		char c2 = match[j++];
    		if(ignoreCase)
    		{
    			c1 = Character.toUpperCase(c1);
    			c2 = Character.toUpperCase(c2);
    		}
    		if(c1 != c2)
    			return false;
    	}
    	return true;
    }
    
    // Styles are indexed by token id
    public static SyntaxStyle[] createStyles() {
        // Eleven slots so every id the marker emits, up to 10 for an unclosed literal, indexes
        // directly; slot 0 stays null.
        SyntaxStyle[] styles = new SyntaxStyle[11];
        styles[1]  = new SyntaxStyle(Color.black, true, false);
        styles[2]  = new SyntaxStyle(new Color(0x990033), true, false);
        styles[6]  = new SyntaxStyle(Color.black, false, true);
        styles[7]  = new SyntaxStyle(Color.magenta, false, false);
        styles[8]  = new SyntaxStyle(new Color(0x009600), false, false);
        styles[3]  = new SyntaxStyle(new Color(0x650099), false, false);
        styles[4]  = new SyntaxStyle(new Color(0x650099), false, true);
        styles[5]  = new SyntaxStyle(new Color(0x990033), false, true);
        styles[9]  = new SyntaxStyle(Color.black, false, true);
        styles[10] = new SyntaxStyle(Color.red, false, true);
        return styles;
    }
}
