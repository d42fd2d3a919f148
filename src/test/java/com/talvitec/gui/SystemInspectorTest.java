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
        SystemInspector window = start("--splashScreen", "on");
        assertEquals("TALVITEC", window.getTitle());
        JMenu view = find(window.getJMenuBar(), JMenu.class, "View");
        assertEquals(3, SystemInspector.getTabbedPane(window).getTabCount());
        assertEquals("Editor", SystemInspector.getTabbedPane(window).getTitleAt(0));
        assertTrue(window.document.findTemplate("Template") != null);
        assertEquals("system Template;", window.document.getValue2("system"));
        assertTrue(view.getItemCount() > 10);
        window.dispose();
    }

    @Test
    void opensSavesAndClosesModelFiles(@TempDir Path dir) throws Exception {
        Path model = dir.resolve("model.xml");
        Files.copy(Path.of("src/test/resources/two.xml"), model);
        SystemInspector window = start("--splashScreen", "off", model.toString());
        assertEquals("model.xml - TALVITEC", window.getTitle());
        assertTrue(window.document.findTemplate("Q") != null);

        Path other = dir.resolve("other.xml");
        Files.copy(Path.of("src/main/resources/com/talvitec/resource/default.xml"), other);
        click(find(window.getJMenuBar(), JMenu.class, "File"), "Open System...");
        choose("Open System", other.toFile());
        waitFor(() -> window.getTitle().equals("other.xml - TALVITEC"));
        assertTrue(window.document.findTemplate("Template") != null);

        onEventThread(() -> {
            window.document.apply(new ElementProperty(window.document, "declaration", "int saved;"));
            return null;
        });
        click(window.getJMenuBar(), "Save System");
        waitFor(() -> Files.readString(other).contains("<declaration>int saved;</declaration>"));

        onEventThread(() -> {
            window.document.apply(new ElementProperty(window.document, "declaration", "int closed;"));
            return null;
        });
        click(window.getJMenuBar(), "Close System");
        waitFor(() -> !SystemInspector.hasModel(window));
        assertEquals("TALVITEC", window.getTitle());
        assertTrue(Files.readString(other).contains("<declaration>int closed;</declaration>"));
        window.dispose();
    }

    @Test
    void savesAsTextImportsItAndConvertsUndoably(@TempDir Path dir) throws Exception {
        Path model = dir.resolve("two.xml");
        Files.copy(Path.of("src/test/resources/two.xml"), model);
        SystemInspector window = start("--splashScreen", "off", model.toString());
        File text = dir.resolve("two.xta").toFile();
        onEventThread(() -> {
            SystemInspector.getFileDialog(window).setSelectedFile(text);
            return null;
        });
        click(window.getJMenuBar(), "Save System");
        waitFor(() -> text.exists() && Files.readString(text.toPath()).contains("process P(int id) {"));

        click(window.getJMenuBar(), "Import...");
        choose("Import From", text);
        waitFor(() -> window.getTitle().equals("TALVITEC"));
        assertEquals("c!", ((unnamed.Edge) window.document.findTemplate("P").firstChild.next.next.next).getValue2("synchronisation"));
        assertTrue(window.document.findTemplate("P").firstChild.next.getBoolean("urgent"));

        Files.writeString(text.toPath(), "process P() {\nstate A\ninit A;\n}\nsystem P;");
        click(window.getJMenuBar(), "Import...");
        choose("Import From", text);
        assertTrue(message(dialog("Error")).contains("at line 3, column 1."));
        dialog("Error").dispose();
        assertTrue(window.document.findTemplate("Q") != null);

        onEventThread(() -> {
            SystemInspector.getFileDialog(window).setSelectedFile(model.toFile());
            return null;
        });
        // The imported B's name lies relative to B's place, which is then added to it.
        unnamed.Location b = (unnamed.Location) window.document.findTemplate("P").firstChild.next;
        Object relative = b.findProperty("name").getValue2("x");
        Integer absolute = (Integer) relative + b.getX();
        click(window.getJMenuBar(), "Convert System");
        click(dialog("Please Choose"), "Yes");
        waitFor(() -> absolute.equals(b.findProperty("name").getValue2("x")));
        waitFor(() -> Files.readString(model).contains("<name x=\"" + absolute + "\""));
        click(window.getJMenuBar(), "Undo");
        waitFor(() -> relative.equals(b.findProperty("name").getValue2("x")));
        window.dispose();
    }

    @Test
    void helpOpensAtTheTopAndAboutShowsTheVersion() throws Exception {
        SystemInspector window = start("--splashScreen", "off");
        click(find(window.getJMenuBar(), JMenu.class, "Help"), "Help");
        waitFor(() -> SystemInspector.getHelpTab(window).isDisplayed());
        assertEquals("top", SystemInspector.getHelpTab(window).getCurrentID().id);
        click(window.getJMenuBar(), "About");
        assertEquals("TALVITEC 4.0, December 2026", message(dialog("About")));
        dialog("About").dispose();
        window.dispose();
    }

    @Test
    void exitAndTheCloseButtonEndTheProgram() throws Exception {
        for (String how : new String[] {"menu", "button"}) {
            List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().get(),
                    "-cp", System.getProperty("java.class.path"), Exit.class.getName(), how));
            Process process = new ProcessBuilder(command).inheritIO().start();
            assertTrue(process.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, process.exitValue(), how);
        }
    }

    /** Starts the program and ends it from the File menu or the window's close button. */
    public static class Exit {
        public static void main(String[] args) throws Exception {
            SystemInspector window = start("--splashScreen", "off", new File("src/test/resources/two.xml").getPath());
            if (args[0].equals("menu")) {
                click(window.getJMenuBar(), "Exit");
            } else {
                EventQueue.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
            }
            Thread.sleep(30000);
            System.exit(3);
        }
    }
}
