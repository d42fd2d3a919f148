/*
 * Drives the editor tab of a freshly started window on the two-template test model: canvas edits
 * through synthetic mouse and key events, the structure tree, the declarations text editor, edit
 * dialogs, the popup menu, painting and EPS export. Each test gets its own window from open and
 * loses it in close; p holds template P and a, b, c its first three children as loaded. The
 * helpers turn model coordinates into canvas pixels from the canvas origin and zoom, dispatch
 * events on the event thread, and read back painted images or the document as XML, so the checks
 * compare model state, pixels and whole-document text.
 */
package com.talvitec.gui.editor;

import static com.talvitec.gui.WindowTest.click;
import static com.talvitec.gui.WindowTest.dialog;
import static com.talvitec.gui.WindowTest.find;
import static com.talvitec.gui.WindowTest.message;
import static com.talvitec.gui.WindowTest.onEventThread;
import static com.talvitec.gui.WindowTest.start;
import static com.talvitec.gui.WindowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.ClipboardActionsProvider;
import com.talvitec.gui.Main;
import com.talvitec.gui.SystemInspector;
import com.talvitec.gui.WindowTest;
import com.talvitec.gui.canvas.GraphicsElement;
import com.talvitec.engine.EngineTest;
import com.talvitec.model.core2.Document;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.Edge;
import unnamed.ElementProperty;
import unnamed.ElementRef;
import unnamed.ErrorInfo;
import unnamed.Location;
import unnamed.Nail;
import unnamed.Template;
import unnamed.XmlWriter;

/**
 * The editor tab's jobs, done in the program's window as a user does them.
 */
class SystemEditorTest {
    SystemInspector window;
    SystemEditor tab;
    PTEditorControl canvas;
    Template p;
    /**
     * Read in order from P's children before any edit; the fields keep the same objects even after
     * later edits reorder or remove children.
     */
    Location a, b, c;

    @BeforeEach
    void open() throws Exception {
        // The relative path is resolved against the working directory of the test run.
        window = start("--splashScreen", "off", "src/test/resources/two.xml");
        tab = SystemInspector.getEditorTab(window);
        canvas = tab.canvas;
        p = window.document.findTemplate("P");
        a = (Location) p.firstChild;
        b = (Location) a.next;
        c = (Location) b.next;
    }

    @AfterEach
    void close() {
        window.dispose();
    }

    /** A mouse event on the canvas at the model point. */
    MouseEvent event(int id, double x, double y, int clicks, boolean popup) {
        // Moves carry no button; popup events use button 3 and all others button 1.
        int button = id == MouseEvent.MOUSE_MOVED ? 0 : popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
        // Only press and drag carry the button-1-down mask; a release carries none, as after a
        // real release.
        int down = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
        // Model to pixel is (x - originX) * zoom, rounded: for example, x 150 with originX -50 and
        // zoom 2 gives pixel 400.
        return new MouseEvent(canvas, id, System.currentTimeMillis(), down, (int) Math.round((x - canvas.originX) * canvas.zoom),
            (int) Math.round((y - canvas.originY) * canvas.zoom), clicks, popup, button);
    }

    void mouse(int id, double x, double y, int clicks, boolean popup) throws Exception {
        // Dispatched on the event thread and waited for, so the canvas has handled the event when
        // mouse returns.
        onEventThread(() -> {
            canvas.dispatchEvent(event(id, x, y, clicks, popup));
            return null;
        });
    }

    void clickAt(double x, double y, int clicks) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x, y, clicks, false);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, clicks, false);
    }

    void drag(double x, double y, double toX, double toY) throws Exception {
        // A drag is a press, one drag event straight at the target and a release there; no points
        // in between are sent.
        mouse(MouseEvent.MOUSE_PRESSED, x, y, 1, false);
        mouse(MouseEvent.MOUSE_DRAGGED, toX, toY, 0, false);
        mouse(MouseEvent.MOUSE_RELEASED, toX, toY, 1, false);
    }

    /** The centre of what that painter draws for the item. */
    double[] at(Object item, int painter) throws Exception {
        // indexOf gives -1 for an item that isn't drawn, which makes the array read below throw.
        return onEventThread(() -> {
            int i = canvas.table.indexOf(item, painter);
            double[] box = canvas.table.bounds;
            // Each entry holds four numbers in bounds, and the centre averages the first with the
            // third and the second with the fourth: 10, 20, 30, 60 gives 20, 40.
            return new double[] {(box[4 * i] + box[4 * i + 2]) / 2, (box[4 * i + 1] + box[4 * i + 3]) / 2};
        });
    }

    /** Double clicks the model point later, so that the test can work the dialog it opens. */
    void doubleClickLater(double x, double y) {
        // Posted and not waited for, because the double click opens a modal dialog that would
        // block until closed; only a press is sent.
        EventQueue.invokeLater(() -> canvas.dispatchEvent(event(MouseEvent.MOUSE_PRESSED, x, y, 2, false)));
    }

    void delete() throws Exception {
        onEventThread(() -> {
            // Calls the canvas delete action directly with a null event, without going through key
            // handling.
            canvas.deleteAction.actionPerformed(null);
            return null;
        });
    }

    /** Whether a pixel of the box around the model point has the colour. */
    boolean has(BufferedImage image, double x, double y, int w, int h, Color colour) {
        // Scans a (2w+1) by (2h+1) pixel box; each offset is divided by zoom to get model units,
        // which pixel turns back into pixels. w 0 and h 1 scan three pixels in a column.
        for (int dx = -w; dx <= w; dx++) {
            for (int dy = -h; dy <= h; dy++) {
                if (pixel(image, x + dx / canvas.zoom, y + dy / canvas.zoom).equals(colour)) {
                    return true;
                }
            }
        }
        return false;
    }

    void focus(Component component) throws Exception {
        // A focus request may not take effect at once, so it is repeated until the clipboard
        // provider reports this component as focused.
        waitFor(() -> {
            component.requestFocusInWindow();
            return ClipboardActionsProvider.getFocusedComponent(tab.clipboard) == component;
        });
    }

    void select(int row) throws Exception {
        onEventThread(() -> {
            // Row numbers count visible tree rows, so a row's meaning changes when a node is
            // expanded.
            tab.tree.setSelectionRow(row);
            return null;
        });
    }

    void type(Component target, int key, char c) throws Exception {
        onEventThread(() -> {
            // CHAR_UNDEFINED sends a KEY_PRESSED with the key code; any other character sends a
            // KEY_TYPED carrying it.
            target.dispatchEvent(new KeyEvent(target, c == KeyEvent.CHAR_UNDEFINED ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_TYPED,
                System.currentTimeMillis(), 0, key, c));
            return null;
        });
    }

    static String xml(Document document) throws Exception {
        StringWriter out = new StringWriter();
        // The whole document as XML text; the undo and redo checks compare these strings.
        document.write(new XmlWriter(out));
        return out.toString();
    }

    BufferedImage paint() throws Exception {
        return onEventThread(() -> {
            // The image is the canvas's current size, so pixel coordinates read it directly.
            BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
            canvas.paint(image.getGraphics());
            return image;
        });
    }

    /** The first lines of the declarations editor as painted. */
    BufferedImage paintText() throws Exception {
        return onEventThread(() -> {
            BufferedImage text = new BufferedImage(400, 40, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = text.getGraphics();
            // Only the first 400 by 40 pixels are painted.
            g.setClip(0, 0, 400, 40);
            tab.text.painter.paint(g);
            return text;
        });
    }

    Color pixel(BufferedImage image, double x, double y) {
        // Truncates where event rounds, so a point maps to the pixel whose cell it falls in.
        return new Color(image.getRGB((int) ((x - canvas.originX) * canvas.zoom), (int) ((y - canvas.originY) * canvas.zoom)));
    }

    @Test
    void theTreeShowsTheSystemAndItsTextsOpenColouredAndEditable() throws Exception {
        // Labels are taken from the tree's renderer, so the check sees each row's text as drawn.
        assertEquals(List.of("System", "Declarations", "P", "Q", "System declarations"), onEventThread(() -> {
            List<String> rows = new Vector<>();
            for (int row = 0; row < tab.tree.getRowCount(); row++) {
                TreePath path = tab.tree.getPathForRow(row);
                rows.add(((javax.swing.JLabel) tab.tree.getCellRenderer().getTreeCellRendererComponent(tab.tree,
                    path.getLastPathComponent(), false, false, false, row, false)).getText());
            }
            return rows;
        }));
        assertEquals(p, canvas.template);
        onEventThread(() -> {
            // Row 2 is template P; committing the in-place editor renames it, and the tab title
            // follows.
            tab.tree.startEditingAtPath(tab.tree.getPathForRow(2));
            find(tab.tree, JTextField.class, null).setText("R");
            return tab.tree.stopEditing();
        });
        assertEquals("R", p.getValue("name"));
        assertEquals("R", tab.title.getTitle());

        select(1);
        // Row 1 shows the global declarations in the text editor; its first 18 characters are the
        // text compared.
        assertEquals("chan c; int n = 1;", onEventThread(() -> tab.text.document.getText(0, 18)));
        onEventThread(() -> {
            // The caret goes to offset 18, the end of that text, before typing.
            tab.text.select(18, 18);
            return null;
        });
        for (char ch : " f(n)".toCharArray()) {
            type(tab.text, KeyEvent.VK_UNDEFINED, ch);
        }
        assertEquals("chan c; int n = 1; f(n)", window.document.getValue("declaration"));
        // " f(n)" is typed from offset 18, so ( sits at 20: 18 for the space, 19 for f.
        assertEquals(20, tab.text.bracketPosition);
        // One Undo takes back only the last typed character, the closing bracket.
        click(window.getJMenuBar(), "Undo");
        waitFor(() -> tab.text.document.getText(0, tab.text.document.getLength()).equals("chan c; int n = 1; f(n"));
        BufferedImage image = paintText();
        boolean keywordColour = false;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 40; y++) {
                keywordColour |= image.getRGB(x, y) == new Color(0x009600).getRGB();
            }
        }
        assertTrue(keywordColour, "the types are green");
        onEventThread(() -> {
            // Expanding P adds one row under it, so row 3 becomes P's own declarations and row 5
            // the system declarations.
            tab.tree.expandRow(2);
            return null;
        });
        select(3);
        assertEquals("clock x;", onEventThread(() -> tab.text.document.getText(0, 8)));
        select(5);
        assertEquals("system P1, Q;", onEventThread(() -> tab.text.document.getText(0, 13)));
    }

    @Test
    void theEditMenuWorksOnTheFocusedTextAndDeleteOnTheCanvas() throws Exception {
        select(1);
        focus(tab.text);
        click(window.getJMenuBar(), "Select All");
        // Select All acts on the focused text: the selection ends at 18, the whole declaration.
        waitFor(() -> tab.text.selectionEnd == 18);
        click(window.getJMenuBar(), "Cut");
        waitFor(() -> "".equals(window.document.getValue("declaration")));
        click(window.getJMenuBar(), "Paste");
        waitFor(() -> "chan c; int n = 1;".equals(window.document.getValue("declaration")));

        select(2);
        focus(canvas);
        // A click at c selects it, and the Delete key on the canvas removes it, leaving it without
        // an owner.
        clickAt(c.getX(), c.getY(), 1);
        type(canvas, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
        assertEquals(null, c.owner);
    }

    @Test
    void everyCanvasEditIsOneStepOfTheHistory() throws Exception {
        // Snapshot of the document and of the canvas table size, for checking that ten Undo steps
        // give both back exactly.
        String before = xml(window.document);
        int items = canvas.table.size;
        canvas.setTool(canvas.locationTool);
        // With the location tool, a press adds a location and the drag moves it, so it ends at y
        // 110.
        drag(100, 100, 100, 110);
        Location d = (Location) p.getLastChild();
        assertEquals(110, d.getY());

        canvas.setTool(canvas.edgeTool);
        // Edge tool: a click on a at the origin starts an edge, a click on empty space adds a
        // nail, and a click on d ends it; the new edge becomes P's first child.
        clickAt(0, 0, 1);
        mouse(MouseEvent.MOUSE_MOVED, 50, 60, 0, false);
        clickAt(50, 60, 1);
        clickAt(100, 110, 1);
        Edge ad = (Edge) p.firstChild;
        assertEquals(List.of(a, d, 50, 60), List.of(ad.source, ad.target, ad.firstChild.getX(), ad.firstChild.getY()));
        // A second edge from d: a single then a double click on empty space ends it on a new
        // location at 300, 300, with no nail.
        clickAt(100, 110, 1);
        mouse(MouseEvent.MOUSE_MOVED, 300, 300, 0, false);
        clickAt(300, 300, 1);
        clickAt(300, 300, 2);
        Edge de = (Edge) p.firstChild.next;
        assertEquals(List.of(d, 300, 300, false), List.of(de.source, de.target.getX(), de.target.getY(), de.firstChild != null));

        canvas.setTool(canvas.selectTool);
        // With the select tool, d moves to 110, 110, then the nail from 50, 60 to 40, 60, then a's
        // name label is dragged from its drawn centre.
        drag(100, 110, 110, 110);
        Nail nail = (Nail) ad.firstChild;
        drag(50, 60, 40, 60);
        ElementRef name = a.getLocalProperty("name");
        double[] label = at(name, 2);
        drag(label[0], label[1], label[0] + 5, label[1]);
        assertEquals(List.of(110, 40, -5), List.of(d.getX(), nail.getX(), name.getX()));
        Edge ab = (Edge) c.next;
        double[] end = at(ab, PTEditorControl.TARGET_ENDS);
        // After the target end is dropped at 200, 150, ab's target is c.
        drag(end[0], end[1], 200, 150);
        assertEquals(c, ab.target);

        // Three deletions follow; the checks show the nail gone, d gone and ad detached too.
        clickAt(40, 60, 1);
        delete();
        clickAt(200, 75, 1);
        delete();
        clickAt(110, 110, 1);
        delete();
        assertEquals(List.of(false, true, true), List.of(ad.owner != null, ad.firstChild == null, d.owner == null));

        String after = xml(window.document);
        int itemsAfter = canvas.table.size;
        // Seven creating or moving edits and three deletions make ten steps, so ten Undo clicks
        // must restore the snapshot, table size included, and ten Redo clicks the state after.
        for (int step = 0; step < 10; step++) {
            click(window.getJMenuBar(), "Undo");
        }
        waitFor(() -> xml(window.document).equals(before) && canvas.table.size == items);
        for (int step = 0; step < 10; step++) {
            click(window.getJMenuBar(), "Redo");
        }
        waitFor(() -> xml(window.document).equals(after) && canvas.table.size == itemsAfter);
    }

    @Test
    void dialogsAndThePopupMenuWriteTheModel() throws Exception {
        // The property is set only while the dialog is built and cleared right after; the dialog
        // is then expected to have a Winning box.
        System.setProperty("talvitec.tiga", "on");
        doubleClickLater(b.getX(), b.getY());
        JDialog dialog = dialog("Edit");
        System.clearProperty("talvitec.tiga");
        onEventThread(() -> {
            find(dialog, JTextField.class, null).setText("Bee");
            find(dialog, JCheckBox.class, "Committed").doClick();
            find(dialog, JCheckBox.class, "Winning").doClick();
            return null;
        });
        click(dialog, "OK");
        // b was urgent; ticking Committed leaves it committed and no longer urgent.
        waitFor(() -> "Bee".equals(b.getValue("name")) && b.getBoolean("committed") && !b.getBoolean("urgent") && b.getBoolean("winning"));

        // A double click on the edge at 150, -20 opens the edge dialog, whose first text area
        // holds the select expression.
        doubleClickLater(150, -20);
        JDialog edge = dialog("Edit Edge");
        onEventThread(() -> {
            find(edge, JTextArea.class, null).setText("i : int[0,3]");
            return null;
        });
        click(edge, "OK");
        Edge ab = (Edge) c.next;
        waitFor(() -> "i : int[0,3]".equals(ab.getValue("select")));

        double[] guard = at(ab.getLocalProperty("guard"), 5);
        doubleClickLater(guard[0], guard[1]);
        JDialog label = dialog("Edit Label");
        onEventThread(() -> {
            find(label, JTextArea.class, null).setText("x > 3");
            return null;
        });
        click(label, "OK");
        // The new guard is still drawn by the same painter once the dialog closes.
        waitFor(() -> "x > 3".equals(ab.getValue("guard")) && canvas.table.indexOf(ab.getLocalProperty("guard"), 5) > -1);

        // Errors set directly on c are what Show error(s) lists, as "from - to:   message".
        c.setProperty("errors", new Vector<>(List.of(new ErrorInfo(0, 1, "no such clock"))));
        for (String item : new String[] {"Initial", "Urgent", "Show error(s)"}) {
            // Each item needs a fresh popup: a right-button press on c opens it in the layered
            // pane, where click looks the item up.
            mouse(MouseEvent.MOUSE_PRESSED, c.getX(), c.getY(), 1, true);
            click(window.getLayeredPane(), item);
        }
        // Initial moves the initial mark from a to c; Urgent on c leaves it urgent and not
        // committed.
        waitFor(() -> c.getBoolean("init") && !a.getBoolean("init") && c.getBoolean("urgent") && !c.getBoolean("committed"));
        assertTrue(message(dialog("User Information")).contains("0 - 1:   no such clock"));
        dialog("User Information").dispose();
    }

    @Test
    void thePaintersDrawMarksColoursAndErrorsAndTheViewMenuZooms() throws Exception {
        // Antialiasing is off for both paints so pixels carry the exact colours; it is turned back
        // on after the second paint.
        Main.antialias = false;
        BufferedImage image = paint();
        assertEquals(GraphicsElement.STATE_FILL_COL, pixel(image, 3, 3));
        assertTrue(has(image, 0, -7, 0, 1, Color.black), "the initial mark");
        int gaps = 0;
        // Counts white pixels in the column at x 200 from y 20 to 129: a solid line there gives
        // none, a dashed one some but not all.
        for (int y = 20; y < 130; y++) {
            gaps += pixel(image, 200, y).equals(Color.white) ? 1 : 0;
        }
        assertTrue(gaps > 30 && gaps < 80, "the uncontrollable edge is dashed");

        Edge ab = (Edge) c.next;
        ab.getLocalProperty("guard").setProperty("errors", new Vector<>(List.of(new ErrorInfo(0, 1, "bad"))));
        onEventThread(() -> {
            // Selecting a and making ab current should paint a in the selection colour and ab in
            // the emphasis colour.
            canvas.select(canvas.table.indexOf(a, PTEditorControl.LOCATIONS));
            canvas.setCurrent(canvas.table.indexOf(ab, PTEditorControl.EDGES));
            return null;
        });
        image = paint();
        Main.antialias = true;
        assertEquals(GraphicsElement.SELECTED_COL, pixel(image, 3, 3));
        assertTrue(has(image, 150, -20, 1, 1, GraphicsElement.EMPH_COL), "the edge under the pointer is red");
        double[] guard = at(ab.getLocalProperty("guard"), 5);
        assertTrue(has(image, guard[0] - 12, guard[1], 4, 7, Color.red), "the error is red");

        click(window.getJMenuBar(), "Zoom 200%");
        waitFor(() -> canvas.zoom == 2);
        click(window.getJMenuBar(), "Zoom to Fit");
        // Zoom to Fit chooses a zoom other than 2 at which the canvas fits inside its parent.
        waitFor(() -> canvas.zoom != 2 && canvas.getWidth() <= canvas.getParent().getWidth()
            && canvas.getHeight() <= canvas.getParent().getHeight());
        select(1);
        // With the declarations row selected the canvas is not shown, and its zoom items are
        // disabled.
        assertFalse(onEventThread(() -> find(window.getJMenuBar(), JMenuItem.class, "Zoom 50%").isEnabled()));
    }

    /** The tool tip of the declarations editor over the right half of the character at that offset of the first line. */
    String tip(int offset) {
        // offsetToX(0, offset + 1) - 2 is two pixels before the next character starts, so the
        // point falls on the character at offset.
        return tab.text.painter.getToolTipText(new MouseEvent(tab.text.painter, MouseEvent.MOUSE_MOVED,
            0, 0, tab.text.offsetToX(0, offset + 1) - 2, 5, 0, false));
    }

    @Test
    void theDeclarationsEditorMarksTheErrorsOfTheTextShown() throws Exception {
        // Starts the checking server and restarts the window with server options pointing at it;
        // the finally stops the server even when a check fails.
        EngineTest.startServer();
        try {
            window.dispose();
            window = start("--splashScreen", "off", "--server", "on", "--serverHost", "localhost", "--serverPort",
                "" + EngineTest.port, "src/test/resources/two.xml");
            tab = SystemInspector.getEditorTab(window);
            select(1);
            onEventThread(() -> {
                // In "int bad = (3;" the ( sits at offset 10; the system line names a template R
                // that doesn't exist.
                window.document.apply(new ElementProperty(window.document, "declaration", "int bad = (3;"));
                window.document.apply(new ElementProperty(window.document, "system", "system P1, Q, R;"));
                return null;
            });
            click(window.getJMenuBar(), "Refresh");
            // Refresh sends the texts for checking; the tip appears only when the result comes
            // back, so it is polled.
            waitFor(() -> "Unbalanced bracket (".equals(tip(10)));
            BufferedImage image = paintText();
            int from = onEventThread(() -> tab.text.offsetToX(0, 10)), to = onEventThread(() -> tab.text.offsetToX(0, 11));
            boolean red = false;
            for (int y = 0; y < 40; y++) {
                // Some row must be red both at the start of the ( and at its last pixel, so the
                // underline spans the character.
                red |= image.getRGB(from, y) == Color.red.getRGB() && image.getRGB(to - 1, y) == Color.red.getRGB();
            }
            assertTrue(red, "the ( is underlined in red");
            // Offset 9 is the space before the (, which has no error.
            assertEquals(null, onEventThread(() -> tip(9)));
            select(4);
            // Row 4 is the system declarations while P is collapsed; offset 14 is R in "system P1,
            // Q, R;".
            waitFor(() -> "Unknown template R".equals(tip(14)));

            select(1);
            onEventThread(() -> {
                window.document.apply(new ElementProperty(window.document, "declaration", "int bad = (3);"));
                return null;
            });
            click(window.getJMenuBar(), "Refresh");
            // With the bracket closed, the next Refresh removes the error and its tip.
            waitFor(() -> tip(10) == null);
        } finally {
            EngineTest.stopServer();
        }
    }

    @Test
    void exportsTheTemplateWithTheLabelsChosen(@TempDir Path dir) throws Exception {
        // The Export EPS item is found inside the tab, and it first asks which labels to export.
        click(tab, "Export EPS...");
        JDialog labels = dialog("Labels to Export");
        onEventThread(() -> {
            JList list = find(labels, JList.class, null);
            // A click on row 3 of the label list takes guards out of the export, as the missing
            // guard line shows.
            java.awt.Rectangle guards = list.getCellBounds(3, 3);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, guards.x + 5, guards.y + 2, 1, false));
            return null;
        });
        click(labels, "Ok");
        Path eps = dir.resolve("p.eps");
        WindowTest.choose("Export to EPS", eps.toFile());
        waitFor(() -> Files.exists(eps) && Files.readString(eps).endsWith("showpage\n"));
        String text = Files.readString(eps);
        // Main.psOpt is static and shared by every window in this JVM, so guards are turned back
        // on for later tests.
        Main.psOpt.guard = true;
        // The title names the template and the model file.
        assertTrue(text.startsWith("%!PS-Adobe-3.0 EPSF-3.0\n%%Title:   Template 'P' of two.xml."), text);
        assertTrue(text.contains("select-col (i : int[0,2]) show"));
        assertFalse(text.contains("guard-col (x > 2) show"));
        assertNotEquals(-1, text.indexOf("200 0 vertex"));
    }
}
