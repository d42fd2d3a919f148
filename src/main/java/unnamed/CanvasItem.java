package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;
import com.talvitec.model.core2.Element;

import java.awt.Graphics2D;

/**
 * A painter of small round handles, each at the point that getX and getY give for its
 * element.
 */
public abstract class CanvasItem extends ElementPainter {
    private static final int R = GraphicsElement.NAIL_RADIUS;

    public CanvasItem(int mode) {
        super(mode);
    }

    @Override
    public final void apply(PointTable table, Element element, int i) {
        int x = getX(element);
        int y = getY(element);
        table.setBounds(i, x - R - 1, y - R - 1, x + R + 1, y + R + 1);
    }

    @Override
    public final void paint(PointTable table, int i, Graphics2D g) {
        Element element = (Element) table.getItem(i);
        g.setColor(table.isSelected(i) ? GraphicsElement.SELECTED_COL
            : table.isRelated(i) ? GraphicsElement.MOUSE_OVER_REL_COL
            : table.isMarked(i) ? GraphicsElement.EMPH_COL : GraphicsElement.TRANS_COL);
        g.fillOval(getX(element) - R, getY(element) - R, 2 * R, 2 * R);
    }

    /** The whole box of a handle is its own. */
    @Override
    public final boolean hitTest(PointTable table, int i, double x, double y) {
        return true;
    }

    @Override
    public final void setMarked(PointTable table, int i, boolean mark) {
        table.setMarked(i, mark);
        owner.repaint(i);
    }
}
