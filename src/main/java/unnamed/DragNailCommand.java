/*
 * Undoable transaction that draws a new edge by dragging. The constructor starts the edge at a
 * source location and gives it one temporary nail at the pointer, and moveNail makes that nail
 * follow the pointer. finish and finishAt then attach a target, drop the temporary nail and
 * register the transaction, and finishAt also creates a new location at the drop point. Undo and
 * redo take out and put back the edge and any created location, while cancel detaches them and
 * clears the fields.
 */
package unnamed;

final public class DragNailCommand extends Transaction {
	public Edge edge;
    public Template template;
	public Nail nail;
    public Location location;

    public DragNailCommand(Location source, int x, int y) {
        super(source.getDocument());
        template = source.getRootContext();
        edge = template.getEdge();
        edge.setSource(source);
        createNail(x, y);
        template.insertChild(edge, null);
    }

    public final void createNail(int x, int y) {
        nail = edge.getNail();
        nail.setProperty("x", x);
        nail.setProperty("y", y);
        // The nail goes in relative to the edge's current last child, so nails added over several
        // calls keep the order in which they were placed.
        edge.insertChild(nail, edge.getLastChild());
    }

    public final void moveNail(int x, int y) {
        // After finish or finishAt the field is null, so a later move starts a fresh nail instead
        // of moving the one that was removed.
        if(nail == null) {
            createNail(x, y);
            return;
        }

        nail.setProperty("x", x);
        nail.setProperty("y", y);
    }

    public final void finishAt(int x, int y) {
        assert(edge.target == null);
        location = template.getLocation();
        location.setProperty("x", x);
        location.setProperty("y", y);
        template.insertChild(location, null);
        edge.setTarget(location);
        // The temporary nail only marked the pointer while dragging, so it is removed here rather
        // than left behind as a bend point.
        if(nail != null) {
            nail.removeFromParent();
            nail = null;
        }
        super.register();
    }

    public final void finish(Location target) {
        assert(edge.target == null);
        edge.setTarget(target);
        if(nail != null) {
            nail.removeFromParent();
            nail = null;
        }
        super.register();
    }

    /**
     * True only when the edge has at least two children.
     */
    public final boolean hasMultipleNodes() {
        return edge.firstChild != null && edge.firstChild.next != null;
    }

    public final Location getSource() {
        return edge.source;
    }

	@Override
	public final void register() {
		assert(false) : "Must specify target";
	}

	@Override
	public final void doCancel() {
        edge.removeFromParent();
        template = null;
        edge = null;
        nail = null;
        if(location != null) {
            location.removeFromParent();
            location = null;
        }
    }
	
	@Override
	public final void doRedo() {
        // The created location goes back in before the edge, so the edge's target is in the
        // template again by the time the edge reappears.
        if(location != null)
            template.insertChild(location, null);
		template.insertChild(edge, null);
	}

	@Override
	public final void doUndo() {
        edge.removeFromParent();
        if(location != null)
            location.removeFromParent();
	}
}
