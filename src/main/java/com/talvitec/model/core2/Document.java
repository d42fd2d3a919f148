package com.talvitec.model.core2;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import unnamed.CompositeRunner;
import unnamed.ConvertAction;
import unnamed.EditException;
import unnamed.NodeElement;
import unnamed.StepException;
import unnamed.Template;
import unnamed.Transaction;
import unnamed.UndoTracker;
import unnamed.ValueHolder;
import unnamed.Visitor;
import unnamed.XmlWriter;

/**
 * The root of a system: its children are the templates. The registry holds the prototypes that
 * templates, locations, edges and nails inherit their default properties from, and the document
 * keeps the undo history of the edits applied to it.
 */
public class Document extends NodeElement {
    public Element registry = new Element(null);
    /** Counts the edits, undos and redos, so a changed document can be told from an old copy. */
    public int version;
    private Vector history = new Vector();
    private int position;

    public Document() {
        super(null);
        Element nail = new Element(null);
        nail.setProperties(new Object[] {"x", 0, "y", 0});
        Element edge = new Element(null);
        edge.setProperties(new Object[] {"#nail", nail, "controllable", Boolean.TRUE});
        addLabels(edge, new String[] {"select", "guard", "synchronisation", "assignment"},
                new Font(Font.SANS_SERIF, Font.PLAIN, 12), new Color(138, 56, 97));
        Element location = new Element(null);
        location.setProperties(new Object[] {"x", 0, "y", 0, "init", false, "urgent", false, "committed", false});
        addLabels(location, new String[] {"name", "invariant"}, new Font(Font.SANS_SERIF, Font.BOLD, 12),
                new Color(49, 101, 140));
        Element template = new Element(null);
        template.setProperties(new Object[] {"#location", location, "#edge", edge, "#tree.label", "name", "name", ""});
        addTreeLeaf(template, "declaration", "Declarations");
        registry.setProperties(new Object[] {"#template", template, "#tree.label", "#tree.title", "#tree.title", "System"});
        addTreeLeaf(registry, "declaration", "Declarations");
        addTreeLeaf(registry, "system", "System declarations");
        parent = registry;
    }

    private static void addLabels(Element element, String[] names, Font font, Color color) {
        for (String name : names) {
            element.setProperties(new Object[] {name, "", name + ":x", 0, name + ":y", 0, name + ":errors", new Vector(),
                name + ":font", font, name + ":color", color});
        }
    }

    /** A text of the system that the tree shows under that title, with the errors found in it. */
    private static void addTreeLeaf(Element element, String name, String title) {
        element.setProperties(new Object[] {name, "", name + ":#tree.label", "#tree.title", name + ":#tree.title", title,
            name + ":errors", new Vector()});
    }

    @Override
    public Document getDocument() {
        return this;
    }

    @Override
    public void accept(Visitor visitor) throws Exception {
        visitor.visitDocument(this);
    }

    public final Template findTemplate(String name) {
        for (NodeElement node = firstChild; node != null; node = node.next) {
            if (name.equals(node.getValue("name"))) {
                return (Template) node;
            }
        }
        return null;
    }

    public final void write(XmlWriter writer) throws Exception {
        accept(writer);
    }

    /**
     * Commits the edits, as one step when there are several, and records them for undo.
     */
    public final void apply(UndoTracker... edits) {
        UndoTracker edit = edits.length == 1 ? edits[0] : new CompositeRunner(edits);
        edit.commit();
        record(edit);
    }

    /**
     * Applies an edit made without the document, such as the conversion of a whole system.
     */
    public final void execute(ValueHolder edit) {
        if (edit instanceof ConvertAction) {
            ((ConvertAction) edit).document = this;
        }
        apply(edit);
    }

    /**
     * A transaction has already done its work; its first commit only marks it done.
     */
    public final void register(Transaction transaction) {
        transaction.commit();
        record(transaction);
    }

    private void record(UndoTracker edit) {
        history.setSize(position);
        history.add(edit);
        position++;
        version++;
    }

    public final void undo() throws EditException {
        if (position == 0) {
            throw new EditException();
        }
        ((UndoTracker) history.get(--position)).undo();
        version++;
    }

    public final void redo() throws StepException {
        if (position == history.size()) {
            throw new StepException();
        }
        ((UndoTracker) history.get(position++)).commit();
        version++;
    }
}
