package unnamed;

/**
 * Redraws the edges that start or end at the location whose position changed.
 */
public final class LocationChangeHandler extends ElementVisitor {
    public final LocationWatcher owner;

    public LocationChangeHandler(LocationWatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void visitEdge(Edge edge) {
        if (edge.source == owner.location || edge.target == owner.location) {
            owner.owner.update(edge);
        }
    }
}
