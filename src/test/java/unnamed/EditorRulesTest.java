/*
 * Exercises editor pieces directly, using a program window only for the one canvas that is
 * hit-tested. The field initialisers build, per test, a fresh Document with one template holding
 * location a at (0, 0) and b at (100, 0). The tests tokenize lines, put items into a PointTable,
 * sort them and hit-test a canvas. They also walk an edge's points and end handles and run edits
 * whose undo and redo are checked in reverse order.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.WindowTest;
import com.talvitec.gui.editor.PTEditorControl;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.text.Segment;

import org.junit.jupiter.api.Test;

/**
 * The rules the editor's jobs rest on: the tokenizer's states, the table of drawn items, the
 * geometry of edges and the undo of each edit.
 */
class EditorRulesTest {
    final Document document = new Document();
    final Template template = (Template) document.insertChild(new Template((Element) document.getValue("#template")), null);
    /**
     * add appends after the template's last child, so a comes first and b second.
     */
    final Location a = add(0, 0), b = add(100, 0);

    Location add(int x, int y) {
        Location location = template.getLocation();
        // setProperties takes alternating names and values.
        location.setProperties(new Object[] {"x", x, "y", y});
        return (Location) template.insertChild(location, template.getLastChild());
    }

    /** The tokens of the line as id:length, and the state it ends in. */
    static String tokens(LineTokenizer marker, String text, int line) {
        StringBuilder out = new StringBuilder();
        // The tokenizer returns a linked chain of tokens; the loop stops at the token whose id is
        // 127, and each other token is written as id:length.
        for (Token token = marker.tokenize(new Segment(text.toCharArray(), 0, text.length()), line); token.id != 127;
            token = token.next) {
            out.append(token.id).append(':').append(token.length).append(' ');
        }
        // The state the line ends in is kept in marker.states at that line's index.
        return out + "/ " + marker.states[line].state;
    }

    @Test
    void theTokenizerMarksWordsAndCarriesCommentsToTheNextLine() {
        LineTokenizer marker = new TalvitecTokenMarker();
        marker.insertStates(0, 4);
        assertEquals("8:3 0:3 6:5 0:2 4:2 0:2 1:7 / 1", tokens(marker, "int x guard= 10; /* open", 0));
        assertEquals("1:8 0:1 3:3 0:1 3:3 0:1 7:4 0:1 1:4 / 0", tokens(marker, "still */ \"s\" 'c' true // x", 1));
        assertEquals("2:10 / 0", tokens(marker, "/** doc */", 2));
        assertEquals("0:1 10:4 / 0", tokens(marker, "x\"ab\\", 3));
    }

    @Test
    void theTableKeepsItemsInTheOrderOfTheirKeysAndTheCanvasFindsTheTopmost() throws Exception {
        PointTable table = new PointTable();
        Object x = new Object(), y = new Object(), z = new Object();
        table.put(x, 0, 1);
        table.put(y, 0, 3);
        table.put(z, 1, 2);
        // A second put of y in group 0 adds no entry: after sorting, y appears only once.
        assertEquals(1, table.put(y, 0, 3), "an item of a group is put once");
        int xInOtherGroup = table.put(x, 1, 0);
        // Items are read in sorted order through table.order, which sortIfNeeded brings up to
        // date.
        table.sortIfNeeded();
        assertEquals(List.of(y, z, x, x), items(table));
        table.removeAt(table.indexOf(y, 0));
        assertEquals(List.of(z, x, x), items(table));
        // Removing y shifts every later index down by one, including x's entry in group 1.
        assertEquals(xInOtherGroup - 1, table.indexOf(x, 1));
        table.put(z, 1, -1);
        table.sortIfNeeded();
        // Giving z the key -1 and sorting again moves it behind both entries of x.
        assertEquals(List.of(x, x, z), items(table), "a new key of an item sorts it again");

        JFrame frame = new JFrame();
        PTEditorControl canvas = new PTEditorControl();
        Document two = new DocumentParser().parse(new File("src/test/resources/two.xml").toURI().toURL());
        int[] found = WindowTest.onEventThread(() -> {
            frame.add(canvas);
            frame.setSize(400, 300);
            frame.setVisible(true);
            canvas.setDocument(two);
            canvas.setTemplate(two.findTemplate("P"));
            // Template P has a nail at (100, -40) on its A-to-B edge and A's name label near (-10,
            // -30). The point (150, -10) lies in that edge's box but off its line.
            return new int[] {canvas.findAt(new Point2D.Double(100, -40), -1), canvas.findAt(new Point2D.Double(100, -40), 0),
                canvas.findAt(new Point2D.Double(150, -10), -1), canvas.findAt(new Point2D.Double(-5, -25), -1)};
        });
        frame.dispose();
        Edge ab = (Edge) two.findTemplate("P").firstChild.next.next.next;
        assertSame(ab.firstChild, canvas.table.getItem(found[0]), "the nail is above its edge");
        assertSame(ab, canvas.table.getItem(found[1]));
        assertEquals(-1, found[2], "a point in the edge's box but off its line");
        assertSame(two.findTemplate("P").firstChild.getLocalProperty("name"), canvas.table.getItem(found[3]));
    }

    static List<Object> items(PointTable table) {
        List<Object> items = new ArrayList<>();
        // The first size entries of order map sorted positions to the item indices getItem reads.
        for (int k = 0; k < table.size; k++) {
            items.add(table.getItem(table.order[k]));
        }
        return items;
    }

    @Test
    void edgesLeaveAndEnterLocationsAtTheirRimAndEndHandlesFollow() {
        Edge edge = template.getEdge();
        edge.setSource(a);
        edge.setTarget(b);
        Nail nail = edge.getNail();
        nail.setProperties(new Object[] {"x", 50, "y", 50});
        edge.insertChild(nail, null);
        EdgeEndpointTracker tracker = new EdgeEndpointTracker();
        tracker.setEdge(edge);
        List<String> points = new ArrayList<>();
        while (tracker.hasPoint()) {
            Point2D p = tracker.nextPoint();
            points.add(Math.round(p.getX() * 10) / 10.0 + "," + Math.round(p.getY() * 10) / 10.0);
        }
        // The edge leaves a at (0, 0) toward the nail at 45°, ending on a's rim at (7.8, 7.8),
        // about 11 from its centre. It enters b the same distance from (100, 0), at (92.2, 7.8).
        // Points are rounded to one decimal.
        assertEquals(List.of("7.8,7.8", "50.0,50.0", "92.2,7.8"), points);
        FallbackResolver handle = new FallbackResolver(0);
        assertEquals(List.of(90, 9), List.of(handle.getX(edge), handle.getY(edge)));
        edge.setTarget(null);
        assertEquals(List.of(50, 50), List.of(handle.getX(edge), handle.getY(edge)), "a drawn edge ends at its nail");
    }

    @Test
    void eachEditIsUndoneAndRedoneAndACancelledOneLeavesNoTrace() throws Exception {
        DragNailCommand draw = new DragNailCommand(a, 10, 10);
        draw.createNail(20, 20);
        // A cancelled drawing adds nothing: a and b remain the template's only first two children,
        // and the same holds for the cancelled move.
        draw.cancel();
        assertEquals(List.of(a, b), List.of(template.firstChild, template.firstChild.next));
        MoveEdit move = new MoveEdit(template, null, template.getLocation());
        move.cancel();
        assertSame(a, template.firstChild);
        // The cancelled edits leave nothing to undo, so undo throws.
        assertThrows(EditException.class, document::undo);

        draw = new DragNailCommand(a, 10, 10);
        // Finishing the drag away from any location creates a new location c and an edge from a to
        // c inside the template.
        draw.finishAt(30, 40);
        Edge edge = draw.edge;
        Location c = draw.location;
        assertEquals(List.of(a, c, template), List.of(edge.source, edge.target, c.owner));
        EdgeEndEditor end = new DocumentSession(document, edge);
        end.moveTo(5, 5);
        assertSame(end.nail, edge.firstChild);
        // The end editor adds a nail while moving; finishing on a keeps a as the source, and the
        // following LocationEditor finish with null removes the nail again.
        end.finish(a);
        end = new LocationEditor(document, edge);
        end.moveTo(5, 5);
        end.finish(null);
        assertNull(edge.firstChild);
        // Finishing a new session on b moves the edge's source to b, which is the change the
        // second undo below reverts.
        new DocumentSession(document, edge).finish(b);
        assertEquals(List.of(b, c), List.of(edge.source, edge.target));

        EditDialog dialog = new EditDialog(null, b);
        // The name label lands at b's position plus the offsets: 100 - 10 = 90 and 0 - 30 = -30.
        document.apply(dialog.createErrorField("name", "B", -10, -30));
        assertEquals(List.of("B", 90, -30), List.of(b.getValue("name"), b.findProperty("name").getX(), b.findProperty("name").getY()));
        assertTrue(b.findProperty("name").findProperty("errors") != null, "the prototype keeps its errors");
        dialog.dispose();

        // The three undos run in reverse: they remove the name, move the source back to a, then
        // take out the edge and c. The three redos restore all of them.
        document.undo();
        assertFalse(b.hasProperty("name"));
        document.undo();
        assertSame(a, edge.source);
        document.undo();
        assertNull(edge.owner);
        assertNull(c.owner);
        document.redo();
        document.redo();
        document.redo();
        assertEquals(List.of(b, c, 90), List.of(edge.source, edge.target, b.findProperty("name").getX()));
    }
}
