package unnamed;

import com.talvitec.model.core2.Element;

/**
 * A bend point of an edge; the nails of an edge are its children, in order from source to target.
 */
public final class Nail extends NodeElement {
    public Nail(Element element) {
        super(element);
    }

    @Override
    public final void accept(Visitor visitor) throws Exception {
        visitor.visitNail(this);
    }

    @Override
    public final Element getReplacement(Element existing) {
        return (Element) existing.getValue("#nail");
    }
}
