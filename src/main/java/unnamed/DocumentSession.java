package unnamed;

import com.talvitec.model.core2.Document;

public final class DocumentSession extends Session {
  public DocumentSession(Document root, Edge edge) { super(root, edge); }

  /**
   * Settings are the target's own location, and each nail update is passed to the target with
   * null.
   */
  @Override
  public final Location getDefaultSettings() { return target.location; }

  @Override
  public final void applySettings(Location loc) {
    target.setLocation(loc);
  }

  @Override
  public final void applyUpdate(Nail nail) {
    target.update(nail, null);
  }
}
