/*
 * A NodeElement for an edge that holds its source and target locations in public fields and wraps
 * its nail elements. Changing either end walks from this element up the parent chain and notifies
 * every listener found, but only while the element belongs to a document.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;

import java.util.List;

/**
 * Represents an edge between two locations with the specific source and target.
 */

public final class Edge extends NodeElement {    
    public Location source, target;
    
    public Edge(Element element) {
        super(element);
    }
    
    // modifiers
    public final void setSource(Location source) {
        Location old = this.source;
        this.source = source;
        notifySourceChanged(old);
    }
    
    public final void setTarget(Location target) {
        Location old = this.target;
        this.target = target;
        notifyTargetChanged(old);
    }
    
    // accessors
    public final Nail getNail() {
        // Wraps the element stored under #nail in a new Nail on each call, so two calls return
        // different wrapper objects.
        return new Nail((Element) getValue("#nail"));
    }

    /**
     * Assumes the first child is a Nail; any other child type fails the cast.
     */
    public final Nail getFirstNail() {
        return (Nail) firstChild;
    }

    @Override
    public final void accept(Visitor visitor) throws Exception {
        visitor.visitEdge(this);
    }

    // helpers
    @Override
    public final Element getReplacement(Element existing) {
        return (Element) existing.getValue("#edge");
    }

    private void notifySourceChanged(Location source) {
        if(getDocument() != null)
    	{
    		Element el = this;
    		do
    		{
    			// Listeners on every ancestor are told too, with this edge as the changed element,
    			// so a container can observe changes to its edges.
    			if(el.listeners != null)
    		    	for(EventListener listener : (List<EventListener>) el.listeners)
    		    		listener.onSourceChanged(this);
    		}
            while((el = el.parent) != null);
    	}
    }

    private void notifyTargetChanged(Location target) {
        if(getDocument() != null)
    	{
    		Element el = this;
    		do
    		{
    			if(el.listeners != null)
    		    	for(EventListener listener : (List<EventListener>) el.listeners)
    		    		listener.onTargetChanged(this);
    		}
            while((el = el.parent) != null);
    	}
    }
}
