package unnamed;

public final class OwnerCheckVisitor extends ElementVisitor
{

    public OwnerCheckVisitor(OwnerContext context)
    {
        super();
        owner = context;
    }

    @Override
    public final void visitEdge(Edge edge)
        throws Exception
    {
        // Only edges that start or end at the owner's node are redrawn.
        if(owner.owner.sourceElement(edge) == owner.location || owner.owner.targetElement(edge) == owner.location)
            owner.owner.update(edge);
    }

    public final OwnerContext owner;
}
