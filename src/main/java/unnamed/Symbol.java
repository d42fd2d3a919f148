package unnamed;

/**
 * Holds a name together with its owner, index and edge. getOwnerName needs a non-null owner.
 */
public final class Symbol {
    public String name;
    public ParentRef owner;
    public Edge value;
    public int index;

    public Symbol(ParentRef owner, int i, String name, Edge value) {
        this.owner = owner;
        index = i;
        this.name = name;
        this.value = value;
    }

    public final String getOwnerName() {
        return owner.name;
    }
}
