package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/*
 * This class is a variant on the standard FlowLayout layout manager.  The
 * only difference is that this version returns the preferredSize
 * of a container which has more than one line of components.  The standard
 * FlowLayout will return the preferred size as a single line, no matter
 * what the width of the container is.
 */
public final class WrappingFlowLayout extends FlowLayout {

  /**
   * Create the FlowLayout manager with the given alignment and gaps.
   */
  public WrappingFlowLayout(int align, int hgap, int vgap) { super(align, hgap, vgap); }

  /**
   * Method to return the preferred size of a container whose rows are
   * no wider than its widest visible component.
   */
  public final Dimension preferredLayoutSize(Container target) {
    synchronized (target.getTreeLock()) {
      Dimension dim = new Dimension(0, 0);
      int count = target.getComponentCount();

      // The first pass finds the widest visible component, and that width becomes the row limit.
      // So every component fits in a row on its own and is never pushed into an empty row.
      for (int i=0;i<count;i++) {
        Component m = target.getComponent(i);
        if (m.isVisible()) {
          Dimension pref = m.getPreferredSize();
          dim.width = Math.max(dim.width, pref.width);
        }
      }

      int maxwidth = dim.width;
      int rowwidth = 0, rowheight = 0;
      for (int i=0;i<count;i++) {
        Component m = target.getComponent(i);
        if (m.isVisible()) {
          Dimension pref = m.getPreferredSize();
          // A new row starts when the next component would go past the limit, as FlowLayout lays
          // them out with hgap between them. The finished row's height and one vgap are added to
          // the total.
          if ((rowwidth + pref.width) > maxwidth) {
            dim.height += rowheight + getVgap();
            rowwidth = rowheight = 0;
          }
          rowwidth += (rowwidth > 0 ? getHgap() : 0) + pref.width;
          rowheight = Math.max(rowheight, pref.height);
        }
      }
      // Adds the last row, which the loop never closes. With no visible components the height
      // stays 0 apart from insets and gaps.
      dim.height += rowheight;

      Insets insets = target.getInsets();
      // For example, widest 40, insets 2 on each side and hgap 5 give a width of 40 + 4 + 10 = 54.
      dim.width += insets.left + insets.right + getHgap() * 2;
      dim.height += insets.top + insets.bottom + getVgap() * 2;
      return dim;
    }
  }
}
