/*
 * Edits the target end of an edge: the end location it reads and writes is edge.target, and a new
 * nail goes into the edge through insertChild with the edge's last child as the position.
 */
package unnamed;

import com.talvitec.model.core2.Document;

public final class LocationEditor extends EdgeEndEditor {

    public LocationEditor(Document document, Edge edge) {
        super(document, edge);
    }

    @Override
    public final Location getEndLocation() {
        return edge.target;
    }

    @Override
    public final void setEndLocation(Location location) {
        edge.setTarget(location);
    }

    @Override
    public final void insertNail(Nail nail) {
        edge.insertChild(nail, edge.getLastChild());
    }

}
