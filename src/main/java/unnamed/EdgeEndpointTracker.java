/*
 * Walks an edge as a sequence of points: the source, each nail reached from edge.firstChild
 * through next, then the target. setEdge must be called first. After that, callers loop while
 * hasPoint() and take nextPoint(), which returns the current point and prepares the following one.
 * The first and last points are pulled STATE_RADIUS + 1 toward their neighbours, so the polyline
 * ends that far from the source and target centres.
 */
package unnamed;

import com.talvitec.gui.canvas.GraphicsElement;

import java.awt.geom.Point2D;

public final class EdgeEndpointTracker
{
    public Edge edge;
    public NodeElement nailCursor;
    public Point2D currentPoint;
    public boolean finished;

    /**
     * Moves currentPoint STATE_RADIUS + 1 units along the straight line toward toPoint. For
     * example, with toPoint 10 units to the right, it moves right by STATE_RADIUS + 1. Coincident
     * points leave it unchanged, which avoids a division by zero.
     */
    private void shortenToward(Point2D toPoint)
    {
        double dx = toPoint.getX() - currentPoint.getX();
        double dy = toPoint.getY() - currentPoint.getY();
        double length;

        if ((length = Math.sqrt(dx * dx + dy * dy)) > 0.0D)
        {
            double scale = (GraphicsElement.STATE_RADIUS + 1) / length;
            currentPoint = new Point2D.Double(currentPoint.getX() + scale * dx, currentPoint.getY() + scale * dy);
        }
    }

    public final void setEdge(Edge edge)
    {
        Location from = edge.source;
        Location to = edge.target;

        this.edge = edge;
        currentPoint = new Point2D.Float(from.getX(), from.getY());

        // The start is pulled toward the first nail if there is one, otherwise toward the target.
        if ((nailCursor = edge.firstChild) != null)
        {
            shortenToward(new Point2D.Float(nailCursor.getX(), nailCursor.getY()));
        }
        else if (to != null)
        {
            shortenToward(new Point2D.Float(to.getX(), to.getY()));
        }
        else
        {
            // A source with no nail and no target yields no points at all.
            currentPoint = null;
        }
        finished = false;
    }

    public final boolean hasPoint()
    {
        if (currentPoint != null)
            return true;

        return false;
    }

    public final Point2D nextPoint()
    {
        Point2D aPoint2D = currentPoint;

        if (nailCursor != null)
        {
            currentPoint = new Point2D.Float(nailCursor.getX(), nailCursor.getY());
            nailCursor = nailCursor.next;
        }
        else if (!finished)
        {
            finished = true;

            Location to;

            if ((to = edge.target) != null)
            {
                currentPoint = new Point2D.Float(to.getX(), to.getY());
                // The target is pulled toward the point just returned, which is the last nail or
                // the shortened source.
                shortenToward(aPoint2D);
            }
            else
            {
                currentPoint = null;
            }
        }
        else
        {
            // Once the target has been returned, currentPoint becomes null and hasPoint() ends the
            // caller's loop.
            currentPoint = null;
        }
        return aPoint2D;
    }

    public EdgeEndpointTracker()
    {
    }
}
