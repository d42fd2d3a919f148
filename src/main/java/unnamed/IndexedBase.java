/*
 * Abstract canvas item placed next to one end of an edge. getX and getY put it a fixed distance
 * from the element chosen by sourceElement, pointing toward the element chosen by targetElement,
 * so subclasses only decide which two elements to use. It listens for edge additions, removals and
 * end changes, for nail changes, and for location moves through an OwnerContext, much like
 * EdgeDrawer but without watching any edge property.
 */
package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;

/**
 * Base for painters of items placed next to the source end of an edge.
 */
public abstract class IndexedBase extends CanvasItem {
	public IndexedBase(int mode) {
		super(mode);
	}

	public EventListener edgeListener = new ElementListenerBase() {
        @Override
        public final void onAdded(NodeElement parent, NodeElement child) {
            paint(child);
        }

        @Override
        public final void onRemoving(NodeElement e) {
            remove(e);
        }

        @Override
        public final void onSourceChanged(Edge edge) {
            update(edge);
        }

        @Override
        public final void onTargetChanged(Edge edge) {
            update(edge);
        }
    };

	public EventListener nailListener = new ElementListenerBase() {
        @Override
        public final void onPropertyChanged(ElementRef event, Object oldValue, Object newValue) {
            Element edge = event.owner.owner;
            update(edge);
        }

        @Override
        public final void onAdded(NodeElement parent, NodeElement child) {
            update(parent);
        }

        @Override
        public final void onRemoved(NodeElement parent) {
            update(parent);
        }
    };


	/**
	 * These two choices set which end the item sits at and which way it leans.
	 */
	public abstract Element sourceElement(Edge edge);
	public abstract Element targetElement(Edge edge);

    /**
     * The offset is STATE_RADIUS plus NAIL_RADIUS plus 1 along the line from source to target. For
     * a source at (0,0), a target at (30,40) and an offset r, len is 50, so x is r*30/50, which is
     * 0.6r, truncated to an int. If the two points are the same, the source x is returned.
     */
    @Override
    public final int getX(Element item) {
		Edge edge = (Edge)item;
		Element target = targetElement(edge);
		Element source = sourceElement(edge);
		int x0 = source.getX();
		int y0 = source.getY();
		int x1 = target.getX();
		int y1 = target.getY();
		double dx = x1 - x0;
		double dy = y1 - y0;
		double len = Math.sqrt(dx * dx + dy * dy);
		return len > 0
		? (int)(x0 + (GraphicsElement.STATE_RADIUS + GraphicsElement.NAIL_RADIUS + 1) / len * dx) : x0;
	}

    /**
     * Mirrors getX; keep both formulas in step.
     */
    @Override
    public final int getY(Element item) {
		Edge edge = (Edge)item;
		Element target = targetElement(edge);
		Element source = sourceElement(edge);
		int x0 = source.getX();
		int y0 = source.getY();
		int x1 = target.getX();
		int y1 = target.getY();
		double dx = x1 - x0;
		double dy = y1 - y0;
		double len = Math.sqrt(dx * dx + dy * dy);
		return len > 0
		? (int)(y0 + (GraphicsElement.STATE_RADIUS + GraphicsElement.NAIL_RADIUS + 1) / len * dy) : y0;
	}

	public final void paintTemplate(Template t) {
		t.visit(new ElementVisitor() {
			@Override
			public final void visitEdge(Edge edge) throws Exception {
				paint(edge);
			}
		});
	}
	
	/**
	 * removeListeners removes exactly these registrations, so keep the two lists in step.
	 */
	@Override
	public final void addListeners(Element root) {
		// The edge listener goes on the element stored under root's "#edge" value; the nail
		// listener goes on that edge's "#nail" value and its x and y; the location listener goes
		// on the x and y of root's "#location" value.
		Element loc = (Element)root.getValue("#location");
		Element edge = (Element)root.getValue("#edge");
		Element nail = (Element)edge.getValue("#nail");
		edge.addListener(edgeListener);
		nail.addListener(nailListener);
		nail.findProperty("x").addListener(nailListener);
		nail.findProperty("y").addListener(nailListener);
		loc.findProperty("x").addListener(locationListener);
		loc.findProperty("y").addListener(locationListener);
	}
	
    @Override
    public final void removeListeners(Element root) {
        Element loc = (Element)root.getValue("#location");
        Element edge = (Element)root.getValue("#edge");
        Element nail = (Element)edge.getValue("#nail");
        edge.removeListener(edgeListener);
        nail.removeListener(nailListener);
        nail.findProperty("x").removeListener(nailListener);
        nail.findProperty("y").removeListener(nailListener);
        loc.findProperty("x").removeListener(locationListener);
        loc.findProperty("y").removeListener(locationListener);
    }

    /**
     * On any location x or y change, this visits the changed location's root context with an
     * OwnerCheckVisitor.
     */
    public EventListener locationListener = new OwnerContext(this);

	
}
