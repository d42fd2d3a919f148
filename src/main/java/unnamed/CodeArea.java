/*
 * Edits the text of a LineAwareDocument that an EditorPane paints. Every move of the caret or
 * selection goes through select: it stores mark and caret, orders the selection, finds the bracket
 * matching the character before the caret, scrolls the caret into view and repaints. Edits replace
 * the selection and then call select, so mouse, keys and clipboard all end in the same place. The
 * scroll state is firstLine and horizontalOffset, which updateScrollBars copies onto the two bars.
 * Lines come from the document's root element, and x positions from tab-aware widths in Swing's
 * Utilities.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;

/**
 * The text editor of the declarations: the lines of a document that EditorPane paints, with a
 * caret, a selection, the keys and the mouse of a plain editor, and two scroll bars.
 */
public final class CodeArea extends JComponent implements TextEditorComponent {
    public LineAwareDocument document;
    public EditorPane painter;
    public JScrollBar verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL);
    public JScrollBar horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
    public int firstLine;
    /**
     * Zero or negative: the x at which the text starts, which moves further left as the view
     * scrolls right.
     */
    public int horizontalOffset;
    /**
     * How many whole lines fit in the painter's height; 0 until the painter has been sized.
     */
    public int visibleLines;
    /**
     * After select, selectionStart <= selectionEnd, whichever of mark and caret comes first.
     */
    public int selectionStart, selectionEnd, selectionStartLine, selectionEndLine;
    /** The bracket matching the one before the caret: its line and its offset in that line, or -1. */
    public int bracketLine = -1, bracketPosition = -1;
    public boolean rectSelect;
    public boolean overwrite;
    /**
     * The end of the selection that moves; the mark is the end that stays when shift extends the
     * selection.
     */
    private int caret;
    private int mark;
    /**
     * Reused by getLineText, offsetToX, xToOffset and selectWord, so each of those calls
     * overwrites what it held.
     */
    private Segment segment = new Segment();

    public CodeArea(EditorSettings settings) {
        document = settings.document;
        // A token marker is set only when the document has no line listener yet, so one set
        // earlier is kept.
        if (document.lineListener == null) {
            document.setLineListener(new TalvitecTokenMarker());
        }
        document.putProperty("tabSize", settings.tabSize);
        painter = new EditorPane(this, settings);
        // Width of tabSize spaces, e.g. a tabSize of 4 with 7-pixel spaces gives 28.
        painter.tabWidth = painter.fontMetrics.charWidth(' ') * settings.tabSize;
        // Keys must reach this component, whose key listener does the editing, not the painter.
        painter.setFocusable(false);
        setLayout(new BorderLayout());
        add(painter, BorderLayout.CENTER);
        add(verticalScrollBar, BorderLayout.EAST);
        add(horizontalScrollBar, BorderLayout.SOUTH);
        ScrollListener scrollListener = new ScrollListener(this);
        verticalScrollBar.addAdjustmentListener(scrollListener);
        horizontalScrollBar.addAdjustmentListener(scrollListener);
        setFocusable(true);
        // Without this, Tab would move the focus instead of reaching handleKey and inserting a
        // tab.
        setFocusTraversalKeysEnabled(false);
        painter.addComponentListener(new ComponentAdapter() {
            public final void componentResized(ComponentEvent event) {
                recalculateVisibleLines();
            }
        });
        addFocusListener(new FocusAdapter() {
            public final void focusGained(FocusEvent event) {
                // The caret is visible only while this component has focus, so a change of focus
                // needs a repaint.
                painter.repaint();
            }

            public final void focusLost(FocusEvent event) {
                painter.repaint();
            }
        });
        MouseAdapter mouse = new MouseAdapter() {
            public final void mousePressed(MouseEvent event) {
                requestFocusInWindow();
                int offset = offsetAt(event);
                if (event.getClickCount() == 2) {
                    selectWord(offset);
                } else {
                    // Shift-click keeps the old mark and extends the selection to the click.
                    select(event.isShiftDown() ? mark : offset, offset);
                }
            }

            public final void mouseDragged(MouseEvent event) {
                // Dragging keeps the mark set by the press, so the selection grows from there.
                select(mark, offsetAt(event));
            }

            public final void mouseWheelMoved(MouseWheelEvent event) {
                // Three lines per notch, e.g. firstLine 10 and rotation -1 give 7; the top line is
                // kept at or above the last line here and at or below 0 by setFirstLine.
                setFirstLine(Math.min(firstLine + 3 * event.getWheelRotation(), getLineCount() - 1));
            }
        };
        painter.addMouseListener(mouse);
        painter.addMouseMotionListener(mouse);
        painter.addMouseWheelListener(mouse);
        addKeyListener(new KeyAdapter() {
            public final void keyPressed(KeyEvent event) {
                if (handleKey(event)) {
                    event.consume();
                }
            }

            public final void keyTyped(KeyEvent event) {
                char c = event.getKeyChar();
                // Only printable characters are inserted: those below space, DEL (127) and Ctrl or
                // Alt combinations are left to handleKey.
                if (c >= ' ' && c != 127 && !event.isControlDown() && !event.isAltDown()) {
                    replaceSelection(String.valueOf(c));
                    event.consume();
                }
            }
        });
    }

    /** Replaces the whole text; the caret stays where it was as far as the text reaches. */
    public final void setText(String text) {
        try {
            document.remove(0, document.getLength());
            document.insertString(0, text, null);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        // The old caret and mark are clamped to the new length, e.g. caret 50 with a 20-character
        // text goes to 20.
        select(Math.min(mark, text.length()), Math.min(caret, text.length()));
    }

    private String getSelectedText() {
        try {
            return document.getText(selectionStart, selectionEnd - selectionStart);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Selects from start to end, which is where the caret goes, and scrolls the caret into view. */
    public final void select(int start, int end) {
        mark = start;
        caret = end;
        selectionStart = Math.min(start, end);
        selectionEnd = Math.max(start, end);
        selectionStartLine = getLineOfOffset(selectionStart);
        selectionEndLine = getLineOfOffset(selectionEnd);
        // Cleared first, so no bracket is shown unless a match is found below.
        bracketLine = bracketPosition = -1;
        try {
            // The bracket looked at is the character just before the caret; at offset 0 there is
            // none. A negative result means no match.
            int bracket = caret > 0 ? TextUtil.findMatchingBracket(document, caret - 1) : -1;
            if (bracket >= 0) {
                bracketLine = getLineOfOffset(bracket);
                // Stored as a column within its line, e.g. offset 35 in a line starting at 30
                // gives 5.
                bracketPosition = bracket - getLineStartOffset(bracketLine);
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        scrollToCaret();
        painter.repaint();
    }

    public final void selectAll() {
        select(0, document.getLength());
    }

    private void selectWord(int offset) {
        int line = getLineOfOffset(offset);
        getLineText(line, segment);
        String text = segment.toString();
        int start = getLineStartOffset(line);
        int column = offset - start;
        if (text.length() > 0) {
            // The column is clamped to the last character, so a double click past the end of the
            // line selects the last word. Underscore counts as part of a word, and the start is
            // searched from the word's end. An empty line selects nothing.
            int end = TextUtil.findWordEnd(text, Math.min(column, text.length() - 1), "_");
            select(start + TextUtil.findWordStart(text, end, "_"), start + end);
        }
    }

    public final void replaceSelection(String text) {
        try {
            document.remove(selectionStart, selectionEnd - selectionStart);
            document.insertString(selectionStart, text, null);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        // The caret goes after the inserted text with nothing selected, e.g. 3..7 replaced by "ab"
        // puts the caret at 5.
        select(selectionStart + text.length(), selectionStart + text.length());
    }

    public final void copy() {
        // With an empty selection, the clipboard is left as it was.
        if (selectionEnd > selectionStart) {
            StringSelection selection = new StringSelection(getSelectedText());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
        }
    }

    public final void cut() {
        copy();
        replaceSelection("");
    }

    public final void paste() {
        try {
            // CRLF becomes LF so pasted text keeps one break per line; any failure, such as no
            // text on the clipboard, beeps and leaves the document unchanged.
            replaceSelection(((String) Toolkit.getDefaultToolkit().getSystemClipboard()
                .getData(DataFlavor.stringFlavor)).replace("\r\n", "\n"));
        } catch (Exception e) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /** The editing and moving keys; shift with a moving key extends the selection. */
    private boolean handleKey(KeyEvent event) {
        int line = getCaretLine();
        int lineStart = getLineStartOffset(line);
        int to;
        switch (event.getKeyCode()) {
        case KeyEvent.VK_LEFT: to = Math.max(caret - 1, 0); break;
        case KeyEvent.VK_RIGHT: to = Math.min(caret + 1, document.getLength()); break;
        case KeyEvent.VK_HOME: to = lineStart; break;
        // End goes before the line break, since getLineLength leaves the break out.
        case KeyEvent.VK_END: to = lineStart + getLineLength(line); break;
        // Up, Down and the page keys keep the caret's x; offsetInLine clamps the target line to
        // the text.
        case KeyEvent.VK_UP: to = offsetInLine(line - 1, line); break;
        case KeyEvent.VK_DOWN: to = offsetInLine(line + 1, line); break;
        case KeyEvent.VK_PAGE_UP: to = offsetInLine(line - visibleLines, line); break;
        case KeyEvent.VK_PAGE_DOWN: to = offsetInLine(line + visibleLines, line); break;
        // Enter and Tab return at once, since replaceSelection has already placed the caret.
        case KeyEvent.VK_ENTER: replaceSelection("\n"); return true;
        case KeyEvent.VK_TAB: replaceSelection("\t"); return true;
        case KeyEvent.VK_BACK_SPACE:
        case KeyEvent.VK_DELETE:
            // With no selection, Backspace or Delete first selects the one character before or
            // after the caret. At the start or end of the text nothing is removed, but the key
            // still counts as handled.
            if (selectionStart == selectionEnd) {
                int other = event.getKeyCode() == KeyEvent.VK_DELETE ? caret + 1 : caret - 1;
                if (other < 0 || other > document.getLength()) {
                    return true;
                }
                select(caret, other);
            }
            replaceSelection("");
            return true;
        default:
            // Other keys are handled only with Control: A, C, X and V.
            if (!event.isControlDown()) {
                return false;
            }
            switch (event.getKeyCode()) {
            case KeyEvent.VK_A: selectAll(); return true;
            case KeyEvent.VK_C: copy(); return true;
            case KeyEvent.VK_X: cut(); return true;
            case KeyEvent.VK_V: paste(); return true;
            default: return false;
            }
        }
        // A moving key keeps the mark with Shift; without Shift it collapses the selection to the
        // new offset.
        select(event.isShiftDown() ? mark : to, to);
        return true;
    }

    /** The offset in that line (kept within the text) under the caret's x in the caret's line. */
    private int offsetInLine(int line, int caretLine) {
        line = Math.max(0, Math.min(line, getLineCount() - 1));
        return getLineStartOffset(line) + xToOffset(line, offsetToX(caretLine, caret - getLineStartOffset(caretLine)));
    }

    private int offsetAt(MouseEvent event) {
        int line = Math.max(0, Math.min(getLineCount() - 1, event.getY() / painter.fontMetrics.getHeight() + firstLine));
        return getLineStartOffset(line) + xToOffset(line, event.getX());
    }

    private void scrollToCaret() {
        int line = getCaretLine();
        // Scrolls only as far as needed: a caret above the view becomes the top line, one below it
        // the bottom line.
        if (line < firstLine) {
            setFirstLine(line);
        } else if (visibleLines > 0 && line >= firstLine + visibleLines) {
            setFirstLine(line - visibleLines + 1);
        }
        int x = offsetToX(line, caret - getLineStartOffset(line));
        // One 'w' width is kept free so the caret is not drawn at the right edge.
        int width = painter.getWidth() - painter.fontMetrics.charWidth('w');
        if (x < 0) {
            // A caret left of the view scrolls right by -x, e.g. offset -100 and x -20 give -80.
            setHorizontalOffset(horizontalOffset - x);
        } else if (width > 0 && x > width) {
            setHorizontalOffset(horizontalOffset - (x - width));
        }
    }

    public final void setFirstLine(int line) {
        firstLine = Math.max(0, line);
        updateScrollBars();
        painter.repaint();
    }

    public final void setHorizontalOffset(int offset) {
        // Clamped to 0 or less, so the text never starts right of the left edge.
        horizontalOffset = Math.min(0, offset);
        updateScrollBars();
        painter.repaint();
    }

    public final void recalculateVisibleLines() {
        // Does nothing while there is no painter, since the font height comes from it.
        if (painter != null) {
            visibleLines = painter.getHeight() / painter.fontMetrics.getHeight();
            updateScrollBars();
        }
    }

    private void updateScrollBars() {
        // The maximum is at least firstLine + visibleLines, so value plus extent stays in range
        // when scrolled past the last line.
        verticalScrollBar.setValues(firstLine, visibleLines, 0, Math.max(getLineCount(), firstLine + visibleLines));
        verticalScrollBar.setBlockIncrement(Math.max(1, visibleLines));
        int width = painter.getWidth();
        // The bar's value is -horizontalOffset. Its range is five painter widths, or more once the
        // view has scrolled further.
        horizontalScrollBar.setValues(-horizontalOffset, width, 0, Math.max(5 * width, width - horizontalOffset));
        horizontalScrollBar.setUnitIncrement(painter.fontMetrics.charWidth('w'));
    }

    public final int getCaretPosition() {
        return caret;
    }

    public final int getCaretLine() {
        return getLineOfOffset(caret);
    }

    public final boolean isCaretVisible() {
        return hasFocus();
    }

    public final int getLineCount() {
        return document.getDefaultRootElement().getElementCount();
    }

    public final int getLineOfOffset(int offset) {
        return document.getDefaultRootElement().getElementIndex(offset);
    }

    public final int getLineStartOffset(int line) {
        return document.getDefaultRootElement().getElement(line).getStartOffset();
    }

    /** The length of the line without its line break. */
    public final int getLineLength(int line) {
        javax.swing.text.Element element = document.getDefaultRootElement().getElement(line);
        // The 1 subtracted is the line break; Swing documents end in an implied newline, so the
        // last line has one too.
        return element.getEndOffset() - element.getStartOffset() - 1;
    }

    public final void getLineText(int line, Segment text) {
        try {
            document.getText(getLineStartOffset(line), getLineLength(line), text);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The y of the top of the line, as EditorPane paints it. */
    public final int lineToY(int line) {
        return (line - firstLine) * painter.fontMetrics.getHeight()
            - (painter.fontMetrics.getLeading() + painter.fontMetrics.getMaxDescent());
    }

    public final int offsetToX(int line, int offset) {
        getLineText(line, segment);
        // An offset past the end of the line measures the whole line.
        segment.count = Math.min(offset, segment.count);
        // Tabs are expanded by the painter from horizontalOffset, and the width is added to it, so
        // the result is in painter coordinates.
        return horizontalOffset + Utilities.getTabbedTextWidth(segment, painter.fontMetrics, horizontalOffset, painter, 0);
    }

    public final int xToOffset(int line, int x) {
        getLineText(line, segment);
        // The inverse of offsetToX: the offset within the line at painter x, with the same tab
        // expansion.
        return Utilities.getTabbedTextOffset(segment, painter.fontMetrics, horizontalOffset, x, painter, 0);
    }
}
