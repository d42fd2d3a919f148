package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

import java.util.Collection;

/**
 * A <code>Visitor</code> that recursively visits every
 * <code>ElementRef</code> found in the visited <code>Element</code>
 * and every child of a visited <code>NodeElement</code>.
 */

public class ElementVisitor implements Visitor {
    /**
     * Visits every <code>ElementRef</code> stored as a property
     * value of the <code>Element</code>. A reference is visited
     * once for each property key it occurs under.
     */
    public void visitElement(Element element) throws Exception {
        if(element.properties != null) {        
            for(ElementRef reference : (Collection<ElementRef>) element.properties.values()) {
                reference.accept(this);
            }
        }
    }
    
    /**
     * Visits the node's own property references first, then each child in sibling order from
     * firstChild along next. A node without children only has its properties visited.
     */
    public void visitNode(NodeElement node) throws Exception {
        visitElement(node);
        for(NodeElement child = node.firstChild; child != null; child = child.next) {
            child.accept(this);
        }
    }

    /**
     * A property is an ElementRef with no children to walk, so only its own property references
     * are visited.
     */
    public void visitProperty(ElementRef property) throws Exception {
        visitElement(property);
    }

    public void visitDocument(Document document) throws Exception {
        visitNode(document);
    }

    public void visitTemplate(Template template) throws Exception {
        visitNode(template);
    }

    public void visitLocation(Location location) throws Exception {
        visitNode(location);
    }

    public void visitEdge(Edge edge) throws Exception {
        visitNode(edge);
    }

    public void visitNail(Nail nail) throws Exception {
        visitNode(nail);
    }
}
