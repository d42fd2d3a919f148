/*
 * Holds a document's templates, indexed by name, together with the instances created from them.
 * addInstance finds a template by name, builds a ParentRef that receives each of the template's
 * locations and edges through a visitor, and appends it. An instance's position in the list is
 * also the index passed to its constructor, and callers use it with getInstance, getEdge and
 * getLocation. Variable and clock names are kept in public vectors, read through count and index
 * accessors.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.system.SystemState;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class SystemModel {

	private Vector instances;
	public Vector variableNames;
	public Vector clockNames;
	private Map templatesByName;
	public Document document;
	public SystemState systemState;

	public SystemModel() {
		this.instances = new Vector();
		this.templatesByName = new HashMap();
		this.clockNames = new Vector();
		this.variableNames = new Vector();
		this.systemState = null;
		this.document = null;
	}

	public SystemModel(Document document) {
		this.systemState = null;
		this.document = document;
		this.clockNames = new Vector();
		this.instances = new Vector();
		this.templatesByName = new HashMap();
		this.variableNames = new Vector();
		// Templates are the document's direct children, linked through next; if two share a name,
		// the later one overwrites the earlier one in the map.
		for (NodeElement nodeelement = this.document.firstChild; nodeelement != null; nodeelement = nodeelement.next) {
			this.templatesByName.put((String) nodeelement.getValue("name"),
					(Template) nodeelement);
		}

	}

	public final void addInstance(String s, String template,
			LabelFormatter formatter) {
		NodeElement nodeelement;
		// A linear search by name that stops at the first match; the loop body is empty.
		for (nodeelement = this.document.firstChild; nodeelement != null
				&& !template.equals(nodeelement.getValue("name")); nodeelement = nodeelement.next)
			;
		assert nodeelement != null : "Template " + template + " not found.";
		// The instance's index is the list size before it is added, so it equals the instance's
		// position in the list.
		ParentRef instance = new ParentRef(s, this.instances.size(),
				(Template) nodeelement, formatter);
		nodeelement.visit(new ElementVisitor() {
			@Override
			public final void visitLocation(Location location) {
				instance.addLocation(location);
			}

			@Override
			public final void visitEdge(Edge edge) {
				instance.addEdge(edge);
			}
		});
		this.instances.add(instance);
	}

	public final ParentRef getInstance(int i) {
		return (ParentRef) this.instances.get(i);
	}

	public final Symbol getEdge(int i, int edgeIndex) {
		return getInstance(i).getEdge(edgeIndex);
	}

	public final NamedBinding getLocation(int i, int locationIndex) {
		return getInstance(i).getLocation(locationIndex);
	}

	public final int getInstanceCount() {
		return this.instances.size();
	}

	/**
	 * Returns the first instance whose name matches, or -1 if none matches; s must not be null.
	 */
	public final int indexOfInstance(String s) {
		for (int i = 0; i < this.instances.size(); i++) {
			if (s.equals((getInstance(i)).name)) {
				return i;
			}
		}
		return -1;
	}

	public final int getVariableCount() {
		return this.variableNames.size();
	}

	public final String getVariableName(int i) {
		return (String) this.variableNames.get(i);
	}

	public final int getClockCount() {
		return this.clockNames.size();
	}

	public final String getClockName(int i) {
		return (String) this.clockNames.get(i);
	}
}
