/*
 * Keeps painted nails in step with an edge model by listening to the edge, its nail element and
 * that nail's x and y properties. When a child is added under the edge it is walked with the
 * create visitor, and when a node is being removed it is walked with the delete visitor. Direct
 * additions and removals on the nail element call paint and remove at once, and x or y changes
 * call update. Both addListeners and removeListeners find the edge through "#edge" and the nail
 * through "#nail", so they must be given the same element to detach the listeners they attached.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;

public final class EdgeNailObserver extends CanvasItem {
    /**
     * visitNail does not call the inherited recursion, so a nail's own children are not walked,
     * while every other node kind is still walked by ElementVisitor down to nested nails.
     */
    public Visitor createVisitor = new ElementVisitor() {
        @Override
        public final void visitNail(Nail nail) throws Exception {
            paint(nail);
        }
    }, deleteVisitor = new ElementVisitor() {
        @Override
        public final void visitNail(Nail nail) throws Exception {
            remove(nail);
        }
    };
    
    public EventListener edgeListener = new ElementListenerBase() {
        @Override
        public final void onAdded(NodeElement parent, NodeElement child) {
            // Visiting the added child rather than painting it paints every nail inside a newly
            // added subtree.
            child.visit(createVisitor);
        }
        
        @Override
        public final void onRemoving(NodeElement node) {
            node.visit(deleteVisitor);
        }
    }, nailListener = new ElementListenerBase() {
        @Override
        public final void onPropertyChanged(ElementRef e, Object oldValue, Object newValue) {
            // update receives e.owner rather than e, so a change reported on the x or y property
            // refreshes the element that owns it.
            update(e.owner);
        }
        
        @Override
        public final void onAdded(NodeElement parent, NodeElement child) {
            paint((Nail)child);
        }

        @Override
        public final void onRemoving(NodeElement node) {
            remove((Nail)node);
        }
    };
    
    public EdgeNailObserver(int id) {
        super(id);
    }

    public final void paintTemplate(Template template) {
        // Used for the first paint of a whole template, since the listeners only react to later
        // changes.
        template.visit(createVisitor);
    }

    @Override
    public final void addListeners(Element edge) {
        // The parameter is replaced by its "#edge" value, so every later call in this method works
        // on that edge, not on the element passed in.
        edge = (Element)edge.getValue("#edge");
        Element nail = (Element)edge.getValue("#nail");
        
        edge.addListener(edgeListener);
        nail.addListener(nailListener);
        
        // The nail listener is also added to the x and y properties, so removeListeners must remove it from
        // the nail and from both properties.
        nail.findProperty("x").addListener(nailListener);
        nail.findProperty("y").addListener(nailListener);
    }

    @Override
    public final void removeListeners(Element edge) {
        edge = (Element)edge.getValue("#edge");
        Element nail = (Element)edge.getValue("#nail");
        
        edge.removeListener(edgeListener);
        nail.removeListener(nailListener);
        
        nail.findProperty("x").removeListener(nailListener);
        nail.findProperty("y").removeListener(nailListener);
    }
}
