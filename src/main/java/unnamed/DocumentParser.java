/*
 * Turns an XML system file into the model's Document. Each template child of the root becomes a
 * Template, and every other child becomes a text property of the document named by its tag. Inside
 * a template, locations, init references and transitions are read in file order, and locations are
 * indexed by id so that later references can resolve them. Text properties take the node's x and
 * y, when both are given, on the property element that setProperty returns.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * Reads a system from the XML that XmlWriter writes.
 */
public final class DocumentParser {

    public final Document parse(URL url) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The DOCTYPE names a DTD on the web; it is not needed to read the file.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        org.w3c.dom.Element nta;
        try (InputStream in = url.openStream()) {
            nta = factory.newDocumentBuilder().parse(in).getDocumentElement();
        }
        Document document = new Document();
        // Only element children of the root are read; each template is appended after the current
        // last child, so templates keep their file order.
        for (org.w3c.dom.Element node : children(nta)) {
            if (node.getTagName().equals("template")) {
                document.insertChild(readTemplate(document, node), document.getLastChild());
            } else {
                setText(document, node.getTagName(), node);
            }
        }
        return document;
    }

    private static Template readTemplate(Document document, org.w3c.dom.Element node) {
        Template template = new Template((Element) document.getValue("#template"));
        // Filled as locations are read, so an init, source or target ref can only find a location
        // that appears earlier in the template.
        Map locations = new HashMap();
        for (org.w3c.dom.Element child : children(node)) {
            String tag = child.getTagName();
            if (tag.equals("location")) {
                Location location = template.getLocation();
                readElement(location, child);
                locations.put(child.getAttribute("id"), location);
                template.insertChild(location, template.getLastChild());
            } else if (tag.equals("init")) {
                ((Location) locations.get(child.getAttribute("ref"))).setProperty("init", Boolean.TRUE);
            } else if (tag.equals("transition")) {
                Edge edge = template.getEdge();
                // Only the exact value "false" marks an edge uncontrollable; a missing attribute
                // reads as an empty string and leaves the property unset.
                if (child.getAttribute("controllable").equals("false")) {
                    edge.setProperty("controllable", Boolean.FALSE);
                }
                for (org.w3c.dom.Element part : children(child)) {
                    if (part.getTagName().equals("source")) {
                        edge.setSource((Location) locations.get(part.getAttribute("ref")));
                    } else if (part.getTagName().equals("target")) {
                        edge.setTarget((Location) locations.get(part.getAttribute("ref")));
                    } else if (part.getTagName().equals("nail")) {
                        Nail nail = edge.getNail();
                        readElement(nail, part);
                        edge.insertChild(nail, edge.getLastChild());
                    } else {
                        // Any other transition child is a label stored under its kind attribute;
                        // for example, a label with kind="guard" becomes the edge's "guard" text.
                        setText(edge, part.getAttribute("kind"), part);
                    }
                }
                template.insertChild(edge, template.getLastChild());
            } else {
                setText(template, tag, child);
            }
        }
        return template;
    }

    /**
     * Reads the position and, for a location, its name, invariant and flags.
     */
    private static void readElement(Element element, org.w3c.dom.Element node) {
        setPosition(element, node);
        for (org.w3c.dom.Element child : children(node)) {
            if (child.getTagName().equals("name")) {
                setText(element, "name", child);
            } else if (child.getTagName().equals("label")) {
                setText(element, child.getAttribute("kind"), child);
            } else {
                // Any other child, such as an empty committed element, becomes a flag property
                // named by its tag, with the value true.
                element.setProperty(child.getTagName().intern(), Boolean.TRUE);
            }
        }
    }

    /**
     * The text becomes the property, and the node's position that of the property.
     */
    private static void setText(Element element, String name, org.w3c.dom.Element node) {
        // setProperty returns the property's own element, so a label's x and y land on that
        // property and not on its owner.
        setPosition(element.setProperty(name.intern(), node.getTextContent()), node);
    }

    private static void setPosition(Element element, org.w3c.dom.Element node) {
        // Both coordinates are needed, and with either one missing no position is set; a
        // non-integer value makes Integer.valueOf throw NumberFormatException.
        if (node.hasAttribute("x") && node.hasAttribute("y")) {
            element.setProperty("x", Integer.valueOf(node.getAttribute("x")));
            element.setProperty("y", Integer.valueOf(node.getAttribute("y")));
        }
    }

    private static java.util.List<org.w3c.dom.Element> children(org.w3c.dom.Element node) {
        java.util.List<org.w3c.dom.Element> result = new java.util.ArrayList<>();
        // Text, comment and other non-element nodes are skipped.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof org.w3c.dom.Element) {
                result.add((org.w3c.dom.Element) child);
            }
        }
        return result;
    }
}
