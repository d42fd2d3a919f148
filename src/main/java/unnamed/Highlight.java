package unnamed;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * Marks parts of the text that EditorPane paints, each provider passing on to the one before it.
 */
public interface Highlight {
    void init(CodeArea area, Highlight next);

    void paintHighlight(Graphics g, int line, int y);

    String getToolTipText(MouseEvent event);
}
