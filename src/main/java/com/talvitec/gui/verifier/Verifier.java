package com.talvitec.gui.verifier;

import com.talvitec.gui.Tab;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The verifier tab: the queries, the verifier's options and the output of the engine.
 */
public final class Verifier extends Tab {
    public Options options = new Options();
    private JTextArea output = new JTextArea(8, 40);

    public Verifier() {
        setLayout(new BorderLayout());
        output.setEditable(false);
        add(new JScrollPane(output), BorderLayout.CENTER);
    }

    public final boolean canClose() {
        return true;
    }

    public final void clearOutput() {
        output.setText("");
    }

    public final void appendLine(String line) {
        output.append(line + "\n");
    }

    public final void log(String text) {
        appendLine(text);
    }

    /**
     * The engine's description of its options, shown as the output's tool tip.
     */
    public final void setDetails(String details) {
        output.setToolTipText(details);
    }
}
