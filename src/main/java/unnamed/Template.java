/*
 * A node element that is its own root context and reaches visitors through visitTemplate.
 * getLocation and getEdge each wrap a stored "#location" or "#edge" element in a new Location or
 * Edge object, and clone reroutes edge endpoints to the copied children.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.util.HashMap;
import java.util.Map;

public final class Template extends NodeElement {

    public Template(Element element) {
        super(element);
    }

    @Override
    public final void accept(Visitor visitor)
        throws Exception {
        visitor.visitTemplate(this);
    }

    public final Location getLocation() {
        return new Location((Element) getValue("#location"));
    }

    public final Edge getEdge() {
        return new Edge((Element) getValue("#edge"));
    }

    @Override
    public final Template getRootContext() {
        return this;
    }

    @Override
    public final Element getReplacement(Element element) {
        // Reads "#template" from the element passed in, not from this template.
        return (Element) element.getValue("#template");
    }

    @Override
    public final Object clone()
        throws CloneNotSupportedException {
        final Template clone = (Template) super.clone();
        final Map map = new HashMap();
        NodeElement node = firstChild;
        NodeElement copy = clone.firstChild;
        // Walks the original and cloned sibling lists in step, pairing each original child with
        // the clone's child at the same position; the assert checks that the clone has a child at
        // every position the original does.
        for (; node != null; copy = copy.next) {
            assert copy != null;
            map.put(node, copy);
            node = node.next;
        }

        // Replaces each edge's source and target in the clone with the matching copied child; an
        // endpoint that is not among the mapped children gets null from the map.
        clone.visit(new ElementVisitor() {

            @Override
            public final void visitEdge(Edge edge) {
                edge.source = (Location) map.get(edge.source);
                edge.target = (Location) map.get(edge.target);
            }

        });
        return clone;
    }

}
