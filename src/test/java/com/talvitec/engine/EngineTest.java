package com.talvitec.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.SystemInspector;
import com.talvitec.gui.WindowTest;
import com.talvitec.model.core2.Document;

import java.awt.EventQueue;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.DocumentParser;
import unnamed.ErrorInfo;
import unnamed.ModelException;
import unnamed.ResponseFormatException;
import unnamed.SyntaxChecker;
import unnamed.SystemModel;
import unnamed.SystemStateParser;
import unnamed.TraceDescriptor;
import unnamed.VerifierProcess;

/**
 * The engine client against the stand-in engine of stubs/.
 */
public class EngineTest {
    static Process server;
    public static int port;

    /** Starts the stand-in on a free port of this machine and waits until it answers. */
    @BeforeAll
    public static void startServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder(ProcessHandle.current().info().command().get(), "stubs/EngineServer.java", "" + port)
                .redirectErrorStream(true).start();
        for (int i = 0; i < 300; i++) {
            try (Socket probe = new Socket("localhost", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
    }

    @AfterAll
    public static void stopServer() {
        server.destroy();
    }

    static Engine engine(int mode) {
        Engine engine = new Engine();
        engine.setCommand("stubs/server");
        engine.setPort(port);
        engine.setMode(mode);
        return engine;
    }

    static Document read(String model) throws Exception {
        return new DocumentParser().parse(new File(model).toURI().toURL());
    }

    @Test
    void loadsASystemAndStepsAndChecksItOverASocket() throws Exception {
        Engine engine = engine(VerifierProcess.MODE_SOCKET);
        SystemModel model = engine.loadSystem(read("src/test/resources/two.xml"), new Vector());
        assertTrue(engine.connection.isConnected());
        assertEquals(2, model.getInstanceCount());
        assertEquals("(A, Q0)", model.systemState.describeProcesses());
        Vector transitions = engine.getEnabledTransitions(model, model.systemState);
        assertEquals(1, transitions.size());
        TraceDescriptor step = (TraceDescriptor) transitions.get(0);
        assertEquals("c: P1 --> Q", step.describe());
        assertEquals("(B, Q1)", step.target.describeProcesses());
        TraceDescriptor again = (TraceDescriptor) engine.getEnabledTransitions(model, model.systemState).get(0);
        assertEquals(1, new java.util.HashSet<>(java.util.List.of(step.target, again.target)).size(), "equal states are one in a set");
        assertEquals('T', engine.verifyQuery(model, "", "A[] P1.A or P1.B or P1.C", null));
        assertEquals('F', engine.verifyQuery(model, "", "E<> P1.C and Q.Q0", null));
        engine.stopEngine();
        assertFalse(engine.connection.isRunning());
    }

    @Test
    void startsTheLocalProcessWhenNoServerIsAsked() throws Exception {
        Engine engine = engine(VerifierProcess.MODE_PROCESS);
        assertTrue(engine.getVersion().startsWith("stand-in"));
        assertTrue(engine.connection.isRunning());
        assertFalse(engine.connection.isConnected());
        engine.stopEngine();
        assertFalse(engine.connection.isRunning());
    }

    @Test
    void problemsAreMarkedOnTheElementsTheyName(@TempDir Path dir) throws Exception {
        Path bad = dir.resolve("bad.xml");
        Files.writeString(bad, Files.readString(Path.of("src/test/resources/two.xml")).replace("x &gt; 2", "x &gt; (2"));
        Document document = read(bad.toString());
        new SyntaxChecker(document).execute(engine(VerifierProcess.MODE_SOCKET));
        EventQueue.invokeAndWait(() -> { });
        unnamed.Edge edge = (unnamed.Edge) document.firstChild.firstChild.next.next.next;
        ErrorInfo error = (ErrorInfo) ((Vector) edge.findProperty("guard").getValue("errors")).get(0);
        assertEquals(4, error.from);
        assertEquals(5, error.to);
        assertEquals(error, ((Vector) edge.getValue("errors")).get(0));
        // A good model clears the errors again.
        document.findTemplate("P").firstChild.next.next.next.setProperty("guard", "x > 2");
        new SyntaxChecker(document).execute(engine(VerifierProcess.MODE_SOCKET));
        EventQueue.invokeAndWait(() -> { });
        assertTrue(((Vector) edge.findProperty("guard").getValue("errors")).isEmpty());
        assertNull(edge.getLocalProperty("errors"));
    }

    @Test
    void errorRepliesAndBadRepliesAreThrown() throws Exception {
        ModelException error = assertThrows(ModelException.class, () -> parser("error No system loaded.\n").readOk());
        assertEquals("No system loaded", error.getMessage());
        assertEquals("Ok expected", assertThrows(ResponseFormatException.class, () -> parser("fine .\n").readOk()).getMessage());
        assertEquals("Integer expected", assertThrows(ResponseFormatException.class, () -> parser("ok x\n").readStateResponse(new SystemModel())).getMessage());
        assertEquals("Integer expected", assertThrows(ResponseFormatException.class, () -> parser("ok - .\n").readStateResponse(new SystemModel())).getMessage());
        assertEquals("Ok expected", assertThrows(ResponseFormatException.class, () -> parser("-ok .\n").readOk()).getMessage());
        assertEquals("Server connection lost", assertThrows(java.io.IOException.class, () -> parser("ok").readOk()).getMessage());
    }

    @Test
    void theWindowConnectsReportsAndDisconnects() throws Exception {
        SystemInspector window = WindowTest.start("--splashScreen", "off", "--native", "off", "--server", "on", "--serverHost", "localhost",
                "--serverPort", "" + port, "src/test/resources/two.xml");
        JTextArea output = WindowTest.find(window.verifier, JTextArea.class, null);
        WindowTest.click(window.getJMenuBar(), "Refresh");
        WindowTest.waitFor(() -> output.getText().startsWith("Established connection to server at localhost on port " + port + ".\nstand-in"));
        WindowTest.click(window.getJMenuBar(), "Stop Engine");
        WindowTest.waitFor(() -> output.getText().endsWith("Disconnected.\n"));
        window.dispose();

        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        window = WindowTest.start("--splashScreen", "off", "--serverPort", "" + closed, "src/test/resources/two.xml");
        WindowTest.click(window.getJMenuBar(), "Refresh");
        JDialog error = WindowTest.dialog("Error");
        assertTrue(WindowTest.message(error).contains("Connection refused"), WindowTest.message(error));
        error.dispose();
        window.dispose();
    }

    static SystemStateParser parser(String reply) {
        return new SystemStateParser(new ByteArrayInputStream(reply.getBytes()));
    }
}
