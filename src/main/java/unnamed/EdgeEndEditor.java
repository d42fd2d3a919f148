package unnamed;

import com.talvitec.model.core2.Document;

/**
 * Moves one end of an edge to another location. While the end is dragged, a nail at that end
 * follows the pointer; dropping it on a location other than its own is one step of the history.
 */
public abstract class EdgeEndEditor extends Transaction {
    public Edge edge;
    public Nail nail;
    public Location from;
    public Location to;

    public EdgeEndEditor(Document document, Edge edge) {
        super(document);
        this.edge = edge;
        from = getEndLocation();
    }

    /** The location at the edited end. */
    public abstract Location getEndLocation();

    public abstract void setEndLocation(Location location);

    /** Inserts the nail at the edited end of the edge. */
    public abstract void insertNail(Nail nail);

    public final void moveTo(int x, int y) {
        if (nail == null) {
            nail = edge.getNail();
            nail.setProperties(new Object[] {"x", x, "y", y});
            insertNail(nail);
        } else {
            nail.setProperty("x", x);
            nail.setProperty("y", y);
        }
    }

    /** Ends the drag on the location, or on none, which leaves the edge as it was. */
    public final void finish(Location location) {
        doCancel();
        if (location != null && location != from) {
            to = location;
            setEndLocation(to);
            register();
        }
    }

    @Override
    public final void doCancel() {
        if (nail != null) {
            nail.removeFromParent();
            nail = null;
        }
    }

    @Override
    public final void doUndo() {
        setEndLocation(from);
    }

    @Override
    public final void doRedo() {
        setEndLocation(to);
    }
}
