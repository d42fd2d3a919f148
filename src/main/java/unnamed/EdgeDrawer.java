/*
 * Paints template edges as polylines through their nails, with a rounded corner at each bend and
 * an open arrowhead at the target end, and supplies the matching hit test and bounding box. paint,
 * hitTest and apply each reset and walk the single shared EdgeEndpointTracker, so calls to them
 * must not interleave. The listeners repaint an edge when it is added, when its source, target or
 * controllable flag changes, or when a nail moves, is added or is removed; they drop the edge when
 * it is being removed. Moves of locations go to LocationWatcher. setMarked spreads a mark to an
 * edge's label properties and its nails.
 */
package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Edges drawing
 */
public class EdgeDrawer extends ElementPainter {
	/** Length of the rounded corner drawn at each nail */
	private static final int EDGE_ELBOW_LEN = 10;

	/**
	 * The arrowhead's half-width across the edge (arrowSin) and its length back along the edge
	 * (arrowCos), both worked out once from the shared arrow length and angle.
	 */
	private double arrowSin = GraphicsElement.ARROW_LENGTH * Math.sin(GraphicsElement.ARROW_ANGLE);
	private double arrowCos = GraphicsElement.ARROW_LENGTH * Math.cos(GraphicsElement.ARROW_ANGLE);

	/**
	 * One tracker is reused for every edge: setEdge restarts it, and nextPoint and hasPoint step
	 * through the edge's points from start to end.
	 */
	private EdgeEndpointTracker tracker = new EdgeEndpointTracker();

    /**
     * Indices that setMarked passes to markElement, one for each kind of label property and one
     * for nails.
     */
    private int selectIndex;
    private int syncIndex;
    private int guardIndex;
    private int assignIndex;
    private int nailIndex;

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

        @Override
        public final void onPropertyChanged(ElementRef event, Object oldValue, Object newValue) {
            update(event.owner);
        }
    };

	/**
	 * A nail property event's owner is the nail, and the nail's owner is the edge, so a moved nail
	 * refreshes its whole edge.
	 */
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

	public EventListener locationListener = new LocationWatcher(this);

	/**
	 * Dashed edges use 5 units drawn, then 5 units skipped.
	 */
	private float[] dashPattern = { 5, 5 };
	private Stroke solidStroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
	private Stroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_ROUND,
		BasicStroke.JOIN_BEVEL, 0, dashPattern, 0);
	private GeneralPath path = new GeneralPath();

	/**
	 * Stores the indices that setMarked uses for each label kind and for nails, and hands mode to
	 * the superclass.
	 */
	public EdgeDrawer(
		int mode,
        int sync,
        int select,
        int guard,
        int assign,
        int ch,
        int i,
        int nail
	) {
		super(mode);
		syncIndex = sync;
		selectIndex = select;
		guardIndex = guard;
		assignIndex = assign;
		nailIndex = nail;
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
	 * removeListeners removes exactly these registrations, so keep the two lists in step or a
	 * listener is left attached or added twice.
	 */
	@Override
	public final void addListeners(Element root) {
		Element edge = (Element)root.getValue("#edge");
		edge.addListener(edgeListener);
		// The controllable property is also watched because it chooses between the solid and
		// dashed stroke, so a change to it must trigger a repaint through onPropertyChanged.
		edge.findProperty("controllable").addListener(edgeListener);
		Element nail = (Element)edge.getValue("#nail");
		nail.addListener(nailListener);
		nail.findProperty("x").addListener(nailListener);
		nail.findProperty("y").addListener(nailListener);

        Element loc = (Element)root.getValue("#location");
		loc.findProperty("x").addListener(locationListener);
		loc.findProperty("y").addListener(locationListener);
	}
	
    @Override
    public final void removeListeners(Element root) {
        Element edge = (Element)root.getValue("#edge");
        edge.removeListener(edgeListener);
        edge.findProperty("controllable").removeListener(edgeListener);
        Element nail = (Element)edge.getValue("#nail");
        nail.removeListener(nailListener);
        nail.findProperty("x").removeListener(nailListener);
        nail.findProperty("y").removeListener(nailListener);

        Element loc = (Element)root.getValue("#location");
        loc.findProperty("x").removeListener(locationListener);
        loc.findProperty("y").removeListener(locationListener);
    }

    /**
     * Default is never highlighted; a subclass can override this to change the second colour
     * choice in paint.
     */
    public boolean isHighlighted(Element element) {
        return false;
    }

	@Override
	public final void paint(PointTable p, int i, Graphics2D g2) {
		Edge e = (Edge)p.getItem(i);
		Stroke oldS = g2.getStroke();
		g2.setStroke(e.getBoolean("controllable") ? solidStroke : dashedStroke);
		// Colour priority: selected, then highlight, then related, then marked, then the painter's
		// default colour.
		g2.setColor(
            p.isSelected(i) ? GraphicsElement.SELECTED_COL :
            isHighlighted(e) ? GraphicsElement.EMPH_COL :
            p.isRelated(i) ? GraphicsElement.MOUSE_OVER_REL_COL :
            p.isMarked(i) ? GraphicsElement.EMPH_COL :
			colorFor(p, i, GraphicsElement.TRANS_COL)
		);
		// The first two points are read before the loop, so the tracker must give at least two;
		// with exactly two, the loop is skipped and one straight line is drawn.
		tracker.setEdge(e);
		path.reset();
		Point2D p0 = tracker.nextPoint();
		Point2D p1 = tracker.nextPoint();
		path.moveTo((float)p0.getX(), (float)p0.getY());
		double elbowLength;
		// Each pass rounds the corner at p1, the point between p0 and p2. For example, with p0
		// (0,0), p1 (30,0) and p2 (30,8): len0 is 30, so the line runs to (20,0); len1 is 8, so
		// elbowLength is 4 and a curve with control point (30,0) ends at (30,4).
		while (tracker.hasPoint()) {
			Point2D p2 = tracker.nextPoint();
			double dx0 = p0.getX() - p1.getX();
			double dy0 = p0.getY() - p1.getY();
			double dx1 = p2.getX() - p1.getX();
			double dy1 = p2.getY() - p1.getY();
			double len0 = Math.sqrt(dx0 * dx0 + dy0 * dy0);
			double len1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
			// If two points in a row are the same, len1 is zero, and the code draws straight to p1
			// so it never divides by zero.
			if (len1 > 0) {
				// A straight part is drawn only when the incoming segment is at least one elbow
				// long; a shorter one is swallowed by the curve from the previous corner.
				if (len0 >= EDGE_ELBOW_LEN)
					path.lineTo(
						(float)(p1.getX() + EDGE_ELBOW_LEN * dx0 / len0),
						(float)(p1.getY() + EDGE_ELBOW_LEN * dy0 / len0));
				// The curve uses at most half the outgoing segment, so it never runs past that
				// segment's midpoint and leaves room for the next corner.
				elbowLength = Math.min(len1 / 2, EDGE_ELBOW_LEN);
				path.quadTo(
					(float)p1.getX(),
					(float)p1.getY(),
					(float)(p1.getX() + elbowLength * dx1 / len1),
					(float)(p1.getY() + elbowLength * dy1 / len1));
				// p1 is moved to the end of the curve, and because p0 takes this value next, the
				// next corner measures its incoming segment from where the curve stopped.
				p1.setLocation(
					p1.getX() + elbowLength * dx1 / len1,
					p1.getY() + elbowLength * dy1 / len1);
			}
			else
				path.lineTo((float)p1.getX(), (float)p1.getY());
			p0 = p1;
			p1 = p2;
		}
		// After the loop p1 is the last point, the target end, and this final straight piece runs
		// into it.
		path.lineTo((float)p1.getX(), (float)p1.getY());
		g2.draw(path);
		path.reset();
		// The arrowhead direction comes from the last segment, from the tip p1 back toward p0; a
		// zero-length last segment gets no arrowhead.
		double dx = p0.getX() - p1.getX();
		double dy = p0.getY() - p1.getY();
		double len = Math.sqrt(dx * dx + dy * dy);
		if (len > 0) {
			dx /= len;
			dy /= len;
			// The base of the arrowhead lies arrowCos back from the tip, and the two barbs sit
			// arrowSin to either side of it. For a tip at (100,0) reached from (0,0), the unit
			// vector is (-1,0), the base is at (100-arrowCos, 0) and the barbs are at y equal to
			// plus and minus the rounded arrowSin.
			double x1 = p1.getX() + arrowCos * dx;
			double y1 = p1.getY() + arrowCos * dy;
			// The sideways offsets are rounded to whole units here, while apply uses the unrounded
			// values.
			dx = Math.round(dx * arrowSin);
			dy = Math.round(dy * arrowSin);
			path.moveTo((float)(x1 + dy), (float)(y1 - dx));
			path.lineTo((float)(p1.getX()), (float)(p1.getY()));
			path.lineTo((float)(x1 - dy), (float)(y1 + dx));
		}
		// The arrowhead is always solid, even on a dashed edge, and the caller's stroke is
		// restored afterwards.
		g2.setStroke(solidStroke);
		g2.draw(path);
		g2.setStroke(oldS);
	}

	@Override
	public final boolean hitTest(PointTable p, int i, double x, double y) {
		// The squared limit lets the check use squared segment distances without taking any square
		// roots.
		double distLimitSq = GraphicsElement.TRANS_TOUCH_DISTANCE * GraphicsElement.TRANS_TOUCH_DISTANCE;
		tracker.setEdge((Edge)p.getItem(i));
		Point2D p1 = tracker.nextPoint();
		// The do-while tests at least the first segment and then every later one; the edge is hit
		// if any segment lies within the touch distance.
		do {
			Point2D p2 = tracker.nextPoint();
			if (Line2D.ptSegDistSq(p1.getX(), p1.getY(), p2.getX(), p2.getY(), x, y) <= distLimitSq)
				return true;
			p1 = p2;
		} while (tracker.hasPoint());
		return false;
	}

    @Override
    public final void setMarked(PointTable p, int index, boolean value) {
        Edge transition = (Edge)p.getItem(index);
        // Marks each label property and every nail, then marks the edge, which paint shows as
        // EMPH_COL.
        markElement(selectIndex, transition.getLocalProperty("select"), value);
        markElement(guardIndex, transition.getLocalProperty("guard"), value);
        markElement(syncIndex, transition.getLocalProperty("synchronisation"), value);
        markElement(assignIndex, transition.getLocalProperty("assignment"), value);
        // An edge's children are its nails.
        for(NodeElement nail = transition.firstChild; nail != null; nail = nail.next)
            markElement(nailIndex, nail, value);
        p.setMarked(index, value);
        owner.repaint(index);
    }

	@Override
	public final void apply(PointTable p, Element item, int i) {
		// Computes the smallest box that holds every point on the edge plus both arrowhead barbs.
		tracker.setEdge((Edge)item);
        Point2D p0 = tracker.nextPoint();
		double x0 = p0.getX(), y0 = p0.getY();
		double x1 = x0, y1 = y0, x2 = x0, y2 = y0;
        // (x0,y0) trails one point behind p0, so after the loop they are the second-to-last point
        // and the last point, which form the segment the arrowhead is built on.
        do {
			x0 = p0.getX();
			y0 = p0.getY();
			p0 = tracker.nextPoint();
			x1 = Math.min(x1, p0.getX());
			y1 = Math.min(y1, p0.getY());
			x2 = Math.max(x2, p0.getX());
			y2 = Math.max(y2, p0.getY());
		} while (tracker.hasPoint());
		double dx = x0 - p0.getX();
		double dy = y0 - p0.getY();
		double len = Math.sqrt(dx * dx + dy * dy);
		if (len > 0) {
			dx /= len;
			dy /= len;
			double x = p0.getX() + arrowCos * dx;
			double y = p0.getY() + arrowCos * dy;
			dx *= arrowSin;
			dy *= arrowSin;
			// Adding the perpendicular gives the first barb; subtracting twice the perpendicular
			// then gives the opposite barb, and both go into the box.
			x += dy;
			y -= dx;
			x1 = Math.min(x1, x);
			y1 = Math.min(y1, y);
			x2 = Math.max(x2, x);
			y2 = Math.max(y2, y);
			x -= 2 * dy;
			y += 2 * dx;
			x1 = Math.min(x1, x);
			y1 = Math.min(y1, y);
			x2 = Math.max(x2, x);
			y2 = Math.max(y2, y);
		}
		// The box passed on gets a margin of 1 below the minimum and 3 above the maximum.
		p.setBounds(i, x1 - 1, y1 - 1, x2 + 3, y2 + 3);
	}
}
