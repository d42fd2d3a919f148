package unnamed;

import java.awt.geom.Point2D;

/**
 * A point that is also a vector; every operation returns a new point.
 */
public final class Point extends Point2D.Double {
    public Point(double x, double y) {
        super(x, y);
    }

    public final Point add(Point p) {
        return new Point(x + p.x, y + p.y);
    }

    public final Point subtract(Point p) {
        return new Point(x - p.x, y - p.y);
    }

    public final Point scale(double factor) {
        return new Point(x * factor, y * factor);
    }

    /**
     * A zero vector stays zero.
     */
    public final Point normalize() {
        double length = Math.sqrt(x * x + y * y);
        return length == 0 ? this : scale(1 / length);
    }

    public final Point rotate(double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Point(x * cos - y * sin, x * sin + y * cos);
    }
}
