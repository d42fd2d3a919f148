package com.talvitec.gui.verifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.Main;
import com.talvitec.gui.SystemInspector;
import com.talvitec.gui.WindowTest;
import com.talvitec.gui.simulator.Simulator;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import unnamed.ElementSummary;
import unnamed.Property;

/**
 * The verifier's jobs, run from the program's start in its window (a display is needed) against
 * the engine stand-in, through a proxy that records the lines the program sends.
 */
@Timeout(60)
class VerifierTest {
    /**
     * These fields are static because the window, tab and engine are set up once and shared by all
     * tests; test order can therefore leave state behind, as the last test's reset of the combo
     * box shows.
     */
    static final File TWO = new File("src/test/resources/two.xml");
    static final String HOLDS = "A[] P1.A or Q.Q1", FAILS = "E<> P1.B and Q.Q0";
    static Process engine;
    static SystemInspector window;
    static Verifier tab;
    static JList<Property> list;
    /**
     * The proxy threads and the AWT listener add to these lists while the test thread reads and
     * clears them, hence the copy-on-write lists.
     */
    static List<String> sent = new CopyOnWriteArrayList<>(), notes = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 gives the proxy a free loopback port; 50 is the accept backlog.
        ServerSocket proxy = new ServerSocket(0, 50, loopback);
        int port;
        // Binding and closing a free port gives a port number to hand to the engine process.
        try (ServerSocket free = new ServerSocket(0, 1, loopback)) {
            port = free.getLocalPort();
        }
        // The engine runs under the same java launcher as the tests, given a source file and the
        // port; its output is discarded.
        engine = new ProcessBuilder(ProcessHandle.current().info().command().get(), "stubs/EngineServer.java", "" + port)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Each failed connection returns null, so waitFor keeps polling until the engine accepts
        // connections.
        waitFor(() -> {
            try (Socket s = new Socket(loopback, port)) {
                return true;
            } catch (Exception e) {
                return null;
            }
        });
        // The accept loop runs forever on a virtual thread; each program connection gets its own
        // new connection to the engine and one copying thread per direction.
        Thread.startVirtualThread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept(), server = new Socket(loopback, port);
                    Thread.startVirtualThread(() -> {
                        try (client; server) {
                            // Replies from the engine are copied to the program byte for byte,
                            // unrecorded.
                            server.getInputStream().transferTo(client.getOutputStream());
                        } catch (Exception e) { }
                    });
                    Thread.startVirtualThread(() -> {
                        // Closing both sockets when either copier ends also ends the other
                        // direction. readLine drops the line ending, and each line is forwarded
                        // with "\n" after it is recorded.
                        try (client; server; BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
                            for (String line; (line = in.readLine()) != null; ) {
                                sent.add(line);
                                server.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
                            }
                        } catch (Exception e) { }
                    });
                } catch (Exception e) { }
            }
        });
        // The texts of the progress dialog's note, recorded from the moment the dialog is made.
        Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
            // The mask below delivers only hierarchy events, so the cast is sound. A
            // "Verifying..." label becoming displayable marks the progress dialog being made. The
            // listener added then records only later text changes, not that first text.
            if (e.getSource() instanceof JLabel note && "Verifying...".equals(note.getText()) && note.isDisplayable()
                    && (((HierarchyEvent) e).getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
                note.addPropertyChangeListener("text", c -> notes.add((String) c.getNewValue()));
            }
        }, AWTEvent.HIERARCHY_EVENT_MASK);

        // The proxy's address goes into Main's static fields before main runs, so the program
        // connects through the proxy.
        Main.serverHost = loopback.getHostAddress();
        Main.serverPort = proxy.getLocalPort();
        Main.serverOnly = true;
        Main.main(new String[] {"--splashScreen", "off", TWO.getPath()});
        // main may return before the window shows, so the test polls the open frames for a showing
        // SystemInspector that has a document.
        window = waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof SystemInspector w && w.isShowing() && w.document != null) {
                    return w;
                }
            }
            return null;
        });
        tab = SystemInspector.getVerifierTab(window);
        // find searches depth first, so this is the first JList in the tab, the query list.
        list = find(tab, JList.class, null);
        // Index 2 is the verifier tab.
        edt(() -> SystemInspector.getTabbedPane(window).setSelectedIndex(2));
    }

    @AfterAll
    static void stop() {
        engine.destroy();
    }

    /**
     * Polls up to 400 times at 50 ms, about 20 seconds. A null or Boolean.FALSE result means keep
     * waiting; any other value is returned, so the same method both waits and fetches.
     */
    static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            T result = condition.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out");
    }

    static void edt(Runnable r) throws Exception {
        // invokeAndWait blocks until r has run, and throws an Error if called on the event thread
        // itself.
        SwingUtilities.invokeAndWait(r);
    }

    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // The first match in depth-first order wins; when text is given the match is cast to
            // AbstractButton, so text may only be passed for button types.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            T found = child instanceof Container inner ? find(inner, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static JDialog dialog(String title) throws InterruptedException {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // The title must match exactly and the dialog must be showing.
                if (w instanceof JDialog d && d.isShowing() && d.getTitle().equals(title)) {
                    return d;
                }
            }
            return null;
        });
    }

    static void click(Container c, String button) throws Exception {
        // doClick runs on the event thread and returns once the action's handlers finish.
        edt(() -> find(c, AbstractButton.class, button).doClick());
    }

    /** Opens the model with no queries and the output cleared. */
    static void open(File model) throws Exception {
        URL url = model.toURI().toURL();
        edt(() -> {
            window.openDocument(url);
            // All rows are selected and removed, so each test starts with an empty query list.
            list.setSelectionInterval(0, list.getModel().getSize() - 1);
            find(tab, AbstractButton.class, "Remove").doClick();
            // Clearing the output lets endsWith and contains checks see only this test's results.
            tab.clearOutput();
        });
    }

    /** Types into the query field, in place of its selected text. */
    static void type(String formula) throws Exception {
        // replaceSelection inserts at the caret when nothing is selected; selecting all first
        // overwrites the whole field.
        edt(() -> find(tab, JTextField.class, null).replaceSelection(formula));
    }

    /** Checks the rows; the click returns once the modal progress dialog is hidden. */
    static void check(int first, int last) throws Exception {
        // notes is cleared first, so it holds only the progress texts of this check.
        notes.clear();
        edt(() -> {
            // The list selection decides which rows Check verifies.
            list.setSelectionInterval(first, last);
            find(tab, AbstractButton.class, "Check").doClick();
        });
    }

    /**
     * True when no dialog of any kind is showing.
     */
    static boolean dialogGone() {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog) {
                return false;
            }
        }
        return true;
    }

    /** The text of the row as drawn; asked on the event thread, which shares the renderer. */
    static String shown(int row) throws Exception {
        String[] text = new String[1];
        // edt takes a Runnable, so the one-slot array carries the text out of the lambda.
        edt(() -> text[0] = ((JLabel) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(row), row, false, false)).getText());
        return text[0];
    }

    static String output() {
        // The first JTextArea in the tab is the output area.
        return find(tab, JTextArea.class, null).getText();
    }

    /** The lines sent after each of the command. */
    static List<String> after(String command) {
        // Each occurrence of the command is paired with the line sent right after it. For example,
        // sent [setOptions, order=breadth reduction=none, modelCheck, X] gives after("modelCheck")
        // = [X]; a command that is the last line sent is skipped.
        List<String> lines = new ArrayList<>();
        for (int i = 0; i + 1 < sent.size(); i++) {
            if (sent.get(i).equals(command)) {
                lines.add(sent.get(i + 1));
            }
        }
        return lines;
    }

    @Test
    void checksQueriesOneAtATimeAndAllTogether() throws Exception {
        open(TWO);
        click(tab, "Insert");
        type(HOLDS);
        click(tab, "Insert");
        type(FAILS);
        // Only row 0 is selected, so row 1 stays undrawn as a result, and the note counts one
        // property.
        check(0, 0);
        assertEquals(List.of("Verifying property 1 of 1."), notes);
        assertEquals(HOLDS + "    satisfied", shown(0));
        assertEquals(FAILS, shown(1));
        assertTrue(output().endsWith(HOLDS + "\nProperty is satisfied.\n"), output());
        check(1, 1);
        assertEquals(FAILS + "    not satisfied", shown(1));
        assertTrue(output().endsWith(FAILS + "\nProperty is not satisfied.\n"), output());
        check(0, 1);
        assertEquals(List.of("Verifying property 1 of 2.", "Verifying property 2 of 2."), notes);
        assertTrue(output().endsWith(HOLDS + "\nProperty is satisfied.\n" + FAILS + "\nProperty is not satisfied.\n"), output());
        // After the joint check, the two rows carry different states, one for satisfied and one
        // for not satisfied.
        assertEquals(List.of(1, 2), List.of(list.getModel().getElementAt(0).state, list.getModel().getElementAt(1).state));
    }

    @Test
    void editsAndDeletesQueriesAndSendsNoEmptyOne() throws Exception {
        open(TWO);
        click(tab, "Insert");
        type(FAILS);
        // Selecting all text makes the next type replace FAILS with HOLDS, so row 0 is edited
        // rather than added.
        edt(() -> find(tab, JTextField.class, null).selectAll());
        type(HOLDS);
        // The second Insert leaves an empty query in row 1.
        click(tab, "Insert");
        sent.clear();
        check(0, 1);
        assertEquals(List.of(HOLDS), after("modelCheck"));
        assertEquals(List.of("Verifying property 1 of 1."), notes);
        // Only HOLDS is sent and counted; the empty row draws as a single space.
        assertEquals(List.of(HOLDS + "    satisfied", " "), List.of(shown(0), shown(1)));
        edt(() -> list.setSelectedIndex(0));
        click(tab, "Remove");
        assertEquals(1, list.getModel().getSize());
        // Removing row 0 leaves only the empty query.
        assertEquals("", list.getModel().getElementAt(0).getFormula());
        sent.clear();
        check(0, 0);
        // Checking only the empty query sends no modelCheck line at all.
        assertEquals(List.of(), after("modelCheck"));
    }

    @Test
    void loadsTheTraceIntoTheSimulatorOnYes() throws Exception {
        open(TWO);
        click(tab, "Insert");
        type("E<> P1.C");
        notes.clear();
        // The click blocks inside the modal progress dialog and then the Load Trace dialog, so it
        // is queued with invokeLater; edt would block the test thread until both dialogs closed.
        SwingUtilities.invokeLater(() -> find(tab, AbstractButton.class, "Check").doClick());
        click(dialog("Load Trace"), "Yes");
        // The simulator shows the trace to P1.C, its last state selected.
        Simulator simulator = SystemInspector.getSimulatorTab(window);
        // Loading succeeded once the simulator holds three states with the last one selected, the
        // second state's transition is "c: P1 --> Q", and P's row reads P/C in column 1.
        WindowTest.waitFor(() -> simulator.trace.size() == 3 && simulator.traceList.getSelectedIndex() == 2
                && simulator.trace.get(1).describe().equals("c: P1 --> Q") && simulator.processes.getRowCount() == 2
                && ((ElementSummary) simulator.processes.getValueAt(0, 1)).text.equals("P/C"));
        waitFor(() -> dialogGone());
        assertEquals(List.of("Verifying property 1 of 1.", "Loading trace..."), notes);
        assertEquals("E<> P1.C    satisfied", shown(0));
    }

    @Test
    void cancelAbortsTheEngine() throws Exception {
        // Six processes of eight locations: the stand-in searches 8^6 states for the query.
        File big = File.createTempFile("big", ".xml");
        // The eight locations form a ring: location i leads to (i + 1) % 8, so l7 leads back to
        // l0. Only i < 6 adds an instance, giving R0 to R5.
        big.deleteOnExit();
        String locations = "", edges = "", instances = "";
        for (int i = 0; i < 8; i++) {
            locations += "<location id='l" + i + "'><name>L" + i + "</name></location>";
            edges += "<transition><source ref='l" + i + "'/><target ref='l" + (i + 1) % 8 + "'/></transition>";
            instances += i < 6 ? "R" + i + " = R(); " : "";
        }
        Files.writeString(big.toPath(), "<nta><template><name>R</name>" + locations + "<init ref='l0'/>" + edges
                + "</template><instantiation>" + instances + "</instantiation><system>system R0, R1, R2, R3, R4, R5;</system></nta>");
        open(big);
        click(tab, "Insert");
        type("E<> R0.L1 and R0.L2");
        notes.clear();
        SwingUtilities.invokeLater(() -> find(tab, AbstractButton.class, "Check").doClick());
        JDialog progress = dialog("Verification in progress");
        // The proxy's record of the query shows it reached the engine, so Cancel interrupts a
        // running check rather than one that has not started.
        waitFor(() -> notes.contains("Verifying property 1 of 1.") && after("modelCheck").contains("E<> R0.L1 and R0.L2"));
        click(progress, "Cancel");
        // Right after Cancel returns, the engine connection must no longer be running.
        assertFalse(window.engine.connection.isRunning());
        assertTrue(output().contains("E<> R0.L1 and R0.L2\nOperation cancelled!\n"), output());
        // The row's state goes back to 0, and the row draws the bare formula.
        waitFor(() -> list.getModel().getElementAt(0).state == 0);
        // The pause and the empty edt call let any late event, such as a dialog opening, happen
        // before the check that no dialog shows.
        Thread.sleep(500);
        edt(() -> { });
        assertTrue(dialogGone());
        assertEquals("E<> R0.L1 and R0.L2", shown(0));
    }

    @Test
    void sendsAChangedOptionWithTheNextCheck() throws Exception {
        open(TWO);
        click(tab, "Insert");
        type(HOLDS);
        check(0, 0);
        // A setOptions line goes to the engine with each check; getLast takes the one sent by this
        // check.
        assertEquals("order=breadth reduction=none", after("setOptions").getLast());
        // The first combo box in the tab chooses the search order.
        JComboBox<?> order = find(tab, JComboBox.class, null);
        edt(() -> order.setSelectedItem("Depth first"));
        check(0, 0);
        assertEquals("order=depth reduction=none", after("setOptions").getLast());
        // The window is shared, so the order is set back to breadth first for the tests that
        // follow.
        edt(() -> order.setSelectedIndex(0));
    }
}
