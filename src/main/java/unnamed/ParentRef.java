package unnamed;

import java.util.Vector;

/**
 * One process of a system: an instance of a template under its own name, whose label text reads
 * in the instance's names through its formatter.
 */
public final class ParentRef {
    public String name;
    public int index;
    public Template template;
    public LabelFormatter formatter;
    private Vector locations = new Vector();
    private Vector edges = new Vector();

    public ParentRef(String name, int index, Template template, LabelFormatter formatter) {
        this.name = name;
        this.index = index;
        this.template = template;
        this.formatter = formatter;
    }

    public final void addLocation(Location location) {
        locations.add(new NamedBinding(this, locations.size(), location));
    }

    /**
     * The symbol is named by the edge's synchronisation, in the instance's names.
     */
    public final void addEdge(Edge edge) {
        edges.add(new Symbol(this, edges.size(), formatter.apply((String) edge.getValue("synchronisation")), edge));
    }

    public final NamedBinding getLocation(int i) {
        return (NamedBinding) locations.get(i);
    }

    public final Symbol getEdge(int i) {
        return (Symbol) edges.get(i);
    }
}
