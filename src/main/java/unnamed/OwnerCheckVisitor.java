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
        // Only edges that start or end at the owner's node are expanded.
        if(owner.owner.sourceOf(edge) == owner.location || owner.owner.targetOf(edge) == owner.location)
            owner.owner.expand(edge);
    }

    public final OwnerContext owner;
}
