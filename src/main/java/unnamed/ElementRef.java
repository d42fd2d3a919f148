package unnamed;

import com.talvitec.model.core2.Element;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Wraps a copy of element, records owner in b and carries an arbitrary value.
 */
public final class ElementRef
    extends Element {

    public Object value;

    public ElementRef(Element owner, Element element, Object value) {
        super(element);
        b = owner;
        this.value = value;
    }

    @Override
    public final void a(Visitor visitor)
        throws Exception {
        visitor.visitSystem(this);
    }

    // Key under which this element is stored in its owner, or null
    public final String findKey() {
        Map.Entry entry;
        // Compares by identity, so only this exact instance matches and equal copies do not. Each
        // call is a linear scan of the owner's entries.
        for (Iterator iterator = ((Set) b.a_5()).iterator(); iterator.hasNext();) {
            entry = (Map.Entry) iterator.next();
            if(entry.getValue() == this) {
                return (String)entry.getKey();
            }
        }
        return null;
    }

    @Override
    public final Element a_8(Element element) {
        // Looks up this reference's key in the given element's a_2; the key is null if this
        // reference is not in its owner.
        return element.a_2.a_2(findKey());
    }

}
