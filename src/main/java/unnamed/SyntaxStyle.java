package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * The colour and font style of one kind of token.
 */
public final class SyntaxStyle {
    public final Color color;
    public final boolean italic;
    public final boolean bold;

    public SyntaxStyle(Color color, boolean italic, boolean bold) {
        this.color = color;
        this.italic = italic;
        this.bold = bold;
    }

    /** Sets the colour and the font, the given one made italic or bold as the style says. */
    public final void apply(Graphics g, Font font) {
        g.setFont(font.deriveFont((bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0)));
        g.setColor(color);
    }
}
