/*
 * Base for interactive canvas tools. Subclasses must supply a name and an active flag, and they
 * override only the lifecycle, action, pointer and mouse hooks they need, because every other
 * method here is an empty default.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

abstract public class CanvasTool {
    abstract public String getName();
    abstract public boolean isActive();

    public void activate() {}
    public void deactivate() {}
    public void actionPerformed(ActionEvent e) {}
    public void pointerMoved(Point2D p) {}
    public void reset() {}

    public void mousePressed(MouseEvent event, Point2D p) {}
    public void mouseReleased(MouseEvent event, Point2D source) {}
    public void mouseDragged(MouseEvent event, Point2D p) {}
    public void mouseMoved(MouseEvent event, Point2D p) {}
}
