/*
 * Draws locations as circles on a canvas. apply stores each location's bounding box in the point
 * table. paint fills the circle, then adds a ring for init and an arc for committed or urgent.
 * hitTest checks a point against the circle, and setMarked marks the name and invariant labels as
 * well as the table entry. addListeners attaches one shared listener to the template's location
 * element and five of its properties, and removeListeners detaches the same set. The listener
 * repaints, paints or removes elements as events arrive. arc and circle are scratch shapes reused
 * by every draw call.
 */
package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;

public class LocationGraphic extends ElementPainter
{
    /**
     * mode goes to the superclass. The two offsets are kept for setMarked, which passes them to
     * markElement.
     */
    public LocationGraphic(int mode, int invariantOffset, int nameOffset)
    {
        super(mode);
        radius = GraphicsElement.STATE_RADIUS;
        diameter = 2 * GraphicsElement.STATE_RADIUS;
        arc = new Arc2D.Double(Arc2D.OPEN);
        circle = new Ellipse2D.Double();
        // A single listener instance serves every registration, so removeListeners can remove exactly
        // what addListeners added.
        listener = new ElementListenerBase()
        {

            @Override
            public final void onPropertyChanged(ElementRef e, Object oldval, Object newval)
            {
                // The event carries a property, so its owner element is the one redrawn.
                update(e.owner);
            }

            @Override
            public final void onAdded(NodeElement parent, NodeElement child)
            {
                paint(child);
            }

            @Override
            public final void onRemoving(NodeElement e)
            {
                remove(e);
            }

        }
;
        this.invariantOffset = invariantOffset;
        this.nameOffset = nameOffset;
    }

    public final void paintTemplate(Template template)
    {
        // Every location the visit reaches is painted through the single-element paint.
        template.visit(new ElementVisitor()
        {

            @Override
            public final void visitLocation(Location location)
            {
                paint(location);
            }

        }
);
    }

    @Override
    public final void addListeners(Element template)
    {
        // getValue("#location") must return an Element, and each findProperty must find its
        // property, or the calls below fail.
        Element location = (Element)template.getValue("#location");
        location.addListener(listener);
        location.findProperty("init").addListener(listener);
        location.findProperty("committed").addListener(listener);
        location.findProperty("urgent").addListener(listener);
        location.findProperty("x").addListener(listener);
        location.findProperty("y").addListener(listener);
    }

    @Override
    public final void removeListeners(Element template)
    {
        // Must remove the same set addListeners adds, or the listener stays attached.
        Element location = (Element)template.getValue("#location");
        location.removeListener(listener);
        location.findProperty("init").removeListener(listener);
        location.findProperty("committed").removeListener(listener);
        location.findProperty("urgent").removeListener(listener);
        location.findProperty("x").removeListener(listener);
        location.findProperty("y").removeListener(listener);
    }

    private void drawOutline(Graphics2D g, double x, double y, int outint, Color color)
    {
        // setFrame takes the top-left corner and the size: centre 50 and outint 10 give a frame
        // from 40 to 60.
        circle.setFrame(x - outint, y - outint, 2 * outint, 2 * outint);
        g.setColor(color);
        g.draw(circle);
    }

    private void drawArc(Graphics2D g, double x, double y, int outint, Color color, int start, int extent)
    {
        // Angles are in degrees. An open arc draws no chord or radii.
        arc.setArcByCenter(x, y, outint, start, extent, Arc2D.OPEN);
        g.setColor(color);
        g.draw(arc);
    }

    private void drawFilledCircle(Graphics2D g, double x, double y, int outint, Color outline, Color fill)
    {
        // The fill goes first, so the outline is drawn over its edge.
        circle.setFrame(x - outint, y - outint, 2 * outint, 2 * outint);
        g.setColor(fill);
        g.fill(circle);
        g.setColor(outline);
        g.draw(circle);
    }

    @Override
    public final void apply(PointTable table, Element location, int i)
    {
        // getX and getY give the centre; subtracting radius gives the top-left corner.
        double x = getX(location) - radius;
        double y = getY(location) - radius;
        // The box grows 1 pixel up and left and 2 pixels past the diameter. Example: radius 10 at
        // centre (50,50) gives x = 40 and a box from 39 to 62.
        table.setBounds(i, x - 1.0D, y - 1.0D, x + diameter + 2D, y + diameter + 2D);
    }

    @Override
    public final void paint(PointTable table, int i, Graphics2D g)
    {
        Element item = (Element)table.getItem(i);
        int x = getX(item);
        int y = getY(item);
        drawFilledCircle(g, x, y, radius, GraphicsElement.STATE_OUTLINE_COL, colorFor(table, i, GraphicsElement.STATE_FILL_COL));
        // The init ring can appear together with an arc.
        if(hasFlag(item, "init"))
            drawOutline(g, x, y, GraphicsElement.STATE_INIT_RADIUS, GraphicsElement.STATE_INIT_OUTLINE_COL);
        // committed takes precedence, so an urgent flag draws nothing when committed is set.
        if(hasFlag(item, "committed"))
            drawArc(g, x, y, GraphicsElement.STATE_COMMIT_RADIUS, GraphicsElement.STATE_INIT_OUTLINE_COL, 50, 260);
        else
        if(hasFlag(item, "urgent"))
            drawArc(g, x, y, GraphicsElement.STATE_URGENT_RADIUS, GraphicsElement.STATE_INIT_OUTLINE_COL, 150, 240);
    }

    @Override
    public final boolean hitTest(PointTable table, int i, double x, double y)
    {
        Element location = (Element)table.getItem(i);
        x -= getX(location);
        y -= getY(location);
        // Comparing squared distances avoids a square root, and the boundary counts as a hit.
        // Example: radius 10 and offset (6,8) give 36+64=100, which is a hit.
        return x * x + y * y <= radius * radius;
    }

    @Override
    public final void setMarked(PointTable table, int i, boolean mark)
    {
        // Items here must be Location, while the other methods only need Element.
        Location location = (Location)table.getItem(i);
        markElement(nameOffset, location.getLocalProperty("name"), mark);
        markElement(invariantOffset, location.getLocalProperty("invariant"), mark);
        table.setMarked(i, mark);
        owner.repaint(i);
    }

    public final int radius;
    public final int diameter;
    public Arc2D arc;
    public Ellipse2D circle;
    public EventListener listener;
    public int invariantOffset;
    public int nameOffset;
}
