/*
 * Listener for location x or y changes for an IndexedBase. It stores the changed location in a
 * public field and then visits that location's root context with an OwnerCheckVisitor built around
 * this object, so the visitor can read both location and owner.
 */
package unnamed;

import com.talvitec.model.core2.Element;

public final class OwnerContext extends ElementListenerBase {
	public Element location;

	public Visitor handler = new OwnerCheckVisitor(this);

	final public IndexedBase owner;
	public OwnerContext(IndexedBase owner) {
		this.owner = owner;
	}

	@Override
	public final void onPropertyChanged(ElementRef event, Object oldValue, Object newValue) {
		location = event.owner;
		location.getRootContext().visit(handler);
	}
}
