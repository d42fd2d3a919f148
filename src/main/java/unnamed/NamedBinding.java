/*
 * Pairs a location node with an index, and reads the node's "name" value as the binding's name.
 */
package unnamed;

public final class NamedBinding {
    public Location node;
    public int index;
    public NamedBinding(ParentRef parent, int index, Location node)
    {
        this.index = index;
        this.node = node;
    }

    public final String getName() {
        return (String)node.getValue("name");
    }
}
