/*
 * Callbacks for changes in an element model: property values, nodes added or removed, and edges
 * whose source or target changes; Element.fireChange calls only onPropertyChanged.
 */
package com.talvitec.model.core2;

import unnamed.Edge;
import unnamed.ElementRef;
import unnamed.NodeElement;

public interface EventListener {
    void onPropertyChanged(ElementRef elementRef, Object oldValue, Object newValue);

    void onAdded(NodeElement parent, NodeElement child);

    void onRemoving(NodeElement node);

    void onRemoved(NodeElement parent);

    void onSourceChanged(Edge edge);

    void onTargetChanged(Edge edge);
}
