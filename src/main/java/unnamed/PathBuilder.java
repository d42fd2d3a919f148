/*
 * Builds a slash-separated path for an element by first recursing through its owner links, so
 * ancestor segments are written before the element's own. A template writes its name, a location
 * writes "/name", an edge writes "/source->target" from its endpoint names, and a property writes
 * "/key". A document or nail writes nothing.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

/**
 * Builds the path to an element in a system.
 * @see ElementVisitor
 */
public final class PathBuilder implements Visitor {

	/**
	 * The caller's buffer; it is appended to and never cleared, so reusing it concatenates paths.
	 */
	public StringBuffer path;

	public PathBuilder(StringBuffer stringbuffer) {
		path = stringbuffer;
	}

	/**
	 * The recursion stops at an element with a null owner.
	 */
	public final void visitElement(Element element) {
		Element n = element.owner;
		if(n != null)
			n.visit(this);
	}

	public final void visitNode(NodeElement nodeelement) throws Exception {
		visitElement((Element) nodeelement);
	}

	public final void visitProperty(ElementRef property) throws Exception {
		visitElement((Element) property);
		path.append('/').append(property.findKey());
	}

	public final void visitDocument(Document document) throws Exception {
	}

	public final void visitTemplate(Template template) throws Exception {
		path.append((String) template.getValue("name"));
	}

	public final void visitLocation(Location location) throws Exception {
		visitNode((NodeElement) location);
		path.append('/').append((String) location.getValue("name"));
	}

	public final void visitEdge(Edge edge) throws Exception {
		visitNode((NodeElement) edge);
		path.append('/').append((String) edge.source.getValue("name"))
				.append("->").append((String) edge.target.getValue("name"));
	}

	public final void visitNail(Nail nail) throws Exception {
	}
}
