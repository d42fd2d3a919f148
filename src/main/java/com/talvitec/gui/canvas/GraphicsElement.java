/*
 * Holds only constants. These are pixel radii for plain, initial, urgent and committed states and
 * for nails, the arrowhead length and angle, and the distance within which a transition counts as
 * touched. It also holds the colours for state fills and outlines, transitions, the selection,
 * emphasis and mouse-over.
 */
package com.talvitec.gui.canvas;

import java.awt.Color;

/**
 * Sizes and colours shared by the painters and the PostScript writer.
 */
public final class GraphicsElement {
    public static final int STATE_RADIUS = 10;
    public static final int STATE_INIT_RADIUS = 7;
    public static final int STATE_URGENT_RADIUS = 14;
    public static final int STATE_COMMIT_RADIUS = 14;
    public static final int NAIL_RADIUS = 3;
    public static final int ARROW_LENGTH = 10;
    /**
     * Each side of an arrowhead leaves the line at PI/8 radians, which is 22.5 degrees.
     */
    public static final double ARROW_ANGLE = Math.PI / 8;
    public static final int TRANS_TOUCH_DISTANCE = 4;

    public static final Color STATE_FILL_COL = new Color(165, 175, 205);
    public static final Color STATE_OUTLINE_COL = Color.black;
    public static final Color STATE_INIT_OUTLINE_COL = Color.black;
    public static final Color TRANS_COL = Color.black;
    public static final Color SELECTED_COL = new Color(0, 120, 215);
    public static final Color EMPH_COL = Color.red;
    public static final Color MOUSE_OVER_REL_COL = new Color(0, 160, 0);

    /**
     * Private, so this constant holder is never instantiated.
     */
    private GraphicsElement() {
    }
}
