/*
 * Starts the main window in this JVM through the WindowTest helpers and drives it only through its
 * menus, file choosers and dialogs, checking window titles, document contents and files on disk.
 * Each test starts its own window with a fresh Main.main call and disposes it at the end. Model
 * files are first copied into a JUnit temporary directory, so saves write only there. The two exit
 * paths run in a child JVM through the nested Exit class, because ending the program ends the
 * whole process.
 */
package com.talvitec.gui;

import static com.talvitec.gui.WindowTest.choose;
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

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.ElementProperty;

/**
 * The main window's jobs, driven through its menus.
 */
class SystemInspectorTest {
    @Test
    void startsWithANewSystemInThreeTabs() throws Exception {
        // start returns only once a new SystemInspector has a model, so the splash screen does not
        // race the checks below.
        SystemInspector window = start("--splashScreen", "on");
        assertEquals("TALVITEC", window.getTitle());
        JMenu view = find(window.getJMenuBar(), JMenu.class, "View");
        assertEquals(3, SystemInspector.getTabbedPane(window).getTabCount());
        assertEquals("Editor", SystemInspector.getTabbedPane(window).getTitleAt(0));
        // With no file argument a new system is made, holding one template named Template that the
        // system line lists.
        assertTrue(window.document.findTemplate("Template") != null);
        assertEquals("system Template;", window.document.getValue("system"));
        // Only a lower bound, so adding View items does not break this check.
        assertTrue(view.getItemCount() > 10);
        window.dispose();
    }

    @Test
    void opensSavesAndClosesModelFiles(@TempDir Path dir) throws Exception {
        Path model = dir.resolve("model.xml");
        // Copied so that the saves below write into the temporary directory.
        Files.copy(Path.of("src/test/resources/two.xml"), model);
        SystemInspector window = start("--splashScreen", "off", model.toString());
        // The title is the file name, " - ", then the program name.
        assertEquals("model.xml - TALVITEC", window.getTitle());
        assertTrue(window.document.findTemplate("Q") != null);

        Path other = dir.resolve("other.xml");
        Files.copy(Path.of("src/main/resources/com/talvitec/resource/default.xml"), other);
        // Narrowed to the File menu, so the search returns that menu's item rather than the first
        // match in menu-bar order.
        click(find(window.getJMenuBar(), JMenu.class, "File"), "Open System...");
        // choose waits for the chooser dialog with this title, then sets and approves the file on
        // the event thread.
        choose("Open System", other.toFile());
        // Polled, because the click and the open run later on the event thread.
        waitFor(() -> window.getTitle().equals("other.xml - TALVITEC"));
        assertTrue(window.document.findTemplate("Template") != null);

        // The model is changed on the event thread, so the edit is ordered with the window's own
        // event handling.
        onEventThread(() -> {
            window.document.apply(new ElementProperty(window.document, "declaration", "int saved;"));
            return null;
        });
        // Save System writes to the file opened last, other.xml, without asking for a name.
        click(window.getJMenuBar(), "Save System");
        waitFor(() -> Files.readString(other).contains("<declaration>int saved;</declaration>"));

        onEventThread(() -> {
            window.document.apply(new ElementProperty(window.document, "declaration", "int closed;"));
            return null;
        });
        // Close System with unsaved changes still writes them to the file, with no dialog
        // answered.
        click(window.getJMenuBar(), "Close System");
        waitFor(() -> window.getTitle().equals("TALVITEC"));
        // After closing, the window holds a new default system whose declaration is the default
        // comment.
        assertEquals("// Global declarations.", window.document.getValue("declaration"));
        assertTrue(Files.readString(other).contains("<declaration>int closed;</declaration>"));
        // The new system left after Close opens a file as any other.
        click(find(window.getJMenuBar(), JMenu.class, "File"), "Open System...");
        choose("Open System", model.toFile());
        waitFor(() -> window.getTitle().equals("model.xml - TALVITEC"));
        window.dispose();
    }

    @Test
    void savesToTheFileLastOpenedOrSavedImportsTextAndConvertsUndoably(@TempDir Path dir) throws Exception {
        Path model = dir.resolve("two.xml");
        Files.copy(Path.of("src/test/resources/two.xml"), model);
        // A truncated XML document that cannot be loaded.
        Path bad = Files.writeString(dir.resolve("bad.xml"), "<nta>");
        SystemInspector window = start("--splashScreen", "off", model.toString());
        // A failed Open keeps the system's file: Convert saves to two.xml, not bad.xml.
        click(find(window.getJMenuBar(), JMenu.class, "File"), "Open System...");
        choose("Open System", bad.toFile());
        // The load failure shows a modal Error dialog; disposing it lets the test go on.
        dialog("Error").dispose();
        // The second child of P, kept to check its name label after Undo.
        unnamed.Location b = (unnamed.Location) window.document.findTemplate("P").firstChild.next;
        click(window.getJMenuBar(), "Convert System");
        // Convert asks for confirmation; Yes converts the system and saves it to two.xml.
        click(dialog("Please Choose"), "Yes");
        waitFor(() -> Files.readString(model).contains("<name x=\"390\""));
        assertEquals("<nta>", Files.readString(bad));
        assertEquals("two.xml - TALVITEC", window.getTitle());
        click(window.getJMenuBar(), "Undo");
        // The name label is back at x 190 after one Undo, so Convert is a single undoable step.
        waitFor(() -> Integer.valueOf(190).equals(b.findProperty("name").getValue("x")));

        // An imported system has no file: Save asks for one, and a .xta name writes the text.
        File text = dir.resolve("two.xta").toFile();
        // Writes the current system as text with PlainWriter, making the source for the import.
        try (java.io.OutputStream out = new java.io.FileOutputStream(text)) {
            window.document.accept(new unnamed.PlainWriter(out));
        }
        // Kept to show that the later Save writes only the new file and leaves two.xml unchanged.
        String saved = Files.readString(model);
        click(window.getJMenuBar(), "Import...");
        choose("Import From", text);
        // An imported system has no file, so the title is the program name alone.
        waitFor(() -> window.getTitle().equals("TALVITEC"));
        // The fourth child of P, an edge, keeps its synchronisation through the text round trip,
        // and the second child keeps its urgent flag.
        assertEquals("c!", ((unnamed.Edge) window.document.findTemplate("P").firstChild.next.next.next).getValue("synchronisation"));
        assertTrue(window.document.findTemplate("P").firstChild.next.getBoolean("urgent"));
        File copy = dir.resolve("copy.xta").toFile();
        click(window.getJMenuBar(), "Save System");
        // With no file, Save opens a chooser titled Save System; the .xta name gives text output,
        // seen in the process header.
        choose("Save System", copy);
        waitFor(() -> copy.exists() && Files.readString(copy.toPath()).contains("process P(int id) {"));
        assertEquals(saved, Files.readString(model));

        Files.writeString(text.toPath(), "process P() {\nstate A\ninit A;\n}\nsystem P;");
        click(window.getJMenuBar(), "Import...");
        choose("Import From", text);
        assertTrue(message(dialog("Error")).contains("at line 3, column 1."));
        dialog("Error").dispose();
        assertTrue(window.document.findTemplate("Q") != null);
        window.dispose();
    }

    @Test
    void helpOpensAtTheTopAndAboutShowsTheVersion() throws Exception {
        SystemInspector window = start("--splashScreen", "off");
        click(find(window.getJMenuBar(), JMenu.class, "Help"), "Help");
        // Help opens on the event thread later, so the help broker is polled until it shows, and
        // then its current ID is checked.
        waitFor(() -> SystemInspector.getHelpBroker(window).isDisplayed());
        assertEquals("top", SystemInspector.getHelpBroker(window).getCurrentID().id);
        click(window.getJMenuBar(), "About");
        // The About dialog's message is compared in full.
        assertEquals("TALVITEC 4.0, December 2026", message(dialog("About")));
        dialog("About").dispose();
        window.dispose();
    }

    @Test
    void exitAndTheCloseButtonEndTheProgram() throws Exception {
        // Each way of ending runs in its own child JVM, because ending the program exits the whole
        // process.
        for (String how : new String[] {"menu", "button"}) {
            List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().get(),
                    "-cp", System.getProperty("java.class.path"), Exit.class.getName(), how));
            // inheritIO sends the child's output to the test log; nothing is read from it.
            Process process = new ProcessBuilder(command).inheritIO().start();
            // The child must end within 60 seconds with status 0; Exit's own fallback exits with 3
            // after 30 seconds, so a 3 means neither way ended the program.
            assertTrue(process.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, process.exitValue(), how);
        }
    }

    /** Starts the program and ends it from the File menu or the window's close button. */
    public static class Exit {
        /**
         * Runs in the child JVM; args[0] is "menu" or "button".
         */
        public static void main(String[] args) throws Exception {
            SystemInspector window = start("--splashScreen", "off", new File("src/test/resources/two.xml").getPath());
            if (args[0].equals("menu")) {
                click(window.getJMenuBar(), "Exit");
            } else {
                // Posts a WINDOW_CLOSING event on the event thread, the event the close button
                // sends.
                EventQueue.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
            }
            // Gives the program 30 seconds to end by itself; reaching System.exit(3) gives the
            // parent a nonzero status.
            Thread.sleep(30000);
            System.exit(3);
        }
    }
}
