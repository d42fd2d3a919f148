package unnamed;

import com.talvitec.model.core2.EventListener;

/**
 * An EventListener that ignores every event; subclasses override the ones they need.
 */
public class ElementListenerBase implements EventListener {
    public void onPropertyChanged(ElementRef elementRef, Object oldValue, Object newValue) {
    }

    public void onReplaced(NodeElement oldNode, NodeElement newNode) {
    }

    public void onInserted(NodeElement nodeElement) {
    }

    public void onDeleted(NodeElement nodeElement) {
    }

    public void onAttached(Edge edge) {
    }

    public void onDetached(Edge edge) {
    }
}
