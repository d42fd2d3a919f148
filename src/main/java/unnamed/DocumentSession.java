package unnamed;

import com.talvitec.model.core2.Document;

public final class DocumentSession extends EdgeEndEditor {
  public DocumentSession(Document root, Edge edge) { super(root, edge); }

  /**
   * Edits the source end of the edge: the selected location is its source, and a nail of the
   * drag goes before all the others.
   */
  @Override
  public final Location getSelectedLocation() { return edge.source; }

  @Override
  public final void editLocation(Location loc) {
    edge.setSource(loc);
  }

  @Override
  public final void editExpression(Nail nail) {
    edge.insertChild(nail, null);
  }
}
