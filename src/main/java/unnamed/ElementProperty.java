package unnamed;

import com.talvitec.model.core2.Element;

/**
 * Sets, changes or removes a property of an element; undo restores
 * the previous value.
 */

public class ElementProperty extends ValueHolder {
    public Element    element;
    public String     name;
    public Object     otherValue;
    public ElementRef savedRef;
    
    public ElementProperty(Element element, String name, Object value)
    {
        this.element = element;
        this.name    = name;
        this.otherValue  = value;
    }

    /**
     * A null otherValue means remove. The whole ElementRef is saved so that undo re-adds that
     * reference, not just its value.
     */
    public void commit() {
        if(otherValue == null) {
            // Remove. Save value reference and remove value on commit
            savedRef = getSavedRef();
            element.setProperty(name, null);
        } else {
            // Add or modify. Just swap
            swapValue();
        }
    }

    /**
     * Clearing savedRef makes a later commit save the reference again.
     */
    public final void undo() {
        if(savedRef != null) {
            // Restore value from reference if there is any
            element.addProperty(name, savedRef);
            savedRef = null;
        } else {
            // Otherwise just swap value
            swapValue();
        }
    }
    
    /**
     * Afterwards otherValue holds the other state, so commit and undo can both call this. Returns the
     * value held before.
     */
    public final Object swapValue() {
        Object value   = getCurrentValue();
        element.setProperty(name, otherValue);
        otherValue = value;
        return value;
    }

    public final ElementRef getSavedRef() {
        return element.hasProperty(name) ?
            element.findProperty(name) : null;
    }

    /**
     * Null when absent, so swapping back to an absent value sets the property to null.
     */
    public final Object getCurrentValue() {
        return element.hasProperty(name) ?
            element.getValue(name) : null;
    }
}
