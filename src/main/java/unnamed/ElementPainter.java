/*
 * Base for painters that keep a model element's entry in a PointTable, which belongs to a
 * ViewElement, in step with that element. attach must run first, because it stores the owner and
 * group that paint, remove and update depend on, and it registers listeners on the document's
 * template. Each of these methods finds the table through the element's root context and wraps its
 * changes in beginUpdate and repaint calls. Subclasses fill the entry in through apply, and they
 * draw, hit-test and mark it.
 */
package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

import java.awt.Color;
import java.awt.Graphics2D;

public abstract class ElementPainter implements ViewListener {
    public int mode;
    public int group;
    public ViewElement owner;

    public ElementPainter(int mode) {
        this.mode = mode;
    }

    /**
     * Returns true only when the stored value is a non-null Boolean true, so a missing value
     * counts as false.
     */
    public static boolean hasFlag(Element element, String flag) {
        Object obj = element.getValue(flag);
        if (obj != null && (Boolean) obj)
            return true;
        return false;
    }

    /**
     * Selection takes priority. Related and marked items both brighten the color.
     */
    public Color colorFor(PointTable pointtable, int i, Color color) {
        // Each check in the chain is tried in turn and the first match decides the colour, so a
        // row that is both selected and marked gets the selected colour.
        if (pointtable.isSelected(i))
            return GraphicsElement.SELECTED_COL;
        if (pointtable.isRelated(i))
            return color.brighter();
        if (pointtable.isMarked(i))
            return color.brighter();
        else
            return color;
    }

    public boolean isVisible() {
        return true;
    }

    /**
     * Does nothing until attach has set owner. Visibility is set after apply, so apply
     * cannot override it.
     */
    public void paint(Element element) {
        PointTable pointtable = findTable(element);
        if (pointtable != null) {
            owner.beginUpdate();
            // put takes this painter's group and mode and returns the row index that apply,
            // setVisible and repaint then all use.
            int i = pointtable.put(element, group, mode);
            apply(pointtable, element, i);
            pointtable.setVisible(i, isVisible());
            owner.repaint(i);
        }
    }

    public final void remove(Element element) {
        PointTable pointtable = findTable(element);
        if (pointtable != null) {
            int i = pointtable.indexOf(element, group);
            if (i > -1) {
                owner.beginUpdate();
                // If the removed row is the marked one, the owner's current index is reset to -1
                // before the row goes away.
                if (pointtable.isMarked(i))
                    owner.setCurrent(-1);
                // Repaint is requested while index i still refers to this row, since removeAt
                // comes after it.
                owner.repaint(i);
                pointtable.removeAt(i);
            }
        }
    }

    public final void update(Element element) {
        PointTable pointtable = findTable(element);
        if (pointtable != null) {
            int i = pointtable.indexOf(element, group);
            if (i > -1) {
                owner.beginUpdate();
                // The first repaint is requested before apply changes the row and the second
                // after, so both the old and the new state of the row are repainted.
                owner.repaint(i);
                apply(pointtable, element, i);
                owner.repaint(i);
            }
        }
    }

    /**
     * Uses the given group i, not this painter's group.
     */
    public final void markElement(int i, Element element, boolean flag) {
        PointTable pointtable = findTable(element);
        if (pointtable != null) {
            // A result of -1 means the element has no row in that group, and then nothing is
            // changed.
            int j = pointtable.indexOf(element, i);
            if (j > -1) {
                pointtable.setRelated(j, flag);
                owner.repaint(j);
            }
        }
    }

    public final PointTable findTable(Element element) {
        // A null element gives a null table, which turns paint, remove, update and markElement
        // into no-ops.
        if (element != null)
            return owner.getTable(element.getRootContext());
        else
            return null;
    }

    public abstract void addListeners(Element element);

    public abstract void removeListeners(Element element);

    public abstract void paint(PointTable pointtable, int i, Graphics2D graphics2d);

    public abstract boolean hitTest(PointTable pointtable, int i, double d, double d1);

    public abstract void setMarked(PointTable pointtable, int i, boolean flag);

    public int getX(Element element) {
        return element.getX();
    }

    public int getY(Element element) {
        return element.getY();
    }

    public abstract void apply(PointTable pointtable, Element element, int i);

    /**
     * Sets the owner and group that paint, remove and update rely on.
     */
    public final void attach(ViewElement viewelement, int i, Document document) {
        owner = viewelement;
        group = i;
        // Listeners go on the element stored under "#template" in the document, not on the
        // document itself, and detach removes them from that same element.
        addListeners((Element) document.getValue("#template"));
    }

    public final void detach(Document document) {
        removeListeners((Element) document.getValue("#template"));
    }
}
