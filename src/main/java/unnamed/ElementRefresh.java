package unnamed;

/** Removes an element from the element tree; undo inserts it again */
public final class ElementRefresh extends ValueHolder {
    /**
     * Element being removed. Undo puts it back in place.
     */
    public NodeElement owner;
    /**
     * Parent the element had at commit; set only by commit.
     */
    public NodeElement linked;
    
    public ElementRefresh(NodeElement element) { owner = element; }
    
    /**
     * Must run before undo, because linked is only assigned here.
     */
    public final void commit() {
        // Remember where the element was so undo can insert it again
        linked = (NodeElement)owner.owner;
        owner.removeFromParent();
    }
    
    public final void undo() {
        linked.insertChild(owner, owner.prev);
    }
}
