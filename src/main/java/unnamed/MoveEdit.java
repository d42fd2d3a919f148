package unnamed;

/**
 * A transaction that inserts node into parent after sibling as soon as it is built, and lets
 * moveTo reposition it until the transaction is committed. Undo removes the node, redo reinserts
 * it after the same sibling, and cancel removes it and drops the reference.
 */
public final class MoveEdit extends Transaction
{

    public MoveEdit(NodeElement parent, NodeElement sibling, NodeElement node)
    {
        super(parent.getDocument());
        // sibling is null, which puts the node first, or a child of parent.
        assert sibling == null || parent == sibling.owner;
        this.parent = parent;
        this.sibling = sibling;
        this.node = node;
        parent.insertChild(node, sibling);
    }

    public final void moveTo(int x, int y)
    {
        // committed comes from Transaction.
        assert !committed : "Cannot move committed element";
        assert node != null : "Cannot move canceled element";
        node.setProperty("x", x);
        node.setProperty("y", y);
    }

    @Override
    public final void doCancel()
    {
        node.removeFromParent();
        // With node null, any later moveTo fails its second assertion.
        node = null;
    }

    @Override
    public final void doRedo()
    {
        parent.insertChild(node, sibling);
    }

    @Override
    public final void doUndo()
    {
        node.removeFromParent();
    }

    public NodeElement parent;
    public NodeElement node;
    public NodeElement sibling;
}
