package unnamed;

public final class OwnerCheckVisitor extends ElementVisitor
{

    public OwnerCheckVisitor(OwnerContext context)
    {
        super();
        owner = context;
    }

    @Override
    public final void checkAndExpand(Edge edge)
        throws Exception
    {
        // Only edges that start or end at the owner's node are expanded.
        if(owner.outer.sourceOf(edge) == owner.node || owner.outer.targetOf(edge) == owner.node)
            owner.outer.expand(edge);
    }

    public final OwnerContext owner;
}
