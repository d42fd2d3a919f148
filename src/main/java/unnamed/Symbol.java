/*
 * A named entry tied to an owner, an index and an Edge; getOwnerName reads the owner's name, so a
 * null owner throws a NullPointerException.
 */
package unnamed;

public final class Symbol {
    public String name;
    public ParentRef owner;
    public Edge edge;
    public int index;

    public Symbol(ParentRef owner, int index, String name, Edge edge) {
        this.owner = owner;
        this.index = index;
        this.name = name;
        this.edge = edge;
    }

    public final String getOwnerName() {
        return owner.name;
    }
}
