/*
 * Paints the text of a CodeArea line by line and serves as its tab expander. paint turns the clip
 * into a range of model lines, and each line takes the tilde, plain or tokenized path. On each
 * text line, the selection or active-line highlight, tooltip highlights, matching bracket and
 * caret are drawn before the text, so the text lies on top. Display options are copied from
 * EditorSettings once, in the constructor. tabWidth, segment, currentLine and tokenList are
 * scratch state rewritten during each paint.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;

public final class EditorPane extends JComponent implements TabExpander {
	public int currentLine;
	public CodeArea model;
	public SyntaxStyle[] styles;
	public Color caretColor;
	public Color selectionColor;
	public Color activeLineColor;
	public Color matchColor;
	public Color eolColor;
	public boolean blockCaret;
	public boolean highlightLines;
	public boolean showMatchBracket;
	public boolean showTildes;
	public boolean showEol;
	public int columns;
	public int rows;
	public int tabWidth;
	public FontMetrics fontMetrics;
	public Highlight tooltipProvider;
	public Segment segment;
	public Token tokenList;

	public EditorPane(CodeArea model, EditorSettings settings) {
		this.model = model;
		setAutoscrolls(true);
		setDoubleBuffered(true);
		setOpaque(true);
		ToolTipManager.sharedInstance().registerComponent(this);
		segment = new Segment();
		currentLine = -1;
		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		// model must be set before this call, because setFont recomputes the metrics and asks the
		// model to recount its visible lines.
		setFont(new Font("Monospaced", Font.PLAIN, 14));
		setForeground(Color.black);
		setBackground(Color.white);
		blockCaret = settings.blockCaret;
		styles = settings.styles;
		columns = settings.columns;
		rows = settings.rows;
		caretColor = settings.caretColor;
		selectionColor = settings.selectionColor;
		activeLineColor = settings.activeLineColor;
		highlightLines = settings.highlightLines;
		matchColor = settings.matchColor;
		showMatchBracket = settings.showMatchBracket;
		showTildes = settings.showTildes;
		eolColor = settings.eolColor;
		showEol = settings.showEol;
	}

	public final boolean isManagingFocus() { return false; }

	public final void setTooltipProvider(Highlight provider) {
		provider.init(model, tooltipProvider);
		tooltipProvider = provider;
	}

	public final String getToolTipText(MouseEvent event) {
		return tooltipProvider != null ? tooltipProvider.getToolTipText(event) : null;
	}

	public final void setFont(Font font) {
		super.setFont(font);
		fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
		model.recalculateVisibleLines();
	}

	public final void paint(Graphics g) {
		// Tab width in pixels is the space width times the document's tabSize, e.g. 8 px times 3
		// is 24. It is set here before any text is drawn, since nextTabStop divides by it.
		tabWidth = fontMetrics.charWidth(' ') * ((Integer)model.document.getProperty("tabSize")).intValue();
		final Rectangle clip = g.getClipBounds();
		g.setColor(getBackground());
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		final int h = fontMetrics.getHeight(),
			start = model.firstLine + clip.y / h;
		int end = model.firstLine + (clip.y + clip.height - 1) / h;
		try {
			final LineTokenizer tkz = model.document.lineListener;
			final int margin = model.horizontalOffset;
			for (int i = start; i <= end; i++) paintLine(g, tkz, i, margin);
			// When the tokenizer's changed flag is set after this pass, everything below the clip
			// is also scheduled for repaint.
			if (tkz != null && tkz.changed) {
				final int y = clip.y + clip.height;
				repaint(0, y, getWidth(), getHeight() - y);
			}
		}catch (Exception e) {
			// A failure is printed with its line range instead of leaving paint by an exception.
			System.err.println("Error repainting line range {" + start + "," + end + "}:");
			e.printStackTrace();
		}
	}

	public final void repaintLine(int line) {
		// The top offset of maxDescent plus leading matches where the highlight and caret
		// rectangles start.
		repaint(0, model.lineToY(line) + fontMetrics.getMaxDescent()
				+ fontMetrics.getLeading(), getWidth(), fontMetrics.getHeight());
	}

	public final void repaintLines(int start, int end) {
		repaint(0, model.lineToY(start) + fontMetrics.getMaxDescent()
				+ fontMetrics.getLeading(), getWidth(), (end - start + 1) * fontMetrics.getHeight());
	}

	public final void repaintSelection() { repaintLines(model.selectionStartLine, model.selectionEndLine); }

	public final float nextTabStop(float x, int tabOffset) {
		// Tab stops are counted from the scrolled text origin: with tabWidth 24, horizontalOffset
		// -10 and x 30, (30 + 10) / 24 is 1, so the next stop is 2 * 24 - 10 = 38.
		return tabWidth * (((int) x - model.horizontalOffset) / tabWidth + 1) + model.horizontalOffset;
	}

	public final Dimension getPreferredSize() {
		final Dimension dim = new Dimension();
		dim.width = fontMetrics.charWidth('w') * columns;
		dim.height = fontMetrics.getHeight() * rows;
		return dim;
	}

	public final Dimension getMinimumSize() { return new Dimension(100, 50); }

	private void paintLine(Graphics g, LineTokenizer tkz, int line, int margin) {
		final Font defaultFont = getFont();
		final Color defaultColor = getForeground();
		this.currentLine = line;
		final int y = model.lineToY(line);
		// Lines outside 0 to lineCount - 1 lie past the text; they show only a '~' when showTildes
		// is on, and otherwise just the background filled in paint.
		if (line < 0 || line >= model.getLineCount()) {
			if (showTildes) {
				// Draw tilde after EOF
				paintLineDecorations(g, line, y);
				styles[10].apply(g, defaultFont);
				g.drawString("~", 0, y + fontMetrics.getHeight());
			}
		} else if (tkz == null)
			paintPlainLine(g, line, defaultFont, defaultColor, margin, y);
		else
			paintTokenLine(g, tkz, line, defaultFont, defaultColor, margin, y);
	}

	private void paintPlainLine(Graphics g, int line, Font defaultFont, Color defaultColor, int x, int y) {
		paintLineDecorations(g, line, y);
		model.getLineText(line, segment);
		g.setFont(defaultFont);
		g.setColor(defaultColor);
		// drawTabbedText and drawString take a baseline, so y moves down one line height from the
		// lineToY position.
		y += fontMetrics.getHeight();
		x = Utilities.drawTabbedText(segment, x, y, g, this, 0);
		if (showEol) { // Draw end-of-line marker
			g.setColor(eolColor);
			g.drawString(".", x, y);
		}
	}

	private void paintTokenLine(Graphics g, LineTokenizer tkz, int line, Font defaultFont, Color defaultColor, int x, int y) {
		// paintLine has set currentLine to this line; the line is tokenized before the decorations
		// are drawn.
		model.getLineText(currentLine, segment);
		tokenList = tkz.tokenize(segment, currentLine);
		paintLineDecorations(g, line, y);
		g.setFont(defaultFont);
		g.setColor(defaultColor);
		y += fontMetrics.getHeight();
		x = TokenPainter.drawTokens(segment, tokenList, styles, this, g, x, y);
		if (showEol) { // Draw end-of-line marker
			g.setColor(eolColor);
			g.drawString(".", x, y);
		}
	}

	private void paintLineDecorations(Graphics g, int line, int y) {
		// This order sets the layering: highlight, then tooltip highlight, bracket box and caret,
		// each drawn over the one before.
		if (line >= model.selectionStartLine && line <= model.selectionEndLine) paintLineHighlight(g, line, y);
		if (tooltipProvider != null) tooltipProvider.paintHighlight(g, line, y);
		if (showMatchBracket && line == model.bracketLine) paintMatchBracket(g, line, y);
		if (line == model.getCaretLine()) paintCaret(g, line, y);
	}

	private void paintLineHighlight(Graphics g, int line, int y) {
		// Paints the selection, or the current line highlight when nothing is selected.
		final int height = fontMetrics.getHeight(), h = y + (fontMetrics.getLeading() + fontMetrics.getMaxDescent());
		final int selectionStart = model.selectionStart, selectionEnd = model.selectionEnd;
		// An empty selection paints the active-line band across the whole width when
		// highlightLines is on.
		if (selectionStart == selectionEnd) {
			if (highlightLines) {
				g.setColor(activeLineColor);
				g.fillRect(0, h, getWidth(), height);
			}
		} else {
			g.setColor(selectionColor);
			final int selectionStartLine = model.selectionStartLine, selectionEndLine = model.selectionEndLine, lineStart = model.getLineStartOffset(line);
			int x1, x2;
			// A rectangular selection takes its start and end columns from their own lines and
			// clamps them to this line's length; if both land on one x, the band is widened to 1
			// px so it stays visible.
			if (model.rectSelect) {
				final int max = model.getLineLength(line);
				x1 = model.offsetToX(line, Math.min(max, selectionStart - model.getLineStartOffset(selectionStartLine)));
				x2 = model.offsetToX(line, Math.min(max, selectionEnd - model.getLineStartOffset(selectionEndLine)));
				if (x1 == x2) x2++;
			} else if (selectionStartLine == selectionEndLine) {
				x1 = model.offsetToX(line, selectionStart - lineStart);
				x2 = model.offsetToX(line, selectionEnd - lineStart);
			} else if (line == selectionStartLine) {
				x1 = model.offsetToX(line, selectionStart - lineStart);
				x2 = getWidth();
			} else if (line == selectionEndLine) {
				x1 = 0;
				x2 = model.offsetToX(line, selectionEnd - lineStart);
			} else {
				x1 = 0;
				x2 = getWidth();
			}
			// x1 may exceed x2, e.g. when a rectangular selection's start column lies right of its
			// end column, so the rectangle starts at the smaller x and spans the difference.
			g.fillRect(x1 > x2 ? x2 : x1, h, x1 > x2 ? (x1 - x2) : (x2 - x1), height);
		}
	}

	private void paintMatchBracket(Graphics g, int line, int y) {
		// -1 marks no matching bracket; otherwise the position is used as an offset within this
		// line.
		if (model.bracketPosition == -1) return;
		y += fontMetrics.getLeading() + fontMetrics.getMaxDescent();
		final int x = model.offsetToX(line, model.bracketPosition);
		g.setColor(matchColor);
		g.drawRect(x, y, fontMetrics.charWidth('(') - 1, fontMetrics.getHeight() - 1);
	}

	private void paintCaret(Graphics g, int line, int y) {
		if (!model.isCaretVisible()) return;
		final int offset = model.getCaretPosition() - model.getLineStartOffset(line);
		final int caretX = model.offsetToX(line, offset);
		// Block caret and overwrite mode use the width of 'w'; overwrite draws a 1 px bar on the
		// line's bottom row, and otherwise an outline rectangle is drawn.
		final int caretWidth = (blockCaret || model.overwrite) ? fontMetrics.charWidth('w') : 1;
		y += fontMetrics.getLeading() + fontMetrics.getMaxDescent();
		final int height = fontMetrics.getHeight();
		g.setColor(caretColor);
		if (model.overwrite)
			g.fillRect(caretX, y + height - 1, caretWidth, 1);
		else
			g.drawRect(caretX, y, caretWidth, height - 1);
	}
}
