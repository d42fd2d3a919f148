package unnamed;

import com.talvitec.model.core2.EventListener;

/**
 * An EventListener that ignores every event; subclasses override the ones they need.
 */
public class ElementListenerBase implements EventListener {
    public void onPropertyChanged(ElementRef elementRef, Object oldValue, Object newValue) {
    }

    public void onAdded(NodeElement parent, NodeElement child) {
    }

    public void onRemoving(NodeElement node) {
    }

    public void onRemoved(NodeElement parent) {
    }

    public void onSourceChanged(Edge edge) {
    }

    public void onTargetChanged(Edge edge) {
    }
}
