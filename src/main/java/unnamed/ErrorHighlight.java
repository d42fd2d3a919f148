package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Marks the errors of the text that the declarations editor shows: each error's characters are
 * underlined in red, and over them the tool tip is the error's message.
 */
public final class ErrorHighlight extends ElementListenerBase implements Highlight {
    private CodeArea area;
    private Highlight next;
    /** The text shown, or null. */
    private ElementRef text;

    public final void init(CodeArea area, Highlight next) {
        this.area = area;
        this.next = next;
    }

    /**
     * Follows the errors of the text: every text of its kind inherits the errors of the kind's
     * prototype, which is told of each change of them.
     */
    public final void setText(ElementRef text) {
        if (this.text != null) {
            this.text.parent.findProperty("errors").removeListener(this);
        }
        this.text = text;
        if (text != null) {
            text.parent.findProperty("errors").addListener(this);
        }
        area.painter.repaint();
    }

    @Override
    public final void onPropertyChanged(ElementRef errors, Object oldValue, Object newValue) {
        if (errors.owner == text) {
            area.painter.repaint();
        }
    }

    public final void paintHighlight(Graphics g, int line, int y) {
        if (next != null) {
            next.paintHighlight(g, line, y);
        }
        int start = area.getLineStartOffset(line), end = start + area.getLineLength(line);
        FontMetrics metrics = area.painter.fontMetrics;
        g.setColor(Color.red);
        for (ErrorInfo error : errors()) {
            // An empty part is widened to one character, as the diagram's labels draw it.
            int to = Math.max(error.to, error.from + 1);
            if (error.from <= end && to > start) {
                int x1 = area.offsetToX(line, Math.max(error.from, start) - start);
                int x2 = Math.max(area.offsetToX(line, Math.min(to, end) - start), x1 + metrics.charWidth('w'));
                g.fillRect(x1, y + metrics.getHeight() + 1, x2 - x1, 2);
            }
        }
    }

    public final String getToolTipText(MouseEvent event) {
        int line = area.firstLine + event.getY() / area.painter.fontMetrics.getHeight();
        if (line < area.getLineCount()) {
            // The character under the pointer, not the nearest caret position.
            int column = area.xToOffset(line, event.getX());
            int offset = area.getLineStartOffset(line) + column - (area.offsetToX(line, column) > event.getX() ? 1 : 0);
            for (ErrorInfo error : errors()) {
                if (offset >= error.from && offset < Math.max(error.to, error.from + 1)) {
                    return error.message;
                }
            }
        }
        return next == null ? null : next.getToolTipText(event);
    }

    /** The errors of the text shown: its own, or else the empty ones of its kind. */
    private Vector<ErrorInfo> errors() {
        return text == null ? new Vector<>() : (Vector<ErrorInfo>) text.getValue("errors");
    }
}
