package unnamed;

import com.talvitec.model.core2.Element;

/**
 * A handle at one end of an edge: it sits next to the target element, on the line from there
 * toward the source element.
 */
public abstract class AbstractEdgeGeometry extends IndexedBase {
    public AbstractEdgeGeometry(int type) {
        super(type);
    }

    /** The element at the other end of the edge's segment that the handle sits on. */
    public abstract Element getSourceElement(Edge edge);

    /** The element the handle sits next to. */
    public abstract Element getTargetElement(Edge edge);

    @Override
    public final Element sourceElement(Edge edge) {
        return getTargetElement(edge);
    }

    @Override
    public final Element targetElement(Edge edge) {
        return getSourceElement(edge);
    }
}
