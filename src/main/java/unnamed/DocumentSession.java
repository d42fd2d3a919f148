package unnamed;

import com.talvitec.model.core2.Document;

public final class DocumentSession extends EdgeEndEditor {
  public DocumentSession(Document root, Edge edge) { super(root, edge); }

  /**
   * Edits the source end of the edge: the end location is its source, and a nail of the
   * drag goes before all the others.
   */
  @Override
  public final Location getEndLocation() { return edge.source; }

  @Override
  public final void setEndLocation(Location loc) {
    edge.setSource(loc);
  }

  @Override
  public final void insertNail(Nail nail) {
    edge.insertChild(nail, null);
  }
}
