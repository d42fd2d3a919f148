package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

import java.awt.Color;
import java.awt.Graphics2D;

public abstract class ElementPainter implements ViewListener {
    public int mode;
    public int templateIndex;
    public ViewElement owner;

    public ElementPainter(int mode) {
        this.mode = mode;
    }

    /**
     * A missing value counts as false. A non-Boolean value throws ClassCastException.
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
     * Does nothing until onElementChanged has set owner. Visibility is set after apply, so apply
     * cannot override it.
     */
    public void paint(Element element) {
        PointTable pointtable = findHolder(element);
        if (pointtable != null) {
            owner.beginUpdate();
            int i = pointtable.put(element, templateIndex, mode);
            apply(pointtable, element, i);
            pointtable.setVisible(i, isVisible());
            owner.repaint(i);
        }
    }

    /**
     * If the removed entry is the current one, current is cleared first. Repaint comes before
     * removal so that the old area is redrawn.
     */
    public final void deselect(Element element) {
        PointTable pointtable = findHolder(element);
        if (pointtable != null) {
            int i = pointtable.indexOf(element, templateIndex);
            if (i > -1) {
                owner.beginUpdate();
                if (pointtable.isMarked(i))
                    owner.setCurrent(-1);
                owner.repaint(i);
                pointtable.removeAt(i);
            }
        }
    }

    /**
     * Repaints both before and after apply, so the old extent and the new extent are both redrawn.
     */
    public final void toggle(Element element) {
        PointTable pointtable = findHolder(element);
        if (pointtable != null) {
            int i = pointtable.indexOf(element, templateIndex);
            if (i > -1) {
                owner.beginUpdate();
                owner.repaint(i);
                apply(pointtable, element, i);
                owner.repaint(i);
            }
        }
    }

    /**
     * Uses the given template index i, not templateIndex.
     */
    public final void markElement(int i, Element element, boolean flag) {
        PointTable pointtable = findHolder(element);
        if (pointtable != null) {
            int j = pointtable.indexOf(element, i);
            if (j > -1) {
                pointtable.setRelated(j, flag);
                owner.repaint(j);
            }
        }
    }

    /**
     * A null element has no table; this returns null.
     */
    public final PointTable findHolder(Element element) {
        if (element != null)
            return owner.getTable(element.getRootContext());
        else
            return null;
    }

    public abstract void initTemplate(Element element);

    public abstract void loadTemplate(Element element);

    public abstract void paint(PointTable pointtable, int i, Graphics2D graphics2d);

    public abstract boolean hitTest(PointTable pointtable, int i, double d, double d1);

    public abstract void setMarked(PointTable pointtable, int i, boolean flag);

    public int getIndex(Element element) {
        return element.getX();
    }

    public int getCount(Element element) {
        return element.getY();
    }

    public abstract void apply(PointTable pointtable, Element element, int i);

    /**
     * Sets the owner and template index that paint, deselect and toggle rely on.
     */
    public final void onElementChanged(ViewElement viewelement, int i, Document document) {
        owner = viewelement;
        templateIndex = i;
        initTemplate((Element) document.getValue("#template"));
    }

    public final void onDocumentChanged(Document document) {
        loadTemplate((Element) document.getValue("#template"));
    }
}
