/*
 * Turns mouse and key input on a template drawing into edits of the document. Mouse positions are
 * converted to model coordinates and passed to the current tool, unless they are popup triggers. A
 * popup trigger either cancels an active tool or opens a menu for the item under the pointer. The
 * selected item is kept by identity together with its painter group, and it is looked up again in
 * the table whenever its index is needed; the delete and edit actions act on it. Each tool holds
 * its unfinished gesture as its own state, and Escape, a popup trigger or switching tools resets
 * that state.
 */
package com.talvitec.gui.editor;

import com.talvitec.model.core2.Element;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import unnamed.AbstractEdgeGeometry;
import unnamed.CanvasTool;
import unnamed.DocumentSession;
import unnamed.DragNailCommand;
import unnamed.Edge;
import unnamed.EdgeDrawer;
import unnamed.EdgeEditDialog;
import unnamed.EdgeEndEditor;
import unnamed.EdgeNailObserver;
import unnamed.ElementPopupMenu;
import unnamed.ElementPosition;
import unnamed.ElementProperty;
import unnamed.ElementRef;
import unnamed.ElementRefresh;
import unnamed.FallbackResolver;
import unnamed.Location;
import unnamed.LocationDialog;
import unnamed.LocationEditor;
import unnamed.LocationGraphic;
import unnamed.LocationMenu;
import unnamed.MoveEdit;
import unnamed.Nail;
import unnamed.NodeElement;
import unnamed.TextEditDialog;
import unnamed.TextLabelRenderer;
import unnamed.Transaction;
import unnamed.UndoTracker;
import unnamed.ViewElement;

/**
 * The drawing canvas of the editor: its tools add locations, draw edges and move what is drawn;
 * the selected item is edited, deleted or shown in a popup menu.
 */
public final class PTEditorControl extends ViewElement {
    /**
     * Painter group numbers used with findAt and compared with selectedGroup. The location label
     * renderers are given LOCATIONS, the edge label renderers EDGES, and the edge drawer NAILS. A
     * press in TARGET_ENDS or SOURCE_ENDS starts dragging an edge end.
     */
    public static final int EDGES = 0, LOCATIONS = 1, NAILS = 8, TARGET_ENDS = 9, SOURCE_ENDS = 10;

    /**
     * One instance of each tool for the life of the canvas. SystemEditor builds a toggle button
     * for each of these.
     */
    public final CanvasTool selectTool = new SelectTool(), locationTool = new LocationTool(), edgeTool = new EdgeTool();
    /**
     * Receives every forwarded mouse event. Replace it only through setTool, so that the old tool
     * is reset first.
     */
    public CanvasTool tool = selectTool;
    /** The selected item, with the index of its painter. */
    private Object selected;
    /**
     * Kept together with selected because indexOfSelected searches only this group for the item.
     */
    private int selectedGroup;

    /**
     * Does nothing unless the selected item is still found in the table. After the delete,
     * select(-1) finds no old index to unmark, because the item is gone, and it only clears the
     * selection.
     */
    public final Action deleteAction = new AbstractAction("Delete") {
        public final void actionPerformed(ActionEvent event) {
            if (indexOfSelected() > -1) {
                delete(selected);
                select(-1);
            }
        }
    };

    /**
     * Disabled by select while a nail is selected. Nails have no branch in edit.
     */
    public final Action editAction = new AbstractAction("Edit") {
        public final void actionPerformed(ActionEvent event) {
            if (indexOfSelected() > -1) {
                edit(selected);
            }
        }
    };

    public PTEditorControl() {
        // Only the anonymous geometry's behaviour is visible here. Its source end is the edge's
        // first child when it has one, otherwise the edge's target, and its target end is the
        // edge's source. This is the reverse of the edge's own source and target fields.
        super(new EdgeDrawer(1, 6, 4, 5, 7, -1, -1, NAILS), new LocationGraphic(2, 3, 2),
            new TextLabelRenderer(3, "#location", "name", LOCATIONS),
            new TextLabelRenderer(3, "#location", "invariant", LOCATIONS),
            new TextLabelRenderer(3, "#edge", "select", EDGES), new TextLabelRenderer(3, "#edge", "guard", EDGES),
            new TextLabelRenderer(3, "#edge", "synchronisation", EDGES),
            new TextLabelRenderer(3, "#edge", "assignment", EDGES), new EdgeNailObserver(4), new FallbackResolver(5),
            new AbstractEdgeGeometry(5) {
                public Element getSourceElement(Edge edge) {
                    return edge.firstChild != null ? edge.firstChild : edge.target;
                }

                public Element getTargetElement(Edge edge) {
                    return edge.source;
                }
            });
        // The Escape binding below sits in the component's focused input map, so the canvas must
        // be able to take focus for it to work.
        setFocusable(true);
        MouseAdapter mouse = new MouseAdapter() {
            public final void mousePressed(MouseEvent event) {
                // Focus is taken on every press so that Escape reaches this canvas right after a
                // click.
                requestFocusInWindow();
                // A popup trigger is consumed here and never reaches the tool. Platforms differ on
                // whether the trigger comes on press or on release, so both handlers check.
                if (!popup(event)) {
                    tool.mousePressed(event, toModel(event.getX(), event.getY()));
                }
            }

            public final void mouseReleased(MouseEvent event) {
                if (!popup(event)) {
                    tool.mouseReleased(event, toModel(event.getX(), event.getY()));
                }
            }

            public final void mouseDragged(MouseEvent event) {
                // Drags never count as popup triggers and always go to the tool.
                tool.mouseDragged(event, toModel(event.getX(), event.getY()));
            }

            public final void mouseMoved(MouseEvent event) {
                Point2D p = toModel(event.getX(), event.getY());
                // Group -1 searches every painter group, so hovering marks any item, whichever
                // tool is active.
                setCurrent(findAt(p, -1));
                tool.mouseMoved(event, p);
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        // Escape runs the current tool's reset, which cancels any gesture in progress.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        getActionMap().put("cancel", new AbstractAction() {
            public final void actionPerformed(ActionEvent event) {
                tool.reset();
            }
        });
    }

    public final void setTool(CanvasTool tool) {
        // Resets the outgoing tool first, so a half-drawn edge, a pending location or a move does
        // not stay on the canvas.
        this.tool.reset();
        this.tool = tool;
    }

    @Override
    public final void setTemplate(unnamed.Template template) {
        // The field tool is still null while the superclass constructor runs, hence the check.
        if (tool != null) {
            tool.reset();
        }
        // The selection belongs to the previous template and is dropped before the new one is
        // drawn.
        selected = null;
        super.setTemplate(template);
    }

    private int indexOfSelected() {
        // Gives -1 both when nothing is selected and when the item is no longer in its group's
        // part of the table, for example after it was deleted.
        return selected == null ? -1 : table.indexOf(selected, selectedGroup);
    }

    /** Selects item i, or nothing for -1. */
    public final void select(int i) {
        // The old item is unmarked and its area repainted before the new one is stored, so at most
        // one item is marked as selected.
        int old = indexOfSelected();
        if (old > -1) {
            table.setSelected(old, false);
            repaint(old);
        }
        // The item itself is stored, not i. Later lookups therefore still find it if the table's
        // indices shift.
        selected = i > -1 ? table.getItem(i) : null;
        if (i > -1) {
            selectedGroup = table.getGroup(i);
            table.setSelected(i, true);
            repaint(i);
        }
        // With i = -1 the selection is null, and since null is not a Nail, Edit stays enabled.
        editAction.setEnabled(!(selected instanceof Nail));
    }

    /** A popup trigger shows the menu of the item under the pointer, or cancels what a tool does. */
    private boolean popup(MouseEvent event) {
        if (!event.isPopupTrigger()) {
            return false;
        }
        // While a tool is mid-gesture, the trigger cancels it and no menu opens.
        if (tool.isActive()) {
            tool.reset();
            return true;
        }
        // The item under the pointer is selected before the menu opens, so the menu's Edit and
        // Delete act on it. On empty space the selection is cleared, no menu is shown, and the
        // event is still consumed.
        select(findAt(toModel(event.getX(), event.getY()), -1));
        if (selected instanceof Location) {
            new LocationMenu((Location) selected, editAction, deleteAction).show(this, event.getX(), event.getY());
        } else if (selected != null) {
            // Anything other than an edge or a nail is titled Label in the menu.
            String name = selected instanceof Edge ? "Edge" : selected instanceof Nail ? "Nail" : "Label";
            new ElementPopupMenu((Element) selected, name, editAction, deleteAction).show(this, event.getX(), event.getY());
        }
        return true;
    }

    private void edit(Object item) {
        // Dialogs are owned by the enclosing window, which is cast to JFrame.
        JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(this);
        if (item instanceof Location) {
            new LocationDialog(frame, (Location) item).setVisible(true);
        } else if (item instanceof Edge) {
            new EdgeEditDialog(frame, (Edge) item).setVisible(true);
        } else if (item instanceof ElementRef) {
            ElementRef label = (ElementRef) item;
            // A label is edited as the property named by findKey on its owning element.
            new TextEditDialog(frame, label.owner, "Edit Label", label.findKey()).setVisible(true);
        }
    }

    /** Deletes the item, a location with its edges, as one step of the history. */
    private void delete(Object item) {
        if (item instanceof ElementRef) {
            ElementRef label = (ElementRef) item;
            // A label is removed by setting its property on the owner to null. This is a single
            // history entry and leaves the element itself in place.
            document.apply(new ElementProperty(label.owner, label.findKey(), null));
            return;
        }
        List<UndoTracker> edits = new ArrayList<>();
        if (item instanceof Location) {
            // Walks the template's children as a linked list and collects each edge whose source
            // or target is the location, compared by identity.
            for (NodeElement node = template.firstChild; node != null; node = node.next) {
                if (node instanceof Edge && (((Edge) node).source == item || ((Edge) node).target == item)) {
                    edits.add(new ElementRefresh(node));
                }
            }
        }
        // The edges are queued ahead of the item, and all of them go to document.apply as one
        // array.
        edits.add(new ElementRefresh((NodeElement) item));
        document.apply(edits.toArray(new UndoTracker[0]));
    }

    private int modelX(Point2D p) {
        // Math.round rounds halves upward, so 12.5 becomes 13 and -12.5 becomes -12.
        return (int) Math.round(p.getX());
    }

    private int modelY(Point2D p) {
        return (int) Math.round(p.getY());
    }

    /**
     * Selects what is pressed: a double click edits it, and dragging moves a location with its
     * labels, a nail or a label, or takes the end of an edge to another location.
     */
    private final class SelectTool extends CanvasTool {
        /**
         * Set while an edge end is being dragged. It is a LocationEditor for a target end and a
         * DocumentSession for a source end.
         */
        private EdgeEndEditor end;
        /**
         * The elements moved together: the pressed item plus, for a location, its name and
         * invariant labels when present.
         */
        private Element[] moving;
        /**
         * Pairs of x and y positions at the press, entry k at indices 2k and 2k+1, so that each
         * element moves from its own starting point.
         */
        private int[] start;
        private Point2D from;
        /**
         * The last offset applied. Release uses it to tell whether anything actually moved.
         */
        private int dx, dy;

        public String getName() {
            return "Select";
        }

        public boolean isActive() {
            return end != null || moving != null;
        }

        public void mousePressed(MouseEvent event, Point2D p) {
            // Any group may be hit. A right-button press therefore still changes the selection but
            // starts nothing.
            int i = findAt(p, -1);
            select(i);
            if (i < 0 || !SwingUtilities.isLeftMouseButton(event)) {
                return;
            }
            if (event.getClickCount() == 2) {
                // A double click edits instead of moving. The first click of the pair already
                // started a move, which its release dropped because the offset was 0.
                editAction.actionPerformed(null);
            } else if (selectedGroup == TARGET_ENDS || selectedGroup == SOURCE_ENDS) {
                end = selectedGroup == TARGET_ENDS ? new LocationEditor(document, (Edge) selected)
                    : new DocumentSession(document, (Edge) selected);
            } else if (!(selected instanceof Edge)) {
                List<Element> elements = new ArrayList<>(List.of((Element) selected));
                for (String label : new String[] {"name", "invariant"}) {
                    if (selected instanceof Location && ((Location) selected).hasProperty(label)) {
                        elements.add(((Location) selected).getLocalProperty(label));
                    }
                }
                moving = elements.toArray(new Element[0]);
                start = new int[2 * moving.length];
                // For example, a location at (40, 60) whose name label sits at (45, 50) gives
                // start = {40, 60, 45, 50}.
                for (int k = 0; k < moving.length; k++) {
                    start[2 * k] = moving[k].getX();
                    start[2 * k + 1] = moving[k].getY();
                }
                from = p;
                dx = dy = 0;
            }
        }

        public void mouseDragged(MouseEvent event, Point2D p) {
            if (end != null) {
                end.moveTo(modelX(p), modelY(p));
            } else if (moving != null) {
                // The offset is measured from the press point each time rather than added step by
                // step, so rounding never builds up. From (10.4, 5), the pointer at (13.0, 5)
                // gives dx = round(2.6) = 3.
                moveBy((int) Math.round(p.getX() - from.getX()), (int) Math.round(p.getY() - from.getY()));
            }
        }

        private void moveBy(int dx, int dy) {
            this.dx = dx;
            this.dy = dy;
            for (int k = 0; k < moving.length; k++) {
                // Positions are set directly while dragging. Only release adds a history entry,
                // and moveBy(0, 0) puts every element back at its start.
                moving[k].setProperties(new Object[] {"x", start[2 * k] + dx, "y", start[2 * k + 1] + dy});
            }
        }

        public void mouseReleased(MouseEvent event, Point2D p) {
            if (end != null) {
                // Only locations can take the dropped end. On empty space the editor gets null.
                int i = findAt(p, LOCATIONS);
                end.finish(i > -1 ? (Location) table.getItem(i) : null);
                end = null;
            } else if (moving != null && (dx != 0 || dy != 0)) {
                // Each ElementPosition keeps the start position. The elements themselves already
                // hold the final position, since the move was applied live.
                final ElementPosition[] positions = new ElementPosition[moving.length];
                for (int k = 0; k < moving.length; k++) {
                    positions[k] = new ElementPosition(moving[k], start[2 * k], start[2 * k + 1]);
                }
                new Transaction(document) {
                    public void doUndo() {
                        for (ElementPosition position : positions) {
                            position.swap();
                        }
                    }

                    public void doRedo() {
                        // Redo runs the same swap as undo, so one step serves both directions.
                        doUndo();
                    }

                    public void doCancel() {
                    }
                }.register();
            }
            // Cleared in every case, including a release with no movement, which adds no history
            // entry.
            moving = null;
        }

        public void reset() {
            if (end != null) {
                end.cancel();
                end = null;
            }
            if (moving != null) {
                // An unfinished move is undone by returning each element to its start position.
                moveBy(0, 0);
                moving = null;
            }
        }
    }

    /** Pressing adds a location, which follows the pointer until the button is released. */
    private final class LocationTool extends CanvasTool {
        /**
         * The location being added. It is moved live and only registered with the history on
         * release.
         */
        private MoveEdit add;

        public String getName() {
            return "Location";
        }

        public boolean isActive() {
            return add != null;
        }

        public void mousePressed(MouseEvent event, Point2D p) {
            // Nothing happens without a template shown or with a button other than the left.
            if (SwingUtilities.isLeftMouseButton(event) && template != null) {
                add = new MoveEdit(template, template.getLastChild(), template.getLocation());
                // Moved at once, so the new location appears under the pointer at the press.
                add.moveTo(modelX(p), modelY(p));
            }
        }

        public void mouseDragged(MouseEvent event, Point2D p) {
            if (add != null) {
                add.moveTo(modelX(p), modelY(p));
            }
        }

        public void mouseReleased(MouseEvent event, Point2D p) {
            if (add != null) {
                add.register();
                add = null;
            }
        }

        public void reset() {
            if (add != null) {
                // Cancelled rather than registered, so an aborted add leaves no history entry.
                add.cancel();
                add = null;
            }
        }
    }

    /**
     * Pressing a location starts an edge there; each click on empty space leaves a nail, and a
     * click on a location ends the edge there; a double click on empty space ends it at a new
     * location.
     */
    private final class EdgeTool extends CanvasTool {
        /**
         * The edge under construction. It is null between edges and exists only after a press on a
         * location.
         */
        private DragNailCommand edge;

        public String getName() {
            return "Edge";
        }

        public boolean isActive() {
            return edge != null;
        }

        public void mousePressed(MouseEvent event, Point2D p) {
            if (!SwingUtilities.isLeftMouseButton(event)) {
                return;
            }
            // Only the location group is searched, so labels and nails over a location do not hide
            // it.
            int i = findAt(p, LOCATIONS);
            Location at = i > -1 ? (Location) table.getItem(i) : null;
            if (edge == null) {
                if (at != null) {
                    edge = new DragNailCommand(at, modelX(p), modelY(p));
                }
            } else if (at != null) {
                // A click back on the source location is ignored until hasMultipleNodes reports
                // true for the edge.
                if (at != edge.getSource() || edge.hasMultipleNodes()) {
                    edge.finish(at);
                    edge = null;
                }
            } else if (event.getClickCount() == 2) {
                // The first click of the two left a nail here: the edge ends at it instead.
                edge.nail.removeFromParent();
                // The edge's new last child, cast to Nail, becomes the current nail before the
                // edge is finished at the click point.
                edge.nail = (Nail) edge.edge.getLastChild();
                edge.finishAt(modelX(p), modelY(p));
                edge = null;
            } else {
                // A single click on empty space adds a nail there, and the pointer keeps dragging
                // the next one.
                edge.createNail(modelX(p), modelY(p));
            }
        }

        public void mouseMoved(MouseEvent event, Point2D p) {
            if (edge != null) {
                // The current nail follows the pointer, with or without a button held.
                edge.moveNail(modelX(p), modelY(p));
            }
        }

        public void mouseDragged(MouseEvent event, Point2D p) {
            mouseMoved(event, p);
        }

        public void reset() {
            if (edge != null) {
                // An unfinished edge is cancelled, not kept.
                edge.cancel();
                edge = null;
            }
        }
    }
}
