/*
 * Resolves the two end elements of an edge with fallbacks. The target is the edge's target, or its
 * last child when the target is null. The source prefers the last child, and uses the edge's
 * source only when there is no child.
 */
package unnamed;

import com.talvitec.model.core2.Element;

public final class FallbackResolver
    extends AbstractEdgeGeometry {

    public FallbackResolver(int type) {
        super(type);
    }

    @Override
    public final Element getTargetElement(Edge edge) {
        Location location;
        if (null == (location = edge.target)) {
            return edge.getLastChild();
        }
        return location;
    }

    @Override
    public final Element getSourceElement(Edge edge) {
        NodeElement nodeelement;

        if (null == (nodeelement = edge.getLastChild())) {
            return edge.source;
        }
        return nodeelement;
    }
}
