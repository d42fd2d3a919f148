/*
 * An Element that keeps its children in a doubly linked list headed by firstChild, with owner
 * pointing at the list's holder. insertChild links a child and fires onAdded. removeFromParent
 * fires onRemoving, unlinks the child, then fires onRemoved. Each fire method calls every listener
 * on this node and then on each Element up the parent chain, which is separate from owner, and
 * does so only when a document is present. clone copies the whole child list recursively, in
 * order.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;

import java.util.Iterator;

public class NodeElement extends Element
{
    public NodeElement(Element parent)
    {
        super(parent);
    }

    public final NodeElement getLastChild()
    {
        NodeElement last = null;
        // The walk covers the whole list and gives null when there are no children.
        for(last = firstChild; last != null && last.next != null; last = last.next);
        return last;
    }

    @Override
    public void accept(Visitor visitor)
        throws Exception
    {
        visitor.visitNode(this);
    }

    public final NodeElement insertChild(NodeElement child, NodeElement prev)
    {
        // The child is not unlinked from any list it is already in, so the caller must remove it
        // first.
        child.owner = this;
        child.prev = prev;
        if(prev == null)
        {
            // With no prev, the child becomes the head: inserting C into A,B gives C,A,B.
            child.next = firstChild;
            firstChild = child;
        } else
        {
            child.next = prev.next;
            prev.next = child;
        }
        // The follower's back link must point at the new child, or a later removal would unlink
        // the wrong node.
        if(child.next != null)
            child.next.prev = child;
        child.fireAdded(this);
        return child;
    }

    public final void removeFromParent()
    {
        assert owner != null;
        NodeElement parent = (NodeElement)owner;
        // onRemoving fires while the node is still linked, so listeners still see it in place.
        fireRemoving(parent);
        // The head has no prev, so only firstChild can be moved past it.
        if(parent.firstChild == this)
            parent.firstChild = next;
        else
            prev.next = next;
        if(next != null)
            next.prev = prev;
        owner = null;
        // onRemoved gets the former parent, because owner is already null.
        fireRemoved(parent);
    }

    public final void fireRemoving(NodeElement parent)
    {
        if(parent.getDocument() != null)
        {
            Element node = this;
            do
            {
                if(node.listeners != null)
                {
                    // Each listener receives this node as the one being removed.
                    for(Iterator ev = node.listeners.iterator(); ev.hasNext(); ((EventListener)ev.next()).onRemoving(this));
                }
            } while((node = node.parent) != null);
        }
    }

    public final void fireRemoved(NodeElement parent)
    {
        if(parent.getDocument() != null)
        {
            Element node = this;
            do
            {
                if(node.listeners != null)
                {
                    for(Iterator ev = node.listeners.iterator(); ev.hasNext(); ((EventListener)ev.next()).onRemoved(parent));
                }
            } while((node = node.parent) != null);
        }
    }

    public final void fireAdded(NodeElement parent)
    {
        if(getDocument() != null)
        {
            Element tmp = this;
            do
            {
                if(tmp.listeners != null)
                {
                    for(Iterator ev = tmp.listeners.iterator(); ev.hasNext(); ((EventListener)ev.next()).onAdded(parent, this));
                }
            } while((tmp = tmp.parent) != null);
        }
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // super.clone copies the link fields, so they are cleared before the copied children are
        // linked.
        NodeElement dup = (NodeElement)super.clone();
        dup.prev = null;
        dup.next = null;
        dup.firstChild = null;
        NodeElement prev = null;
        NodeElement child;
        for(child = firstChild; child != null;)
        {
            NodeElement dupchild = (NodeElement)child.clone();
            // Each copy goes after the previous copy, which keeps the order. insertChild fires
            // onAdded for each copy if dup has a document.
            prev = dup.insertChild(dupchild, prev);
            child = child.next;
        }

        return dup;
    }

    @Override
    public final void setParent(Element parent)
    {
        super.setParent(parent);
        NodeElement child;
        for(child = firstChild; child != null;)
        {
            child.replaceWith(this);
            child = child.next;
        }

    }

    public NodeElement prev;
    public NodeElement next;
    public NodeElement firstChild;
}
