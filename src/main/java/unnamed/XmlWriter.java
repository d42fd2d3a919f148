/*
 * Writes a document as XML through a StAX stream writer while visiting it. visitDocument opens the
 * nta root, writes the declaration, lets the inherited traversal write the templates, then writes
 * instantiation and system and closes the writer. For each template, all locations are written
 * first, each given a sequential id stored in idsByElement. Then comes an init reference if a
 * location was flagged, and then the transitions, whose source and target refs are looked up in
 * that map. That order is required: a transition can only refer to locations already written.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

import java.io.OutputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes the contents of a document to an XML stream. This class is based on
 * Stax.
 * 
 * @see ElementVisitor
 */
public final class XmlWriter extends ElementVisitor {

	/**
	 * Maps each written location to its id; it is never cleared, so ids stay valid across all
	 * templates of one document.
	 */
	public Map idsByElement = new HashMap();
	public XMLStreamWriter writer;
	/**
	 * Increases across templates, so ids are unique within one writer.
	 */
	public int idCounter;
	/**
	 * Set when a location has the init flag, so the last flagged location in a template wins; it
	 * is reset once written so that it does not carry over into the next template.
	 */
	public String initialLocationId;

	public XmlWriter(OutputStream outputstream) throws XMLStreamException {
		this.writer = XMLOutputFactory.newInstance().createXMLStreamWriter(outputstream);
	}

	public XmlWriter(Writer writer) throws XMLStreamException {
		this.writer = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
	}

	/**
	 * With skipEmpty set, a null or empty value writes nothing. Without it, the element is always
	 * written, possibly empty.
	 */
	private void writeElement(Element element, String name, boolean skipEmpty)
			throws XMLStreamException {
		// With skipEmpty false and a null value, this writes an empty element, for example an
		// empty system element.
		String value = (String) element.getValue(name);
		if (skipEmpty && (value == null || value.length() <= 0)) {
			return;
		}
		this.writer.writeStartElement(name);
		writeCoordinates(element.findProperty(name));
		if (value != null) {
			this.writer.writeCharacters(value);
		}
		this.writer.writeEndElement();
	}

	private void writeLabel(Element element, String kind)
			throws XMLStreamException {
		ElementRef label = element.findProperty(kind);
		if (label != null) {
			// Label text is trimmed, so a label that holds only whitespace produces no element.
			String text = label.value.toString().trim();
			if (text.length() > 0) {
				this.writer.writeStartElement("label");
				this.writer.writeAttribute("kind", kind);
				writeCoordinates(label);
				this.writer.writeCharacters(text);
				this.writer.writeEndElement();
			}
		}
	}

	private void writeCoordinates(Element property) throws XMLStreamException {
		Object x = property.getValue("x");
		Object y = property.getValue("y");
		// Coordinates are written only when both x and y are present.
		if (x != null && y != null) {
			this.writer.writeAttribute("x", x.toString());
			this.writer.writeAttribute("y", y.toString());
		}
	}

	private static boolean isFlagSet(Element property, String s) {
		Object value = property.getValue(s);
		// A missing value counts as false.
		if (value != null && ((Boolean) value).booleanValue()) {
			return true;
		}
		return false;
	}

	private void writeFlag(Element property, String s)
			throws XMLStreamException {
		if (isFlagSet(property, s)) {
			this.writer.writeEmptyElement(s);
		}
	}

	@Override
	public final void visitDocument(Document doc) throws Exception {
		this.writer.writeStartDocument();
		this.writer
				.writeDTD("<!DOCTYPE nta PUBLIC '-//Talvitec Team//DTD Flat System 1.0//EN' 'http://www.docs.uu.se/docs/rtmv/talvitec/xml/flat-1_0.dtd'>");
		this.writer.writeStartElement("nta");
		writeElement(doc, "declaration", true);
		super.visitDocument(doc);
		writeElement(doc, "instantiation", true);
		writeElement(doc, "system", false);
		this.writer.writeEndElement();
		this.writer.writeEndDocument();
		// Closing the StAX writer flushes it but does not close the underlying stream or Writer,
		// which stays with the caller.
		this.writer.close();
	}

	@Override
	public final void visitTemplate(Template template) throws Exception {
		this.writer.writeStartElement("template");
		writeElement(template, "name", false);
		writeElement(template, "parameter", true);
		writeElement(template, "declaration", true);
		template.accept(new ElementVisitor() {
			@Override
			public final void visitLocation(Location location) throws Exception {
				location.accept(XmlWriter.this);
			}
		});

		// The init element must come after every location and before any transition.
		if (this.initialLocationId != null) {
			this.writer.writeEmptyElement("init");
			this.writer.writeAttribute("ref", this.initialLocationId);
			this.initialLocationId = null;
		}

		template.accept(new ElementVisitor() {
			@Override
			public final void visitEdge(Edge edge) throws Exception {
				edge.accept(XmlWriter.this);
			}
		});
		this.writer.writeEndElement();
	}

	@Override
	public final void visitLocation(Location location) throws Exception {
		// Ids are "id" followed by the counter, so the third location written by this writer is
		// "id2".
		String s = "id".concat(String.valueOf(this.idCounter++));
		this.writer.writeStartElement("location");
		this.writer.writeAttribute("id", s);
		writeCoordinates(location);
		this.idsByElement.put(location, s);
		writeElement(location, "name", true);
		writeLabel(location, "invariant");
		writeFlag(location, "urgent");
		writeFlag(location, "committed");
		writeFlag(location, "winning");
		writeFlag(location, "losing");

		if (isFlagSet(location, "init"))
			this.initialLocationId = s;
		this.writer.writeEndElement();
	}

	@Override
	public final void visitEdge(Edge edge) throws Exception {
		this.writer.writeStartElement("transition");
		// The controllable attribute is written only when it is false.
		if (!edge.getBoolean("controllable")) {
			this.writer.writeAttribute("controllable", "false");
		}
		this.writer.writeEmptyElement("source");
		this.writer.writeAttribute("ref",
				(String) this.idsByElement.get(edge.source));
		this.writer.writeEmptyElement("target");
		this.writer.writeAttribute("ref",
				(String) this.idsByElement.get(edge.target));
		writeLabel(edge, "select");
		writeLabel(edge, "guard");
		writeLabel(edge, "synchronisation");
		writeLabel(edge, "assignment");
		// Any nails reached by the inherited traversal are written as nail elements inside the
		// still-open transition.
		super.visitEdge(edge);
		this.writer.writeEndElement();
	}

	@Override
	public final void visitNail(Nail nail) throws Exception {
		this.writer.writeEmptyElement("nail");
		writeCoordinates(nail);
	}
}
