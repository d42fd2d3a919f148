package unnamed;

import com.talvitec.model.core2.Element;

import java.util.Iterator;
import java.util.Map;

/**
 * Wraps a copy of element, records its owner and carries an arbitrary value.
 */
public final class ElementRef
    extends Element {

    public Object value;

    public ElementRef(Element owner, Element element, Object value) {
        super(element);
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void accept(Visitor visitor)
        throws Exception {
        visitor.visitProperty(this);
    }

    // Key under which this element is stored in its owner, or null
    public final String findKey() {
        Map.Entry entry;
        // Compares by identity, so only this exact instance matches and equal copies do not. Each
        // call is a linear scan of the owner's entries.
        for (Iterator iterator = owner.getPropertyEntries().iterator(); iterator.hasNext();) {
            entry = (Map.Entry) iterator.next();
            if(entry.getValue() == this) {
                return (String)entry.getKey();
            }
        }
        return null;
    }

    @Override
    public final Element getReplacement(Element element) {
        // Looks up this reference's key in the given element's parent; the key is null if this
        // reference is not in its owner.
        return element.parent.findProperty(findKey());
    }

}
