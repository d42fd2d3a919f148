/*
 * Holds editor display defaults in one lazily created shared instance; EditorPane copies these
 * fields when constructed, so reassigning a field later does not affect panes already built.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JPopupMenu;

public final class EditorSettings {
  private static EditorSettings instance;

	public static EditorSettings getInstance() {
    // The first call creates the instance and fills in the defaults; later calls return that same
    // object.
    if (instance == null) {
      instance = new EditorSettings();

      instance.document = new LineAwareDocument();
      instance.antialias = true;
      instance.blockCaret = false;
      instance.showGutter = true;
      instance.showLineNumbers = true;
      instance.tabSize = 3;
      instance.columns = 80;
      instance.rows = 25;
      instance.styles = TokenPainter.createStyles();
      instance.caretColor = Color.black;
      instance.selectionColor = new Color(0xccccff);
      instance.activeLineColor = new Color(0xe0e0e0);
      instance.highlightLines = true;
      instance.matchColor = Color.black;
      instance.showMatchBracket = true;
      instance.eolColor = new Color(0x9999);
      instance.showEol = false;
      instance.showTildes = false;
    }

    return instance;
  }

  // Data
  public LineAwareDocument document;
	public boolean antialias, showGutter, showLineNumbers, blockCaret, highlightLines,
    showMatchBracket, showTildes, showEol;
  public int tabSize, columns, rows;
  public SyntaxStyle[] styles;  // Syntax colors and styles
  public Color caretColor, selectionColor, activeLineColor, matchColor, eolColor;
  public JPopupMenu popupMenu;

    /**
     * An instance made directly has none of these defaults: booleans are false, numbers 0 and
     * references null.
     */
    public EditorSettings() { }
}
