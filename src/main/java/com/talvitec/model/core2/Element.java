/*
 * Models a node whose named properties are held as ElementRef objects and inherited along a parent
 * chain, where a lookup checks the local map first and then each parent in turn. Writes only touch
 * the local map, creating, updating or removing an ElementRef. Each write fires onPropertyChanged
 * to the listeners on that ref and on its parents, but only while the owner chain reaches a
 * document. setByPath and setProperties assign values through setProperty, and cloning and
 * reparenting both walk the local refs to re-own or re-link each one.
 */
package com.talvitec.model.core2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import unnamed.ElementRef;
import unnamed.Template;
import unnamed.Visitor;

public class Element implements Cloneable {
    /**
     * Next element asked by findProperty when a name is not local; fireChange also walks this
     * chain upward, starting from a ref.
     */
    public Element parent;
    /**
     * Followed by getDocument and getRootContext; with no owner this class reports no document,
     * which makes fireChange do nothing.
     */
    public Element owner;
    /**
     * Created on the first non-null write and kept afterwards, even once emptied; maps a property
     * name to the ElementRef holding its local value.
     */
    public Map properties;
    /**
     * Created by the first addListener; duplicates are allowed and each copy is called.
     */
    public List listeners;

    public Element(Element parent) {
        this.parent = parent;
    }

    public final boolean hasProperty(String name) {
        return this.properties != null && this.properties.containsKey(name);
    }

    /**
     * Local entries shadow inherited ones; the result is null only when no element up the parent
     * chain has the name.
     */
    public final ElementRef findProperty(String name) {
        ElementRef ref = null;
        if (this.properties != null) {
            ref = (ElementRef) this.properties.get(name);
        }
        if (ref == null && this.parent != null) {
            ref = this.parent.findProperty(name);
        }
        return ref;
    }

    public final ElementRef getLocalProperty(String name) {
        if (this.properties == null) {
            return null;
        }
        return (ElementRef) this.properties.get(name);
    }

    /**
     * A missing property and a cleared one look the same here, since setProperty removes the ref
     * rather than storing null.
     */
    public final Object getValue(String name) {
        ElementRef ref = findProperty(name);
        if (ref == null) {
            return null;
        }
        return ref.value;
    }

    /**
     * A missing name reads as false; a value that is not a Boolean fails the cast.
     */
    public final boolean getBoolean(String name) {
        Boolean b = (Boolean) getValue(name);
        return b != null && b.booleanValue();
    }

    /**
     * Precondition: "x" must resolve, locally or by inheritance, to an Integer, since a missing
     * value cannot be unboxed.
     */
    public final int getX() {
        return ((Integer) getValue("x")).intValue();
    }

    public final int getY() {
        return ((Integer) getValue("y")).intValue();
    }

    /**
     * Returns the local ref after the write, or null when the value was removed or there was
     * nothing to remove.
     */
    public ElementRef setProperty(String name, Object value) {
        ElementRef ref = null;
        if (this.properties == null) {
            // Clearing a property on an element that never had any is a no-op and fires nothing.
            if (value == null) {
                return null;
            }
            this.properties = new HashMap();
        } else {
            ref = (ElementRef) this.properties.get(name);
        }
        // Removing the local ref lets lookups fall through to any inherited value again; the event
        // still names the removed ref.
        if (ref != null && value == null) {
            this.properties.remove(name);
            fireChange(ref, name, ref.value, null);
            ref = null;
        } else if (ref == null && value != null) {
            // The local map has no entry for the name here, so findProperty yields the ref
            // inherited from the parent chain, or null, and that is handed to the new ref.
            ref = new ElementRef(this, findProperty(name), value);
            this.properties.put(name, ref);
            fireChange(ref, name, null, value);
        } else if (ref != null && value != null) {
            // Updating in place keeps the same ref object, so listeners registered on it stay
            // attached.
            Object oldValue = ref.value;
            ref.value = value;
            fireChange(ref, name, oldValue, value);
        }
        return ref;
    }

    /**
     * Each '/' steps into the Element stored as the value of the name before it, each ':' steps
     * into that name's ElementRef itself, and the final name is set on whatever was reached. For
     * "a/b:c", the value of a is taken, then the ref for b on it, and c is set on that ref. Every
     * intermediate name must resolve, and the path must not end with a separator.
     */
    public final void setByPath(String name, Object value) {
        Element parent = this;
        // The true flag returns separators as tokens, so tokens alternate name, separator, name.
        StringTokenizer iter = new StringTokenizer(name, "/:", true);
        String last = iter.nextToken();
        while (iter.hasMoreTokens()) {
            if (iter.nextToken().equals(":")) {
                parent = parent.findProperty(last);
            } else {
                parent = (Element) parent.getValue(last);
            }
            last = iter.nextToken();
        }
        parent.setProperty(last.intern(), value);
    }

    /**
     * Takes alternating names and values, so the array length must be even; {"x", 1, "y", 2} sets
     * x to 1 and y to 2.
     */
    public final void setProperties(Object[] props) {
        int i = 0;
        while (i < props.length) {
            // Java evaluates arguments left to right, so the first i++ reads the name and the
            // second reads its value.
            setByPath(props[i++].toString(), props[i++]);
        }
    }

    /**
     * Installs a ref the caller built, which must already name this element as owner; the checks
     * run only with assertions enabled, and without them an existing entry is overwritten.
     */
    public final void addProperty(String name, ElementRef ref) {
        assert ref != null;
        assert ref.owner == this;
        if (this.properties == null) {
            this.properties = new HashMap();
        }
        assert !this.properties.containsKey(name);
        this.properties.put(name, ref);
        fireChange(ref, name, null, ref.value);
    }

    /**
     * Null before any property was set, but possibly an empty set after all were removed; the set
     * is a live view of the map.
     */
    public final Set getPropertyEntries() {
        if (this.properties == null) {
            return null;
        }
        return this.properties.entrySet();
    }

    public final void addListener(EventListener listener) {
        if (this.listeners == null) {
            this.listeners = new LinkedList();
        }
        this.listeners.add(listener);
    }

    /**
     * Removes one matching registration, so a listener added twice stays registered once.
     */
    public final void removeListener(EventListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    public void accept(Visitor visitor) throws Exception {
        visitor.visitElement(this);
    }

    /**
     * Checked exceptions from accept are printed and rethrown as AssertionError, so callers need
     * no throws clause.
     */
    public final void visit(Visitor visitor) {
        try {
            accept(visitor);
        } catch (Exception exc) {
            exc.printStackTrace();
            throw new AssertionError(exc);
        }
    }

    public final void fireChange(ElementRef ref, String property, Object oldValue, Object newValue) {
        // Elements whose owner chain reaches no document fire nothing, so changes made while
        // detached are silent.
        if (getDocument() == null) {
            return;
        }
        // Notify listeners of the property itself and of every property it inherits from.
        Element list = ref;
        // The walk starts at the ref, not at this element, and each listener gets the same ref,
        // old value and new value.
        do {
            if (list.listeners != null) {
                Iterator iterator = list.listeners.iterator();
                while (iterator.hasNext()) {
                    EventListener listener = (EventListener) iterator.next();
                    listener.onPropertyChanged(ref, oldValue, newValue);
                }
            }
            list = list.parent;
        } while (list != null);
    }

    /**
     * Classes that override this can end the owner chain with a real document; here an element
     * with no owner yields null.
     */
    public Document getDocument() {
        if (this.owner != null) {
            return this.owner.getDocument();
        }
        return null;
    }

    public Template getRootContext() {
        if (this.owner != null) {
            return this.owner.getRootContext();
        }
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy starts detached, with no owner, parent or listeners, so it fires no events until
        // it is attached.
        Element copy = (Element) super.clone();
        copy.owner = null;
        copy.parent = null;
        copy.listeners = null;
        if (this.properties != null) {
            copy.properties = new HashMap();
            // The copy gets its own map, and each local ref is cloned and re-owned by the copy.
            for (Map.Entry<String, ElementRef> property : (Set<Map.Entry<String, ElementRef>>) getPropertyEntries()) {
                String name = property.getKey();
                ElementRef ref = (ElementRef) property.getValue().clone();
                ref.owner = copy;
                copy.properties.put(name, ref);
            }
        }
        return copy;
    }

    /**
     * Returns null here, so in this class replaceWith leaves the element with no parent;
     * subclasses can return another parent.
     */
    public Element getReplacement(Element parent) {
        return null;
    }

    public final void replaceWith(Element parent) {
        setParent(getReplacement(parent));
    }

    /**
     * Each local ref is then re-linked through its own replaceWith, which asks that ref's
     * getReplacement for a new parent given this element and recurses into the ref's properties.
     */
    public void setParent(Element parent) {
        this.parent = parent;
        if (this.properties != null) {
            for (Map.Entry<String, ElementRef> entry : (Set<Map.Entry<String, ElementRef>>) getPropertyEntries()) {
                ElementRef ref = entry.getValue();
                ref.replaceWith(this);
            }
        }
    }
}
