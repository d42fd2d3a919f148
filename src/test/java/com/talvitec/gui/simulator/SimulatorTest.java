package com.talvitec.gui.simulator;

import static com.talvitec.gui.WindowTest.click;
import static com.talvitec.gui.WindowTest.dialog;
import static com.talvitec.gui.WindowTest.find;
import static com.talvitec.gui.WindowTest.message;
import static com.talvitec.gui.WindowTest.onEventThread;
import static com.talvitec.gui.WindowTest.start;
import static com.talvitec.gui.WindowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.engine.EngineTest;
import com.talvitec.gui.SystemInspector;
import com.talvitec.gui.WindowTest;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import unnamed.Edge;
import unnamed.ElementProperty;
import unnamed.ElementRef;
import unnamed.ElementSummary;
import unnamed.TextLabelRenderer;
import unnamed.ViewElement;

/**
 * The simulator's jobs, done from the program's start in its window against the engine stand-in.
 */
@Timeout(60)
class SimulatorTest {
    /**
     * START is the drawn text of the single transition enabled in the initial state; the tests
     * wait for it as the sign that the upload and first state arrived.
     */
    static final String TWO = "src/test/resources/two.xml", START = "c: P1 --> Q";
    /**
     * Set by open for each test, so every test has its own window, tab and edge.
     */
    SystemInspector window;
    Simulator tab;
    Edge ab;

    @BeforeAll
    static void startEngine() throws Exception {
        EngineTest.startServer();
    }

    @AfterAll
    static void stopEngine() {
        EngineTest.stopServer();
    }

    @AfterEach
    void close() {
        // Disposing here keeps old windows out of the next test, which starts its own.
        window.dispose();
    }

    /** Starts the program on the model with the engine at the port and switches to the simulator. */
    void open(String model, int port) throws Exception {
        // The model path goes last, after the option pairs; "" + port turns the int into the
        // option's text.
        window = start("--splashScreen", "off", "--server", "on", "--serverHost", "localhost", "--serverPort", "" + port, model);
        tab = SystemInspector.getSimulatorTab(window);
        // The fourth child of template P is the edge leaving P's first location; the tests read
        // its guard, source and target.
        ab = (Edge) window.document.findTemplate("P").firstChild.next.next.next;
        // Index 1 is the simulator tab; selecting it sets off the connection to the engine.
        switchTo(1);
    }

    void switchTo(int index) throws Exception {
        // onEventThread takes a Callable, hence the null result.
        onEventThread(() -> {
            SystemInspector.getTabbedPane(window).setSelectedIndex(index);
            return null;
        });
    }

    /** Calls on the event thread, from it or another. */
    static <T> T edt(Callable<T> call) throws Exception {
        // take calls shown inside an onEventThread block, so on the event thread the call runs
        // directly instead of going through onEventThread again.
        return EventQueue.isDispatchThread() ? call.call() : onEventThread(call);
    }

    /** The rows of the list as drawn. */
    static List<String> shown(JList list) throws Exception {
        return edt(() -> {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                // Each row goes through the list's own renderer, unselected and unfocused, and the
                // label's text is kept, so tests compare what is drawn rather than the model
                // objects.
                rows.add(((JLabel) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false)).getText());
            }
            return rows;
        });
    }

    /** Each process with its location, and a + when the selected transition moves it. */
    List<String> processes() throws Exception {
        return edt(() -> {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < tab.processes.getRowCount(); i++) {
                // Column 0 holds an ElementSummary; for the initial state of two.xml the rows read
                // "P1 P/A" and "Q Q/Q0".
                ElementSummary row = (ElementSummary) tab.processes.getValueAt(i, 0);
                rows.add(row.name + " " + row.text + (row.enabled ? " +" : ""));
            }
            return rows;
        });
    }

    void waitForEnabled(String... transitions) throws Exception {
        // The drawn rows must match exactly and in order; with no arguments this waits until no
        // transition is enabled.
        waitFor(() -> shown(tab.enabledList).equals(List.of(transitions)));
    }

    /** Selects the enabled transition and takes it. */
    void take(String transition) throws Exception {
        // The enabled list fills asynchronously, so the wait comes before the index is looked up.
        waitFor(() -> shown(tab.enabledList).contains(transition));
        // The trace length is taken before the click so the wait below can tell that exactly one
        // new step arrived.
        int steps = onEventThread(() -> tab.trace.size());
        onEventThread(() -> {
            // The row index comes from the drawn texts; if two rows drew the same text, the first
            // would be taken.
            tab.enabledList.setSelectedIndex(shown(tab.enabledList).indexOf(transition));
            return null;
        });
        click(tab, "Next");
        waitFor(() -> tab.trace.size() == steps + 1);
    }

    @Test
    void uploadsTheSystemAndShowsItsInitialState() throws Exception {
        open(TWO, EngineTest.port);
        waitForEnabled(START);
        assertEquals(List.of("P1 P/A", "Q Q/Q0"), processes());
        // The same two constraint rows are expected both before and after the Reduced constraints
        // switch is turned on.
        assertEquals(List.of("n = 1", "P1.x >= 0"), onEventThread(() -> Collections.list(tab.variables.elements())));
        click(tab, "Reduced constraints");
        waitFor(() -> tab.reduced.isSelected());
        assertEquals(List.of("n = 1", "P1.x >= 0"), onEventThread(() -> Collections.list(tab.variables.elements())));
    }

    @Test
    void uploadMarksTheProblemsOnTheElements(@TempDir Path dir) throws Exception {
        Path bad = dir.resolve("bad.xml");
        // Turning the escaped guard "x &gt; 2" into "x &gt; (2" leaves an unbalanced parenthesis,
        // so the upload fails.
        Files.writeString(bad, Files.readString(Path.of(TWO)).replace("x &gt; 2", "x &gt; (2"));
        open(bad.toString(), EngineTest.port);
        ElementRef guard = ab.findProperty("guard");
        // The upload reports the problem through the guard's errors property; the test waits until
        // that vector is non-empty.
        waitFor(() -> !((Vector) guard.getValue("errors")).isEmpty());
        // A failed upload leaves the trace with no state at all.
        assertEquals(0, (int) onEventThread(() -> tab.trace.size()));
        onEventThread(() -> {
            // Setting the guard back and then showing the tab again (tab 0, then 1) makes the tab
            // upload again, and the errors are cleared.
            window.document.apply(new ElementProperty(ab, "guard", "x > 2"));
            return null;
        });
        switchTo(0);
        switchTo(1);
        waitForEnabled(START);
        assertTrue(((Vector) guard.getValue("errors")).isEmpty());
    }

    @Test
    void takesTransitionsShowsAnEarlierStateAndResets() throws Exception {
        open(TWO, EngineTest.port);
        take(START);
        waitForEnabled("P1");
        assertEquals(List.of("P1 P/B", "Q Q/Q1"), processes());
        take("P1");
        take("P1");
        waitForEnabled();
        // The trace starts with the initial state (A, Q0); each later row is the transition taken,
        // two spaces, then the new locations. START leads to (B, Q1), and two P1 steps lead to (C,
        // Q1) and back to (A, Q1), where nothing is enabled.
        assertEquals(List.of("(A, Q0)", START + "  (B, Q1)", "P1  (C, Q1)", "P1  (A, Q1)"), shown(tab.traceList));
        assertEquals(List.of("P1 P/A", "Q Q/Q1"), processes());
        onEventThread(() -> {
            // Selecting trace row 2 shows that earlier state (C, Q1), where P1 is enabled again.
            tab.traceList.setSelectedIndex(2);
            return null;
        });
        waitForEnabled("P1");
        assertEquals(List.of("P1 P/C", "Q Q/Q1"), processes());
        // Reset keeps only the initial state.
        click(tab, "Reset");
        waitForEnabled(START);
        assertEquals(List.of("(A, Q0)"), shown(tab.traceList));
        assertEquals(List.of("P1 P/A", "Q Q/Q0"), processes());
        // Reload Simulator of the View menu starts over with the same system too.
        take(START);
        waitForEnabled("P1");
        click(window.getJMenuBar(), "Reload Simulator");
        waitForEnabled(START);
        assertEquals(List.of("(A, Q0)"), shown(tab.traceList));
    }

    @Test
    void drawsEachProcessInItsOwnNames(@TempDir Path dir) throws Exception {
        Path model = dir.resolve("named.xml");
        // The guard is changed to use the parameter id and P1 is instantiated with 12345678, so
        // the canvas has to draw P1's own value in the guard.
        Files.writeString(model, Files.readString(Path.of(TWO)).replace("x &gt; 2", "x &gt; id").replace("P(1)", "P(12345678)"));
        open(model.toString(), EngineTest.port);
        waitForEnabled(START);
        ViewElement p = tab.canvases[0], q = tab.canvases[1];
        Edge q0q1 = (Edge) window.document.findTemplate("Q").firstChild.next.next;
        onEventThread(() -> {
            ElementRef guard = ab.getLocalProperty("guard");
            // The label's width comes from the table's four numbers for the item: the third minus
            // the first, less 4. It must be within 8 pixels of the width of "x > 12345678" in the
            // label's font, which shows the label was laid out for the substituted text and not
            // for "x > id".
            int i = p.table.indexOf(guard, 5);
            double width = p.table.bounds[4 * i + 2] - p.table.bounds[4 * i] - 4;
            assertEquals(p.getFontMetrics(TextLabelRenderer.getFont(guard)).stringWidth("x > 12345678"), width, 8);
            // In the initial state, the edge's source location is marked in the table and its
            // target is not.
            assertTrue(p.table.isSelected(p.table.indexOf(ab.source, 1)));
            assertFalse(p.table.isSelected(p.table.indexOf(ab.target, 1)));
            // Selecting the START transition highlights its edge in each process it moves, ab in P
            // and q0q1 in Q, and both process rows gain the "+".
            tab.enabledList.setSelectedIndex(0);
            assertTrue(tab.highlighters[0].isHighlighted(ab));
            assertTrue(tab.highlighters[1].isHighlighted(q0q1));
            return null;
        });
        assertEquals(List.of("P1 P/A +", "Q Q/Q0 +"), processes());
        BufferedImage image = onEventThread(() -> {
            // TYPE_INT_RGB has no alpha, so getRGB gives plain colours to compare.
            BufferedImage drawn = new BufferedImage(q.getWidth(), q.getHeight(), BufferedImage.TYPE_INT_RGB);
            q.paint(drawn.getGraphics());
            return drawn;
        });
        boolean red = false;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                Color c = new Color(image.getRGB(x, y));
                // The canvas must contain at least one pixel whose red exceeds both green and blue
                // by more than 100.
                red |= c.getRed() - c.getGreen() > 100 && c.getRed() - c.getBlue() > 100;
            }
        }
        assertTrue(red);
    }

    @Test
    void savesTheTraceAndOpensItAgain(@TempDir Path dir) throws Exception {
        open(TWO, EngineTest.port);
        take(START);
        take("P1");
        List<String> trace = shown(tab.traceList);
        Path file = dir.resolve("trace.txt");
        choose("Save", file);
        // The file is written asynchronously; the test waits for its final ".\n.\n" so it never
        // reads it half-written.
        waitFor(() -> Files.exists(file) && Files.readString(file).endsWith(".\n.\n"));
        click(tab, "Reset");
        waitFor(() -> tab.trace.size() == 1);
        choose("Open", file);
        // Three states: the initial one plus the two steps taken.
        waitFor(() -> tab.trace.size() == 3);
        assertEquals(trace, shown(tab.traceList));
        waitForEnabled("P1");
        // After loading, the last state, (C, Q1), is shown, as it was when the trace was saved.
        assertEquals(List.of("P1 P/C", "Q Q/Q1"), processes());
    }

    void choose(String button, Path file) throws Exception {
        click(tab, button);
        // The file chooser is found by a title built from the button name, such as "Save Trace".
        WindowTest.choose(button + " Trace", file.toFile());
    }

    @Test
    void reportsAnUnreachableEngineAndStaysUsable() throws Exception {
        int closed;
        // Port 0 binds a free port, and closing the socket leaves nothing listening there, so the
        // program's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        open(TWO, closed);
        // Two rounds: first the error from the first showing, then the one from showing the tab
        // again.
        for (int tries = 0; tries < 2; tries++) {
            JDialog error = dialog("Error");
            assertTrue(message(error).contains("Connection refused"), message(error));
            onEventThread(() -> {
                error.dispose();
                // After the error the trace stays empty and the window still responds to the event
                // thread.
                assertTrue(tab.trace.isEmpty());
                return null;
            });
            if (tries == 0) {
                // The tab tries again when it is shown again.
                switchTo(0);
                switchTo(1);
            }
        }
    }
}
