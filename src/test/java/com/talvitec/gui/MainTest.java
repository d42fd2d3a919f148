/*
 * Runs the command-line entry point in a separate JVM, built from this test's own java command and
 * class path, and checks the text it prints. It covers the usage text on --help or an unknown
 * option, an EPS rendering of template P from the test model with and without colours, and the
 * single-line errors for a missing template or file. The run helper merges the error stream into
 * the output and appends the exit status, so each test checks output and status with string tests
 * alone.
 */
package com.talvitec.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The command-line jobs, run as a user runs them: in a process of their own.
 */
class MainTest {
    /**
     * Resolved once against the test's working directory, so every child run gets the same
     * absolute path.
     */
    static final String MODEL = new File("src/test/resources/two.xml").getAbsolutePath();

    /** Runs Main with the arguments; the output ends with the exit code on a line of its own. */
    static String run(String... args) throws Exception {
        // The child uses the running JVM's executable and class path, so it loads the same
        // compiled classes; Optional.get throws if the platform cannot report the command.
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().get(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        command.addAll(List.of(args));
        // The error stream is merged, so error messages arrive in the same string, in the order
        // they were written.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads to the end of the stream before waitFor; waiting first could block if the child
        // filled the pipe buffer.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Output that ends in a newline gives, for example, "...showpage\nexit 0", the form the
        // endsWith checks match.
        return out + "exit " + process.waitFor();
    }

    @Test
    void helpAndUnknownOptionPrintTheUsageAndFail() throws Exception {
        String help = run("--help");
        assertTrue(help.startsWith("Usage: talvitec [OPTION] ... [FILE]"), help);
        assertTrue(help.contains("--exportToEPS templateName"));
        assertTrue(help.endsWith("exit 1"));
        String bogus = run("--bogus");
        // The unknown option is echoed without its leading dashes and with no space after the
        // colon, and usage follows on the next line.
        assertTrue(bogus.startsWith("Unknown option:bogus.\nUsage:"), bogus);
        assertTrue(bogus.endsWith("exit 1"));
    }

    @Test
    void exportsTheTemplateToEps() throws Exception {
        // The option takes the template name; the model file comes as the last argument.
        String eps = run("--exportToEPS", "P", MODEL);
        assertTrue(eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0\n%%Title:   Template 'P' of "), eps);
        assertTrue(eps.endsWith("showpage\nexit 0"));
        assertTrue(eps.contains("%%BoundingBox: -16 -31 111 82\n"));
        // Three vertices with their marks.
        assertTrue(eps.contains("0 0 vertex\n   0 0 initial\n   -10 16 moveto state-name-col (A) show\n"
                + "   -10 -29 moveto inv-col (x <= 5) show\n"));
        assertTrue(eps.contains("200 0 vertex\n   200 0 urgent\n"));
        assertTrue(eps.contains("200 -150 vertex\n   200 -150 commit\n"));
        // The nail is rounded, the edge ends at the vertex border, and every label is placed.
        assertTrue(eps.contains("   100.0 40.0 100.0 40.0 109.28476690885259 36.28609323645897 curveto"));
        assertTrue(eps.contains("   190.7152330911474 3.713906763541037   lineto\n   180.7159763921646"));
        assertTrue(eps.contains("   60 46 moveto select-col (i : int[0,2]) show\n   60 31 moveto guard-col (x > 2) show\n"
                + "   60 16 moveto sync-col (c!) show\n   60 1 moveto assign-col (x = 0,) show\n"
                + "   60 -17 moveto assign-col (n = i) show\n"));
        assertTrue(eps.contains("/vertex-fill-col { 0.647 0.686 0.803 setrgbcolor} def"));

        // With --psColors off before the export, fill colours become the grey procedure and no
        // setrgbcolor definition is left.
        String grey = run("--psColors", "off", "--exportToEPS", "P", MODEL);
        assertTrue(grey.contains("/vertex-fill-col { grey } def"));
        assertFalse(grey.contains("setrgbcolor} def"));
    }

    @Test
    void exportReportsAMissingTemplateOrFile() throws Exception {
        // Both failures print one line and exit with 1; the file error has the form of a
        // FileNotFoundException message.
        assertEquals("Template X not found for EPS export.\nexit 1", run("--exportToEPS", "X", MODEL));
        assertEquals("/no/such.xml (No such file or directory)\nexit 1", run("--exportToEPS", "P", "/no/such.xml"));
    }
}
